/*
 * Checks that the demo organisation's categories on StubServer fill BoardActivity's navigation
 * drawer in server order, including one added just before registering. Picking a drawer row must
 * set metricIdx and the action bar subtitle. The second test picks a row, then recreates the
 * activity through Robolectric's ActivityController to show that the choice survives.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.ui.activity.BoardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 5: the organisation's categories fill the drawer, and picking one sets the metric. */
public class CategoryInfoTest extends AppTestBase {

    @Test
    public void drawerListsServerCategoriesAndPicksTheMetric() {
        StubServer.Category growth = new StubServer.Category();
        growth.id = 4;
        growth.name = "Growth";
        // Added before registerDemoUser, so the category fetch it runs returns Growth as the
        // fourth entry.
        server.org("DemoCorp").categories.add(growth);
        registerDemoUser();
        BoardActivity b = (BoardActivity) host.open(new Intent(host.app, BoardActivity.class));
        host.settle();
        ListView drawer = (ListView) b.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so labels can be read even for rows the
            // drawer has not laid out.
            labels.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.label_TextView))
                    .getText().toString());
        }
        assertEquals(Arrays.asList("Engagement", "Wellbeing", "Teamwork", "Growth"), labels);
        // Before any pick, the subtitle shows the first category, index 0.
        assertEquals("Engagement", b.getSupportActionBar().getSubtitle());

        // Position 3 is the fourth row, Growth, so metricIdx becomes 3.
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        host.settle();
        assertEquals(3, b.metricIdx);
        assertEquals("Growth", b.getSupportActionBar().getSubtitle());
    }

    @Test
    public void pickedMetricStaysWhenTheBoardIsRecreated() {
        registerDemoUser();
        ActivityController<BoardActivity> c = Robolectric.buildActivity(BoardActivity.class).setup();
        host.settle();
        ListView drawer = (ListView) c.get().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        // recreate rebuilds the activity, and c.get() then returns the new instance, so the
        // assertions below read the rebuilt board.
        c.recreate();
        host.settle();
        assertEquals(1, c.get().metricIdx);
        assertEquals("Wellbeing", c.get().getSupportActionBar().getSubtitle());
    }
}
