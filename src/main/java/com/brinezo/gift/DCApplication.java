/*
 * Runs once at process start: stores this application as the shared context and static instance,
 * caches screen width and height in DCConstants, then starts JPush and the Facebook SDK so later
 * screens can use them.
 */
package com.brinezo.gift;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;
import com.facebook.FacebookSdk;

public class DCApplication  extends Application {
    public static DCApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHelper.sharedContext = this;
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DCConstants.SCREEN_WIDTH = metrics.widthPixels;
        DCConstants.SCREEN_HEIGHT = metrics.heightPixels;
        JPushInterface.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
