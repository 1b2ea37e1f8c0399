/*
 * Holds a message id, its latest text and a creation time, and round-trips them through JSON under
 * the keys "msg_id", "last_text" and "create_time". parse falls back to "" and 0 for each missing
 * key, and toString writes the same keys back.
 */
package com.youku.pgc.qssk.user;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPo {
    // 消息ID
    public String msg_id;
    // 文本(专指最后一条)
    public String last_text;
    // 创建时间
    public long create_time;

    /**
     * Private, so instances come only from createCommentPo or parse, starting from empty strings
     * and zero.
     */
    private CommentPo() {
        this.msg_id = "";
        this.last_text = "";
        this.create_time = 0;
    }

    public static CommentPo createCommentPo(final String msg_id, final String last_text, final long create_time) {
        CommentPo mCommentPo = new CommentPo();
        mCommentPo.msg_id = msg_id;
        mCommentPo.last_text = last_text;
        mCommentPo.create_time = create_time;
        return mCommentPo;
    }

    public static CommentPo parse(String msg) {
        CommentPo mCommentPo = new CommentPo();

        // Parses with a null default, so malformed text goes to the getters as null and each field
        // takes its fallback.
        JSONObject mJSONObject = JSONUtils.parseJSONObjct(msg, null);
        mCommentPo.msg_id = JSONUtils.getString(mJSONObject, "msg_id", "");
        mCommentPo.last_text = JSONUtils.getString(mJSONObject, "last_text", "");
        mCommentPo.create_time = JSONUtils.getLong(mJSONObject, "create_time", 0L);

        return mCommentPo;
    }

    public String toString() {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("msg_id", msg_id);
            mJSONObject.put("last_text", last_text);
            mJSONObject.put("create_time", create_time);
        } catch (JSONException e) {}

        return mJSONObject.toString();
    }
}
