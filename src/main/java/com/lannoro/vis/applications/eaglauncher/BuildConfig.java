package com.lannoro.vis.applications.eaglauncher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lannoro.vis.applications.single";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.2.86.211222";
    public static final int VERSION_CODE = 86;
}
