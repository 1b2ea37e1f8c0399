package com.youku.emoticons.bean;

/**
 * One item of the media panel; ids count from 0 in the panel's order.
 */
public class MediaBean {
	private int id;
	private String funcName;

	public MediaBean(int id, String funcName) {
		this.id = id;
		this.funcName = funcName;
	}

	public int getId() {
		return id;
	}

	public String getFuncName() {
		return funcName;
	}
}
