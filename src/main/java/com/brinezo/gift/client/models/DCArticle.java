/*
 * Models one article entry and fetches a page of articles from the REST API. articles builds a
 * query from the paging cursor and category, then issues a GET through DCApiClient. It parses the
 * reply's next cursor and list array, and Gson fills each DCArticle's public fields from JSON keys
 * of the same name.
 */
package com.brinezo.gift.client.models;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCArticle {

    public Integer id;
    public String title;
    public String articleUrl;
    public String createTime;
    public String thumburl;
    public Integer browseCommission;
    public Integer shareCommission;
    public String type;
    public String articleShareUrl;

    public interface ArticleListCallback {
        void onGetResult(List<DCArticle> articles, String next, DCError error);
    }

    // get articles
    public static void articles(String next, Integer category, final ArticleListCallback callback) {
        // A null cursor is sent as "0", which requests the first page; for example, next null and
        // category 3 give rest/articles/?next=0&category=3.
        String url = "rest/articles/" + "?next=" + StringUtils.nullOr(next, "0") + "&category=" + category;
        DCApiClient.get(url, null, new DCApiClientCallback() {
            @Override
            public void onGetResult(final String jsonString, DCError error) {
                String next = null;
                List<DCArticle> articleList = null;
                if (jsonString != null) {
                    try {
                        JSONObject result = new JSONObject(jsonString);
                        next = result.getString("next");
                        JSONArray list = result.getJSONArray("list");
                        articleList = new Gson().fromJson(list.toString(), new TypeToken<List<DCArticle>>(){}.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // After a null body or a JSON error the callback still gets an empty list, never
                // null, alongside the passed-through error. next stays null unless parsing failed
                // after it was read.
                if (articleList == null) {
                    articleList = new ArrayList<>();
                }
                callback.onGetResult(articleList, next, error);
            }
        });
    }

}
