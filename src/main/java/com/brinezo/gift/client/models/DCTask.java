/*
 * Reports a completed reward task to the server and passes the result back. The overloads funnel
 * into one method, which builds a JSON body and POSTs it to rest/tasks/. On success it replaces
 * and saves the cached current user's profile in DataCenter, then calls back with the coins
 * awarded and their description.
 */
package com.brinezo.gift.client.models;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.utils.StringUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DCTask {

    public interface DCTaskCallback {
        void onGetResult(DCUserProfile profile, Integer coinCount,String coinDescription, DCError error);
    }

    public static void task(String name, final DCTaskCallback callback) {
        task(name, null, callback);
    }

    public static void task(String name, String inviteCode, final DCTaskCallback callback) {
        task(name, inviteCode, 0, null, callback);
    }

    /**
     * articleId must not be null, since it is unboxed for the comparison below; the shorter
     * overloads pass 0, meaning no article.
     */
    public static void task(String name, String inviteCode, Integer articleId, String shareChannel, final DCTaskCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", name);
            // A missing invite code is sent as an empty string rather than left out of the body.
            params.put("inviteCode", StringUtils.nullOr(inviteCode, ""));
            // Only a positive articleId adds the articleId and channel keys, so plain tasks send
            // just type and inviteCode.
            if (articleId > 0) {
                params.put("articleId", articleId);
                params.put("channel", StringUtils.nullOr(shareChannel, ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DCApiClient.post("rest/tasks/", params, new DCApiClientCallback() {
            @Override
            public void onGetResult(final String jsonString, DCError error) {
                if (StringUtils.valid(jsonString)) {
                    try {
                        JSONObject result = new JSONObject(jsonString);
                        JSONObject profileObj = result.getJSONObject("profile");
                        Integer coinCount = result.getInt("coinCount");
                        String coinDescription = result.getString("coinDescription");
                        DCUserProfile profile = new Gson().fromJson(profileObj.toString(), DCUserProfile.class);
                        // The profile is stored and saved before the callback runs, so code inside
                        // the callback that reads DataCenter sees the updated profile.
                        DataCenter.getInstance().currentUser.profile = profile;
                        DataCenter.getInstance().save();
                        if (callback != null) {
                            callback.onGetResult(profile,coinCount, coinDescription, null);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on an empty body or a JSON error: the callback gets a null profile, 0
                // coins, an empty description and the transport error, which is null when only
                // parsing failed.
                if (callback != null) {
                    callback.onGetResult(null,0,"", error);
                }
            }
        });
    }

}
