package com.daldarix.chainreaction2free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
