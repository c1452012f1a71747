/*
 * Shows one article: onCreate takes the DCArticle from the ParamsStore singleton, not from the
 * intent, so whoever starts this screen must have stored it under "article" first. The title goes
 * to the screen title and articleUrl to the web view of the shared activity_web_view layout.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.brinezo.gift.R;
import com.brinezo.gift.client.models.DCArticle;
import com.brinezo.gift.utils.ParamsStore;

/**
 * Shows the article that the list put in ParamsStore under "article": its title and its page.
 */
public class ArticleDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        DCArticle article = (DCArticle) ParamsStore.getInstance().get("article");
        setTitle(article.title);
        ((WebView) findViewById(R.id.web_view)).loadUrl(article.articleUrl);
    }
}
