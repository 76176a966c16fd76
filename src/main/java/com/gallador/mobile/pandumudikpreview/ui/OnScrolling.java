/*
 * Declares one query, isScroll, that implementers answer with a boolean.
 */
package com.gallador.mobile.pandumudikpreview.ui;

public interface OnScrolling {
    boolean isScroll();
}
