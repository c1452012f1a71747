/*
 * Runs the app once end to end and prints its screen. It starts a server on a free port, saves its
 * address, launches through Host, and waits for the first page of articles when the tabs show. It
 * then sizes the content and prints every shown, non-empty text. The finally block stops the
 * server even when a step throws.
 */
package com.brinezo.gift;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.utils.IPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric, its host, against the API server stand-in. It saves
 * the server's address the app's way, launches MainActivity, opens the activity that it starts,
 * and prints what the screen shows once the first page of articles is in. Not a test: run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        try {
            IPUtils.saveIp(Host.startServer(0));
            Activity shown = Host.launch();
            if (shown instanceof MainTabActivity) {
                ListView list = ((PullToRefreshListView) shown.findViewById(R.id.article_list)).getRefreshableView();
                // The ListView's adapter also counts header and footer views, so the first page
                // has arrived only when the count exceeds them. The wait's result is not checked;
                // after ten seconds the screen is printed as it is.
                Host.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
            }
            View content = shown.findViewById(android.R.id.content);
            // Gives the content a fixed 480 by 2400 pixel size, measured exactly, before its texts
            // are read.
            content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 480, 2400);
            System.out.println("The app shows:");
            for (String text : Host.texts(content)) {
                System.out.println("  " + text);
            }
        } finally {
            Host.stopServers();
        }
    }
}
