package com.ralvarel.apppro2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
