/*
 * Shows the splash layout with a fade-in, then after a 3-second delay opens LaunchActivity and
 * finishes itself so Back does not return to the splash.
 */
package com.solmera.ngage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.solmera.ngage.R;
import com.solmera.ngage.util.Constants;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SplashScreenActivity extends Activity implements Constants {

    private Animation mFadingAnimation;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.splash_screen_layout);
        mFadingAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mLayout.startAnimation(mFadingAnimation);

        // The Runnable goes to mHandler, which was created with the activity on the main thread,
        // so the hand-over runs there; onDestroy removes it if the activity goes away first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = new Intent(SplashScreenActivity.this, LaunchActivity.class);
                startActivity(launchIntent);
                finish();
            }
        }, 3000L);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay cancels the hand-over.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wrapping makes this activity's inflated views pass through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
