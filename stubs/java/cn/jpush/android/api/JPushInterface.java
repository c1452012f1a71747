package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush SDK, a push service that can't be had here: it keeps what it was given
 * and sends nothing.
 */
public class JPushInterface {
    public static Context context;
    public static String alias;
    public static Set<String> tags;

    /**
     * Only stores the context, unlike JPush, which starts its push service here.
     */
    public static void init(Context context) {
        JPushInterface.context = context;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
    }
}
