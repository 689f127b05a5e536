package com.belrolio.logistics;

public final class BuildConfig {
    public static final Boolean DEBUG = false;
}
