/*
 * Holds five long counters read from a JSON object. The static factory creates a zeroed instance
 * and fills it through the private parse.
 */
package com.youku.pgc.cloudapi.cloudcommunity;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONObject;

public class MuStatDto {

    public long view;
    public long like;
    public long comment;
    public long transmit;
    public long favorite;

    public MuStatDto() {
        view = 0;
        like = 0;
        comment = 0;
        transmit = 0;
        favorite = 0;
    }

    public static MuStatDto getInstance(final JSONObject obj) {

        MuStatDto o = new MuStatDto();
        o.parse(obj);

        return o;
    }

    /**
     * Each missing key falls back to 0, so a partial stat object still yields usable counts.
     */
    private void parse(final JSONObject obj) {

        view = JSONUtils.getLong(obj, "view", 0L);
        like = JSONUtils.getLong(obj, "like", 0L);
        comment = JSONUtils.getLong(obj, "comment", 0L);
        transmit = JSONUtils.getLong(obj, "transmit", 0L);
        favorite = JSONUtils.getLong(obj, "favorite", 0L);
    }
}
