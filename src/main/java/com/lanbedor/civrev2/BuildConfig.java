package com.lanbedor.civrev2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
