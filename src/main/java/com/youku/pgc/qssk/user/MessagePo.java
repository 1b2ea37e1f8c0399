/*
 * Holds a latest text and a creation time, round-tripped through JSON under "last_text" and
 * "create_time". parse falls back to "" and 0 for missing keys, and toString writes the same two
 * keys.
 */
package com.youku.pgc.qssk.user;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePo {
    // 文本(专指最后一条)
    public String last_text;
    // 创建时间
    public long create_time;

    private MessagePo() {
        this.last_text = "";
        this.create_time = 0;
    }

    /**
     * Only last_text and create_time are stored; the object has no field for msg_id.
     */
    public static MessagePo createCommentPo(final String msg_id, final String last_text, final long create_time) {
        MessagePo mCommentPo = new MessagePo();
        mCommentPo.last_text = last_text;
        mCommentPo.create_time = create_time;
        return mCommentPo;
    }

    public static MessagePo parse(String msg) {
        MessagePo mCommentPo = new MessagePo();

        // Parses with a null default, so malformed input goes to the getters as null and each
        // field takes its fallback.
        JSONObject mJSONObject = JSONUtils.parseJSONObjct(msg, null);
        mCommentPo.last_text = JSONUtils.getString(mJSONObject, "last_text", "");
        mCommentPo.create_time = JSONUtils.getLong(mJSONObject, "create_time", 0L);

        return mCommentPo;
    }

    public String toString() {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("last_text", last_text);
            mJSONObject.put("create_time", create_time);
        } catch (JSONException e) {}

        return mJSONObject.toString();
    }
}
