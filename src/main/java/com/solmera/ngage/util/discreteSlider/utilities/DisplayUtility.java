package com.solmera.ngage.util.discreteSlider.utilities;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the display of the given context.
 */
public class DisplayUtility {

    /**
     * Returns dp times the display density, rounded; e.g. 20dp at density 3 gives 60px.
     */
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
