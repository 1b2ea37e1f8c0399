/*
 * Holds one comment parsed from JSON, together with its replies, the media fields chosen by its
 * type, and its author. Replies are gathered from two sources in order. First come the reply items
 * held by AsyncTaskMgr under the COMMENT_LIST_REPLY action plus the comment id; then come the
 * entries of the JSON "reply" array. toJSONObject writes the current counters back into the parsed
 * object before returning it.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.utils.ElementHelper;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDto {
    private JSONObject mJsonRaw;
    public String commentId = "";
    public String text = "";
    public String msg_id = "";
    public String from = "";
    public long reply_count = 0;
    public long status = 0;
    public long like_count = 0;
    public long create_time = 0;
    /**
     * Starts at 1, but parse sets it to 0 when the key is missing.
     */
    public int type = 1;
    public CommunityUserDto user;
    /**
     * Holds task replies first and parsed replies after them; addReply(ReplyDto) inserts at the
     * front, while addReply(JSONObject) appends.
     */
    private LinkedList<ReplyDto> mReplyDtoList = new LinkedList<ReplyDto>();

    // audio
    public long audioDuration;
    public String audioUrl;

    // photo
    public List<String> image_urls;
    public List<String> thumbnail_urls;

    //video
    public Long videoDuration;
    public String video_url;
    public String thumb_url;

    public static CommentDto getInstance(JSONObject data) {
        CommentDto commentDto = new CommentDto();
        commentDto.parse(data);
        return commentDto;
    }

    /**
     * A null argument leaves every field at its default and stores no raw object. The reply list
     * is not cleared here, so each call appends more replies.
     */
    public void parse(JSONObject data) {
        if (null != data) {
            mJsonRaw = data;
            commentId = JSONUtils.getString(data, "comment_id", "");
            text = JSONUtils.getString(data, "text", "");
            msg_id = JSONUtils.getString(data, "msg_id", "");
            from = JSONUtils.getString(data, "from", "");
            reply_count = JSONUtils.getLong(data, "reply_count", 0L);
            status = JSONUtils.getLong(data, "status", 0L);
            like_count = JSONUtils.getLong(data, "like_count", 0L);
            create_time = JSONUtils.getLong(data, "create_time", 0L);
            type = JSONUtils.getInt(data, "type", 0);
            // Types outside EContentType's range map to null, so no media fields are parsed for
            // them.
            CommunityDefine.EContentType eContentType = (type >= 0 && type < CommunityDefine.EContentType.values().length) ? CommunityDefine.EContentType.values()[type] : null;
            if (eContentType == CommunityDefine.EContentType.TYPE_PHOTO) {
                image_urls = JSONUtils.jsonStringArrayToList(JSONUtils.getJSONArray(data, "image_urls", (JSONArray) null));
                thumbnail_urls = JSONUtils.jsonStringArrayToList(JSONUtils.getJSONArray(data, "thumbnail_urls", (JSONArray) null));
            } else if (eContentType == CommunityDefine.EContentType.TYPE_AUDIO) {
                audioDuration = JSONUtils.getLong(data, "duration", 0L);
                audioUrl = JSONUtils.getString(data, "audio_url", "");
            } else if (eContentType == CommunityDefine.EContentType.TYPE_VIDEO) {
                videoDuration = JSONUtils.getLong(data, "video_duration", 0L);
                video_url = JSONUtils.getString(data, "video_url", "");
                thumb_url = ElementHelper.getFirstThumb(data);
            }
            // replies still held by pending async tasks for this comment
            List<BaseRespObj> baseRespObjs = AsyncTaskMgr.getTaskContent(EApi.COMMENT_LIST_REPLY.ACTION + commentId);
            // The task key uses commentId, so commentId must be read first. Every task item is
            // cast to CommentResps.ReplyItem, so the list under this key must hold only reply
            // items.
            if (null != baseRespObjs && baseRespObjs.size() > 0) {
                for (BaseRespObj baseRespObj : baseRespObjs) {
                    CommentResps.ReplyItem replyItem = (CommentResps.ReplyItem) baseRespObj;
                    mReplyDtoList.add(replyItem.replyDto);
                }
            }
            JSONArray jsonArray = JSONUtils.getJSONArray(data, "reply", (JSONArray) null);
            if (null != jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    mReplyDtoList.add(ReplyDto.getInstance(JSONUtils.getArrayJSONObject(jsonArray, i, (JSONObject) null)));
                }
            }
            // The author comes from "user_info" here, not from the "user" key that BaseMuDto
            // reads.
            user = CommunityUserDto.getInstance(JSONUtils.getJSONObject(data, "user_info", (JSONObject) null));
        }
    }

    /**
     * Returns null when nothing has been parsed. Otherwise it updates reply_count and like_count
     * in the stored object and returns that object, ignoring any JSONException.
     */
    public JSONObject toJSONObject() {
        if (mJsonRaw == null) {
            return mJsonRaw;
        } else {
            try {
                mJsonRaw.put("reply_count", reply_count);
                mJsonRaw.put("like_count", like_count);
            } catch (JSONException e) {
            }
        }
        return mJsonRaw;
    }

    public List getList() {
        return mReplyDtoList;
    }

    /**
     * Counts the replies held locally, which can differ from the server's reply_count field.
     */
    public int getReplyCount() {
        return mReplyDtoList.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public ReplyDto getReply(int index) {
        if (index >= 0 && index < mReplyDtoList.size()) {
            return mReplyDtoList.get(index);
        }
        return null;
    }

    public void addReply(ReplyDto replyDto) {
        mReplyDtoList.add(0, replyDto);
    }

    public void addReply(JSONObject replyJson) {
        mReplyDtoList.add(ReplyDto.getInstance(replyJson));
    }

}
