/*
 * Provides a debug log entry point whose body takes no action on the message.
 */
package com.brinezo.gift.utils;

public class LogUtils {

    public static void dLog(String sLog) {
    }
}
