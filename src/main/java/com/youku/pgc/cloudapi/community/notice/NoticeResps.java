/*
 * Turns one notice JSON object into fields, using the notice type to choose which parsers read
 * target_object and source_object. Callers then ask the entry whether it is valid and should be
 * shown, which list row layout it uses, and what notification title and text it has. Reply and
 * reply-like notices get the local user's info attached to their target comment. The current user
 * id drives both the self-created filter and the for-me check.
 */
package com.youku.pgc.cloudapi.community.notice;

import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.user.User;

import org.json.JSONObject;

public class NoticeResps {


    public static class NoticeHistoryResp extends BaseRespObj
    {
        public Long id;
        public String appid;
        public CommunityDefine.ENoticeType type;

        public String target_id;
        public String creator;
        public String tuid;
        public Long create_time;
        public String content;
        public String template_name;
        public Integer status;
        public CommunityDefine.UserBaseInfo user_info;
        public BaseRespObj target_object;
        public BaseRespObj src_object;
        public CommunityDefine.EContentType content_type;


        @Override
        public JSONObject toJSON() {
            return new JSONObject();
        }

        @Override
        public NoticeHistoryResp parseJSON(JSONObject jobj) {
            super.parseJSON(jobj);
            if(jobj != null)
            {
                id = JSONUtils.getLong(jobj, "id", 0L);
                appid  = JSONUtils.getString(jobj, "appid", "");
                type  = CommunityDefine.ENoticeType.get(JSONUtils.getInt(jobj, "type", 0));

                target_id  = JSONUtils.getString(jobj, "target_id", "");
                creator  = JSONUtils.getString(jobj, "creator", "");
                tuid  = JSONUtils.getString(jobj, "tuid", "");
                create_time  = JSONUtils.getLong(jobj, "create_time", 0L);
                content  = JSONUtils.getString(jobj, "content", "");
                template_name  = JSONUtils.getString(jobj, "template_name", "");
                status = JSONUtils.getInt(jobj, "status", 0);

                user_info = new CommunityDefine.UserBaseInfo().parseJSON(JSONUtils.getJSONObject(jobj, "user_info", new JSONObject()));
                // This key is camel-cased, unlike the others. Its integer is used as the enum
                // ordinal, and a value outside the enum's range falls back to ordinal 0.
                int contentType = JSONUtils.getInt(jobj, "contentType", 0);
                CommunityDefine.EContentType[] contentTypes = CommunityDefine.EContentType.values();
                content_type = contentTypes[contentType >= 0 && contentType < contentTypes.length ? contentType : 0];

                // Types not listed here leave target_object and src_object unassigned by this
                // call.
                switch (type)
                {
                    case NOTICE_MESSAGELIKE:
                    {
                        target_object = new CommunityResps.Message().parseJSON(JSONUtils.getJSONObject(jobj, "target_object", new JSONObject()));
                        // Like notices show the liked message's title in place of the notice's own
                        // content.
                        content = ((CommunityResps.Message)target_object).title;
                    }
                    break;

                    case NOTICE_COMMENT:
                    {
                        target_object = new CommunityResps.Message().parseJSON(JSONUtils.getJSONObject(jobj, "target_object", new JSONObject()));
                        src_object = new CommunityDefine.Comment().parseJSON(JSONUtils.getJSONObject(jobj, "source_object", new JSONObject()));
                    }
                    break;

                    case NOTICE_REPLAYLIKE:
                    {
                        target_object = new CommunityDefine.Comment().parseJSON(JSONUtils.getJSONObject(jobj, "target_object", new JSONObject()));
                        src_object = new CommunityDefine.Reply().parseJSON(JSONUtils.getJSONObject(jobj, "source_object", new JSONObject()));


                        ((CommunityDefine.Comment)target_object).user_info =  LocalData.userInfo;
                        ((CommunityDefine.Comment)target_object).isNotice = true;
                        // Content falls back to the comment text only when the server sent none or
                        // an empty string.
                        if(content.equals(""))
                        {
                            content = ((CommunityDefine.Comment)target_object).text;
                        }
                    }
                    break;

                    case NOTICE_REPLAY:
                    {
                        target_object = new CommunityDefine.Comment().parseJSON(JSONUtils.getJSONObject(jobj, "target_object", new JSONObject()));
                        src_object = new CommunityDefine.Reply().parseJSON(JSONUtils.getJSONObject(jobj, "source_object", new JSONObject()));

                        ((CommunityDefine.Comment)target_object).user_info =  LocalData.userInfo;
                        ((CommunityDefine.Comment)target_object).isNotice = true;
                    }
                    break;

                    case NOTICE_FOLLOW:
                    case NOTICE_UNFOLLOW:
                    {
                        // Passing null as the default means a missing target_object leaves the
                        // field unset instead of parsing an empty object.
                        JSONObject obj = JSONUtils.getJSONObject(jobj, "target_object", null);
                        if(obj != null) {
                            target_object = new CommunityResps.RelationUser().parseJSON(obj);
                        }
                    }
                    break;

                }
            }
            return this;
        }

        /**
         * Five types pass on type alone; replies and comments also need a parsed source object
         * that is itself valid; every other type, including a null type, fails. For example, a
         * NOTICE_COMMENT whose source_object parses into an invalid comment returns false.
         */
        @Override
        public boolean isValid() {
            final boolean need_src = (type == CommunityDefine.ENoticeType.NOTICE_REPLAY || type == CommunityDefine.ENoticeType.NOTICE_COMMENT);
            final boolean validType = (type == CommunityDefine.ENoticeType.NOTICE_SYSTEM
                    || type == CommunityDefine.ENoticeType.NOTICE_FOLLOW
                    || type == CommunityDefine.ENoticeType.NOTICE_UNFOLLOW
                    || type == CommunityDefine.ENoticeType.NOTICE_MESSAGELIKE
                    || type == CommunityDefine.ENoticeType.NOTICE_REPLAYLIKE);

            return  validType || (need_src && src_object != null && src_object.isValid());
        }

        /**
         * On top of the base check, this hides notices the current user created and every unfollow
         * notice.
         */
        @Override
        public boolean isNeedShow() {
            boolean need_show = super.isNeedShow();
            need_show = need_show && !isSelfCreate();
            need_show = need_show && type != CommunityDefine.ENoticeType.NOTICE_UNFOLLOW;

            return need_show;
        }

        /**
         * Only comment and reply notices get a content type and a deleted flag, both read from
         * their target: the message for comments, the comment for replies.
         */
        @Override
        public int getViewType() {
            CommunityDefine.EContentType ctype = null;
            boolean isDelete = false;

            switch (type)
            {
                case NOTICE_COMMENT:
                    ctype = content == null ? null : ((CommunityResps.Message)target_object).type;
                isDelete = content == null ? false : ((CommunityResps.Message)target_object).isDelete();
                        break;
                case NOTICE_REPLAY:
                    ctype = ((CommunityDefine.Comment)target_object).type;
                    isDelete = ((CommunityDefine.Comment)target_object).isDelete();
                        break;
            }

            final int shift = 2;
            // From here on this local shadows the type field. Rows are offset from 2 + specialRes:
            // a deleted target is one less, text is one more, photo or video is two more, and
            // anything else stays at the base. With specialRes 0 these give 1, 3, 4 and 2.
            int type = shift + specialRes;
            if(isDelete)
            {
                type--;
            }
            else if(ctype != null)
            {
                switch (ctype)
                {
                    case TYPE_TEXT:
                        type += 1;
                        break;
                    case TYPE_PHOTO:
                    case TYPE_VIDEO:
                        type += 2;
                        break;
                }
            }

            return type;
        }

        /**
         * The count is derived from MAX's position in EContentType, so adding or reordering
         * entries before MAX changes it.
         */
        @Override
        public int getViewTypeCount() {
            return (CommunityDefine.EContentType.MAX.ordinal() - 1) * 2;
        }

        /**
         * The title comes from the sender's user_info through getShowNick.
         */
        public String getNotifyTitle()
        {
            return user_info.getShowNick();
        }
        public String getNotifyText()
        {
            String ntf_txt = content;
            // Only comment notices with photo or video content, and follow notices, replace
            // content with fixed placeholder text. The comment case uses content_type from the
            // top-level contentType key, not the target message's type. Replies and all other
            // types keep content as parsed.
            switch (type)
            {
                case NOTICE_COMMENT:
                    switch (content_type)
                    {
                        case TYPE_PHOTO:
                            ntf_txt = "[图片]";
                            break;
                        case TYPE_VIDEO:
                            ntf_txt = "[视频]";
                            break;
                    }
                    break;
                case NOTICE_REPLAY:
                    break;
                case NOTICE_FOLLOW:
                    ntf_txt = "关注了你";
                    break;
            }

            return ntf_txt;
        }
        /**
         * Returns false when target or user_info is null; otherwise it compares target with
         * user_info.uid.
         */
        public boolean isUserCreate(String target) {
            return target != null && user_info != null && target.equals(user_info.uid);
        }
        
        /**
         * This method checks creator and isForMe checks the recipient tuid against
         * User.getUserId(); in both, an empty or null id is never a match.
         */
        public boolean isSelfCreate()
        {
        	return !TextUtils.isEmpty(creator) && creator.equals(User.getUserId());
        }
        public boolean isForMe()
        {
        	return !TextUtils.isEmpty(tuid) && tuid.equals(User.getUserId());
        }
    }

}
