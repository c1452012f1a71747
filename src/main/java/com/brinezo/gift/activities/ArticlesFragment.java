/*
 * Shows a paged, pull-to-refresh list of articles, filtered by a row of category tabs, and lets
 * the user share an article for coins. onActivityCreated wires up the list, then starts the first
 * page load and the category load. headRefresh, rearRefresh and articleRefresh share _next,
 * refreshing and selectedCategoryId to page through results without overlapping requests. Picking
 * a share target stores _shareArticle, which the share_on_* methods and the _share* helpers read.
 * A finished share reaches completeShareWithChannel directly, through onActivityResult (SMS,
 * email) or through the Facebook callback. After a rewarded share, countTap counts shares in
 * SharedPreferences and may show the rating alert in place of the coin popup.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brinezo.gift.R;
import com.brinezo.gift.adapter.ArticleAdapter;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCArticle;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCTask;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.FileUtils;
import com.brinezo.gift.utils.GainCoins;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.ParamsStore;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private LinearLayout listCategory;
    private ArticleAdapter adapter;
    /**
     * Paging cursor: null means the next load is a first page and clears the list; after a load it
     * holds the server cursor, or "" when the server sent none.
     */
    private String _next;
    /**
     * True while an article request is in flight; articleRefresh uses it to keep to one request at
     * a time.
     */
    private boolean refreshing;
    private ProgressDialog _loadingDialog;
    /**
     * Article chosen in the share sheet; each _share* helper dereferences it, so it must be set
     * before any share method runs.
     */
    private DCArticle _shareArticle;
    private JSONArray categories;
    /**
     * Category sent with each article request; starts at 0, then follows the first category from
     * the cache or the server, or the tapped tab.
     */
    private Integer selectedCategoryId;
    /**
     * Set once the user taps a tab, so that the server's category reply no longer overrides that
     * choice.
     */
    private boolean categoryPicked;

    public AlertView alertView;


    /**
     * All counters live in the "shared" preferences file of the application context, so they
     * survive recreation of this fragment.
     */
    public SharedPreferences preferences() {
        return ContextHelper.sharedContext.getSharedPreferences("shared", Context.MODE_PRIVATE);
    }
    public SharedPreferences.Editor spEditor() {
        return preferences().edit();
    }

    /**
     * Called after each rewarded share; returns true only when it has just shown the rating alert.
     */
    private boolean countTap() {
        LogUtils.dLog("counttap");
        int r = preferences().getInt("rate_showed", 0);
        LogUtils.dLog("showed:"+r);
        // Once Sure or the third option was chosen, no share is counted again.
        if (r > 0) return false;

        // The server setting d_rank turns the prompt off for this user.
        if (DataCenter.getInstance().currentUser.profile.settings.d_rank)  return false;

        SharedPreferences.Editor editor = spEditor();
        int laterCount = preferences().getInt("later_count", 0);
        int tapCount = preferences().getInt("article_tap_count", 0);
        tapCount++;
        editor.putInt("article_tap_count", tapCount);
        editor.commit();
        // Each Later raises the threshold by three; with later_count 2, required is 9, so the
        // alert shows on the ninth share after the counter reset.
        int required = 3 + laterCount * 3;
        LogUtils.dLog(tapCount + "/" + required);
        if (tapCount >= required) {
            showRateAlert();
            return true;
        }
        return false;
    }

    /**
     * Runs a named server task behind a non-cancelable dialog and shows the coin popup only when
     * there is no error and the reply carries a coin description.
     */
    private void performWithTask(String task) {
        final ProgressDialog dialog = ViewHelper.showDialog(getActivity(), "Loading...", false);
        DCTask.task(task, new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile userProfile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();
                if (ViewHelper.checkError(error) && StringUtils.valid(coinDescription)) {
                    GainCoins.GainCoin(coinCount, coinDescription, getActivity(), null);
                }
            }
        });
    }

    private void showRateAlert() {
        new AlertView("Get free coins",
                "Rate us 5 star to get " + DataCenter.getInstance().currentUser.profile.settings.coin_rate_income + " coins",
                null, null, new String[]{"Sure", "Later"}, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Sure requests the "rate" task right after the store chooser opens, without
                // learning whether the user rated; rate_showed is set even when no market app
                // exists, so the prompt never returns.
                if (position == 0) {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(Intent.createChooser(myAppLinkToMarket, "Open With"));
                        performWithTask("rate");
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                    SharedPreferences.Editor editor = spEditor();
                    editor.putInt("rate_showed", 1);
                    editor.commit();
                } else if (position == 1) {
                    // Later resets the share counter and raises later_count, which pushes the next
                    // alert three shares further out.
                    int laterCount = preferences().getInt("later_count", 0);
                    laterCount++;
                    SharedPreferences.Editor editor = spEditor();
                    editor.putInt("article_tap_count", 0);
                    editor.putInt("later_count", laterCount);
                    editor.commit();
                } else if (position == 2) {
                    SharedPreferences.Editor editor = spEditor();
                    editor.putInt("rate_showed", 1);
                    editor.commit();
                }
            }
        }).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_articles_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, so the fragment's layout must already be attached
        // when this runs.
        listView = (PullToRefreshListView)getActivity().findViewById(R.id.article_list);
        listCategory = (LinearLayout)getActivity().findViewById(R.id.view_category);
        // Tabs stay hidden until a category list with at least one entry arrives.
        listCategory.setVisibility(View.GONE);

        // Created before any share, because onActivityResult forwards Facebook results to it.
        callbackManager = CallbackManager.Factory.create();
        selectedCategoryId = 0;

        adapter = new ArticleAdapter(getActivity(), 1, new ArrayList<DCArticle>());
        listView.setAdapter(adapter);
        // BOTH lets a pull down reload the first page and a pull up fetch the next one.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                headRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rearRefresh();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item position is one past the adapter index because of the refresh header
                // row above the items; the article is handed to ArticleDetailActivity through
                // ParamsStore under "article".
                ParamsStore.getInstance().put("article", adapter.getItem(position - 1));
                startActivity(new Intent(getActivity(), ArticleDetailActivity.class));
            }
        });

        adapter.shareCallback = new ArticleAdapter.DCArticleShareCallback() {
            @Override
            public void onShare(DCArticle article) {
                // Stored first, since every target below builds its text and link from this
                // article.
                _shareArticle = article;

                alertView = new AlertView("", null, "Cancel",
                        null, new String[]{"Facebook", "Twitter", "Email", "Message", "Copy link"}, getActivity(),
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    // The indices follow the button array order: Facebook, Twitter, Email,
                    // Message, Copy link.
                    public void onItemClick(Object o, int position) {
                        alertView = null;
                        if (position == 0) {
                            share_on_facebook(null);
                        } else if (position == 1) {
                            share_on_twitter(null);
                        } else if (position == 2) {
                            share_on_email(null);
                        } else if (position == 3) {
                            share_on_sms(null);
                        } else if (position == 4) {
                            copy_link(null);
                        }
                    }
                });
                alertView.show();
            }
        };

        listView.setRefreshing(true);
        _loadingDialog = ProgressDialog.show(getActivity(), "", "Loading", true);

        // This first load goes out with category 0; reloadCategories then sets the first category,
        // so the reply no longer matches and articleRefresh loads again for the right category.
        headRefresh();
        reloadCategories();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.dLog("onActivityResult:" + requestCode + "," + resultCode + "," + data);
        String channel = null;
        // Codes 1 and 2 come from share_on_sms and share_on_email; the share is credited on return
        // whatever resultCode says.
        if (requestCode == 1) {
            channel = "message";
        } else if (requestCode == 2) {
            channel = "email";
        }

        if (channel != null) { //sms/email
            completeShareWithChannel(channel);
        }
        else {
            // Any other code, including the Facebook share dialog's, goes to callbackManager,
            // which fires the FacebookCallback registered in share_on_facebook.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void reloadCategoriesListView() {
        // Rebuilds every tab from scratch on each call, so the underline moves to the newly
        // selected one.
        if (categories.length() > 0) {
            listCategory.setVisibility(View.VISIBLE);
            listCategory.removeAllViews();
            try {
                for (int i=0;i<categories.length();i++) {
                    final JSONObject jsonObject = categories.getJSONObject(i);

                    TextView view = new TextView(getActivity());
                    view.setTextSize(16);
                    view.setTextColor(getResources().getColor(R.color.color_white));
                    // The view id is the array index, not the category id.
                    view.setId(i);
                    view.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(30,0,30,0);
                    view.setLayoutParams(layoutParams);
                    listCategory.addView(view);


                    final Integer categoryid = jsonObject.getInt("id");
                    String name = jsonObject.getString("name");
                    // Integer.equals compares values; the selected tab's name is wrapped in an
                    // HTML underline tag.
                    if (categoryid.equals(selectedCategoryId)) {
                        view.setText(Html.fromHtml("<u>" + name + "</u>"));
                    }
                    else view.setText(name);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap marks the choice as picked, redraws the tabs and reloads the
                            // first page; if a load is already running, that call is dropped and
                            // the running callback reloads on seeing the changed category.
                            selectedCategoryId = categoryid;
                            categoryPicked = true;
                            reloadCategoriesListView();
                            listView.setRefreshing(true);
                            _loadingDialog = ProgressDialog.show(getActivity(), "", "Loading", true);
                            headRefresh();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            listCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached category list first, then replaces it with the server copy. Either one
     * selects its first category, unless a tab has already been picked.
     */
    private void reloadCategories() {
        String cateConfig = FileUtils.readText("categories.a");
        if (cateConfig != null) {
            try {
                categories = new JSONObject(cateConfig).getJSONArray("categories");
                if (categories.length() > 0) {
                    LogUtils.dLog("load from cache");
                    selectedCategoryId = Integer.parseInt(categories.getJSONObject(0).getString("id"));
                    reloadCategoriesListView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        DCApiClient.get("rest/categories", null, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                // A fragment that a recreation has detached meanwhile has no activity to draw in.
                if (jsonString != null && isAdded()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        categories = jsonObject.getJSONArray("categories");
                        if (categories.length() > 0) {
                            JSONObject first = categories.getJSONObject(0);
                            // Without a tap, the server's first category wins even over the cached
                            // choice.
                            if (!categoryPicked) selectedCategoryId = Integer.parseInt(first.getString("id"));
                            reloadCategoriesListView();
                            // The cache is rewritten only for a non-empty reply; an empty one
                            // leaves both tabs and cache as they were.
                            FileUtils.saveText(jsonString, "categories.a");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void headRefresh() {
        // Clearing the cursor makes the reply replace the list instead of appending to it.
        _next = null;
        articleRefresh();
    }

    private void rearRefresh() {
        // A next page is fetched only when the last reply gave a cursor; otherwise only the
        // pull-up animation is stopped.
        if (StringUtils.valid(_next)) {
            articleRefresh();
        }
        else {
            listView.onRefreshComplete();
        }
    }

    private void articleRefresh() {
        // Only one request runs at a time. A pull made while one is in flight is dropped, and the
        // running callback ends the animation. A reload or category tap made meanwhile makes the
        // running callback drop its page and load the first page again.
        if (!refreshing) {
            refreshing = true;
            // Cursor and category are captured so the reply can tell whether they changed while it
            // was in flight.
            final String cursor = _next;
            final Integer category = selectedCategoryId;
            DCArticle.articles(_next, selectedCategoryId, new DCArticle.ArticleListCallback() {
                @Override
                public void onGetResult(List<DCArticle> articles, String next, DCError error) {
                    refreshing = false;
                    // Example: a pull up with cursor "abc" is running and the user pulls down;
                    // headRefresh sets _next to null, the reply sees "abc" differ from null and
                    // loads the first page instead.
                    if (cursor != _next || !category.equals(selectedCategoryId)) {
                        articleRefresh();
                        return;
                    }
                    if (_loadingDialog != null) {
                        _loadingDialog.dismiss();
                        _loadingDialog = null;
                    }

                    if (ViewHelper.checkError(error)) {
                        // Only a first-page reply clears the list; later pages append.
                        if (_next == null) adapter.clear();
                        adapter.addAll(articles);
                        adapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                    // A missing cursor is stored as "" so that null still marks a pending first
                    // page and the next load appends.
                    _next = next == null ? "" : next;
                }
            });
        }
    }

    public void share_on_sms(View v) {
        // Opens the SMS app with no recipient and the title-plus-link body; request code 1 ties
        // the return to the "message" channel.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", _sharePureText());
        startActivityForResult(sendIntent, 1);
    }

    public void share_on_email(View v) {
        final String chooserTitle = "Email:";

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The chooser's return arrives under request code 2 and is credited as the "email"
        // channel.
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,_shareTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT,_sharePureText());

        startActivityForResult(Intent.createChooser(emailIntent, chooserTitle),2);
    }

    CallbackManager callbackManager;
    public void share_on_facebook(View v) {
        // Falls back to a toast when no Facebook share dialog can be shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(_imageLink()))
                    .setContentTitle(_shareTitle())
                    .setContentDescription("")
                    .setContentUrl(Uri.parse(_shareLink()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    LogUtils.dLog("Facebook:onSuccess");
                    // Only a successful share is credited; cancel and error just log.
                    completeShareWithChannel("facebook");
                }

                @Override
                public void onCancel() {
                    LogUtils.dLog("Facebook:onCancel");
                }

                @Override
                public void onError(FacebookException error) {
                    LogUtils.dLog("Facebook:onError");
                }
            });
            shareDialog.show(linkContent);
        }
        else {
            ViewHelper.toast("Facebook not available");
        }
    }

    public void share_on_twitter(View v) {
        // Title and link are URL-encoded into the tweet intent's query.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode(_shareTitle()), urlEncode(_shareLink()));
        Uri uri = Uri.parse(tweetUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        // If an installed package name starts with "com.twitter" the intent is pinned to it, the
        // last such match winning; otherwise any handler of the web link opens it.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }
        startActivityForResult(intent, 3);
        // The share is credited right after launch rather than from onActivityResult.
        completeShareWithChannel("twitter");
    }

    public void copy_link(View v) {
        // Copying the link calls no share task, so it earns no coins.
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text",_sharePureText());
        clipboard.setPrimaryClip(clip);
        ViewHelper.toast("Share link has copied to your clipboard");
    }

    /**
     * UTF-8 support is required on every Java platform, so the catch does not occur in practice.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    String _shareTitle() {
        return _shareArticle.title;
    }

    String _sharePureText() {
        // Text for SMS, email and clipboard: title, a newline, then the share link.
        return  _shareArticle.title + "\n" + _shareLink();
    }

    String _shareLink() {
        // With APP_CODE 7 the link becomes articleShareUrl + "&a=7"; a zero or negative code
        // leaves the link unchanged.
        return DCConstants.APP_CODE > 0 ? (_shareArticle.articleShareUrl + "&a=" + DCConstants.APP_CODE) : _shareArticle.articleShareUrl;
    }

    String _imageLink() {
        return _shareArticle.thumburl;
    }

    /**
     * Reports the share to the server as a "share" task with the article id and the channel
     * ("message", "email", "facebook" or "twitter"), then shows coins unless the rating alert
     * takes their place.
     */
    public void completeShareWithChannel(String channel) {
        final ProgressDialog dialog = ViewHelper.showDialog(getActivity(), "Loading", false);
        DCTask.task("share", null, _shareArticle.id, channel,  new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile userProfile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();
                if (ViewHelper.checkError(error)) {
                    // no coin popup when the rate alert is shown instead
                    if (!countTap())
                        GainCoins.GainCoin(coinCount, coinDescription, getActivity(), null);
                }
            }
        });
    }
}
