package com.youku.pgc.notice;

public enum ENoticeType{
	ENOTICE_NONE(""), 
	ENOTICE_ORDER("order", false),
	//私聊
	ENOTICE_CHAT("chat"),
	ENOTICE_CHAT_LIST("chat_list", ENOTICE_CHAT, ENOTICE_CHAT),//私聊列表
	//me
	ENOTICE_ME("me"), 
	ENOTICE_ME_MSG("me_msg", ENOTICE_ME, ENOTICE_ME),
	ENOTICE_ME_MSG_LETTER("me_msg_letters", ENOTICE_ME, ENOTICE_ME_MSG),//私信
	ENOTICE_ME_MSG_LETTER_LIST("me_msg_letter_list", ENOTICE_ME, ENOTICE_ME_MSG_LETTER),//私信列表
	ENOTICE_ME_MSG_COMMENT("me_msg_comment", ENOTICE_ME, ENOTICE_ME_MSG),//评论
	ENOTICE_ME_MSG_REPLY("me_msg_reply", ENOTICE_ME, ENOTICE_ME_MSG),//回复
	ENOTICE_ME_MSG_FOLLOW("me_msg_follow", ENOTICE_ME, ENOTICE_ME_MSG),//粉丝
	ENOTICE_ME_MSG_LIKE("me_msg_like", ENOTICE_ME, ENOTICE_ME_MSG),//赞
	ENOTICE_ME_MSG_SYSTEM("me_msg_system", ENOTICE_ME, ENOTICE_ME_MSG),//系统消息	
	ENOTICE_ME_PUBLISH("me_publish", ENOTICE_ME, ENOTICE_ME),//我的发布
	ENOTICE_ME_FAVORITE("me_favorite", ENOTICE_ME, ENOTICE_ME),//我的喜欢
	ENOTICE_ME_SETTING("me_setting", ENOTICE_ME, ENOTICE_ME),//设置
	MAX("");
	
	public ENoticeType root;
	public ENoticeType parent;
	public String key;
	public boolean isShowNum = true;
	private ENoticeType(String key) {
		this.key = key;
	}
	private ENoticeType(String key, ENoticeType root, ENoticeType parent) {
		this.key = key;
		this.root = root;
		this.parent = parent;
	}
	private ENoticeType(String key, boolean isShowNum) {
		this.key = key;
		this.isShowNum = isShowNum;
	}
}
