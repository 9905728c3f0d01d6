package com.solmera.ngage.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Draws the theme's list divider between the rows of a vertical RecyclerView. It only fixes the
 * orientation of the support library's decoration.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
