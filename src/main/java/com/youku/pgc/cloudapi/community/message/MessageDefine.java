package com.youku.pgc.cloudapi.community.message;

public class MessageDefine {

    public enum EVideoSource {
        USER_UPLOAD, CLOUD, YOUKU, OUTER // USER_UPLOAD: 用户上传, CLOUD:云视频,
        // YOUKU: 优酷视频, OUTER: 站外视频
    }

}
