/*
 * Holds one static Android Context that the utility classes read; it has to be set before they are
 * called.
 */
package com.brinezo.gift.utils;

import android.content.Context;

public class ContextHelper {

    public static Context sharedContext;

}
