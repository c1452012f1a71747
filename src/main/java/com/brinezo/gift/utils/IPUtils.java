/*
 * Fetches a backup server IP from the API and keeps it both in DCApiClient and in the "shared"
 * SharedPreferences file under the key "ip". requestBackupIPIfNeeded sends the GET. A valid reply
 * goes to setBackupIp and is persisted by saveIp, and ip() reads the stored value back.
 */
package com.brinezo.gift.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.models.DCError;

import org.json.JSONException;
import org.json.JSONObject;

public class IPUtils {

    public interface IPUtilsCallBack {
        void onGetResult(int averageTime);
    }

    public static String tag = "IPUtils";
    public static String key = "ip_place_id";


    /**
     * A null IP is ignored, so this method never clears a stored IP; commit writes to disk before
     * returning.
     */
    public static void saveIp(String ip) {
        if (ip != null) {
            SharedPreferences settings = ContextHelper.sharedContext.getSharedPreferences("shared",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("ip", ip);
            editor.commit();
        }
    }

    public static String ip() {
        SharedPreferences settings = ContextHelper.sharedContext.getSharedPreferences("shared",Context.MODE_PRIVATE);
        // Returns null until an IP has been saved.
        return settings.getString("ip", null);
    }

    /**
     * Sends the request on every call, whatever is stored; failed, empty or malformed replies
     * leave the current backup IP unchanged.
     */
    public static void requestBackupIPIfNeeded() {
        // request ip
        DCApiClient.get(DCApiClient.BASE_URL + "rest/ip_b/", null, new DCApiClientCallback() {
            @Override
            public void onGetResult(final String jsonString, DCError error) {
                if (StringUtils.valid(jsonString)) {
                    try {
                        JSONObject result = new JSONObject(jsonString);
                        String ip = result.getString("ip");
                        if (StringUtils.valid(ip)) {
                            DCApiClient.setBackupIp(ip);
                            saveIp(ip);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
