/*
 * Holds the name of the app's custom JPush message permission as a constant.
 */
package com.dradador.elearning;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dradador.elearning.permission.JPUSH_MESSAGE";
    }
}
