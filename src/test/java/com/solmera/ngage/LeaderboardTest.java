/*
 * Checks that the people and team boards list per-name means for the category picked in the
 * navigation drawer. The test picks the second drawer entry, opens board 2 and then board 1,
 * idling the main looper after each so the ListView lays out its rows. Rows are compared as the
 * upper-case label plus the value to two decimals. The h1000dp qualifier gives a tall screen, so
 * every row is laid out as a child.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 7: the team and people leaderboards list the entries of the chosen category. */
@Config(qualifiers = "h1000dp")
public class LeaderboardTest extends AppTestBase {

    /**
     * Joins each visible row's label and value with a space; rows not laid out are not read.
     */
    private List<String> rows(BoardActivity a) {
        ListView list = a.findViewById(R.id.data_ListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.label_TextView)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.value_TextView)).getText());
        }
        return out;
    }

    @Test
    public void leaderboardsShowTheChosenCategory() {
        registerDemoUser();
        BoardActivity a = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        // Pick Wellbeing in the drawer, then the people board.
        Fragment drawer = a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView menu = (ListView) drawer.getView();
        // Position 1 is the second drawer item, which the subtitle check below confirms is
        // Wellbeing.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        a.findViewById(Constants.BOARD_IDS[2]).performClick();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Wellbeing", a.getSupportActionBar().getSubtitle());
        // Wellbeing means: Carla Diaz 5, Asha Rao (4 + 5) / 2, Ben Okafor 2.
        assertEquals(Arrays.asList("CARLA DIAZ 5.00", "ASHA RAO 4.50", "BEN OKAFOR 2.00"), rows(a));

        // Board 1 is the team board; its Product mean 11 / 3 = 3.666... is shown to two decimals
        // as 3.67.
        a.findViewById(Constants.BOARD_IDS[1]).performClick();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Team Leaderboard", a.getSupportActionBar().getTitle());
        // Team means, as the calculation type is mean: Operations 5, Product (5 + 4 + 2) / 3.
        assertEquals(Arrays.asList("OPERATIONS 5.00", "PRODUCT 3.67"), rows(a));
    }
}
