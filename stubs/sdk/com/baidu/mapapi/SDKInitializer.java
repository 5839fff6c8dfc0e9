/*
 * Stand-in for the Baidu Map SDK's initializer (com.baidu.mapapi.SDKInitializer).
 * The real SDK cannot be had from a registry, and the stand-ins in stubs/sdk need no set-up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * This stub's body is empty, unlike the Baidu SDK, whose initializer has to run before any map
     * view is made.
     */
    public static void initialize(Context appContext) {
    }
}
