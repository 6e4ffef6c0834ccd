package com.dradador.elearning;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
