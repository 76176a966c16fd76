/*
 * Stand-in for TextDrawable's ColorGenerator (not served by any registry here: see README).
 * Picks a stable colour for a key (by its hashCode) from a palette of material colours.
 */
package com.amulyakhare.textdrawable.util;

public final class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[] {
            0xffe53935, // red
            0xffd81b60, // pink
            0xff8e24aa, // purple
            0xff5e35b1, // deep purple
            0xff3949ab, // indigo
            0xff1e88e5, // blue
            0xff039be5, // light blue
            0xff00acc1, // cyan
            0xff00897b, // teal
            0xff43a047, // green
            0xff7cb342, // light green
            0xffc0ca33, // lime
            0xfffb8c00, // orange
            0xfff4511e, // deep orange
            0xff6d4c41, // brown
            0xff546e7a, // blue grey
    });

    private final int[] mColors;

    private ColorGenerator(int[] colors) {
        mColors = colors;
    }

    /** The same key always gets the same colour. */
    public int getColor(Object key) {
        return mColors[(key.hashCode() & 0x7fffffff) % mColors.length];
    }
}
