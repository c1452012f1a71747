/*
 * Launch screen that decides where to go. It first applies any saved backup server address to
 * DCApiClient. A logged-in user goes to MainTabActivity at once while the profile refreshes in the
 * background. Otherwise the app registers first and moves on after success, or reveals the retry
 * text on failure. The analytics online config is updated on each creation.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.IPUtils;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.ViewHelper;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity {

    TextView textRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textRetry = getTextView(R.id.text_retry);
        textRetry.setVisibility(View.INVISIBLE);
        // The saved server address is applied before the first request.
        String ip = IPUtils.ip();
        if (ip != null)
            DCApiClient.setBackupIp(ip);

        if (DataCenter.getInstance().isLogin()) {
            gotoMainTab();
            // Started after gotoMainTab has already finished this activity; the null callback
            // means the result only updates DataCenter.
            DataCenter.getInstance().refreshProfile(null);
        } else
            registerIfNeeded();

        MobclickAgent.updateOnlineConfig(this);
    }

    private void gotoMainTab() {
        LogUtils.dLog("GOTO_MAIN_TAB");
        // Asked only with a user, since rest/ip_b/ needs the token.
        IPUtils.requestBackupIPIfNeeded();
        startActivity(new Intent(this, MainTabActivity.class));
        // Removes the launch screen from the back stack, so Back from the tabs does not return
        // here.
        finish();
    }

    private void registerIfNeeded() {
        final ProgressDialog dialog = ViewHelper.showDialog(this, "Loading...", false);
        DataCenter.getInstance().registerWithBlock(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                dialog.dismiss();
                if (ViewHelper.checkError(error)) {
                    gotoMainTab();
                } else {
                    // The retry text stays visible; retry runs the same registration again with a
                    // new dialog.
                    textRetry.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Public with a single View parameter, the signature that a layout onClick attribute requires.
     */
    public void retry(View view) {
        registerIfNeeded();
    }
}
