/*
 * Robolectric tests of the tasks tab (guide, invite code and daily sign-in rewards) and the
 * inviting tab (code display, copy and share buttons). Each test opens its tab through openTab,
 * clicks a cell, then waits with Host.waitUntil for the coin popup or toast before reading the
 * coin count from DataCenter. The asserted rewards are 20 for the guide, 50 for an invite code and
 * 10 for signing in, the same amounts the first test reads from the tab texts.
 */
package com.brinezo.gift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinezo.gift.Host;
import com.brinezo.gift.R;
import com.brinezo.gift.WithServer;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCUser;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TasksAndInvitingTest extends WithServer {
    /**
     * The activity opened by openTab and its content view. text() reads from tabs and closePopup()
     * searches content, so openTab must run first, and a test that opens another screen must point
     * content at it.
     */
    Activity tabs;
    View content;

    /**
     * Launches the tab activity, clicks the given tab and waits for its heading, then calls
     * settle() from WithServer. Only tab_3 waits for "Tasks"; any other id, such as tab_2, waits
     * for "Inviting earnings".
     */
    void openTab(int tab) throws Exception {
        tabs = Host.launch();
        content = tabs.findViewById(android.R.id.content);
        tabs.findViewById(tab).performClick();
        Host.waitUntil(() -> Host.texts(content).contains(tab == R.id.tab_3 ? "Tasks" : "Inviting earnings"));
        settle();
    }

    String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the coin popup with these coins, then closes it.
     */
    void closePopup(int coins) throws Exception {
        // For coins 20 this waits for a view reading "  X 20", with two leading spaces, inside
        // content, then taps the popup's gain button.
        assertTrue(Host.waitUntil(() -> Host.withText(content, "  X " + coins) != null));
        content.findViewById(R.id.gain_coin_btn).performClick();
    }

    /**
     * Only the latest toast is compared, so each call must come after the action that raises that
     * toast.
     */
    boolean toasted(String text) throws Exception {
        return Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tasksTabShowsTheAmountsOfTheProfileSettings() throws Exception {
        openTab(R.id.tab_3);
        assertEquals("Read the newer guidance to earn 20 coins.", text(R.id.text_cell_guidance));
        assertEquals("Fill in inviting code to earn 50 coins.", text(R.id.text_cell_invitecode));
        assertEquals("Tap to get 10 coins", text(R.id.text_cell_sign));
    }

    @Test
    public void guideOpensTheWebPageAndPaysOnceOnReturn() throws Exception {
        openTab(R.id.tab_3);
        tabs.findViewById(R.id.cell_1).performClick();
        Activity guide = Host.open(Host.nextStarted(tabs));
        assertEquals("http://rewards.example/userguide?a=2", shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Coming back to the tab, not opening the guide, is what pays the 20 coins.
        returnTo(tabs);
        closePopup(20);
        assertEquals(20, DataCenter.profile().coinCount, 0);

        // A second visit only raises a toast and leaves the count at 20; the delta of 0 makes the
        // coin check exact.
        tabs.findViewById(R.id.cell_1).performClick();
        returnTo(tabs);
        assertTrue(toasted("This task is already done"));
        assertEquals(20, DataCenter.profile().coinCount, 0);
    }

    @Test
    public void dailySignInPaysOnceADay() throws Exception {
        openTab(R.id.tab_3);
        tabs.findViewById(R.id.cell_3).performClick();
        closePopup(10);
        // After signing in, the cell text changes from "Tap to get 10 coins" to the promise for
        // tomorrow.
        assertEquals("Get 10 coins tomorrow", text(R.id.text_cell_sign));

        tabs.findViewById(R.id.cell_3).performClick();
        assertTrue(toasted("You have signed in today"));
        assertEquals(10, DataCenter.profile().coinCount, 0);
    }

    @Test
    public void inviteCodeOfAnotherUserPaysClosesAndShowsOnTheInvitersTab() throws Exception {
        Host.launch();
        DCUser inviter = DataCenter.getInstance().currentUser;
        // Clearing the device_id preferences and currentUser makes openTab below start as a new
        // user, and the next assertion checks that this user differs from the inviter.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
        DataCenter.getInstance().currentUser = null;
        openTab(R.id.tab_3);
        assertFalse(inviter.id.equals(DataCenter.getInstance().currentUser.id));

        tabs.findViewById(R.id.cell_2).performClick();
        Activity fill = Host.open(Host.nextStarted(tabs));
        // closePopup searches content, so content now points at the fill screen, where the reward
        // popup appears.
        content = fill.findViewById(android.R.id.content);
        EditText code = (EditText) fill.findViewById(R.id.text_invite_code);
        code.setText("ABC123");
        fill.findViewById(R.id.btn_submit).performClick();
        // The toast is read at once without waiting, so this code is refused on the click itself
        // rather than after a reply.
        assertEquals("Invite code is wrong", ShadowToast.getTextOfLatestToast());

        code.setText("NOSUCHCODE");
        fill.findViewById(R.id.btn_submit).performClick();
        assertTrue(toasted("The inviting code is not found"));
        assertFalse(fill.isFinishing());

        code.setText(inviter.profile.inviteCode);
        fill.findViewById(R.id.btn_submit).performClick();
        closePopup(50);
        assertTrue(fill.isFinishing());

        DataCenter.getInstance().setCurrentUser(inviter);
        Activity inviterTabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        inviterTabs.findViewById(R.id.tab_2).performClick();
        // The inviter gets 10 percent of the invitee's 50 coins: 50 x 0.1 = 5.0.
        assertTrue(Host.waitUntil(() -> Host.texts(inviterTabs.findViewById(R.id.fragment_container))
                .contains("You have invited 1 friends\nGot 5.0 coins from them")));
    }

    @Test
    public void invitingTabCopiesAndSharesTheCode() throws Exception {
        openTab(R.id.tab_2);
        String code = DataCenter.profile().inviteCode;
        assertEquals(code, text(R.id.text_invite_code));
        assertEquals("Share your referral code with your friends.\nYou will get 10 percent of their rewards.", text(R.id.text_share_percent));

        tabs.findViewById(R.id.view_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) tabs.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String link = "http://downloads.example/downloadnow?a=2";
        tabs.findViewById(R.id.btn_facebook).performClick();
        // Each share button starts one intent, and getNextStartedActivity returns them in order,
        // so each intent is read right after its click.
        Intent facebook = shadowOf(tabs).getNextStartedActivity();
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith("My inviting code is " + code + "\n" + link));
        tabs.findViewById(R.id.btn_twitter).performClick();
        // Spaces in the tweet text appear as + and the link is encoded with
        // InvitingFragment.urlEncode, so both are matched in encoded form.
        assertTrue(shadowOf(tabs).getNextStartedActivity().getDataString().contains("code+is+" + code + "&url=" + InvitingFragment.urlEncode(link)));
        tabs.findViewById(R.id.btn_email).performClick();
        // Email goes through a chooser, and the mail intent itself is carried in the chooser's
        // EXTRA_INTENT extra.
        Intent email = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(code + "\n" + link));
        tabs.findViewById(R.id.btn_message).performClick();
        assertTrue(shadowOf(tabs).getNextStartedActivity().getStringExtra("sms_body").endsWith(code + "\n" + link));
    }
}
