/*
 * Holds the custom JPush message permission string as a constant.
 */
package com.brinezo.gift;

public final class Manifest {
    public static final class permission {
        /**
         * 自定义极光推送权限
         */
        public static final String JPUSH_MESSAGE="com.brinezo.freecash.permission.JPUSH_MESSAGE";
    }
}
