/*
 * Holds the logged-in user for the whole app in a lazily created singleton and persists it as JSON
 * under the key "user" in the private preferences file "shared". The constructor restores that
 * user on first access, and setCurrentUser, logout and save write it back after every change.
 * registerWithBlock and refreshProfile send requests through DCApiClient and update the stored
 * user from the responses. DCApiClient in turn reads currentUser to sign requests and calls logout
 * when a request returns 401.
 */
package com.brinezo.gift.client;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.brinezo.gift.DCApplication;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUser;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DeviceUuidFactory;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {

    private static DataCenter instance;


    /**
     * The first call runs the constructor, which reads preferences, so ContextHelper.sharedContext
     * must already be set.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }

        return instance;
    }

    /**
     * Requires a logged-in user; with currentUser null this dereference throws
     * NullPointerException.
     */
    public static DCUserProfile profile() {
        return getInstance().currentUser.profile;
    }

    public SharedPreferences preferences() {
        return ContextHelper.sharedContext
                .getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor spEditor() {
        return preferences().edit();
    }


    /**
     * Null means logged out; isLogin and the request signing in DCApiClient both depend on this
     * field.
     */
    public DCUser currentUser;
    public boolean isLogin() {

        return currentUser != null;
    }


    public DataCenter() {
        SharedPreferences preferences = preferences();
        String userString = preferences.getString("user", "");
        // An empty string means nothing was saved, including after logout, because saving a null
        // string removes the key. A saved user with an id of 0 or less is ignored.
        if (userString.length() > 0) {
            Gson gson = new Gson();
            DCUser savedUser = gson.fromJson(userString, DCUser.class);
            if (savedUser.id > 0) {
                currentUser = savedUser;
            }
        }
    }

    public void refreshProfile(final DCApiCommonCallback callback){
        // Reads the id from the stored profile, so this needs a logged-in user with a profile.
        DCApiClient.get("rest/profile/" + currentUser.profile.id, null,new DCApiClientCallback() {
            @Override
            public void onGetResult(String response, DCError callError) {
                DCUserProfile dcUserProfile = null;
                // On failure the body is null and only the error is passed on; the stored profile
                // stays unchanged.
                if (StringUtils.valid(response)) {
                    Gson gson = new Gson();
                    dcUserProfile = gson.fromJson(response, DCUserProfile.class);
                    DataCenter.getInstance().currentUser.profile = dcUserProfile;
                    DataCenter.getInstance().save();
                    // 做推送
                    HashSet<String> newType = new HashSet<String>();
                    newType.add("android");
                    // Registers the push alias as the profile id in text form, with the single tag
                    // "android".
                    JPushInterface.setAliasAndTags(DCApplication.instance.getApplicationContext(),""+dcUserProfile.id,newType);
                    LogUtils.dLog(response);
                }

                // callback may be null here; the result passed on is the new profile, or null on
                // failure.
                if (callback != null) {
                    callback.onGetResult(dcUserProfile, callError);
                }
            }
        }) ;
    }
    /**
     * Saves immediately, so the user survives an app restart.
     */
    public void setCurrentUser(DCUser user) {
        currentUser = user;
        save();
    }

    public void registerWithBlock(final DCApiCommonCallback callback) {
        // Builds a registration body with empty credentials and a profile carrying the user agent
        // and a device id made from the device UUID plus a fixed suffix.
        JSONObject js = new JSONObject();
        try {
            js.put("email", "");
            js.put("username", "");
            js.put("password", "");
            JSONObject jsUser = new JSONObject();
            jsUser.put("nickname", "");
            jsUser.put("inviteCode", "");
            jsUser.put("coinCount", 0);
            jsUser.put("registerInfo", DCApiClient.getUserAgent());
            String deviceId = new DeviceUuidFactory(ContextHelper.sharedContext).getDeviceUuid()
                    .toString() +"_freecash";
            jsUser.put("deviceId", deviceId);
            js.put("profile", jsUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DCApiClient.post("auth/register/", js,
                new DCApiClientCallback() {

                    @Override
                    public void onGetResult(String response, DCError callError) {
                        // A non-empty body is parsed as the new user and stored. Unlike in
                        // refreshProfile, callback must be non-null here.
                        if (StringUtils.valid(response)) {
                            Gson gson = new Gson();
                            DCUser newUser = gson.fromJson(response, DCUser.class);
                            DataCenter.getInstance().setCurrentUser(newUser);
                            callback.onGetResult(newUser, null);
                        } else {
                            callback.onGetResult(null, callError);
                        }
                    }
                });
    }
    public void save() {
        SharedPreferences.Editor editor = spEditor();
        if (currentUser == null) {
            editor.putString("user", null);
        } else {
            Gson gson = new Gson();
            String outputString = gson.toJson(currentUser);
            editor.putString("user", outputString);
        }
        // commit writes synchronously, so the saved user is on disk before save returns.
        editor.commit();
    }
    /**
     * Clears the user in memory and in preferences; DCApiClient calls this on any 401 response.
     */
    public void logout() {
        currentUser = null;
        save();
    }
}
