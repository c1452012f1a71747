/*
 * Plain data holder for a user account, with its auth token and nested profile.
 */
package com.brinezo.gift.client.models;

public class DCUser {

    public Integer id;
    public String email;
    public String username;
    public String auth_token;
    public DCUserProfile profile;

}
