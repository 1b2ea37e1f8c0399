/*
 * Parses a reply from JSON, through the static factory or a direct parse call. String and long
 * fields get empty or zero defaults, and two user objects are built from nested objects.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONObject;

public class ReplyDto {

    public CommunityUserDto user;
    public CommunityUserDto srUser;

    public String commentId = "";
    public String text = "";
    public String msgId = "";
    public String from = "";
    public String replyId = "";
    public long replyCount = 0;
    public long status = 0;
    public long likeCount = 0;
    public long createTime = 0;
    
    public static ReplyDto getInstance(final JSONObject obj) {
        ReplyDto o = new ReplyDto();
        o.parse(obj);
        return o;
    }

    /**
     * Overwrites every field it reads, so reusing an instance replaces earlier values; msgId is
     * not read here and keeps whatever it held.
     */
    public void parse(final JSONObject obj) {
        commentId = JSONUtils.getString(obj, "comment_id", "");
        text = JSONUtils.getString(obj, "text", "");
        from = JSONUtils.getString(obj, "from", "");
        replyId = JSONUtils.getString(obj, "reply_id", "");
        replyCount = JSONUtils.getLong(obj, "reply_count", 0L);
        status = JSONUtils.getLong(obj, "status", 0L);
        likeCount = JSONUtils.getLong(obj, "like_count", 0L);
        createTime = JSONUtils.getLong(obj, "create_time", 0L);
        // When user_info or source_reply_user_info is absent, null is passed to
        // CommunityUserDto.getInstance, and the result depends on that method.
        user = CommunityUserDto.getInstance(JSONUtils.getJSONObject(obj, "user_info", null));
        srUser = CommunityUserDto.getInstance(JSONUtils.getJSONObject(obj, "source_reply_user_info", null));

    }

}
