/*
 * Holds app-wide static values; getMarket always returns the fixed label "default".
 */
package com.brinezo.gift.utils;

public class DCConstants {

    public static int APP_CODE = 2;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static String getMarket() {
        return "default";
    }



}
