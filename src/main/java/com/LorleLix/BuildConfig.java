package com.LorleLix;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
