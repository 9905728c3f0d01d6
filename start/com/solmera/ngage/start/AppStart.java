package com.solmera.ngage.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solmera.ngage.R;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: boots the app in Robolectric from the manifest's launcher activity against the
 * backend stand-in, lets the splash hand over, and saves each screen it reaches as
 * target/screens/N-Activity.png, printing its visible texts. With -Dngage.register=ORG,ID it
 * also registers that user and goes on to the board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Constants.PORT);
        try {
            Host host = new Host();
            Intent launcher = host.app.getPackageManager()
                    .getLaunchIntentForPackage(host.app.getPackageName());
            show(host.open(launcher));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            int shown = host.opened.size();
            Activity last = host.settle();
            String register = System.getProperty("ngage.register", "");
            if (!register.isEmpty()) {
                String[] orgAndId = register.split(",");
                show(last);
                ((EditText) last.findViewById(R.id.org_Input)).setText(orgAndId[0]);
                ((EditText) last.findViewById(R.id.mobile_Input)).setText(orgAndId[1]);
                last.findViewById(R.id.next_Btn).performClick();
                host.settle();
                show(last);
                last.findViewById(R.id.register_Btn).performClick();
                host.settle();
            }
            for (Activity a : host.opened.subList(shown, host.opened.size())) {
                if (!a.isFinishing()) show(a);
            }
        } finally {
            server.stop();
        }
    }

    private static int screens;

    private static void show(Activity a) throws Exception {
        String name = ++screens + "-" + a.getClass().getSimpleName();
        System.out.println("== " + Host.screenshot(a, name) + ": " + Host.texts(a));
    }
}
