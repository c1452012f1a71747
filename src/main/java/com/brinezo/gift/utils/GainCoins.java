/*
 * Shows a centered DialogPlus popup announcing coins earned, then notifies the caller when the
 * user taps the done button. The content comes from the dialog_gain_coins layout.
 */
package com.brinezo.gift.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class GainCoins {

    public static void GainCoin(Integer coin, String description, Activity activity, final DCApiCommonCallback callback){

        // An empty, null or literal "null" description shows no dialog and never invokes the
        // callback.
        if (!StringUtils.valid(description) || description.equals("null")) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_gain_coins, null);
        Button txtTitle = (Button) view.findViewById(R.id.gain_coin_title);
        TextView txtDesc = (TextView) view.findViewById(R.id.gain_coin_desc);
        Button btnDone = (Button) view.findViewById(R.id.gain_coin_btn);
        View viewCoin = view.findViewById(R.id.view_coins);
        // coin must be non-null since it is unboxed; coin 3 shows "  X 3", while 0 or less blanks
        // the title and hides the coin row.
        if (coin >= 1) {
            txtTitle.setText("  X " + coin);
        } else {
            txtTitle.setText("");
            viewCoin.setVisibility(View.GONE);
        }
        txtDesc.setText(description);
        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .create();
        dialog.show();
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, and the callback always
                // receives two nulls.
                dialog.dismiss();
                if(callback != null){
                    callback.onGetResult(null,null);
                }
            }
        });
    }
}
