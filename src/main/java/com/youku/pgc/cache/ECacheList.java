/*
 * Names the cache slots the app uses. Each entry carries a table name, an optional key, a storage
 * mode and an allUser flag. SampleDto(ECacheList) turns an entry into a point-lookup descriptor.
 * Entries built with fewer constructor arguments leave key and storeType null and allUser false.
 */
package com.youku.pgc.cache;

import com.youku.pgc.cache.EDefines.EStoreType;
import com.youku.pgc.cloudapi.base.Config;

public enum ECacheList {
    /** 字符串缓存 */
    STR_2_DATA("str_cache"),
    ORDER_LASTID("defalut_cache", "order_lastid", EStoreType.STORE_DB_RAM),
    USER_LIKE("defalut_cache", "user_like", EStoreType.STORE_DB_RAM),//用户点赞
    USER_COMMENT_LIKE("defalut_cache", "user_comment_like", EStoreType.STORE_DB_RAM),//用户评论点赞
    APP_CONFIG("defalut_cache", "app_config", EStoreType.STORE_DB),//应用配置


    IS_TEST("defalut_cache", "is_test", EStoreType.STORE_DB_RAM, true),//测试标志
    START_COUNT("defalut_cache", "start_count", EStoreType.STORE_DB, true),//启动次数
    PUBLIS_DRAFT("defalut_cache", "publis_draft", EStoreType.STORE_DB),//主贴草稿
    COMMENT_DRAFT("defalut_cache", "comment_draft", EStoreType.STORE_DB_RAM),//评论草稿
    REPLY_DRAFT("defalut_cache", "reply_draft", EStoreType.STORE_DB_RAM),//回复草稿
    ORDER_FOLLOW_TEMP("defalut_cache", "follow_temp", EStoreType.STORE_RAM),//关注红点

    NOTICE_NUM("defalut_cache", "notice_num", EStoreType.STORE_DB),//通知数量
    MESSAGE_VIEW_RECORD("defalut_cache", "message_view_record", EStoreType.STORE_DB_RAM),//消息查看记录
    /**
     * The key ends with Config.APP_ID, so each app id reads and writes its own hot-word entry, and
     * VERSION_CODE below does the same.
     */
    HOT_WORDS("defalut_cache", "hot_words_"+Config.APP_ID, EStoreType.STORE_DB_RAM, true),//热词

    VERSION_CODE("defalut_cache", "version_code_"+ Config.APP_ID, EStoreType.STORE_DB_RAM, true),//记录上次应用的版本号

    ASYNC_TASK("defalut_cache"),//需要缓存的任务



    /**
     * Uses the no-argument constructor, which sets the same "defalut_cache" table that most
     * entries pass explicitly.
     */
    NONE;

    public String table;
    public String key;
    /**
     * Left null for STR_2_DATA, ASYNC_TASK and NONE, along with key; SampleDto then substitutes
     * STORE_DB_RAM.
     */
    public EStoreType storeType;

    /**
     * Only the four-argument constructor sets this, and only IS_TEST, START_COUNT, HOT_WORDS and
     * VERSION_CODE pass true.
     */
    public boolean allUser = false;


    private ECacheList() {
        this.table = "defalut_cache";
    }
    private ECacheList(String table) {
        this.table = table;
    }
    private ECacheList(String table, String key) {
        this.table = table;
        this.key = key;
    }
    private ECacheList(String table, String key, EStoreType storeType) {
        this.table = table;
        this.key = key;
        this.storeType = storeType;
    }
    private ECacheList(String table, String key, EStoreType storeType, boolean allUser) {
        this.table = table;
        this.key = key;
        this.storeType = storeType;
        this.allUser = allUser;
    }
}
