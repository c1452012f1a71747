package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK, a service that can't be had here: nothing to set up.
 */
public class FacebookSdk {

    /**
     * Empty, where the SDK sets itself up.
     */
    public static void sdkInitialize(Context context) {
    }
}
