/*
 * Lists gift card brands fetched from rest/brands/ in a pull-down-to-refresh list. onCreate shows
 * a loading dialog and starts the fetch, and each pull down runs the same fetch again. The reply
 * replaces the whole list, and tapping a brand hands it to WithdrawActivity through ParamsStore.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinezo.gift.R;
import com.brinezo.gift.adapter.CardbrandsAdapter;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ParamsStore;
import com.brinezo.gift.utils.ViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CardbrandsActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private CardbrandsAdapter adapter;
    private boolean refreshing;
    private ProgressDialog _loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardbrands);
        setTitle("Withdraw cash");

        listView = (PullToRefreshListView)findViewById(R.id.record_list);
        // The adapter starts empty and is filled only by brandsRefresh.
        adapter = new CardbrandsAdapter(this, 1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item position is one past the adapter index because of the refresh header
                // row; the brand is stored under "giftcard" before WithdrawActivity starts.
                ParamsStore.getInstance().put("giftcard", adapter.getItem(position - 1));
                startActivity(new Intent(CardbrandsActivity.this, WithdrawActivity.class));
            }
        });
        // Only pull down is enabled, so the empty pull-up handler is never reached.
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                headRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The spinner and the dialog both stay up until the first reply arrives.
        listView.setRefreshing(true);
        _loadingDialog = ProgressDialog.show(this, "", "Loading", true);

        headRefresh();
    }

    private void headRefresh() {
        brandsRefresh();
    }

    private void brandsRefresh() {
        // The whole brand list arrives in one reply, so there is no paging cursor.
        DCApiClient.get("rest/brands/", null, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                refreshing = false;
                // The dialog is dismissed on the first reply, whether it succeeded or failed.
                if (_loadingDialog != null) {
                    _loadingDialog.dismiss();
                    _loadingDialog = null;
                }
                if (ViewHelper.checkError(error)) {
                    JSONArray array = null;
                    try {
                        // The body must be a bare JSON array; a parse failure leaves array null
                        // and keeps the current list.
                        array = new JSONArray(jsonString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (array != null) {
                        // a pull-down refresh replaces the list
                        adapter.clear();
                        for (int i=0;i<array.length();i++) {
                            try {
                                // Each raw array element goes into the adapter unchanged.
                                adapter.add(array.get(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs after any error-free reply, even one that failed to parse.
                    adapter.notifyDataSetChanged();
                }
                // Ends the refresh animation on every reply, error or not.
                listView.onRefreshComplete();
            }
        });
    }
}
