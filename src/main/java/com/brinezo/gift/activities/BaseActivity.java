/*
 * Base for the app's activities: lookup helpers that delegate to ViewHelper, a nav_title setter, a
 * back handler, and reporting of resume and pause to the MobclickAgent analytics agent.
 */
package com.brinezo.gift.activities;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.brinezo.gift.utils.ViewHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
    /**
     * Does nothing on layouts without a nav_title view.
     */
    public void setTitle(String title) {
        TextView tv = (TextView)findViewById(R.id.nav_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public TextView getTextView(int id) {
        return ViewHelper.findTextViewById(id, this);
    }

    public Button getButton(int id) {
        return ViewHelper.findButtonById(id, this);
    }

    public ListView getListView(int id) { return ViewHelper.findListViewById(id, this); }

    public ImageView getImageView(int id) { return ViewHelper.findImageViewById(id, this); }

    /**
     * Takes a View so a layout's onClick attribute can bind a back button to it.
     */
    public void onBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        // The superclass call runs before the pause and resume are reported.
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }
}
