package com.brinezo.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.utils.IPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Each test gets a fresh API server stand-in, saved as the app's server address, and no user.
 */
public abstract class WithServer {
    @Before
    public void startServer() throws Exception {
        DataCenter.getInstance().currentUser = null;
        IPUtils.saveIp(Host.startServer(0));
    }

    /**
     * Lets the requests still in flight come back, and their callbacks run, while their server
     * runs, so that none lands in the next test.
     */
    @After
    public void stopServer() throws Exception {
        try {
            settle();
        } finally {
            Host.stopServers();
        }
    }

    /**
     * Waits until the app's requests have come back and their callbacks have run.
     */
    protected static void settle() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) DCApiClient.client.getThreadPool();
        Host.waitUntil(() -> requests.getCompletedTaskCount() == requests.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Ends a pull on the list as the list does when it is released: down reloads, up asks for more.
     */
    @SuppressWarnings("unchecked")
    protected static void release(View list, boolean down) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) {
            listener.onPullDownToRefresh(null);
        } else {
            listener.onPullUpToRefresh(null);
        }
    }

    /**
     * The adapter of the app's rows in a pull-to-refresh list, without the list's header and footer.
     */
    protected static ListAdapter rowsOf(View list) {
        ListView rows = ((PullToRefreshListView) list).getRefreshableView();
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    }

    /**
     * Pauses and resumes the activity, as leaving it for another screen and coming back does.
     */
    protected static void returnTo(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
    }
}
