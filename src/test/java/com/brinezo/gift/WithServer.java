/*
 * Gives each test class that extends it a fresh server and no signed-in user, and tracks the app's
 * HTTP requests so the end of each test can wait for them. Before each test, the static counting
 * pool replaces the API client's thread pool, and settle relies on its counter. The helpers fire a
 * pull-to-refresh release, unwrap a list's own adapter and replay a pause and resume.
 */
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
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Each test gets a fresh API server stand-in, saved as the app's server address, and no user.
 */
public abstract class WithServer {
    /**
     * The app's requests that have been handed to the HTTP client's threads and have not yet
     * posted their answer to the main looper. The pool's own task counts can't tell this: a task
     * that a thread has taken but not yet started is in neither of them.
     */
    private static final AtomicInteger requestsInFlight = new AtomicInteger();
    /**
     * Zero core threads with a SynchronousQueue hands each request straight to a thread, a new one
     * if none is idle, so requests never wait in a queue. Idle threads end after 60 s.
     */
    private static final ThreadPoolExecutor requests = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable request) {
            // Counted before the handoff, so a request is in flight from the moment it is
            // submitted, before any thread has picked it up.
            requestsInFlight.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable error) {
            // Runs on the worker thread after the request's run returns, whether or not it threw,
            // so the count comes back down on failure too.
            requestsInFlight.decrementAndGet();
        }
    };

    @Before
    public void startServer() throws Exception {
        // Set before any activity is built, so every request a test causes goes through the
        // counting pool.
        DCApiClient.client.setThreadPool(requests);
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
            // settle's result is not checked, so after ten seconds it returns even with requests
            // left. The servers are stopped either way.
            settle();
        } finally {
            Host.stopServers();
        }
    }

    /**
     * Waits until the app's requests have come back and their callbacks have run.
     */
    protected static void settle() throws InterruptedException {
        // Both parts are needed: a zero count alone misses callbacks posted but not yet run, and
        // an idle looper alone misses requests still on a worker thread.
        Host.waitUntil(() -> requestsInFlight.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Ends a pull on the list as the list does when it is released: down reloads, up asks for more.
     */
    @SuppressWarnings("unchecked")
    protected static void release(View list, boolean down) throws Exception {
        // Reads the library's private listener field and calls it directly, so the app's reload or
        // load-more code runs without a simulated touch gesture. If the library renames the field,
        // this throws NoSuchFieldException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) {
            // The refresh view argument is null, so this works only while the app's listener
            // ignores it.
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
        // The cast holds only when the list has header or footer views, since only then does
        // ListView wrap the adapter in a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
    }

    /**
     * Pauses and resumes the activity, as leaving it for another screen and coming back does.
     */
    protected static void returnTo(Activity activity) {
        // Pause and resume only, without stop and restart, so code in onResume runs again;
        // MineTest relies on this to see the mine tab's new total.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
    }
}
