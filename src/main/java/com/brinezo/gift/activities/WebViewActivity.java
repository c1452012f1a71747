/*
 * Loads whatever URL the starting intent carries under "url" into the web view of the
 * activity_web_view layout, which ArticleDetailActivity uses as well.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.brinezo.gift.R;

/**
 * Shows the page given in the "url" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
