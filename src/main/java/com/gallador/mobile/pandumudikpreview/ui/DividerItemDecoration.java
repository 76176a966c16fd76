package com.gallador.mobile.pandumudikpreview.ui;

import android.content.Context;

/**
 * A line between list rows; orientation 1 (VERTICAL) for a vertical list, 0 (HORIZONTAL) for a
 * horizontal one.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
