package com.solmera.ngage;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.solmera.ngage.controllers.service.MainService;
import com.solmera.ngage.start.Host;
import com.solmera.ngage.stub.StubServer;
import com.solmera.ngage.util.Constants;
import com.solmera.ngage.util.Helper;
import com.solmera.ngage.util.discreteSlider.ui.DiscreteSlider;
import com.solmera.ngage.util.discreteSlider.utilities.DisplayUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a fresh backend stand-in on the configured port and a Host that plays the
 * part of Android that Robolectric only records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Host host;

    @Before
    public void startBackend() throws Exception {
        server = StubServer.start(Constants.PORT);
        host = new Host();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Taps the slider's tick at the position, as a finger does. */
    protected static void move(DiscreteSlider slider, int position) {
        float first = DisplayUtility.dp2px(slider.getContext(), 20) + slider.getTickMarkRadius();
        float x = first + position * (slider.getWidth() - 2 * first) / 4;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Stores the demo user as a successful registration does, then fetches the client config and
     * the category info through the app's own service.
     */
    protected void registerDemoUser() {
        Helper.edit(host.app).putString("clientName", "DemoCorp").putString("mobile", "EMP001")
                .putString("languageId", "1").putBoolean("userVerified", true).commit();
        MainService.invoke_fetchClientConfig(host.app);
        MainService.invoke_updateCategoryInfo(host.app);
        host.settle();
    }
}
