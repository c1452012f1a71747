/*
 * Sends the app's HTTP requests through one shared static AsyncHttpClient and reports each outcome
 * through a callback. Every request first calls processClient, which sets headers on that shared
 * client: content type, a user agent rebuilt from package, device and network details, and auth
 * headers taken from DataCenter's current user. The request method then resolves the URL against
 * BASE_URL. Each response handler calls the callback once, with either the body text or a DCError
 * built by errorFromJson. A 401 status logs the user out through DataCenter.
 */
package com.brinezo.gift.client;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

// 保持跟服务器的通信
public class DCApiClient {
    private static final String tag = "DCApiClient";
	/**
	 * Prefix for every relative URL passed to the request methods; setBackupIp replaces it at
	 * runtime, so requests issued afterwards go to the new host.
	 */
	public static String BASE_URL = "http://203.0.113.10/";
	/**
	 * Single client shared by all requests; headers set on it stay for later requests until
	 * replaced or removed, which is why authClient removes Authorization when no user is logged
	 * in.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
    private static final String CONTENT_TYPE_JSON = "application/json";

    // 请求网络的时候需要用这个
    public static String getNetworkType() {
        // The result is one of "wifi", "cmnet", "cmwap" or "unknown"; no active network, a mobile
        // link without extra info, or any other network type all leave "unknown".
        String netType = "unknown";

        // Relies on ContextHelper.sharedContext being set before any request is made.
        Context context = ContextHelper.sharedContext;
        ConnectivityManager connMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo anInfo = connMan.getActiveNetworkInfo();
        if (anInfo != null) {
            int netTypeInt = anInfo.getType();
            if (netTypeInt == ConnectivityManager.TYPE_MOBILE) {
                // 移动和联通
                String extraInfo = anInfo.getExtraInfo();
                if (StringUtils.valid(extraInfo)) {
                    // Any non-empty mobile extra info other than cmnet, compared
                    // case-insensitively, is reported as cmwap.
                    if (extraInfo.toLowerCase().equals("cmnet"))
                        netType = "cmnet";
                    else
                        netType = "cmwap";
                }
            } else if (netTypeInt == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            }
        }
        return netType;
    }

    // 请求网络需要
    public static String getUserAgent() {
        PackageManager pm = ContextHelper.sharedContext.getPackageManager();
        String appName = ContextHelper.sharedContext.getApplicationInfo().loadLabel(pm).toString();
        String outString;
        PackageInfo packageInfo;

        try {
            packageInfo = pm.getPackageInfo(ContextHelper.sharedContext.getPackageName(), 0);
            String uaMarketName = DCConstants.getMarket();
            String uaNetwork = getNetworkType();
            // Builds a string shaped like package/APP_CODE/label/versionCode(model;android
            // release;width*height)(SOURCE/market;NETWORK/type), with the label passed through
            // StringUtils.nullOrEmpty.
            outString = packageInfo.packageName + "/" + DCConstants.APP_CODE + "/"
                    + StringUtils.nullOrEmpty(appName) + "/" + packageInfo.versionCode + "("
                    + Build.MODEL + ";android " + Build.VERSION.RELEASE + ";" + DCConstants.SCREEN_WIDTH + "*"
                    + DCConstants.SCREEN_HEIGHT + ")(SOURCE/" + uaMarketName + ";NETWORK/" + uaNetwork
                    + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, the header gets this fixed text instead of the
            // detailed agent.
            outString = "(No Agent)";
            e.printStackTrace();
        }

        return outString;
    }


    public static void setBackupIp(String ip) {
        BASE_URL = "http://" + ip + "/";
    }

    /**
     * Turns library logging off on every access and hands back the same static client, so all
     * methods share one header set and one timeout.
     */
    public static AsyncHttpClient getClient() {
        client.setLoggingEnabled(false);
        return client;
    }

    /**
     * Prefers the error object the server returned in the body; if the body is missing or not
     * valid JSON, builds one from the status code and the throwable. It then fills in a missing
     * status code and, for five common statuses, a missing detail. Example: body {"detail":""}
     * with status 401 parses to status_code 0, which becomes 401, and the empty detail becomes
     * "Login expired.".
     */
    private static DCError errorFromJson(String errorString, int statusCode,
                                         Throwable error) {
        DCError outError = null;
        Gson gson = new Gson();
        String msgProblemDetail = "Somthing wrong with the network, please try it later";

        if (errorString != null) {
            try {
                // Both parse exceptions leave outError null, which sends control to the fallback
                // below.
                outError = gson.fromJson(errorString, DCError.class);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }

        if (outError == null) {
            outError = new DCError();
            outError.status_code = statusCode;
            // Timeouts and other I/O failures get the generic network message; any other
            // throwable's text is shown as it is.
            if (error instanceof ConnectTimeoutException)
                outError.detail = msgProblemDetail;
            else if (error instanceof IOException)
                outError.detail = msgProblemDetail;
            else
                outError.detail = error.toString();
        }

        // A parsed body without a status_code field leaves it at 0, so the HTTP status is copied
        // in.
        if (outError.status_code == 0)
            outError.status_code = statusCode;

        // Fills the detail only when it is still empty; statuses other than these five keep an
        // empty detail.
        if (!StringUtils.valid(outError.detail)) {
            if (outError.status_code == 400)
                outError.detail = "Request error, please try it later";
            else if (outError.status_code == 401)
                outError.detail = "Login expired.";
            else if (outError.status_code == 403)
                outError.detail = "You don't have permission";
            else if (outError.status_code == 404)
                outError.detail = "The resource is not found";
            else if (outError.status_code == 500)
                outError.detail = "Server error, please try it later";
        }

        return outError;
    }

    private static String logStringOfError(int statusCode, String errorString,
                                           Throwable error) {
        // A null throwable is logged as an empty string, and the body is passed through
        // StringUtils.nullOrEmpty.
        String thError = error == null ? "" : error.toString();
        return "code:" + statusCode + ":response:"
                + StringUtils.nullOrEmpty(errorString) + ":throwable:" + thError;
    }

    public static void get(String url, RequestParams params,
                           final DCApiClientCallback callback) {
        // Runs before the request is queued, so this request carries the current user agent and a
        // fresh auth signature.
        processClient();
        final String aUrl = getAbsoluteUrl(url);
        LogUtils.dLog("GET:" + aUrl);
        getClient().get(aUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] arg1,
                                  String errorString, Throwable error) {
                callback.onGetResult(null,
                        errorFromJson(errorString, statusCode, error));
                // Runs after the callback, so the caller sees the 401 error before DataCenter
                // clears and persists the logged-out state.
                checkShouldLogOut(statusCode);
                LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode, errorString, error));
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, String response) {
                callback.onGetResult(response, null);
                LogUtils.dLog(aUrl + "   SUCCESS:" + statusCode);
            }
        });
    }

    public static void delete(String url, final DCApiClientCallback callback) {
        // Passing null leaves Content-Type as the shared client already has it; the other headers
        // are still refreshed. Unlike the other methods, delete writes no debug log.
        processClient(null);
        getClient().delete(ContextHelper.sharedContext, getAbsoluteUrl(url), new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String response, Throwable error) {
                callback.onGetResult(null,
                        errorFromJson(response, statusCode, error));
                checkShouldLogOut(statusCode);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String response) {
                callback.onGetResult(response, null);
            }
        });
    }

    /**
     * Sends params serialized as UTF-8 JSON, so params must be non-null.
     */
    public static void post(String url, JSONObject params,
                            final DCApiClientCallback callback) {
        processClient();

        try {
            final String aUrl = getAbsoluteUrl(url);
            LogUtils.dLog("POST:" + aUrl);
            // If this constructor throws UnsupportedEncodingException, the exception is only
            // logged below; no request is sent and the callback is never invoked.
            StringEntity se = new StringEntity(params.toString(), "UTF-8");
            getClient().post(ContextHelper.sharedContext, aUrl, se, CONTENT_TYPE_JSON, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] arg1,
                                      String errorString, Throwable error) {
                    LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode, errorString, error));
                    callback.onGetResult(null, errorFromJson(errorString, statusCode, error));
                    checkShouldLogOut(statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] arg1, String response) {
                    LogUtils.dLog(aUrl + "   SUCCESS:" + statusCode);
                    callback.onGetResult(response, null);
                }

            });
        } catch (UnsupportedEncodingException e1) {
            Log.d(tag, e1.toString());
        }
    }

    /**
     * Same flow as post, with the JSON body sent by PUT and the log line written after the
     * callback.
     */
    public static void put(String url, JSONObject params,
                           final DCApiClientCallback callback) {
        processClient();

        try {

            final String aUrl = getAbsoluteUrl(url);
            LogUtils.dLog("PUT:" + aUrl);
            StringEntity se = new StringEntity(params.toString(), "UTF-8");
            getClient().put(ContextHelper.sharedContext, aUrl, se, CONTENT_TYPE_JSON, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] arg1,
                                      String errorString, Throwable error) {

                    callback.onGetResult(null,
                            errorFromJson(errorString, statusCode, error));
                    checkShouldLogOut(statusCode);
                    LogUtils.dLog(aUrl + "  ERROR:" + logStringOfError(statusCode, errorString, error));
                }

                @Override
                public void onSuccess(int statusCode, Header[] arg1,
                                      String response) {
                    callback.onGetResult(response, null);
                    LogUtils.dLog(aUrl + "   SUCCESS:" + statusCode);
                }

            });
        } catch (UnsupportedEncodingException e1) {
            Log.d(tag, e1.toString());
        }
    }

    /**
     * Sets the per-request headers on the shared client in this order: an optional Content-Type, a
     * freshly built User-Agent so the network type is current, the auth headers, fixed app client
     * and version headers, then the timeout.
     */
    private static void processClient(String cType) {
        if (cType != null)
            getClient().addHeader("Content-Type", cType);
        getClient().addHeader("User-Agent", getUserAgent());
        authClient(getClient());
        getClient().addHeader("appClient", "android");
        getClient().addHeader("appVersion", "1.8.0");
        getClient().setTimeout(10);
    }

    private static void processClient() {
    	processClient(CONTENT_TYPE_JSON);
    }

    /**
     * With no logged-in user, removes Authorization. Otherwise sends Authorization "Token
     * <auth_token>", Timestamp in whole seconds, and AuthToken, which is md5Hash applied twice to
     * the multiplied timestamp joined with the salt and the full Authorization text. Example:
     * currentTimeMillis 1000500 gives Timestamp 1000 and a hashed prefix of 1992000.
     */
    private static void authClient(AsyncHttpClient aClient) {

        if (DataCenter.getInstance().currentUser == null){
            aClient.removeHeader("Authorization");
        }else{
            String tokenText = "Token "
                    + DataCenter.getInstance().currentUser.auth_token;
            aClient.addHeader("Authorization", tokenText);
            long curTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds; the same value is sent in Timestamp and
            // used in the hash, so the two match.
            curTime /= 1000;
            // signature: double MD5 of the salted timestamp and token
            long tempC = 1992 * curTime;
            tokenText = tempC + "YOUR_SIGNATURE_SALT" + tokenText + "YOUR_SIGNATURE_SALT";
            tokenText = StringUtils.md5Hash(StringUtils.md5Hash(tokenText));
            aClient.addHeader("AuthToken", tokenText);
            aClient.addHeader("Timestamp", curTime + "");
        }
    }



    /**
     * A 401 from any request ends the session: DataCenter clears currentUser and saves, which also
     * stops authClient from sending Authorization.
     */
    private static void checkShouldLogOut(int code) {
        if (code == 401) {
            DataCenter.getInstance().logout();
        }
    }

    /**
     * Only strings starting with "http:" are kept as given; anything else is appended to BASE_URL,
     * e.g. "auth/register/" becomes BASE_URL + "auth/register/". A relative path must not start
     * with a slash, or the result gets a double slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return relativeUrl.startsWith("http:") ? relativeUrl : BASE_URL
                + relativeUrl;
    }
}
