/*
 * Opens the manifest's launcher activity and moves the main looper's clock 3.1 seconds so the
 * splash can hand over. The tests then check which screen settle ends on: registration for a new
 * user, or the board for a registered one. A registered start must also leave a repeating
 * FetchScheduleReceiver alarm.
 */
package com.solmera.ngage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solmera.ngage.controllers.receivers.FetchScheduleReceiver;
import com.solmera.ngage.ui.activity.BoardActivity;
import com.solmera.ngage.ui.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** Job 1: the launcher's splash hands over to the router, which picks the first screen. */
public class StartTest extends AppTestBase {

    private void launch() {
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.open(launcher);
        // Advancing the clock runs the delayed posts the splash queued, which a plain idle would
        // not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    @Test
    public void newUserReachesRegistration() {
        launch();
        assertTrue(host.settle() instanceof RegisterActivity);
    }

    @Test
    public void registeredUserReachesBoardAndSetsDailyFetch() {
        registerDemoUser();
        launch();
        assertTrue(host.settle() instanceof BoardActivity);
        AlarmManager am = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm daily = shadowOf(am).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(FetchScheduleReceiver.class.getName()))
                .findFirst().get();
        // 86400000 ms is one day between schedule fetches.
        assertEquals(86400000L, daily.getIntervalMs());
    }
}
