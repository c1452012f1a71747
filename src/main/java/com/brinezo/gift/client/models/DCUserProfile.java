/*
 * Holds a user's profile, which DCTask parses with Gson, including coin totals, invite codes and
 * nested reward settings.
 */
package com.brinezo.gift.client.models;

public class DCUserProfile {

    public Integer id;
    public String createTime;
    public String nickname;
    public float coinCount;
    public float coinsFromFriends;
    public Integer friendsCount;
    public String inviteCode;
    public String sourceInviteCode;
    public String deviceId;
    public String signDate;
    public DCUserSettings settings;
    public Boolean guidanceRead;
    public Boolean rated;
}
