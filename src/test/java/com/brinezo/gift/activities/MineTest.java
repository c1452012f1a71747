/*
 * Exercises the mine tab: coin records with paging, a gift card withdrawal that shows in the total
 * and in withdraw records, and a refused withdrawal. openMine earns coins by calling DCTask.task
 * directly, waiting for each callback, and then opens the mine tab. The other helpers open a
 * cell's activity and read its pull-to-refresh list through WithServer.rowsOf. The tab activity is
 * kept in a field, so openMine must run first in every test.
 */
package com.brinezo.gift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brinezo.gift.Host;
import com.brinezo.gift.R;
import com.brinezo.gift.WithServer;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends WithServer {
    Activity tabs;

    /**
     * Launches the app, earns coins by the given tasks and opens the mine tab.
     */
    void openMine(String... tasks) throws Exception {
        tabs = Host.launch();
        int[] done = {0};
        for (String task : tasks) {
            // The callback only counts answers. For share tasks the third argument is 1 plus the
            // count so far, so eleven shares pass 1 through 11, matching the "(1)" and "(11)"
            // marks the records test looks for.
            DCTask.task(task, null, task.equals("share") ? 1 + done[0] : 0, "twitter", (p, c, d, e) -> done[0]++);
            // count is fixed before the wait because done[0] keeps changing. Awaiting each task
            // before the next keeps the server's record order equal to the call order.
            int count = done[0] + 1;
            assertTrue(Host.waitUntil(() -> done[0] == count));
        }
        tabs.findViewById(R.id.tab_4).performClick();
        // The mine fragment's views appear after the click; this wait's result is not checked.
        Host.waitUntil(() -> tabs.findViewById(R.id.text_coin_count) != null);
    }

    String total() {
        return ((TextView) tabs.findViewById(R.id.text_coin_count)).getText().toString();
    }

    Activity openCell(int cell) throws Exception {
        tabs.findViewById(cell).performClick();
        return Host.open(Host.nextStarted(tabs));
    }

    static ListAdapter rows(Activity activity) {
        return rowsOf(activity.findViewById(R.id.record_list));
    }

    static String row(Activity activity, int position) throws Exception {
        // getString throws if a record lacks description, unlike the adapter's optString, which
        // would show a blank.
        return ((JSONObject) rows(activity).getItem(position)).getString("description");
    }

    /**
     * Opens the gift cards, taps the first, and confirms sending it to an email.
     */
    Activity withdrawTheFirstCard() throws Exception {
        Activity cards = openCell(R.id.cell_2);
        // Three gift cards are expected, and the first row's first shown text is its card name.
        assertTrue(Host.waitUntil(() -> rows(cards).getCount() == 3));
        assertEquals("Amazon $1", Host.texts(rows(cards).getView(0, null, null)).get(0));
        ((PullToRefreshListView) cards.findViewById(R.id.record_list)).getRefreshableView().performItemClick(null, 1, 0);
        // Position 1 for the first card, because the list's header view takes position 0.
        Activity withdraw = Host.open(Host.nextStarted(cards));
        ((EditText) withdraw.findViewById(R.id.text_email)).setText("me@mail.example");
        withdraw.findViewById(R.id.btn_submit).performClick();
        // Confirms the dialog by its "Yes" button, found by text in the withdraw screen's content.
        Host.withText(withdraw.findViewById(android.R.id.content), "Yes").performClick();
        return withdraw;
    }

    @Test
    public void coinRecordsShowNewestFirstAndPage() throws Exception {
        // Eleven shares make eleven records, one more than a first page of 10, so the load-more
        // below adds exactly one.
        openMine("share", "share", "share", "share", "share", "share", "share", "share", "share", "share", "share");
        Activity records = openCell(R.id.cell_1);
        assertTrue(Host.waitUntil(() -> rows(records).getCount() == 10));
        assertEquals("Coin records", ((TextView) records.findViewById(R.id.nav_title)).getText().toString());
        // Newest first: row 0 is the 11th share and, after the load-more, row 10 is the 1st.
        assertTrue(row(records, 0).contains("(11)\" by twitter"));
        assertEquals(row(records, 0), Host.texts(rows(records).getView(0, null, null)).get(0));
        // The row's third shown text is expected to be "8", the coins one share earned.
        assertEquals("8", Host.texts(rows(records).getView(0, null, null)).get(2));

        release(records.findViewById(R.id.record_list), false);
        assertTrue(Host.waitUntil(() -> rows(records).getCount() == 11));
        assertTrue(row(records, 10).contains("(1)\" by twitter"));
    }

    @Test
    public void withdrawTakesTheCoinsAndShowsOnMineAndInWithdrawRecords() throws Exception {
        openMine("newbie", "rate", "dailySign");
        // Newbie, rate and daily sign-in are expected to add up to 60 coins. The total ends in
        // ".0", the form a double takes when joined to a string.
        assertTrue(Host.waitUntil(() -> total().equals("Total coins:60.0")));

        Activity withdraw = withdrawTheFirstCard();
        assertEquals("Amazon $1", ((TextView) withdraw.findViewById(R.id.text_name)).getText().toString());
        // The withdraw screen finishes itself once the server accepts. The profile then holds 10
        // coins, so the first card cost 60 − 10 = 50.
        assertTrue(Host.waitUntil(withdraw::isFinishing));
        assertEquals(10, DataCenter.profile().coinCount, 0);

        // The tab screen was covered by the card and withdraw screens; pausing and resuming it
        // makes the mine tab show the new total.
        returnTo(tabs);
        assertTrue(Host.waitUntil(() -> total().equals("Total coins:10.0")));
        Activity withdrawals = openCell(R.id.cell_3);
        assertTrue(Host.waitUntil(() -> rows(withdrawals).getCount() == 1));
        assertEquals("Sent Amazon $1 to me@mail.example", row(withdrawals, 0));
    }

    @Test
    public void withdrawWithTooFewCoinsShowsTheRefusalAndStays() throws Exception {
        openMine("newbie");
        Activity withdraw = withdrawTheFirstCard();

        // With only 20 coins, less than the card's 50, the server's refusal arrives as a toast.
        // The screen stays open and the coins are unchanged.
        assertTrue(Host.waitUntil(() -> "You don't have enough coins".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(withdraw.isFinishing());
        assertEquals(20, DataCenter.profile().coinCount, 0);
    }
}
