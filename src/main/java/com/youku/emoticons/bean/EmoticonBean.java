package com.youku.emoticons.bean;

/**
 * One key of the emoticon pages: an emoticon (eventType 0; content is its code, such as "[微笑]") or the delete key
 * (eventType 1).
 */
public class EmoticonBean {
	public int eventType;
	public String iconUri;
	public String content;

	public EmoticonBean(int eventType, String iconUri, String content) {
		this.eventType = eventType;
		this.iconUri = iconUri;
		this.content = content;
	}
}
