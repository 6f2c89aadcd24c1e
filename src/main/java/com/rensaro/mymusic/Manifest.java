/*
 * Holds one constant: the app's package-qualified C2D_MESSAGE permission name.
 */
package com.rensaro.mymusic;

public final class Manifest {

    public static final class permission {
        public final static String C2D_MESSAGE = "com.rensaro.mymusic.permission.C2D_MESSAGE";
    }

}
