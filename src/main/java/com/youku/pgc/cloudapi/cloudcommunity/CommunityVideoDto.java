/*
 * Builds a video message from a JSON object. The superclass parse runs first. The first content
 * URL, the duration and a video source enum are then read on top, and the raw JSON is kept so it
 * can be handed back unchanged.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.community.message.MessageDefine;

import org.json.JSONObject;

public class CommunityVideoDto extends BaseMuDto {

    public int duration;
    public String video_url;
    public MessageDefine.EVideoSource videoSrc;
    private JSONObject mRawData;

    public CommunityVideoDto() {
        videoSrc = MessageDefine.EVideoSource.USER_UPLOAD;
    }

    public static CommunityVideoDto getInstance(final JSONObject obj) {

        CommunityVideoDto o = new CommunityVideoDto();
        o.fromJsonObject(obj);

        return o;
    }

    protected void fromJsonObject(final JSONObject obj) {

        // Stored before parsing, so toJsonObject hands back the caller's exact object.
        mRawData = obj;

        super.fromJsonObject(obj);

        video_url = (content_urls != null && !content_urls.isEmpty()) ? content_urls.get(0) : "";
        duration = JSONUtils.getInt(obj, "duration", 0);

        int tmp = JSONUtils.getInt(obj, "video_src", MessageDefine.EVideoSource.USER_UPLOAD.ordinal());
        // An out-of-range index, such as 99 or -1, leaves the USER_UPLOAD default set by the
        // constructor.
        if (tmp >= 0 && tmp < MessageDefine.EVideoSource.values().length) {
            videoSrc = MessageDefine.EVideoSource.values()[tmp];
        }
    }

    /**
     * Returns the stored input object itself, not a new serialization; it is null when the object
     * was built with the constructor alone.
     */
    public JSONObject toJsonObject() {

        return mRawData;
    }
}
