/*
 * Parses a cloud-video stream reply into nested maps from format key to quality to the slice list
 * for that quality. StreamResp passes its own resp to each Slices before parsing, which lets
 * Slices reach the originating GetStream request and take its _id. Each Slices parse also builds a
 * PlayData with one segment per slice and registers it through PlayerUtils.addPlayData, so parsing
 * has a side effect on player state. Slice and CodeType are plain field readers with defaults.
 */
package com.youku.pgc.cloudapi.video;

import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.video.CloudVideoReqs.GetStream;
import com.youku.pgc.cloudapi.video.VideoDefine.EQuality;
import com.youku.pgc.qssk.media.playurl.ItemSeg;
import com.youku.pgc.qssk.media.playurl.PlayData;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudVideoResps {

	
	public static class StreamResp extends BaseRespObj {
		private JSONObject mRawData = null;
		/**
		 * The two JSON keys tried in order by parseJSON: "mp4" first, then "3gphd" only if "mp4"
		 * is absent.
		 */
		public String fileExt = "mp4";
		public String fileExt2 = "3gphd";
		/**
		 * The outer key is the format and the inner key is the quality. Only one Slices is kept
		 * per quality.
		 */
		public HashMap<String, HashMap<EQuality, Slices>> streams = new HashMap<String, HashMap<EQuality, Slices>>();
		
		@Override
		public JSONObject toJSON() {
			return mRawData;
		}
		
		@Override
		public BaseRespObj parseJSON(JSONObject respJSON) {
			if(respJSON != null) {
				mRawData = respJSON;
				
				Object streamObj = JSONUtils.getObject(respJSON,fileExt, null);
				if(streamObj == null) {
                    streamObj = JSONUtils.getObject(respJSON,fileExt2, null);
                }
				JSONArray streamArray = null;
				// A single object is wrapped in a one-element array so both reply shapes share the
				// loop below.
				if(streamObj instanceof JSONObject) {
					streamArray = new JSONArray();
					streamArray.put((JSONObject)streamObj);
				}else if(streamObj instanceof JSONArray) {
					streamArray = (JSONArray)streamObj;
				} else {
				    // Neither key holds an object or array, so streams stays empty while the raw
				    // data is still kept.
				    return this;
				}
				HashMap<EQuality,Slices> qualitySlices= new HashMap<EQuality, Slices>();
				for(int i=0;i<streamArray.length();i++) {
					JSONObject streamJson = JSONUtils.getArrayJSONObject(streamArray, i, null);
					if(streamJson != null) {
						Slices slices = new Slices();
						// This must run before parseJSON, because Slices.parseJSON reads resp.mReq
						// to find the video id.
						slices.setJSONResp(resp);
						slices.parseJSON(streamJson);
						// Two entries with the same quality collide, and the later one replaces
						// the earlier.
						qualitySlices.put(slices.quality, slices);
					}
				}
				// Results are always stored under "mp4", even when they were read from the "3gphd"
				// key.
				streams.put(fileExt, qualitySlices);
			}
			return this;
		}
		
		public BaseRespObj parseJSON2(JSONObject respJSON) {
			if(respJSON != null) {
				mRawData = respJSON;
				// parseJSON2 treats every key whose value is an array as a format. Keys holding
				// anything else are skipped, and each kept key becomes its own entry in streams.
				Iterator iterator = respJSON.keys();
				while (iterator.hasNext()) {
					String key= iterator.next().toString();
					JSONArray streamArray = JSONUtils.getJSONArray(respJSON, key, null);
				
					if(streamArray != null) {
						HashMap<EQuality,Slices> qualitySlices= new HashMap<EQuality, Slices>();
						for(int i=0;i<streamArray.length();i++) {
							JSONObject streamJson = JSONUtils.getArrayJSONObject(streamArray, i, null);
							if(streamJson != null) {
								Slices slices = new Slices();
								slices.setJSONResp(resp);
								slices.parseJSON(streamJson);
								qualitySlices.put(slices.quality, slices);
							}
						}
						streams.put(key, qualitySlices);
					}
				}	
			}
			return this;
		}
	}
	
	public static class Slices extends BaseRespObj {
		private JSONObject mRawData = null;
		/**
		 * Starts as SD and is replaced only by an in-range "quality" value.
		 */
		public EQuality quality;
		public double duration = 0;
		public int source = 0;
		public ArrayList<Slice> slices = new ArrayList<Slice>();
		public CodeType codetype;

		public Slices() {
			quality = EQuality.SD;
			codetype = new CodeType();
		}

		@Override
		public JSONObject toJSON() {
			return mRawData;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject respJSON) {
			PlayData data=new PlayData();
			mRawData = respJSON;
			
			duration = JSONUtils.getDouble(mRawData, "duration", 0);
			// The vid comes from the originating request only when it is a GetStream; otherwise it
			// is an empty string.
			data.setVid(resp.mReq instanceof GetStream ? ((GetStream) resp.mReq)._id : "");
			data.setDurationSecs(duration);

			source = JSONUtils.getInt(mRawData, "source", 0);

			JSONArray sliceArray = JSONUtils.getJSONArray(mRawData,
					"slices", new JSONArray());
			JSONObject sliceJSon;
			JSONObject nullSliceJSon = new JSONObject();

			for (int i = 0; i < sliceArray.length(); i++) {
				// Non-object entries are replaced by an empty object. A Slice with default fields
				// is still added, so segment positions stay aligned with the array.
				sliceJSon = JSONUtils.getArrayJSONObject(sliceArray, i,
						nullSliceJSon);

				Slice slice = new Slice();
				slice.setJSONResp(resp);
				slice.parseJSON(sliceJSon);
				slices.add(slice);
				// Slice duration is multiplied by 1000 and truncated, so 12.3456 becomes 12345.
				// File size is passed as text.
				data.addSeg(new ItemSeg(
						slice.seq_no, 
						String.valueOf(slice.file_size), 
						(int)(slice.duration*1000), 
						slice.play_url));
			}
			// Quality is read after the slices. 0 gives SD and 1 gives HD, while a value such as 2
			// or -1 leaves the current quality in place.
			int qt = JSONUtils.getInt(mRawData, "quality", 0);
			if(qt >= 0 && qt < EQuality.values().length) {
				quality = EQuality.values()[qt];
			}
			data.setQuality(quality);
			// A missing "codetype" object parses as empty, leaving CodeType at its defaults.
			codetype.parseJSON(JSONUtils.getJSONObject(mRawData,
					"codetype", nullSliceJSon));
			data.setTimestamp(System.currentTimeMillis());
			// Every call registers a new PlayData stamped with the current time, so parsing the
			// same reply twice registers it twice.
			PlayerUtils.addPlayData(data);
			return this;
		}
	}

	public static class Slice extends BaseRespObj {
		private JSONObject mRawData = null;
		public double duration = 0;// 视频片段时长
		public String play_url = "";// 视频片段地址
		public int file_size = 0;// 片段文件大小
		public String seq_no = "";
		public int status;
		public long start_time;
		public String file_name = "";

		@Override
		public JSONObject toJSON() {
			return mRawData;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject respJSON) {
			// A null input leaves every field at its default and returns this.
			if (respJSON != null) {
				mRawData = respJSON;
				duration = JSONUtils.getDouble(mRawData, "duration", 0);
				play_url = JSONUtils.getString(mRawData, "play_url", "");
				file_size = JSONUtils.getInt(mRawData, "file_size", 0);
				seq_no = JSONUtils.getString(mRawData, "seq_no", "");
				status = JSONUtils.getInt(mRawData, "status", 0);
				start_time = JSONUtils.getLong(mRawData, "start_time", 0);
				file_name = JSONUtils.getString(mRawData, "file_name", "");
			}
			return this;
		}
	}

	public static class CodeType extends BaseRespObj {
		public String acodec_type="";
		public String ratio="";
		public String vcodec_type="";
		public String acodec_args="";
		public String resolution="";
		public int type;
		public String vcodec_args="";
		public String muxer="";

		private JSONObject mRawData = null;

		@Override
		public JSONObject toJSON() {
			return mRawData;
		}

		@Override
		public BaseRespObj parseJSON(JSONObject respJSON) {
			// A null input keeps the empty-string defaults and type 0.
			if (respJSON != null) {
				mRawData = respJSON;
				acodec_type = JSONUtils.getString(mRawData, "acodec_type", "");
				ratio = JSONUtils.getString(mRawData, "ratio", "");
				vcodec_type = JSONUtils.getString(mRawData, "vcodec_type", "");
				acodec_args = JSONUtils.getString(mRawData, "acodec_args", "");
				resolution = JSONUtils.getString(mRawData, "resolution", "");
				type = JSONUtils.getInt(mRawData, "type", 0);
				vcodec_args = JSONUtils.getString(mRawData, "vcodec_args", "");
                muxer = JSONUtils.getString(mRawData, "muxer", "");
			}
			return this;
		}
	}
}
