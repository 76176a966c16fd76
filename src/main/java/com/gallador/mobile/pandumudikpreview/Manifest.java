/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.gallador.mobile.pandumudikpreview;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.gallador.mobile.pandumudikpreview.permission.C2D_MESSAGE";
    }
}
