/*
 * Builds a user from JSON through the inherited parseJSON; message authors and comment user_info
 * are parsed this way.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.pgc.cloudapi.community.CommunityDefine;

import org.json.JSONObject;

public class CommunityUserDto extends CommunityDefine.UserBaseInfo {


    public static CommunityUserDto getInstance(JSONObject jsonObject) {
        CommunityUserDto instance = new CommunityUserDto();
        instance.parseJSON(jsonObject);
        return instance;
    }

}
