/*
 * Sets flags on the demo organisation's config before registering, then checks what the config
 * fetch writes into the app preferences and what BoardActivity does with those values. Every
 * preference is read with a default opposite to the expected value, so a key that was never
 * written fails. The second test turns off groups and the team dashboard and sets calculationType
 * to fraction. It expects a single organisation row on the 100 scale, and a toast instead of a new
 * fragment when the groups button is tapped.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.util.Helper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the organisation's config into the preferences, and what they gate on the board. */
public class ClientConfigTest extends AppTestBase {

    @Test
    public void preferencesFollowTheServersConfig() {
        StubServer.Config c = server.org("DemoCorp").config;
        c.isnQuireEnabled = false;
        c.isGroupsEnabled = false;
        c.isBroadcastEnabled = true;
        c.calculationType = "fraction";
        c.maxEmotionValue = "7";
        // The server field isTeamDashboadValueEnabled is stored under the preference key
        // isTeamDashboardVisible, read below.
        c.isTeamDashboadValueEnabled = "false";
        c.mobileCustomerLogo = "/logo.png";
        registerDemoUser();
        SharedPreferences p = Helper.pref(host.app);
        assertFalse(p.getBoolean("isnQuireEnabled", true));
        assertFalse(p.getBoolean("isGroupsEnabled", true));
        assertTrue(p.getBoolean("isBroadcastEnabled", false));
        assertEquals("fraction", p.getString("calculationType", null));
        assertEquals("7", p.getString("maxEmotionValue", null));
        assertEquals("false", p.getString("isTeamDashboardVisible", null));
        assertEquals("/logo.png", p.getString("mobileCustomerLogo", null));
    }

    @Test
    public void flagsHideTeamRowSwitchScaleAndRefuseGroups() {
        StubServer.Config c = server.org("DemoCorp").config;
        c.isGroupsEnabled = false;
        c.calculationType = "fraction";
        c.isTeamDashboadValueEnabled = "false";
        registerDemoUser();
        BoardActivity b = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        ListView rows = b.findViewById(R.id.data_ListView);
        // With the team dashboard off, only the organisation row remains, so the adapter holds a
        // single row.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("ORGANISATION", ((TextView) row.findViewById(R.id.label_TextView)).getText());
        // With calculationType fraction, the row shows the out-of-100 label rather than the
        // emotion scale.
        assertEquals("Out of 100", ((TextView) row.findViewById(R.id.totalIndexLabel_TV)).getText());

        b.findViewById(R.id.board_btn_groups).performClick();
        host.settle();
        assertEquals("Groups feature has not been enabled for your organisation", ShadowToast.getTextOfLatestToast());
        // The container still holds the placeholder fragment, so the refused tap swapped in no
        // groups board.
        assertEquals(BoardActivity.PlaceholderFragment.class,
                b.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
