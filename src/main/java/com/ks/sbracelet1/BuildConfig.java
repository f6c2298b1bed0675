package com.ks.sbracelet1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
