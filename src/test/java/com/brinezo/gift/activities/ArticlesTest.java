/*
 * Drives the articles tab against the server: paging and reloads, the category switch, the detail
 * screen, the share sheet, coin credits per share channel and the rate alert. Every test begins
 * with openTabs, which fills the fields the helpers share, so no helper works before it. Actions
 * are direct clicks, pull releases fired through reflection and faked activity results. Each check
 * polls through Host.waitUntil, because answers arrive asynchronously on the main looper.
 */
package com.brinezo.gift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinezo.gift.Host;
import com.brinezo.gift.R;
import com.brinezo.gift.WithServer;
import com.brinezo.gift.adapter.ArticleAdapter;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCArticle;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends WithServer {
    MainTabActivity tabs;
    View content;
    PullToRefreshListView pull;
    ArticleAdapter adapter;

    void openTabs() throws Exception {
        tabs = (MainTabActivity) Host.launch();
        content = tabs.findViewById(android.R.id.content);
        pull = (PullToRefreshListView) tabs.findViewById(R.id.article_list);
        adapter = (ArticleAdapter) rowsOf(pull);
        // Ready only when the first page of 10 rows is in and the category bar shows "News", so
        // later clicks on a category can find its view.
        assertTrue(Host.waitUntil(() -> adapter.getCount() == 10 && Host.withText(content, "News") != null));
    }

    void pull(boolean down, int rows) throws Exception {
        release(pull, down);
        // When the expected count equals the current one, as in the repeated load-more, this holds
        // at once. The request's answer still lands within a later wait or the after-test settle.
        assertTrue(Host.waitUntil(() -> adapter.getCount() == rows));
    }

    DCArticle first() {
        return (DCArticle) adapter.getItem(0);
    }

    void tapShare() {
        // Builds a fresh view for position 0 from the adapter instead of finding the row on
        // screen, so the click runs the share handler bound to the first article.
        adapter.getView(0, null, pull.getRefreshableView()).findViewById(R.id.btn_share).performClick();
    }

    void tapShareThen(String channel) {
        tapShare();
        // The channel is found by its label anywhere in the shown content, so the share sheet must
        // already be visible; otherwise withText returns null and the click throws.
        Host.withText(content, channel).performClick();
    }

    /**
     * Waits for the coin popup or the rate alert, closes a popup, and says which it was.
     */
    String shown(String coins) throws Exception {
        // One wait covers both outcomes: the coin popup's text, such as "  X 5" for a commission
        // of 5, or the "Get free coins" text that marks the rate alert.
        Host.waitUntil(() -> Host.withText(content, coins) != null || Host.withText(content, "Get free coins") != null);
        // Returns null when neither appeared within ten seconds, which fails the caller's
        // assertEquals.
        if (Host.withText(content, coins) == null) {
            return Host.withText(content, "Get free coins") != null ? "rate alert" : null;
        }
        // Closes the coin popup and waits for its text to go, so the next share's popup is not
        // mistaken for this one.
        content.findViewById(R.id.gain_coin_btn).performClick();
        Host.waitUntil(() -> Host.withText(content, coins) == null);
        return coins;
    }

    @Test
    public void listPagesReloadsAndFollowsTheCategory() throws Exception {
        openTabs();
        // Load-more grows the list to 20, then 25, and a further load-more leaves it at 25.
        // Pulling down reloads back to the first 10 rows.
        pull(false, 20);
        pull(false, 25);
        pull(false, 25);
        pull(true, 10);

        // Picked while a page of "All" still loads: that page is dropped and News loads.
        release(pull, false);
        // The category click comes right after a load-more release, before its answer arrives.
        // Waiting for exactly 8 News rows checks that the late page added nothing to them.
        Host.withText(content, "News").performClick();
        assertTrue(Host.waitUntil(() -> adapter.getCount() == 8));
        assertTrue(first().title.endsWith("(3)"));
    }

    @Test
    public void categoriesComeFromTheCacheWhenTheServerIsGone() throws Exception {
        openTabs();
        // With the server gone, the second launch still reaches the tabs on the user saved by the
        // first. The category bar can then be filled only from what the first launch stored.
        Host.stopServers();
        tabs = (MainTabActivity) Host.launch();
        assertTrue(Host.waitUntil(() -> Host.withText(tabs.findViewById(R.id.view_category), "Fun") != null));
    }

    @Test
    public void articleTapOpensItsDetail() throws Exception {
        openTabs();
        // Position 1 because the list's header view takes position 0 of the ListView. The row
        // opened is the adapter's first article.
        pull.getRefreshableView().performItemClick(null, 1, 0);

        Activity detail = Host.open(Host.nextStarted(tabs));
        assertEquals(first().title, ((TextView) detail.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(first().articleUrl, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void backClosesTheShareSheetFirst() throws Exception {
        openTabs();
        tapShare();
        assertEquals("Facebook", Host.withText(content, "Facebook").getText().toString());
        // Back only closes the sheet: its labels are gone and the activity is not finishing.
        assertFalse(tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(Host.withText(content, "Facebook"));
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void eachKindOfShareChannelCreditsTheShare() throws Exception {
        // Marks the rate alert as already shown, so in this test every credited share shows the
        // coin popup.
        DataCenter.getInstance().preferences().edit().putInt("rate_showed", 1).commit();
        openTabs();
        int commission = first().shareCommission;
        // The popup text is two spaces, "X", a space and the commission, so a commission of 5
        // shows as "  X 5".
        String coins = "  X " + commission;

        tapShareThen("Twitter");
        assertEquals(coins, shown(coins));

        tapShareThen("Email");
        // This channel starts an activity for a result, and even a RESULT_CANCELED reply earns the
        // credit, as the next assertion expects.
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(coins, shown(coins));

        tapShareThen("Facebook");
        // The first Facebook reply is cancelled and earns nothing, with no popup awaited; only the
        // RESULT_OK reply after the second tap is credited.
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        tapShareThen("Facebook");
        shadowOf(tabs).receiveResult(shadowOf(tabs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(coins, shown(coins));
        // Three credits in all, one for each credited share, with the cancelled share adding none.
        // The 0 delta compares the double coin count exactly.
        assertEquals(3 * commission, DataCenter.profile().coinCount, 0);

        tapShareThen("Copy link");
        ClipboardManager clipboard = (ClipboardManager) tabs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first().title + "\n" + first().articleShareUrl + "&a=2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rateAlertComesOnTheThirdShareLaterWaitsLongerAndSureRates() throws Exception {
        openTabs();
        String coins = "  X " + first().shareCommission;
        for (int share = 1; share <= 9; share++) {
            tapShareThen("Twitter");
            // Without the rate_showed preference, the alert replaces the coin popup on the 3rd
            // share. After "Later" it comes again on the 9th, six shares on, and every other share
            // shows the coins.
            assertEquals(share == 3 || share == 9 ? "rate alert" : coins, shown(coins));
            if (share == 3) {
                Host.withText(content, "Later").performClick();
            }
        }
        Host.withText(content, "Sure").performClick();
        // The tap starts a wrapping intent whose EXTRA_INTENT is the store intent, so the store
        // URI is read from the inner one.
        Intent store = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.brinezo.gift", store.getDataString());
        // Rating earns its own popup of 30 coins and sets rated. After that the alert stops, and
        // the tenth share shows coins again.
        assertEquals("  X 30", shown("  X 30"));
        assertTrue(DataCenter.profile().rated);

        tapShareThen("Twitter");
        assertEquals(coins, shown(coins));
    }

    @Test
    public void sharingAnUnknownArticleShowsTheServerError() throws Exception {
        openTabs();
        // Changing the loaded article's id in place makes the share request name an article the
        // server does not have.
        first().id = 999;
        tapShareThen("Twitter");
        assertTrue(Host.waitUntil(() -> "The article is not found".equals(ShadowToast.getTextOfLatestToast())));
        // The server's message arrives only as a toast, and no coin popup appears.
        assertNull(Host.withText(content, "  X " + first().shareCommission));
    }
}
