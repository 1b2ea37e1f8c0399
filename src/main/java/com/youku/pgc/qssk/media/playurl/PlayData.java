/*
 * Holds one video's playback data at one quality: an ordered list of segments or a single raw URL,
 * a duration in milliseconds, and session values such as token, oip, sid, timestamp and src.
 * getUrl turns the segments into playlist text in list order, so addSeg must be called in play
 * order; PlayerUtils caches these objects by video id and quality and rewrites segment URLs in
 * place.
 */
package com.youku.pgc.qssk.media.playurl;

import com.youku.pgc.cloudapi.video.VideoDefine;

import java.util.Vector;

/**
 * 数据结构形式：
 * (VideoId)+vid{
 * 		(EQuality)+quality,
 * 		}
 */
public class PlayData {
	private String videoId;		//视频id
	/**
	 * Kept in milliseconds; both setters ignore non-positive input, so only clear() brings it back
	 * to 0.
	 */
	private int duration;		//播放时长
	private Vector<ItemSeg> vSeg;
	private String token;       //验证Code
	private String oip;
	private String sid;
	private long timestamp;
	private VideoDefine.EQuality quality;
	private String url;		//视频原始链接
	private String src;

	public void setUrl(String url)
	{
		this.url = url;
	}
	/**
	 * With at least one segment, builds playlist text with one EXTINF line and one URL line per
	 * segment; otherwise returns the raw url unchanged, which may be null.
	 */
	public String getUrl()
	{
		String result = "#PLSEXTM3U" + "\n";
		result += "#EXT-X-TARGETDURATION:"+getDurationMills() + "\n";
		if(vSeg != null && vSeg.size() > 0)
		{
			result += "#EXT-X-DISCONTINUITY" + "\n";
			for (int i=0; i<vSeg.size(); i++)
			{
				result += "#EXTINF:" + vSeg.get(i).get_Seconds() + "\n";
				result += vSeg.get(i).get_Url() + "\n";
			}
			result += "#EXT-X-ENDLIST" + "\n";
		}
		else
		{
			result = this.url;
		}
		return  result;
	}
	public void setVid(String id)
	{
		videoId = id;
	}
	public String getVid()
	{
		return  videoId;
	}
	public void setQuality(VideoDefine.EQuality q)
	{
		quality = q;
	}
	public VideoDefine.EQuality getQuality()
	{
		return  quality;
	}
	/**
	 * Quality, timestamp and src keep their values.
	 */
	public void clear()
	{
		videoId = null;
		duration = 0;
		url = null;
		vSeg = null;
		token = null;
		oip = null;
		sid = null;
	}
	public void addSeg(ItemSeg s)
	{
		if(vSeg == null)
		{
			vSeg = new Vector<ItemSeg>();
		}
		vSeg.add(s);
	}
	public Vector<ItemSeg> getvSeg()
	{
		return vSeg;
	}
	/**
	 * Truncates to whole milliseconds: 2.5 becomes 2500, 0.0004 becomes 0.
	 */
	public void setDurationSecs(double d){
		if(d<=0) return;
		duration = (int)(d*1000);
	}
	public void setDurationMills(int mills)
	{
		if (mills>0)
			duration = mills;
	}
	public int getDurationMills(){
		return duration;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getOip() {
		return oip;
	}
	public void setOip(String oip) {
		this.oip = oip;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	
}
