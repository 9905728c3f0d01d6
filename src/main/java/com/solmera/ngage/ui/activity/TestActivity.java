/*
 * Shows a DiscreteSlider and places a text label under each tick mark once the label container has
 * been laid out and its width is known. The layout listener removes itself and calls
 * addTickMarkTextLabels, which spreads the labels evenly between two 20 dp insets and colours the
 * one at the slider's current position. The change listener only logs how many labels the
 * container holds.
 */
package com.solmera.ngage.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmera.ngage.R;
import com.solmera.ngage.util.discreteSlider.ui.DiscreteSlider;
import com.solmera.ngage.util.discreteSlider.utilities.DisplayUtility;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TestActivity extends AppCompatActivity {

    private DiscreteSlider discreteSlider;
    private RelativeLayout tickMarkLabelsRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulse_slider);

        discreteSlider = (DiscreteSlider) findViewById(R.id.ds_slider);
        tickMarkLabelsRelativeLayout = (RelativeLayout) findViewById(R.id.tick_mark_labels_rl);

        discreteSlider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
            @Override
            public void onPositionChanged(int position) {
                Log.v("selected", "" + tickMarkLabelsRelativeLayout.getChildCount());
            }
        });

        // Find out the size of the RelativeLayout so that you can figure out it's width
        ViewTreeObserver observer = tickMarkLabelsRelativeLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the labels get added only once, even though
                // adding views causes further layout passes.
                tickMarkLabelsRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                addTickMarkTextLabels();
            }
        });
    }

    /**
     * Uses the measured width, so it must run after layout. The spacing divides by tick_mark_count
     * - 1, so at least two tick marks are needed, and mLabels has five entries, so at most five.
     * Example, assuming dp2px(this, 20) returns 40 and dp2px(this, 70) returns 140: with width
     * 1000, radius 10 and five ticks, multiplier = (1000 - 80 - 20) / 4 = 225, and label 2 gets a
     * left margin of 10 + 40 + 450 - 70 = 430, centring its 140 px on x = 500.
     */
    private void addTickMarkTextLabels() {
        int tick_mark_count = discreteSlider.getTickMarkCount();
        float tickMarkRadius = discreteSlider.getTickMarkRadius();
        int relativeLayoutWidth = tickMarkLabelsRelativeLayout.getMeasuredWidth();
        int offset = DisplayUtility.dp2px(this, 20);
        int multiplier = (relativeLayoutWidth
                - (offset + DisplayUtility.dp2px(this, 20))
                - (int) (tickMarkRadius + tickMarkRadius))
                / (tick_mark_count - 1);
        String[] mLabels = new String[]{
                "Strongly Disagree",
                "",
                "Neutral",
                "",
                "Strongly Agree"
        };

        int textLabelWidth = DisplayUtility.dp2px(this, 70);
        for (int i = 0; i < tick_mark_count; i++) {
            TextView tv = new TextView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    textLabelWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            tv.setText(mLabels[i]);
            tv.setAllCaps(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(8);
            if (i == discreteSlider.getPosition()) {
                tv.setTextColor(getResources().getColor(R.color.ngage_blue2));
            } else {
                tv.setTextColor(getResources().getColor(R.color.cardview_dark_background));
            }

            params.setMargins((int) tickMarkRadius + offset + (i * multiplier) - (textLabelWidth / 2), 0, 0, 0);
            tv.setLayoutParams(params);
            tickMarkLabelsRelativeLayout.addView(tv);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
