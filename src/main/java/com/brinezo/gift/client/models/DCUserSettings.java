/*
 * Holds the settings object nested in DCUserProfile; the field names match JSON keys because Gson
 * maps fields by name.
 */
package com.brinezo.gift.client.models;

public class DCUserSettings {

    public Boolean d_rank;
    public Integer coin_daily_sign_income;
    public Integer coin_fill_invite_code_income;
    public Integer coin_read_guidance_income;
    public Integer coin_article_views_income;
    public Integer coin_rate_income;
    public Integer friends_profit_percent;

}
