package com.gallador.mobile.pandumudikpreview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip of a report's pictures (each with its delete button, from
 * adapter.PictureListWithDeleteAdapter). The code only declares a field of this type.
 */
public class CenterLockHorizontalScrollviewWithDelete extends HorizontalScrollView {

    public CenterLockHorizontalScrollviewWithDelete(Context context) {
        super(context);
    }

    public CenterLockHorizontalScrollviewWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterLockHorizontalScrollviewWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
