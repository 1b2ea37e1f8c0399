/*
 * Reads a content item's title, description, tags, muid, time and type from JSON, and keeps the
 * source object for toJsonObject. An empty desc falls back to brief: desc "" with brief "hi" gives
 * a desc of "hi".
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONObject;

public class CommunityItemDto {
    public String muId;
    public String title;
    public String desc;
    public String brief;
    public String tags;
    public long create_time;
    public int type;
    private JSONObject mRawData;

    public static CommunityItemDto getInstance(JSONObject jsonObject) {
        CommunityItemDto muitemBase = new CommunityItemDto();
        muitemBase.fromJsonObject(jsonObject);
        return muitemBase;
    }

    private void fromJsonObject(JSONObject jsonObject) {
        mRawData = jsonObject;
        title = JSONUtils.getString(jsonObject, "title", "");
        desc = JSONUtils.getString(jsonObject, "desc", "");
        brief = JSONUtils.getString(jsonObject, "brief", "");
        if (TextUtils.isEmpty(desc)) {
            desc = brief;
        }
        tags = JSONUtils.getString(jsonObject, "tags", "");
        muId = JSONUtils.getString(jsonObject, "muid", "");
        create_time = JSONUtils.getLong(jsonObject, "create_time", 0L);
        type = JSONUtils.getInt(jsonObject, "type", 0);
    }

    /**
     * Returns the object passed to getInstance, not one rebuilt from the fields.
     */
    public JSONObject toJsonObject() {
        return mRawData;
    }
}
