/*
 * Runs the tasks screen, whose three cells open a guide page in a web view, open the invite-code
 * screen, or claim the daily sign-in reward. Each reward claim goes through performWithTask, which
 * shows a progress dialog, sends the named task, and on success redraws the labels and may show a
 * coin gain. onResume redraws from the cached profile, asks for a fresh profile and redraws again
 * when it arrives. The showingGuide flag links a guide tap to the next resume, which then claims
 * the "newbie" task once.
 */
package com.brinezo.gift.activities;

import android.app.ProgressDialog;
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
import com.brinezo.gift.client.models.DCTask;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.GainCoins;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.brinezo.gift.utils.ViewHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TasksFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tasks_fragment, container, false);
    }

    /**
     * Set when the guide page is opened and cleared by the next onResume, so the "newbie" claim
     * fires once per guide visit.
     */
    private boolean showingGuide;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle("Tasks");

        getView(R.id.cell_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "http://rewards.example/userguide?a=" + DCConstants.APP_CODE);
                startActivity(intent);
                // Set after starting the web view so that returning from it runs onResume with the
                // flag on.
                showingGuide = true;
            }
        });

        getView(R.id.cell_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), FillInviteCodeActivity.class));
            }
        });

        getView(R.id.cell_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performWithTask("dailySign");
            }
        });
    }

    private void performWithTask(String task) {
        // The dialog is dismissed first thing in the callback, whatever the result.
        final ProgressDialog dialog = ViewHelper.showDialog(getActivity(), "Loading...", false);
        DCTask.task(task, new DCTask.DCTaskCallback() {
            @Override
            public void onGetResult(DCUserProfile profile, Integer coinCount, String coinDescription, DCError error) {
                dialog.dismiss();
                // Labels are redrawn and coins shown only when checkError returns true, and the
                // coin popup needs a non-empty description as well.
                if (ViewHelper.checkError(error)) {
                    reloadUI();
                    if (StringUtils.valid(coinDescription))
                        GainCoins.GainCoin(coinCount, coinDescription, getActivity(), null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first redraw uses the cached profile so the labels fill at once; the callback
        // redraws again after the refresh, whether or not it failed.
        reloadUI();
        DataCenter.getInstance().refreshProfile(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                reloadUI();
            }
        });
        if (showingGuide) {
            // Cleared before the claim, so a later resume does not send "newbie" again.
            showingGuide = false;
            performWithTask("newbie");
        }
    }

    /**
     * The sign date is read as UTC but compared by calendar day in the device time zone, so a UTC
     * time of 23:30 counts as the next day on a device three hours ahead of UTC.
     */
    private boolean isSignedToday() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            String dateString = DataCenter.getInstance().currentUser.profile.signDate;
            if (StringUtils.valid(dateString)) {
                // Turns an ISO-style "dateTtimeZ" string into the "date time" form that the parser
                // expects; parse(String) ignores any text after the seconds.
                dateString = dateString.replace("T", " ").replace("Z", "");
            }

            // An unusable or missing date string fails here, and the catch makes the method return
            // false, so the sign cell offers the reward.
            Date date = df.parse(dateString);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getDefault());
            if (date != null) {
                String str = format.format(date);
                String today = format.format(new Date());
                LogUtils.dLog("TASK:" + str);
                LogUtils.dLog("TASK:" + today);
                // True only when both day strings are identical.
                return str.equals(today);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called from onResume, from the profile refresh callback and after each successful task; it
     * reads the coin amounts from currentUser.profile.settings.
     */
    public void reloadUI() {
        DCUserProfile profile = DataCenter.getInstance().currentUser.profile;
        getTextView(R.id.text_cell_guidance)
                .setText("Read the newer guidance to earn " + profile.settings.coin_read_guidance_income + " coins.");

        getTextView(R.id.text_cell_invitecode)
                .setText("Fill in inviting code to earn " + profile.settings.coin_fill_invite_code_income + " coins.");

        // The sign label names the same daily amount either way and only changes the wording.
        if (isSignedToday()) {
            getTextView(R.id.text_cell_sign)
                    .setText("Get " + profile.settings.coin_daily_sign_income + " coins tomorrow");
        } else {
            getTextView(R.id.text_cell_sign)
                    .setText("Tap to get " + profile.settings.coin_daily_sign_income + " coins");
        }
    }

}
