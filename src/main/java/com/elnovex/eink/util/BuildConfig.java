package com.elnovex.eink.util;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
