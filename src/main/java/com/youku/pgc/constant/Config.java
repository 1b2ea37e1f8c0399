/*
 * Collects build-wide constants: timer periods in milliseconds, log sending rates, storage
 * subdirectory names, text length limits, paging sizes and media size caps. Nearly all are
 * compile-time literals. YOUKU_CLIENT_ID instead reads a string resource through the Application
 * singleton when the class loads. SPLASH_DELAY_TIME is the only field that is not final.
 */
package com.youku.pgc.constant;

import com.youku.pgc.R;
import com.youku.pgc.qssk.Application;

/**
 * 主要记录构建参数
 * */
public class Config {
	/**
	 * debug模式开关
	 */
	public final static boolean DEBUG_MODE_OPENED = true;


	/**
	 * log统计及log上传的间隔时间
	 */
	public final static int STATIS_LOG_PERIOD = 1000 * 60 * 60; //一个小时间隔
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int.
	 */
	public final static int STATIS_ALIVE_LOG_PERIOD = 1000 * 60 * 60 * 24; //1天间隔
	/**
	 * Whole numbers rather than fractions: 30 for API logs against 100 for video play logs.
	 */
	public final static int SEND_API_LOG_PERSENT = 30;
	public final static int SEND_VIDEO_PLAY_LOG_PERSENT = 100;
	/**
	 * 1000 * 60 * 5 = 300,000 ms, five minutes between crash log sends.
	 */
	public final static int SEND_CRASH_LOG_GAP = 1000 * 60 * 5;
	//intent最大传输的数据
	public final static int MAX_SEND_INTENT_LENGTH = 1024 * 50;

	/**
	 * 查询最新个人信息的间隔
	 */
	public static final int QUERY_USER_INFO_PERIOD = 1000*60*10;

	/**
	 * 自动同步个人信息的间隔
	 */
	public static final int SYNC_USER_INFO_PERIOD = 1000*60*5;
	
	/**
	 * 用户通知信息的显示
	 */
	public static final int TCOMMENT_MERGE_SHOW_MINS = 5;

	/**
	 * app的存储空间区域目录名
	 */
	public static final String SAVE_DIR = "/qssk/";


	//用户目录
	public static final String USER_DIR = "/users/";
	//日志目录
	public static final String LOG_DIR = "/log/";
	//异常捕获日志目录
	public static final String CRASH_DIR = "/crash/";
	//发布图片目录
	public static final String PUBLISH_PHOTO_DIR = "/publish/photo/";
	//发布声音目录
	public static final String PUBLISH_AUDIO_DIR = "/publish/audio/";
	//发布视频目录
	public static final String PUBLISH_VIDEO_DIR = "/publish/video/";
	//聊天语音目录
	public static final String CHAT_VOICE_DIR = "/chat/voice/";
	//聊天照片目录
	public static final String CHAT_PHOTO_DIR = "/chat/photo/";	
	//聊天视频目录
	public static final String CHAT_VIDEO_DIR = "/chat/video/";	
	//下载APK目录
	public static final String DOWNLOAD_APK = "/download/apk/";
	//MISC缓存目录
	public static final String CACHE_DIR = "/cache/";
	
	//评论相邻时间间隔（两分钟）
	public final static int SAME_COMMENT_GAP = 1000 * 60 * 2;
	
	public static final int PUBLISH_THUMB_SIZE = 100;
	
	//用户输入的文字各项限制
	public static final int TXT_CON_NAME_LENGTH = 32;
	/**
	 * Lower bound paired with TXT_CON_NAME_LENGTH, so a valid name is 4 to 32 characters.
	 */
	public static final int TXT_CON_NAME_MIN_LEN = 4;
	public static final int TXT_CON_REPLY_LENGTH = 256;
	public static final int TXT_CON_COMMENT_LENGTH = 512;
	public static final int TXT_CON_SIGN_LENGTH = 64;
	public static final int TXT_CON_MSG_TITLE_LENGTH = 64;
	public static final int TXT_CON_MSG_CONTENT_LENGTH = 1024;
	public static final int TXT_CON_CHAT_LENGTH = 512;
	public static final int TXT_CON_PMSG_LENGTH = 512;
	//用户注册密码的最大长度
	public static final int TXT_CON_PASSWORD_LENGTH = 15;
	
	public static final int TXT_SUBJECT_TITLE_MAX = 32;
	public static final int TXT_SUBJECT_DESC_MAX = 200;
	
	public static final int MAX_TITLE_TEXT_LENGTH= 160;
	
	/**
	 * Page length for chat message lists; CHAT_MSG_PRELOAD below is half of it.
	 */
	public static final int CHAT_MSG_PAGELEN = 40;
	public static final int CHAT_MSG_PRELOAD = 20;
	
	//聊天消息语音长度，单位秒
	public static final int CHAT_AUDIO_MAX_DUR = 30;
	
	//用最大KB来压缩图片
	public static final int PUBLISH_PHOTO_MAX_KB = 100;
	/**
	 * Given in KB like PUBLISH_PHOTO_MAX_KB. The two GIF limits are longs computed as 1024 * 1024
	 * * 5 = 5,242,880, and both hold the same value.
	 */
	public static final int PUBLISH_PHOTO_THUMB_MAX_KB = 32;
	public static final long MAX_GIF_FILESIZE = 1024*1024*5;
	public static final long MAX_GIF_FILESIZE_V = 1024*1024*5;
	
	public static final int CLOUD_SERVICE_THREAD_NUM = 5;
	
	public static final int HLOG_SEND_GAP = 10000;
	public static final int HLOG_BATCH_NUM = 10;
	
	/**
	 * Countdown length for the SMS code button, paired with a 6-character code.
	 */
	public static final int SMSCODE_COUNTDOWN_SECONDS = 60;
	public static final int SMS_CODE_LENGTH = 6;
	public static final String TEST_PRE = "我12345";
	
	public final static String WXAPP_ID="test";
	// Yuke开放平台 client id
	public final static String YOUKU_CLIENT_ID=Application.getInstance().getString(R.string.ykclient_id);
	public final static String YOUKU_REDIRECT_URI="http://www.youku.com";
	public final static String YOUKU_AUTHORIZE_URI="https://openapi.youku.com/v2/oauth2/authorize";
	
	/**
	 * Points at a page bundled in the app's assets rather than a network address.
	 */
	public static final String CONTENT_ERROR_PAGE="file:///android_asset/html/content_error.html";
	/**
	 * splash界面显示时长
	 */
	public static int SPLASH_DELAY_TIME = 1*1000;
}
