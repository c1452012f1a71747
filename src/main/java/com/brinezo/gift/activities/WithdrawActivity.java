/*
 * Exchanges coins for a gift card that is sent to an email address. onCreate takes the card JSON
 * stored under "giftcard" in ParamsStore and shows its name, coin cost and thumbnail; the same
 * object later supplies the id for the request. submit checks the typed email against a pattern
 * and asks for confirmation. submitEmail then posts the card id and email, stores the profile
 * returned in the response as the current user's profile, saves it and closes the screen.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.ParamsStore;
import com.brinezo.gift.utils.ViewHelper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {

    public static final Pattern EMAIL_ADDRESS_PATTERN
            = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}"
                    + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                    + "(" +
                    "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
                    + ")+"
    );

    private boolean checkEmail(String email) {
        // matches() tests the entire string, so leading or trailing spaces make the email invalid.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    EditText emailText;
    /**
     * Card read in onCreate and used again for the confirmation message and the request's giftId.
     */
    JSONObject giftcard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        setTitle("Convertibility");

        // The cast expects a JSONObject under "giftcard".
        giftcard = (JSONObject) ParamsStore.getInstance().touch("giftcard");

        emailText = (EditText) findViewById(R.id.text_email);

        try {

            // The keys are read in order, so a missing key stops the fields after it from being
            // filled and only prints the exception.
            getTextView(R.id.text_name).setText(giftcard.getString("displayName"));
            getTextView(R.id.text_coins).setText(giftcard.getString("coinsCost"));

            ImageView imageView = getImageView(R.id.img_card);
            Picasso.with(this).load(giftcard.getString("thumburl")).into(imageView);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitEmail(String email) {
        final ProgressDialog dialog = ViewHelper.showDialog(this, "Loading...", false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("giftId", giftcard.getString("id"));
            obj.put("email", email);

            // The request body holds just "giftId" and "email".
            DCApiClient.post("rest/withdraw/", obj, new DCApiClientCallback() {
                @Override
                public void onGetResult(String jsonString, DCError error) {
                    dialog.dismiss();
                    if (ViewHelper.checkError(error)) {

                        try {
                            // A successful response must carry a "profile" object; without it the
                            // exception is printed and the screen stays open.
                            JSONObject profileObj = new JSONObject(jsonString).getJSONObject("profile");
                            DCUserProfile profile = new Gson().fromJson(profileObj.toString(), DCUserProfile.class);
                            // The new profile is saved before finish(), so screens shown next read
                            // the updated state.
                            DataCenter.getInstance().currentUser.profile = profile;
                            DataCenter.getInstance().save();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void submit(View view) {
        final String email = emailText.getText().toString();
        if (checkEmail(email)) {
            // Stays empty if the card has no "displayName", but the confirmation is still shown.
            String message = "";
            try {
                message = "Send " + giftcard.getString("displayName") + " to " + email;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new AlertView("Are you sure?", message, null, null, new String[]{"Yes", "Cancel"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is "Yes" in the button array; "Cancel" does nothing.
                    if (position == 0) {
                        submitEmail(email);
                    }
                }
            }).show();
        } else {
            ViewHelper.toast("Email is invalid");
        }
    }
}
