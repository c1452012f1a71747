/*
 * Shows a paged list of coin records, or of withdrawal records when the "withdraw" intent extra is
 * true, loaded from rest/coin_records/. Pulling down restarts from the first page by clearing the
 * cursor _next. Pulling up asks for the next page only while the last "next" value from the server
 * passes StringUtils.valid. Each reply clears the adapter if it answers a first-page request, then
 * appends the returned rows and stores the new cursor. The loading dialog shown in onCreate is
 * dismissed by the first reply and then set to null.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.brinezo.gift.R;
import com.brinezo.gift.adapter.CoinRecordAdapter;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinRecordsActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private CoinRecordAdapter adapter;
    private boolean refreshing;
    private ProgressDialog _loadingDialog;
    /**
     * Paging cursor: null between headRefresh and its reply, otherwise the server's "next" string,
     * or "" when the reply carried none.
     */
    private String _next;
    boolean isWithdraw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_records);
        isWithdraw = getIntent().getBooleanExtra("withdraw", false);
        if (isWithdraw)
            setTitle("Withdraw records");
        else
            setTitle("Coin records");

        listView = (PullToRefreshListView) findViewById(R.id.record_list);
        // Starts empty; the rows are the JSONObjects of the reply's "list" array.
        adapter = new CoinRecordAdapter(this, 1, new ArrayList<JSONObject>());
        listView.setAdapter(adapter);
        // BOTH enables pull-down (first page) and pull-up (next page) gestures.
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
        // Shows the header spinner during the first load, next to the blocking dialog below.
        listView.setRefreshing(true);
        _loadingDialog = ProgressDialog.show(this, "", "Loading", true);
        headRefresh();
    }

    private void headRefresh() {
        _next = null;
        recordsRefresh();
    }

    private void rearRefresh() {
        // When the cursor fails StringUtils.valid, no request is sent and the pull-up indicator is
        // stopped right away.
        if (StringUtils.valid(_next)) {
            recordsRefresh();
        } else {
            listView.onRefreshComplete();
        }
    }

    private void recordsRefresh() {
        RequestParams params = new RequestParams();
        params.put("type", isWithdraw ? "withdraw" : "none");
        // A first-page request sends an empty "next".
        params.put("next", _next != null ? _next : "");
        DCApiClient.get("rest/coin_records/", params, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                refreshing = false;
                if (_loadingDialog != null) {
                    _loadingDialog.dismiss();
                    _loadingDialog = null;
                }
                if (ViewHelper.checkError(error)) {
                    JSONArray list = null;
                    String next = null;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        list = jsonObject.getJSONArray("list");
                        // If "next" is missing, getString throws after "list" was already read, so
                        // the rows are still added and the cursor becomes "", which ends paging.
                        next = jsonObject.getString("next");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A still-null cursor marks this reply as a head refresh, so old rows are
                    // replaced rather than appended.
                    if (_next == null)
                        adapter.clear();
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                adapter.add(list.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // From here on _next is never null, so later replies append until headRefresh
                    // resets it.
                    _next = next != null ? next : "";
                }
                // Runs on error too, so the pull indicator always stops.
                listView.onRefreshComplete();
            }
        });
    }
}
