package com.zenrirel.ryuinferno.universal.init.d.support;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
