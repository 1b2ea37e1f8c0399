/*
 * Caches play data per video and quality in a static map, resolves redirected segment URLs to
 * their media addresses, and formats times and counts for display. addPlayData fills the cache,
 * and getPlayData and getPlayUrl read it by picking the user's default quality or the lowest one
 * stored. requestPlayUrl sends a stream request; on success a background task walks every cached
 * quality of that video, follows 302 redirects for each segment and writes the resolved URL back
 * into the segment, then reports through the caller's Handler. The map is shared by all callers
 * and by that background task.
 */
package com.youku.pgc.qssk.media.playurl;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.video.CloudVideoReqs;
import com.youku.pgc.cloudapi.video.VideoDefine;
import com.youku.pgc.qssk.user.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONObject;

public class PlayerUtils {
	private static final String TAG = "PlayerUtils";
	// key:[uplayer.sdk.videoid]
	// value:TreeMap<VideoDefine.EQuality,PlayData>
	private static HashMap<String, TreeMap<VideoDefine.EQuality, Object>> mUrlMap = new HashMap<String, TreeMap<VideoDefine.EQuality, Object>>();


	private static final int TIMETOLERANCE = 30*60*1000;
	
	/**
	 * the code that indicates the url of a play data is fetched successfully
	 */
	public static final int FETCH_URL_SUCCESS_CODE = 200;
	/**
	 * the code that indicates the url of a play data is not fetched now for
	 * some reason
	 */
	public static final int FETCH_URL_FAILURE_CODE = -999;

	/**
	 * -100 未知
	 */
	public static final int OTHER_ERROR_CODE = -100;
	/**
	 * -101 地域版权
	 */
	public static final int LIMIT_OVERSEA_CODE = -101;
	/**
	 * -102 只允许好友
	 */
	public static final int LIMIT_ONLY_FRIEND_CODE = -102;
	/**
	 * -104 版权
	 */
	public static final int LIMIT_COPYRIGHT_CODE = -104;
	/**
	 * -105 视频加密
	 */
	public static final int LIMIT_PASSWORD_CODE = -105;
	/**
	 * -106 视频不存在
	 */
	public static final int NONE_EXIST_CODE = -106;
	/**
	 * -107 未审核
	 */
	public static final int NONE_REVIEW_CODE = -107;
	/**
	 * -301 不能播放
	 */
	public static final int NONE_SUPPORT_CODE = -301;

	/**
	 * the code that indicates the play url is successfully fetched.
	 */
	public static final int PLAY_URL_FETCH_SUCCESS_UPLAYER = 659488;
	/**
	 * the code that indicates the play uri is failed to be fetched.
	 */
	public static final int PLAY_URL_FETCH_FAILURE_UPLAYER = 659504;
	/**
	 * the code that indicates the play uri is not supported by the player.
	 */
	public static final int PLAY_CODE_ERROR_UPLAYER = 659520;
	/**
	 * the code that indicates the player is not initialized.
	 */
	public static final int PLAY_INIT_ERROR_UPLAYER = 659472;

	/**
	 * the key that indicates the fetching of the play url is successful
	 * whether
	 */
	public static final String URL_CODE = "url_code";
	/**
	 * the key that indicates the play mode is set or not
	 */
	public static final String FLASH_PLAY_MODE = "flash_play_mode";
	
	public static void clearAllPlayUrl() {
		mUrlMap.clear();
	}

	/**
	 * True only for a non-empty id whose quality map exists and holds at least one entry.
	 */
	public static boolean hasPlayUrl(String videoId) {
		if (TextUtils.isEmpty(videoId))
			return false;
		TreeMap<VideoDefine.EQuality, Object> tPlayUrls = mUrlMap.get(videoId);
		if (tPlayUrls == null || tPlayUrls.isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns null when nothing is cached or the chosen entry is not a PlayData.
	 */
	public static String getPlayUrl(String videoId) {
		String result = null;
		if (hasPlayUrl(videoId)) {
			PlayData playerData = getPlayData(videoId);
			if (playerData != null)
			{
				result = playerData.getUrl();
			}
		}
		return result;
	}

	public static void removePlayUrl(String videoId) {
		mUrlMap.remove(videoId);
	}

	/**
	 * A second PlayData with the same id and quality replaces the first; data without an id is
	 * ignored.
	 */
	public static void addPlayData(PlayData data) {
		if (data == null || TextUtils.isEmpty(data.getVid()))
			return;
		if (!mUrlMap.containsKey(data.getVid()))
			mUrlMap.put(data.getVid(), new TreeMap<VideoDefine.EQuality, Object>());
		mUrlMap.get(data.getVid()).put(data.getQuality(), data);
	}

	/**
	 * User.getDefaultVideoQuality is used as an EQuality ordinal; outside 0..values().length-1
	 * this returns null even if entries exist.
	 */
	public static PlayData getPlayData(String videoId) {
		PlayData result = null;
		int quality = User.getDefaultVideoQuality();
		if (quality >= 0 && quality < VideoDefine.EQuality.values().length) {
			TreeMap<VideoDefine.EQuality, Object> urlMap = mUrlMap.get(videoId);
			if (urlMap != null && !urlMap.isEmpty()) {
				Object uriObj = null;
				VideoDefine.EQuality tagQuality = VideoDefine.EQuality.values()[quality];
				// 没有默认清晰度时取第一个
				if (!urlMap.containsKey(tagQuality)) {
					// TreeMap orders enum keys by ordinal, so the fallback is the stored quality
					// with the lowest ordinal.
					uriObj = urlMap.get(urlMap.firstKey());
				} else
					uriObj = urlMap.get(tagQuality);
				if (uriObj instanceof PlayData)
					result = (PlayData) uriObj;
			}
		}
		return result;
	}
	
	/**
	 * Follows 302 redirects one hop at a time, recursing on the Location header until it ends with
	 * a known media extension; any other status returns the current URL, and I/O errors return
	 * null. Example: a link answering 302 to clip.mp4 returns clip.mp4 without another request.
	 */
	public static String getFinalUrl(String url)
	{
		HttpURLConnection con = null;
		try {
			if(isFinalUrl(url)) {
				return url;
			}
			
			con = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are handled by hand so each Location can be checked with isFinalUrl before
			// the next request.
			con.setInstanceFollowRedirects(false);
			con.connect();
			
			if(con .getResponseCode() == 302) {
				String location = con.getHeaderField("Location");
		        con.disconnect();
		        
		        if(isFinalUrl(location)) {
		        	return location;
		        } else {
		        	return getFinalUrl(location);
		        }
			} else {
				return url;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		
		return null;
	}
	
	/**
	 * Same redirect walk as the String version, but on each 302 it also reads the response body as
	 * JSON and takes its "data" object, so the returned info carries a src from the last hop that
	 * had one. Returns the input itself when its URL already looks final or the status is not 302,
	 * and null on I/O errors.
	 */
	public static KServiceInfo getFinalUrl(KServiceInfo serviceInfo)
	{
		BufferedReader in = null;
		HttpURLConnection con = null;
		try {
			if(isFinalUrl(serviceInfo.url)) {
				return serviceInfo;
			}
			
			con = (HttpURLConnection) new URL(serviceInfo.url).openConnection();
			con.setInstanceFollowRedirects(false);
			con.connect();
			
			if(con .getResponseCode() == 302) {
				String url = con.getHeaderField("Location");
				
		        in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		        
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = in.readLine()) != null) {
		            sb.append(line).append("\n");
		        }
		        // Missing or unparsable JSON still produces a KServiceInfo, with src taken from
		        // the fallback in its constructor.
		        JSONObject jsonObj = JSONUtils.parseJSONObjct(sb.toString(), null);
		        jsonObj = JSONUtils.getJSONObject(jsonObj, "data", null);
		        con.disconnect();
		        
		        KServiceInfo tInfo = new KServiceInfo(url, jsonObj);
		        if(isFinalUrl(url)) {
		        	return tInfo;
		        } else {
		        	return getFinalUrl(tInfo);
		        }
			} else {
				return serviceInfo;
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally
		{
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
		
		return null;
	}
	
	/**
	 * Case-insensitive and ignores surrounding spaces: " Clip.MP4 " counts as final. The argument
	 * must not be null.
	 */
	public static boolean isFinalUrl(String url)
	{
		String x=url.toLowerCase().trim();
		return x.endsWith(".3gp") 
				|| x.endsWith(".mp4") 
				|| x.endsWith(".3gphd")
				|| x.endsWith(".flv") 
				|| x.endsWith(".m3u8");
	}

	/**
	 * Only reports failure when the request itself fails; on success the parse task decides the
	 * result from what the cache holds for videoId.
	 */
	public static void requestPlayUrl(final String videoId,final Handler handler) {
		CloudVideoReqs.GetStream getStreamReq = new CloudVideoReqs.GetStream();
		getStreamReq._id = videoId;
		CloudApi.sendReq(getStreamReq, new BaseListener() {
			@Override
			public void onSuccess() {
				super.onSuccess();
				new PlayUrlParseTask(handler,videoId)
				.execute();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				super.onFailed(retCode);
				// Failure messages carry the video id in obj and FETCH_URL_FAILURE_CODE under
				// URL_CODE.
				Message msg = Message.obtain();
				msg.obj = videoId;
				msg.what = PLAY_URL_FETCH_FAILURE_UPLAYER;
				Bundle bundle = new Bundle();
				bundle.putInt(URL_CODE, FETCH_URL_FAILURE_CODE);
				msg.setData(bundle);
				if (handler != null)
					handler.sendMessage(msg);
			}
		});
	}
	
	/** 
    * 秒换成时分秒 
    * <p>输出类型： 15:20:__(时:分:秒) </p> 
    */  
	public static String formatTime(int seconds){
		// Example: 3725 gives h=1 and 125 remaining seconds, second "005" cut to "05", minute "2"
		// padded to "02", result "1:02:05". Hours are not zero-padded.
		try {


            /** 时 */

            int h = 0;

            /** 分 */

            String minute = null;

            /** 秒 */

            String second = null;

            if(seconds == 0)
            {
                return "00:00";
            }

            if(seconds/3600 > 0)

            {

                h = seconds/3600;

                seconds = seconds % 3600;

            }

            // Prefixing "00" and keeping the last two characters pads the seconds: 5 becomes "005"
            // then "05".
            second = ("00"+ (seconds%60));

            minute = "" + (seconds/60);

            if(minute.length() == 1)
                minute = "0" + minute;

            second = second.substring(second.length() - 2, second.length());

            return (h == 0?"":h+":")  + minute + ":" + second;

        } catch (Exception e) {
            e.printStackTrace();
            try{
                return "00:00";
            }catch (Exception ex){
            	ex.printStackTrace();
            }
        }
        return null;
    }
	
	/**
	 * Pads every field to two digits and shows hours only when non-zero: 3725 gives "01:02:05",
	 * 125 gives "02:05".
	 */
	public static String formatDuration(long second) {
		long h = 0, m = 0;
		if (second >= 3600)
			h = second / 3600;
		if (second - 3600 * h >= 60)
			m = (second - 3600 * h) / 60;
		String result;
		if (h == 0)
			result = String.format("%1$02d:%2$02d", m,
					(second - 3600 * h - 60 * m));
		else
			result = String.format("%1$02d:%2$02d:%3$02d", h, m, (second - 3600
					* h - 60 * m));
		return result;
	}

	/**
	 * Chinese locales divide by 10^8 or 10^4 and append localized unit strings; others use "m" and
	 * "k". Limits are strict, so exactly 10000 or 1000 falls through to grouped formatting.
	 * Example: 123456 in Chinese gives "12.3" plus the ten-thousand string; 1500 elsewhere gives
	 * "1.5k".
	 */
	public static String convertCount(long downCount, Context context) {
		String result = null;
		// Grouping for small counts always follows the Chinese locale's pattern, whatever the
		// default locale is.
		NumberFormat formate = NumberFormat.getInstance(Locale.CHINA);
		String lan = Locale.getDefault().getLanguage();

		if ("zh".equals(lan.toLowerCase())){
			if (downCount > 100000000) {
				double doubleCount = (double)downCount / 100000000;
				DecimalFormat df = new DecimalFormat("#0.0");
				String strCount = df.format(doubleCount);
				result = strCount + context.getString(R.string.one_hundred_million);
			} else if (downCount > 10000) {
				double doubleCount = (double)downCount / 10000;
				DecimalFormat df = new DecimalFormat("#0.0");
				String strCount = df.format(doubleCount);
				result = strCount + context.getString(R.string.ten_thousand);
			} else {
				result = formate.format(downCount);
			}
		} else if (downCount > 1000000) {
			double doubleCount = (double)downCount / 1000000;
			DecimalFormat df = new DecimalFormat("#0.0");
			String strCount = df.format(doubleCount);
			result = strCount + "m";
		} else if (downCount > 1000) {
			double doubleCount = (double)downCount / 1000;
			DecimalFormat df = new DecimalFormat("#0.0");
			String strCount = df.format(doubleCount);
			result = strCount + "k";
		} else {
			result = formate.format(downCount);
		}
		return result;
	}

	/**
	 * Runs the blocking network calls of getFinalUrl off the calling thread and posts one result
	 * message to the Handler.
	 */
	private static class PlayUrlParseTask extends AsyncTask<Void, Void, Void> {
		private Handler mHandler;
		private String mVideoId;
		
		public PlayUrlParseTask(Handler handler,String videoId)
		{
			mHandler = handler;
			mVideoId = videoId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Message msg = Message.obtain();
			msg.obj = mVideoId;
			if (!hasPlayUrl(mVideoId)) {
				msg.what = PLAY_URL_FETCH_FAILURE_UPLAYER;
				Bundle bundle = new Bundle();
				bundle.putInt(URL_CODE, FETCH_URL_FAILURE_CODE);
				msg.setData(bundle);
			} else {
				// Every cached quality is resolved, not only the one getPlayData would choose.
				TreeMap<VideoDefine.EQuality, Object> playUrls = mUrlMap.get(mVideoId);
				Iterator<VideoDefine.EQuality> qualities = playUrls.keySet().iterator();
				while (qualities.hasNext()) {
					Object result = playUrls.get(qualities.next());
					if (result instanceof PlayData) {
						PlayData hqUrls = (PlayData) result;

						Vector<ItemSeg> segments = hqUrls.getvSeg();
						if (segments == null || segments.isEmpty())
							continue;
						boolean needParse = true;
						for (int i = 0; i < segments.size(); ++i) {
							ItemSeg iSeg = segments.get(i);
							if (iSeg == null || iSeg.get_Url() == null)
								continue;
							// Segments whose resolution fails keep their original URL; success is
							// still reported afterwards.
							KServiceInfo iUri = getFinalUrl(new KServiceInfo(iSeg.get_Url(), null));
							if (iUri != null) {
								iSeg.set_Url(iUri.url);
								// 来源取第一个解析成功的分段
								if (needParse)
								{
									needParse = false;
									hqUrls.setSrc(iUri.src);
								}
							}
						}
					}
				}
				// Success only means the cache held entries; it does not depend on how many
				// segments resolved.
				msg.what = PLAY_URL_FETCH_SUCCESS_UPLAYER;
				Bundle bundle = new Bundle();
				bundle.putInt(URL_CODE, FETCH_URL_SUCCESS_CODE);
				msg.setData(bundle);
			}
			if (mHandler != null)
				mHandler.sendMessage(msg);
			return null;
		}
	}

	/**
	 * Pairs a resolved URL with the src value read from a redirect's JSON "data" object.
	 */
	static class KServiceInfo {
		String url;
		String src;
		
		KServiceInfo(String url, JSONObject data)
		{
			this.url = url;
			// Src comes from the "src" entry of data through JSONUtils, with the fallback passed
			// in used when data is null, as it is for the task's first request.
			this.src = JSONUtils.getString(data, "src", "youku");
		}
		
		@Override
		public String toString() {
			return "url:" + this.url + ",src," + this.src; 
		}
	}
}
