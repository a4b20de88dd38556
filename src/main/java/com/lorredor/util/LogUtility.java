/*
 * Thin wrappers over android.util.Log for the info, warn, error, verbose and debug levels, each
 * gated by one compile-time flag.
 */
package com.lorredor.util;

import android.util.Log;

public class LogUtility {
    /**
     * When this is false, every wrapper becomes a no-op and no messages are logged.
     */
    private final static boolean IS_DEBUG_VERSION = true;

    public final static void LOGI(String tag, String msg) {
        if (IS_DEBUG_VERSION) {
            Log.i(tag, msg);
        }
    }

    public final static void LOGW(String tag, String msg) {
        if (IS_DEBUG_VERSION) {
            Log.w(tag, msg);
        }
    }

    public final static void LOGE(String tag, String msg) {
        if (IS_DEBUG_VERSION) {
            Log.e(tag, msg);
        }
    }


    public final static void LOGV(String tag, String msg) {
        if (IS_DEBUG_VERSION) {
            Log.v(tag, msg);
        }
    }


    public final static void LOGD(String tag, String msg) {
        if (IS_DEBUG_VERSION) {
            Log.d(tag, msg);
        }
    }
}
