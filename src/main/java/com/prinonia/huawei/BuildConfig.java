package com.prinonia.huawei;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
