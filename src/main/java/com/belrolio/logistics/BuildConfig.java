package com.belrolio.logistics;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
