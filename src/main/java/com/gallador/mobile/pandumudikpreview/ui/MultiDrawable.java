package com.gallador.mobile.pandumudikpreview.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Up to four pictures in one: one fills the bounds, two stand side by side, three or four share
 * a 2x2 grid. Each picture is scaled to cover its tile, keeping its proportions, and cut to it.
 */
public class MultiDrawable extends Drawable {

    private final List<Drawable> mDrawables;

    public MultiDrawable(List<Drawable> drawables) {
        mDrawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = Math.min(4, mDrawables.size());
        if (count == 0 || bounds.isEmpty()) {
            return;
        }
        int halfWidth = bounds.width() / 2;
        int halfHeight = bounds.height() / 2;
        for (int i = 0; i < count; i++) {
            Rect tile = new Rect(bounds);
            if (count == 2) {
                tile.left = i == 0 ? bounds.left : bounds.left + halfWidth;
                tile.right = i == 0 ? bounds.left + halfWidth : bounds.right;
            } else if (count > 2) {
                tile.left = i % 2 == 0 ? bounds.left : bounds.left + halfWidth;
                tile.right = i % 2 == 0 ? bounds.left + halfWidth : bounds.right;
                tile.top = i < 2 ? bounds.top : bounds.top + halfHeight;
                tile.bottom = i < 2 ? bounds.top + halfHeight : bounds.bottom;
            }
            drawInto(canvas, mDrawables.get(i), tile);
        }
    }

    private static void drawInto(Canvas canvas, Drawable drawable, Rect tile) {
        if (drawable == null) {
            return;
        }
        Rect own = drawable.getBounds();
        int width = own.width() > 0 ? own.width() : drawable.getIntrinsicWidth();
        int height = own.height() > 0 ? own.height() : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = tile.width();
            height = tile.height();
        }
        if (own.isEmpty()) {
            drawable.setBounds(0, 0, width, height);
            own = drawable.getBounds();
        }
        float scale = Math.max((float) tile.width() / width, (float) tile.height() / height);
        int saveCount = canvas.save();
        canvas.clipRect(tile);
        canvas.translate(tile.exactCenterX() - width * scale / 2f, tile.exactCenterY() - height * scale / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-own.left, -own.top);
        drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : mDrawables) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : mDrawables) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
