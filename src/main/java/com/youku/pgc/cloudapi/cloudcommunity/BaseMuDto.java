/*
 * Parses one community message from JSON into public fields and works out what to show when it is
 * shared. A message may be a forward (is_transmit), whose src_msg is parsed recursively. It may
 * instead be a subject (TYPE_SUBJECT), whose shared item is src_subject and whose share id is
 * src_msgid. The share getters first pick the effective message through getShareMsg, then fall
 * back field by field to fixed placeholder texts. The parsed JSON object is kept so that
 * toJsonObject can hand back the same object.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseMuDto {
    public String id;
    public String cover;
    public CommunityUserDto user;
    public MuStatDto stat;
    /**
     * type keeps TYPE_NONE when the JSON index is outside the enum's range.
     */
    public CommunityDefine.EContentType type = CommunityDefine.EContentType.TYPE_NONE;
    public String h5_url;
    public String h5_share_url;
    public List<String> content_urls;
    public String title;
    public String brief;
    public String text;
    public String uId;
    public String from;
    public long create_time;
    public List<String> thumbs;
    public String thumb;
    public CommunityDefine.EMessageStatus status;
    public boolean is_transmit;
    public boolean isOpenInput;
    public boolean hot;
    public boolean recommend;
    public BaseMuDto src_msg;
    public ConversationDefine.SubjectContent src_subject;
    /**
     * Holds the object given to fromJsonObject by reference; edits to the fields are not written
     * back into it.
     */
    private JSONObject mRawData;
    /**
     * Read with a null default and used only as the share id of subject messages.
     */
    private String src_msgid;


    /**
     * Also used for a nested src_msg, so a forwarded source always becomes a plain BaseMuDto,
     * never a subclass.
     */
    public static BaseMuDto getInstance(JSONObject jsonObj) {
        BaseMuDto baseMuDto = new BaseMuDto();
        baseMuDto.fromJsonObject(jsonObj);
        return baseMuDto;
    }

    protected void fromJsonObject(JSONObject jsonObject) {
        this.mRawData = jsonObject;
        this.cover = JSONUtils.getString(jsonObject, "cover", "");
        this.uId = JSONUtils.getString(jsonObject, "uid", "");
        this.id = JSONUtils.getString(jsonObject, "id", "");
        this.h5_url = JSONUtils.getString(jsonObject, "h5_url", "");
        this.h5_share_url = JSONUtils.getString(jsonObject, "h5_share_url", "");
        this.title = JSONUtils.getString(jsonObject, "title", "");
        this.thumbs = JSONUtils.jsonStringArrayToList(JSONUtils.getJSONArray(jsonObject, "thumbs", (JSONArray) null));
        // thumb is the first thumbs entry, or else the first non-null content_urls entry, or else
        // "". For example, thumbs [] and content_urls ["u1"] give a thumb of "u1".
        this.thumb = this.thumbs != null && !this.thumbs.isEmpty()?(String)this.thumbs.get(0):"";
        this.content_urls = JSONUtils.jsonStringArrayToList(JSONUtils.getJSONArray(jsonObject, "content_urls", (JSONArray) null));
        if(TextUtils.isEmpty(this.thumb) && this.content_urls != null && !this.content_urls.isEmpty() && this.content_urls.get(0) != null) {
            this.thumb = (String)this.content_urls.get(0);
        }

        this.create_time = JSONUtils.getLong(jsonObject, "create_time", 0L);
        this.brief = JSONUtils.getString(jsonObject, "brief", "");
        this.text = JSONUtils.getString(jsonObject, "text", "");
        // An empty text falls back to brief, so text is empty only when both are empty.
        if(TextUtils.isEmpty(this.text)) {
            this.text = this.brief;
        }

        this.is_transmit = JSONUtils.getBoolean(jsonObject, "is_transmit", Boolean.valueOf(false)).booleanValue();
        // src_msg is parsed from "src_msg", or from an empty object when that key is absent, so it
        // is non-null whenever is_transmit is true. The recursion stops at the first level whose
        // is_transmit is false.
        if(this.is_transmit) {
            this.src_msg = getInstance(JSONUtils.getJSONObject(jsonObject, "src_msg", new JSONObject()));
        }

        this.from = JSONUtils.getString(jsonObject, "from", "");
        this.src_msgid = JSONUtils.getString(jsonObject, "src_msgid", (String)null);
        this.user = CommunityUserDto.getInstance(JSONUtils.getJSONObject(jsonObject, "user", (JSONObject)null));
        this.stat = MuStatDto.getInstance(JSONUtils.getJSONObject(jsonObject, "stat", (JSONObject)null));

        // type is a position in EContentType.values(); negative or too-large values leave the
        // TYPE_NONE default in place.
        int typeIndex = JSONUtils.getInt(jsonObject, "type", 0);
        if(typeIndex >= 0 && typeIndex < CommunityDefine.EContentType.values().length) {
            this.type = CommunityDefine.EContentType.values()[typeIndex];
        }

        this.status = CommunityDefine.EMessageStatus.convert(JSONUtils.getInt(jsonObject, "status", 0));
        this.isOpenInput = JSONUtils.getBoolean(jsonObject, "isOpenInput", Boolean.valueOf(false)).booleanValue();
        // src_subject is set only for subject messages, and is null when the key is absent; other
        // types keep what it already held, which is null for a fresh instance.
        if(this.isSubject()) {
            if(jsonObject.has("src_subject")) {
                this.src_subject = (new ConversationDefine.SubjectContent()).parseJSON(JSONUtils.getJSONObject(jsonObject, "src_subject", new JSONObject()));
            } else {
                this.src_subject = null;
            }
        }

        this.hot = JSONUtils.getBoolean(jsonObject, "hot", Boolean.valueOf(false)).booleanValue();
        this.recommend = JSONUtils.getBoolean(jsonObject, "recommend", Boolean.valueOf(false)).booleanValue();
    }

    /**
     * Returns the original input object, not one rebuilt from the fields.
     */
    public JSONObject toJsonObject() {
        return this.mRawData;
    }

    /**
     * For subjects the title comes from src_subject, or a fixed deleted-chat text when src_subject
     * is null. Otherwise the effective message gives a deleted-content text, its own title, null
     * when the title is empty and isCanNull is true, or the share brief as a last resort.
     */
    public String getShareTitle(boolean isCanNull) {
        String shareTitle;
        BaseMuDto shareMsg;
        if(this.isSubject()) {
            shareTitle = this.src_subject != null? this.src_subject.getTitle():"原聊天室已删除";
        } else {
            shareMsg = this.is_transmit?this.getShareMsg():this;
            if(shareMsg.isDelete()) {
                shareTitle = "原内容已删除";
            } else if(!TextUtils.isEmpty(shareMsg.title)) {
                shareTitle = shareMsg.title;
            } else if(isCanNull) {
                shareTitle = null;
            } else {
                shareTitle = this.getShareBrief();
            }
        }

        return shareTitle;
    }

    /**
     * DRAFT, DELETED and BLOCKED all count as deleted for sharing; a null status counts as not
     * deleted.
     */
    public boolean isDelete() {
        return this.status == CommunityDefine.EMessageStatus.DRAFT || this.status == CommunityDefine.EMessageStatus.DELETED || this.status == CommunityDefine.EMessageStatus.BLOCKED;
    }

    public String getShareBrief() {
        return this.getShareBrief(false);
    }

    /**
     * The order of preference is deleted text, then brief (skipped when isMore), text, title, and
     * finally a generic text chosen by type. Text over 40 characters is cut unless isMore is set:
     * a 50-character text yields its first 40 characters plus "...", 43 in total.
     */
    public String getShareBrief(boolean isMore) {
        BaseMuDto shareMsg = this.is_transmit?this.getShareMsg():this;
        String shareBrief;
        if(shareMsg.isDelete()) {
            shareBrief = "原内容已删除";
        } else if(!isMore && !TextUtils.isEmpty(shareMsg.brief)) {
            shareBrief = shareMsg.brief;
        } else if(!TextUtils.isEmpty(shareMsg.text)) {
            if(shareMsg.text.length() <= 40) {
                shareBrief = shareMsg.text;
            } else if(isMore) {
                shareBrief = shareMsg.text;
            } else {
                shareBrief = shareMsg.text.substring(0, 40) + "...";
            }
        } else if(!TextUtils.isEmpty(shareMsg.title)) {
            shareBrief = shareMsg.title;
        } else {
            shareBrief = "分享精彩内容";

            // Photo and video get their own generic texts; every other type keeps the generic
            // content text.
            switch(shareMsg.type) {
                case TYPE_PHOTO:
                    shareBrief = "分享精彩图片";
                    break;
                case TYPE_VIDEO:
                    shareBrief = "分享精彩视频";
                    break;
                default:
                    break;
            }
        }

        return shareBrief;
    }

    /**
     * Subjects use src_subject.thumb_url. Otherwise cover wins over the first thumbs entry, and
     * content_urls are not consulted. Deleted messages, and messages with neither value, give
     * null.
     */
    public String getShareThumb() {
        String shareThumb = null;
        if(this.isSubject()) {
            if(this.src_subject != null) {
                shareThumb = this.src_subject.thumb_url;
            }
        } else {
            BaseMuDto shareMsg = this.is_transmit?this.getShareMsg():this;
            if(!shareMsg.isDelete()) {
                if(!TextUtils.isEmpty(shareMsg.cover)) {
                    shareThumb = shareMsg.cover;
                } else if(shareMsg.thumbs != null && !shareMsg.thumbs.isEmpty()) {
                    shareThumb = (String)shareMsg.thumbs.get(0);
                }
            }
        }

        return shareThumb;
    }

    public boolean isSubject() {
        return CommunityDefine.EContentType.TYPE_SUBJECT.equals(this.type);
    }

    /**
     * Subjects return src_msgid, and plain messages return their own id. Forwards recurse into
     * src_msg, so the id comes from the first non-forwarded message in the chain.
     */
    public String getShareMsgId() {
        String shareMsgId;
        if(this.isSubject()) {
            shareMsgId = this.src_msgid;
        } else {
            shareMsgId = this.is_transmit?this.src_msg.getShareMsgId():this.id;
        }

        return shareMsgId;
    }

    /**
     * Follows src_msg links until it reaches a message whose is_transmit is false. For example, if
     * A forwards B and B forwards C, A.getShareMsg() returns C.
     */
    public BaseMuDto getShareMsg() {
        BaseMuDto shareMsg = this;
        if(this.is_transmit) {
            shareMsg = this.src_msg.getShareMsg();
        }

        return shareMsg;
    }


}
