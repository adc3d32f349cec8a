package com.ralrolio.lcgj;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
