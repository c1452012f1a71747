/*
 * Checks MainActivity's start-up paths and MainTabActivity's tab bar: registration, retry after a
 * failed registration, reuse of a saved user, logout on an unauthorized answer, a backup server
 * address, and tab switching and recreation. Each test relies on WithServer for a running server
 * and no user, and reads app state through the DataCenter singleton, its preferences and IPUtils.
 */
package com.brinezo.gift.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brinezo.gift.Host;
import com.brinezo.gift.R;
import com.brinezo.gift.WithServer;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCUser;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.IPUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithServer {

    /**
     * Parallel arrays indexed by tab from 0 to 3: each tab's icon view, its label view and the
     * drawable its icon shows when selected.
     */
    static final int[] TAB_IMAGES = {R.id.tab_img_1, R.id.tab_img_2, R.id.tab_img_3, R.id.tab_img_4};
    static final int[] TAB_TEXTS = {R.id.tab_txt_1, R.id.tab_txt_2, R.id.tab_txt_3, R.id.tab_txt_4};
    static final int[] SELECTED = {R.drawable.tab_btn_sharing_selected, R.drawable.tab_btn_inviting_selected,
            R.drawable.tab_btn_task_selected, R.drawable.tab_btn_me_selected};

    static void assertHighlighted(Activity tabs, int index) {
        for (int i = 0; i < 4; i++) {
            // Only the tab at index may have the main color and its selected drawable. Every other
            // tab must be gray with some other drawable, so a single stray highlight fails.
            int color = tabs.getResources().getColor(i == index ? R.color.main_color : R.color.gray_normal);
            assertEquals(color, ((TextView) tabs.findViewById(TAB_TEXTS[i])).getCurrentTextColor());
            // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
            // compared with an R.drawable id.
            int image = shadowOf(((ImageView) tabs.findViewById(TAB_IMAGES[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == index, image == SELECTED[i]);
        }
    }

    @Test
    public void firstLaunchRegistersAndOpensTheArticlesTab() throws Exception {
        Activity tabs = Host.launch();

        assertTrue(tabs instanceof MainTabActivity);
        assertTrue(DataCenter.getInstance().currentUser.id > 0);
        // The saved "user" JSON must contain the new token, which shows the registration was
        // persisted, not only held in memory.
        assertTrue(DataCenter.getInstance().preferences().getString("user", "").contains(DataCenter.getInstance().currentUser.auth_token));
        assertTrue(((MainTabActivity) tabs).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArticlesFragment);
        assertHighlighted(tabs, 0);
    }

    @Test
    public void failedRegistrationShowsRetryAndRetryRegisters() throws Exception {
        int port;
        // Binds and releases a free port, so the address saved next has nothing listening and
        // registration fails. The same port is used for the server later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        IPUtils.saveIp("127.0.0.1:" + port);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View retry = main.findViewById(R.id.text_retry);
        assertTrue(Host.waitUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertNull(DataCenter.getInstance().currentUser);

        // Same port as the saved address, so the retry reaches this server without a new address
        // being saved.
        Host.startServer(port);
        retry.performClick();
        assertEquals(MainTabActivity.class.getName(), Host.nextStarted(main).getComponent().getClassName());
        assertTrue(DataCenter.getInstance().currentUser.id > 0);
    }

    @Test
    public void savedUserOpensTheTabsAndRefreshesTheProfile() throws Exception {
        Host.launch();
        DCUser user = DataCenter.getInstance().currentUser;
        // Changes the coin count locally and clears the JPush alias, so the next launch can be
        // seen refreshing the profile from the server and setting the alias again.
        user.profile.coinCount = 99;
        DataCenter.getInstance().save();
        JPushInterface.alias = null;

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read without waiting: with a saved user, MainActivity starts the tabs during setup,
        // before any network answer.
        assertEquals(MainTabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.waitUntil(() -> ("" + user.profile.id).equals(JPushInterface.alias)));
        // The server's profile, with 0 coins, replaces the locally saved 99, and the user id stays
        // the same.
        assertEquals(0, DataCenter.profile().coinCount, 0);
        assertEquals(user.id, DataCenter.getInstance().currentUser.id);
    }

    @Test
    public void tabClickShowsItsFragmentAndHighlightsOnlyIt() throws Exception {
        Activity tabs = Host.launch();
        View container = tabs.findViewById(R.id.fragment_container);
        assertTrue(Host.waitUntil(() -> Host.texts(container).contains("News")));

        tabs.findViewById(R.id.tab_3).performClick();
        // This wait's result is not asserted; if "Tasks" never shows, the assertions below fail
        // instead.
        Host.waitUntil(() -> Host.texts(container).contains("Tasks"));
        assertHighlighted(tabs, 2);
        // "Tasks" must be the first shown text and "News" must be gone, which means the articles
        // fragment is hidden rather than just covered.
        assertEquals("Tasks", Host.texts(container).get(0));
        assertFalse(Host.texts(container).contains("News"));
    }

    @Test
    public void recreatedTabsKeepTheirFragmentsAndSelection() throws Exception {
        Host.launch();
        // Launching through MainActivity first registers a user before MainTabActivity is built
        // directly. The controller is kept so it can recreate.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        controller.get().findViewById(R.id.tab_4).performClick();

        // recreate destroys the activity and rebuilds it from its saved state, so the fragment
        // manager restores the fragments and the selected tab.
        MainTabActivity tabs = controller.recreate().get();
        ViewGroup container = tabs.findViewById(R.id.fragment_container);
        // Exactly two children: the restored articles and mine fragments, with no duplicate added
        // on recreation, and only the mine one visible.
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
        assertHighlighted(tabs, 3);

        tabs.findViewById(R.id.tab_1).performClick();
        // Switching back shows the existing articles fragment and hides the mine one, still
        // without adding a third child.
        assertTrue(Host.waitUntil(() -> container.getChildAt(0).getVisibility() == View.VISIBLE));
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, container.getChildAt(1).getVisibility());
    }

    @Test
    public void unauthorizedAnswerLogsOut() throws Exception {
        // A user the server never issued, so its first authenticated request gets an unauthorized
        // answer.
        DCUser stranger = new DCUser();
        stranger.id = 7;
        stranger.auth_token = "unknown";
        stranger.profile = new DCUserProfile();
        stranger.profile.id = 7;
        DataCenter.getInstance().setCurrentUser(stranger);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(Host.waitUntil(() -> DataCenter.getInstance().currentUser == null));
        // The logout clears both the in-memory user and the saved "user" preference, which reads
        // back as empty.
        assertEquals("", DataCenter.getInstance().preferences().getString("user", ""));
    }

    @Test
    public void backupAddressIsAppliedAndKept() throws Exception {
        // The backup server starts first so its address can be given to the primary with --backup.
        // Both stay in Host's list and are stopped after the test.
        String backup = Host.startServer(0);
        IPUtils.saveIp(Host.startServer(0, "--backup", backup));

        Host.launch();

        assertTrue(Host.waitUntil(() -> backup.equals(IPUtils.ip())));
        assertEquals("http://" + backup + "/", DCApiClient.BASE_URL);
    }
}
