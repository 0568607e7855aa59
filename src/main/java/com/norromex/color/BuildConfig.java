package com.norromex.color;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
