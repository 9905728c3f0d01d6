package com.solmera.ngage.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the Android host that Robolectric only records: it opens the activities the
 * app starts, runs the services it starts and delivers the alarms that come due. The start and
 * the tests share it.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every activity opened so far, in order. */
    public final List<Activity> opened = new ArrayList<>();

    /** Opens an activity for the intent, as the host does for startActivity. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            opened.add(a);
            return a;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a started service on this thread, handling its intent as an IntentService would. */
    public void run(Intent intent) {
        try {
            Class<? extends Service> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Service s = Robolectric.buildService(c, intent).create().get();
            if (s instanceof IntentService) {
                Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(s, intent);
            } else {
                s.onStartCommand(intent, 0, 1);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Delivers each alarm due at the given wall-clock time to its receiver; repeating ones stay. */
    public int deliverAlarmsDueAt(long now) {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        int delivered = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : new ArrayList<>(shadowOf(manager).getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() > now || alarm.operation == null) continue;
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            try {
                BroadcastReceiver r = (BroadcastReceiver) Class.forName(
                        intent.getComponent().getClassName()).newInstance();
                r.onReceive(app, new Intent(intent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (alarm.getIntervalMs() == 0) manager.cancel(alarm.operation);
            delivered++;
        }
        return delivered;
    }

    /**
     * Runs the main looper, the started services and the started activities until nothing new
     * has happened for a second, and returns the last activity opened.
     */
    public Activity settle() {
        int quiet = 0;
        for (int round = 0; round < 600 && quiet < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                run(i);
                busy = true;
            }
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                open(i);
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            if (!busy) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return opened.isEmpty() ? null : opened.get(opened.size() - 1);
    }

    /** The texts of the shown TextViews (buttons, fields and the action bar included). */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves the window of the activity as target/screens/NAME.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
