/*
 * Tab for inviting friends. It shows the user's invite code, how many friends were invited, the
 * coins earned from them and the referral profit percent. It can copy the code or share it with a
 * download link through Facebook, a Twitter intent URL, email or SMS. The counters are drawn from
 * DataCenter's cached profile on each resume and drawn again when refreshProfile calls back. Every
 * share message is built around DataCenter.profile().inviteCode and downloadLink().
 */
package com.brinezo.gift.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiCommonCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.ViewHelper;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

public class InvitingFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_invting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("Inviting earnings");

        // Each button forwards to the matching public method below.
        getView(R.id.view_copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInviteCode(v);
            }
        });
        getView(R.id.btn_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFacebook(v);
            }
        });
        getView(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTwitter(v);
            }
        });
        getView(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareEmail(v);
            }
        });
        getView(R.id.btn_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMessage(v);
            }
        });

        // The code is set once here, while the counters in reloadUI are redrawn on every resume.
        getTextView(R.id.text_invite_code).setText(DataCenter.getInstance().currentUser.profile.inviteCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drawn from the cached profile first, so the text is filled before the network reply.
        reloadUI();
        DataCenter.getInstance().refreshProfile(new DCApiCommonCallback() {
            @Override
            public void onGetResult(Object object, DCError error) {
                // The error is not checked, so after a failed refresh the cached values simply
                // stay on screen.
                reloadUI();
            }
        });
    }

    public void reloadUI() {
        DCUserProfile profile = DataCenter.getInstance().currentUser.profile;
        // The pattern keeps one decimal without grouping: 12.34 gives "12.3", 0 gives "0.0" and
        // 1234.5 gives "1234.5".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        getTextView(R.id.text_inviting_info).setText("You have invited " + profile.friendsCount + " friends\nGot " + decimalFormat.format(profile.coinsFromFriends) + " coins from them");
        getTextView(R.id.text_share_percent).setText("Share your referral code with your friends.\nYou will get " + profile.settings.friends_profit_percent + " percent of their rewards.");
    }

    public void copyInviteCode(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // "simple text" is only the clip's label. The pasted content is the invite code.
        ClipData clip = ClipData.newPlainText("simple text", DataCenter.getInstance().currentUser.profile.inviteCode);
        clipboardManager.setPrimaryClip(clip);
        ViewHelper.toast("Invite code has copied to your clipboard");
    }

    public String downloadLink() {
        // The app code is passed as query parameter "a".
        return "http://downloads.example/downloadnow?a=" + DCConstants.APP_CODE;
    }

    public void shareFacebook(View v) {
        // Shares only when the Facebook SDK reports it can show link content; otherwise the user
        // gets a toast.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            final String inviteCode = DataCenter.profile().inviteCode;
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse("https://cdn.example/assets/splash.jpg"))
                    .setContentTitle("Just 5 minutes every day to earn $1000 in a month")
                    .setContentDescription("Just invite friends and share articles 5 minutes everyday to earn $1000 in a month!" +
                            "Make money easily using your phone in free time!" +
                            " Get money as long as you register!" +
                            " Make money easily by sharing articles, inviting friends and easy tasks!" +
                            "Invite friends and get cash now! Download now~" +
                            "My inviting code is " + inviteCode)
                    .setContentUrl(Uri.parse(downloadLink()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(getActivity());
            shareDialog.show(linkContent);
        } else {
            ViewHelper.toast("Facebook not available");
        }
    }

    /**
     * Form-encodes with UTF-8: "a b" becomes "a+b", "$" becomes "%24", and ":" and "/" are
     * escaped, so the whole link fits inside one query parameter.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this only wraps the checked
            // exception.
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    public void shareTwitter(View v) {
        // The text and url parameters are encoded separately, so an "&" or "=" inside either
        // cannot split the query.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                urlEncode("Just invite friends and share articles to earn $1000 in a month!" +
                        "My inviting code is " + DataCenter.profile().inviteCode),
                urlEncode(downloadLink()));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down to official Twitter app, if available:
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            // If several packages match, the last one wins. If none match, the intent stays open
            // to any handler, such as a browser.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        startActivity(intent);
    }

    public void shareEmail(View v) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the choices to email apps. The subject
        // and body go in as extras.
        Uri uri = Uri.parse("mailto:");
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Make money easily using your phone!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Just invite friends and share articles 5 minutes everyday to earn $1000 in a month!" +
                "Make money easily using your phone in free time!" +
                " Get money as long as you register!" +
                " Make money easily by sharing articles, inviting friends and easy tasks!" +
                "Invite friends and get cash now! Download now~" +
                "My inviting code is " + DataCenter.profile().inviteCode + "\n" +
                downloadLink());
        startActivity(Intent.createChooser(emailIntent, "title"));
    }

    public void shareMessage(View v) {
        // "sms:" without a number opens a messaging app; the message text goes in the "sms_body"
        // extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        intent.putExtra("sms_body", "Just invite friends and share articles 5 minutes everyday to earn $1000 in a month!" +
                "Make money easily using your phone in free time!" +
                " Get money as long as you register!" +
                " Make money easily by sharing articles, inviting friends and easy tasks!" +
                "Invite friends and get cash now! Download now~" +
                "My inviting code is " + DataCenter.profile().inviteCode + "\n" +
                downloadLink());

        startActivity(intent);
    }
}
