/*
 * Lets the user enter another user's invite code, prefilled from the profile's sourceInviteCode,
 * and submits it as a "fillCode" task. On success it either shows the coin reward through
 * GainCoins and closes after that callback, or closes at once. On error the screen stays open.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCTask;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.GainCoins;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;

public class FillInviteCodeActivity extends BaseActivity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_invite_code);
        setTitle("");
        editText = (EditText) findViewById(R.id.text_invite_code);
        if (DataCenter.profile().sourceInviteCode != null) {
            editText.setText(DataCenter.profile().sourceInviteCode);
        }
    }

    public void submit(View view) {
        String inviteCode = editText.getText().toString();
        // Codes of six characters or fewer are refused locally: "ABC123" (6) is rejected and
        // "ABC1234" (7) is sent. The text is not trimmed, so spaces count.
        if (inviteCode.length() <= 6) {
            ViewHelper.toast("Invite code is wrong");
            return;
        }

        final ProgressDialog dialog = ViewHelper.showDialog(this, "Loading", false);
        DCTask.task("fillCode", inviteCode, new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile profile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();
                if (ViewHelper.checkError(error)) {
                    // The reward step runs only with a description and a positive count. Otherwise
                    // the activity finishes directly.
                    if (StringUtils.valid(coinDescription) && coinCount > 0)
                        GainCoins.GainCoin(coinCount, coinDescription, FillInviteCodeActivity.this, new DCApiCommonCallback() {
                            @Override
                            public void onGetResult(Object object, DCError error) {
                                // Closes whatever error GainCoin reports.
                                finish();
                            }
                        });
                    else
                        finish();
                }
            }
        });
    }
}
