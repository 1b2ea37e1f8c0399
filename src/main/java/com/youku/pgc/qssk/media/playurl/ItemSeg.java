package com.youku.pgc.qssk.media.playurl;

/**
 * One segment of a play URL answer: sequence number, file size, duration and address. The duration
 * is in milliseconds, the unit of PlayData's target duration, and goes into its #EXTINF lines.
 */
public class ItemSeg {

	private String _No;
	private String _Size;
	private int _Seconds;
	private String _Url;

	public ItemSeg(String no, String size, int seconds, String url) {
		_No = no;
		_Size = size;
		_Seconds = seconds;
		_Url = url;
	}

	public String get_Seconds() {
		return String.valueOf(_Seconds);
	}

	public String get_Url() {
		return _Url;
	}

	public void set_Url(String url) {
		_Url = url;
	}
}
