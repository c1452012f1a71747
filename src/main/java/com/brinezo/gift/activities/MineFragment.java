/*
 * "Mine" tab that shows the total coin count and opens three screens: coin records, card brands,
 * and withdrawal records. Withdrawal records are CoinRecordsActivity with the "withdraw" extra set
 * to true. The count is drawn from the cached profile on every resume and drawn again when
 * refreshProfile calls back.
 */
package com.brinezo.gift.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;

import java.text.DecimalFormat;

public class MineFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cell_1 and cell_3 open the same activity; only the "withdraw" extra differs.
        getView(R.id.cell_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CoinRecordsActivity.class));
            }
        });
        getView(R.id.cell_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CardbrandsActivity.class));
            }
        });
        getView(R.id.cell_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CoinRecordsActivity.class);
                intent.putExtra("withdraw", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUI();
        // The callback ignores the error and redraws from whatever profile DataCenter holds.
        DataCenter.getInstance().refreshProfile(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                reloadUI();
            }
        });
    }

    void reloadUI(){
        // One decimal, no grouping: 250 shows as "Total coins:250.0" and 12.34 as "Total
        // coins:12.3".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        getTextView(R.id.text_coin_count).setText("Total coins:" + decimalFormat.format(DataCenter.profile().coinCount));
    }
}
