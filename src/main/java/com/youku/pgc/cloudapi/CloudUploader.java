/*
 * Uploads local photo, video and audio files to the cloud file service, and prepares photo and
 * video files before upload. Each queued item is either one UploadFile or an UploadSet of files.
 * start() runs each item on its own thread, while startSync() runs the items in turn. Both go
 * through uploading(), which reports to the listener, retries while onFailed returns false, and
 * counts outcomes under a shared lock. A file upload picks a namespace from the file's type, reads
 * the bytes, sends a put request and keeps the returned fid, which getDownLoadUrl and saveToCache
 * then use. Static helpers compress photos and write JPEG thumbnails.
 */
package com.youku.pgc.cloudapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import com.youku.framework.utils.DisplayUtil;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.video.uploader.VideoDefine;
import com.youku.pgc.cloudapi.video.uploader.VideoReqs;
import com.youku.pgc.cloudapi.video.uploader.VideoResqs;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudUploader {

	static final String TAG = "CloudUploader";

	/**
	 * UploadFile.toJson writes these ordinals to JSON and get maps them back, so reordering the
	 * constants changes the meaning of saved data.
	 */
	public static enum EUploadType {
		UPLOAD_NONE, UPLOAD_PUBLISH_PHOTO, UPLOAD_PUBLISH_VIDEO, UPLOAD_PUBLISH_AUDIO, UPLOAD_CHAT_PHOTO, UPLOAD_CHAT_VIDEO, UPLOAD_CHAT_AUDIO, UPLOAD_MAX;

		/**
		 * Ordinals outside 0..6 fall back to UPLOAD_NONE: get(3) gives UPLOAD_PUBLISH_AUDIO, while
		 * get(7), the MAX ordinal, and get(-1) both give UPLOAD_NONE.
		 */
		public static EUploadType get(int type) {
			return type >= 0 && type < UPLOAD_MAX.ordinal() ? values()[type] : UPLOAD_NONE;
		}
	}

	public static class UploadFile extends UploadData {
		public EUploadType type;
		public String file;
		public byte[] bytes;
		public String ft;
		/**
		 * Server file id, filled in by CloudUploader.upload after a successful put and empty until
		 * then.
		 */
		public String fid = "";

		public VideoDefine.ENameSpace ns;

		/**
		 * Photo size in dp as "WxH". Only getFileByte fills it, when it reads a photo from disk,
		 * so it stays empty for bytes supplied through addFile.
		 */
		public String size = "";

		/**
		 * Reads the file at most once and keeps the bytes. Bytes passed in up front skip both the
		 * read and the size measurement.
		 */
		public byte[] getFileByte() {
			if (bytes == null) {
				if (EUploadType.UPLOAD_PUBLISH_PHOTO.equals(type) || EUploadType.UPLOAD_CHAT_PHOTO.equals(type)) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight,
					// so the size is found without loading pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file, options);
					size = DisplayUtil.px2dip(options.outWidth) + "x" + DisplayUtil.px2dip(options.outHeight);
				}
				bytes = FileUtils.readFileByte(file);
			}
			return bytes;
		}

		/**
		 * Needs ns and fid from a finished upload; ns is still null before upload runs.
		 */
		public String getDownLoadUrl() {
			return Config.FILE_GET_URL + "ns=" + ns.ns + "&fid=" + fid + "&customer_id=" + Config.CUSTOMER_ID + "&size="
					+ size;
		}

		@Override
		public UploadFile parseJson(JSONObject json) {
			if (json != null) {
				type = EUploadType.get(JSONUtils.getInt(json, "type", 0));
				file = JSONUtils.getString(json, "file", "");
				ft = JSONUtils.getString(json, "ft", "");
			}
			return this;
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("type", type.ordinal());
				json.put("file", file);
				json.put("ft", ft);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		public void saveToCache() {
			if (type == EUploadType.UPLOAD_PUBLISH_PHOTO || type == EUploadType.UPLOAD_CHAT_PHOTO) {
				if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(fid)) {
					ImageDisplayHelper.saveToDiskCache("fid=" + fid, file);
				}
			} else if (type == EUploadType.UPLOAD_PUBLISH_VIDEO || type == EUploadType.UPLOAD_CHAT_VIDEO) {
				if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(fid)) {
					FileUtils.copyFile(file, PathUtils.getCachePath() + ImageLoaderConfig.generateCacheName(fid));
				}
			}
		}
	}

	public static interface UploadListener {
		public void onStart(UploadData data);

		public void onSuccess(UploadData data);

		/**
		 * Returning true stops retries and counts the item as failed; returning false makes
		 * uploading send the same item again.
		 */
		public boolean onFailed(UploadData data);

		/**
		 * Called once, when successes plus failures reach the number of queued items.
		 */
		public void onAllDone(int success, int failed);
	}

	/**
	 * Files sent in order as one item. start is the index of the next file still to send, so a
	 * retry resumes after the files already uploaded.
	 */
	public static class UploadSet extends UploadData {
		private List<UploadFile> dataSet = new ArrayList<UploadFile>();
		int start = 0;

		@Override
		public void reset() {
			super.reset();
			// Rewinding start makes the next upload send the whole set again.
			start = 0;
		}

		@Override
		public UploadSet parseJson(JSONObject json) {
			if (json != null) {
				// A missing "data" array yields an empty set; each element becomes an UploadFile.
				JSONArray array = JSONUtils.getJSONArray(json, "data", new JSONArray());
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = JSONUtils.getArrayJSONObject(array, i, new JSONObject());
					dataSet.add(new UploadFile().parseJson(obj));
				}
			}
			return this;
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				for (UploadFile file : dataSet) {
					array.put(file.toJson());
				}
				json.put("data", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public int getSize() {
			return dataSet.size();
		}

		public UploadFile getFile(int pos) {
			return dataSet.get(pos);
		}

		public void addFile(String file, EUploadType type) {
			UploadFile bean = new UploadFile();
			bean.file = file;
			bean.type = type;
			dataSet.add(bean);
		}

		public void addFile(String name, byte[] bytes, EUploadType type) {
			UploadFile bean = new UploadFile();
			bean.file = name;
			bean.bytes = bytes;
			bean.type = type;
			dataSet.add(bean);
		}

		@Override
		public void saveToCache() {
			for (UploadFile file : dataSet) {
				file.saveToCache();
			}
		}
	}

	public static abstract class UploadData {
		public int tryTimes = 0;

		public void reset() {
			tryTimes = 0;
		}

		public abstract UploadData parseJson(JSONObject json);

		public abstract JSONObject toJson();

		@Override
		public String toString() {
			return toJson().toString();
		}

		public abstract void saveToCache();
	}

	UploadListener listener;
	List<UploadData> list = new ArrayList<UploadData>();
	/**
	 * Updated from every upload thread, and only inside lock.
	 */
	int success = 0;
	int failed = 0;

	/**
	 * Ensures onAllDone fires once even when several threads finish together.
	 */
	private boolean allDone = false;

	public CloudUploader(UploadData singleData) {
		list.add(singleData);
	}

	public <T extends UploadData> CloudUploader(List<T> dataSet) {
		list.addAll(dataSet);
	}

	public CloudUploader setListener(UploadListener l) {
		this.listener = l;
		return this;
	}

	/**
	 * Starts one thread per item and returns at once, so items upload in parallel and listener
	 * callbacks arrive on those threads.
	 */
	public void start() {
		if (list.size() > 0) {
			for (final UploadData data : list) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						uploading(data);
					}
				}).start();
			}
		}
	}

	/**
	 * Uploads the items one after another on the calling thread and returns after all of them,
	 * retries included, are finished.
	 */
	public void startSync() {
		if (list.size() > 0) {
			for (final UploadData data : list) {
				uploading(data);
			}
		}
	}

	private void uploading(UploadData data) {
		if (listener != null) {
			listener.onStart(data);
		}
		// Result codes: 0 success, -1 request failure or exception, -2 no namespace for the type.
		int ret = 0;
		if (data instanceof UploadFile) {
			ret = upload((UploadFile) data);
		} else if (data instanceof UploadSet) {
			ret = upload((UploadSet) data);
		}
		if (ret == 0) { // 上传成功
			synchronized (lock) {
				success++;
			}
			if (listener != null) {
				listener.onSuccess(data);
			}
		} else {
			if (listener != null) {
				// A -2 result is counted as failed without asking the listener, since retrying
				// cannot give it a namespace.
				if (ret == -2 || listener.onFailed(data)) { // 不再重新上传
					synchronized (lock) {
						failed++;
					}
				} else { // 继续上传
					Log.d(TAG, "upload file try ++");
					// Retries by recursion on the same thread; an UploadSet resumes at its saved
					// start index.
					uploading(data);
				}
			}
		}
		if (!allDone) {
			synchronized (lock) {
				// Checked again inside lock so that two threads passing the outer check cannot
				// both fire onAllDone.
				if (!allDone) {
					// Example: three items with two successes and one failure give 3 >= 3, so
					// onAllDone(2, 1) fires.
					if (listener != null && (success + failed) >= list.size()) {
						allDone = true;
						listener.onAllDone(success, failed);
					}
				}
			}
		}
	}

	private Object lock = new Object();

	/**
	 * Returns 0 once every file from start onward has uploaded. Otherwise it returns the first
	 * negative code from upload(UploadFile) and leaves start on that file; null returns -1.
	 */
	public int upload(UploadSet data) {
		if (data != null) {
			while (data.start < data.dataSet.size()) {
				UploadFile file = data.dataSet.get(data.start);
				Log.i(TAG, "file --" + file.file);
				int ret;
				if ((ret = upload(file)) < 0) {
					return ret;
				}
				data.start++;
			}
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Returns 0 and stores fid on success, -2 when the type has no namespace, and -1 when the
	 * request fails or throws.
	 */
	public int upload(UploadFile data) {
		try {
			VideoReqs.VideoPut video = new VideoReqs.VideoPut();
			data.ns = getUploadNameSpace(data);
			if (data.ns == null) {
				return -2;
			}
			// The extension is the text after the last dot: "/sdcard/a.b/c.jpg" gives "jpg". With
			// no dot, lastIndexOf returns -1, so the whole path is used.
			data.ft = data.file.substring(data.file.lastIndexOf(".") + 1);
			// getFileByte runs here, so a photo's size is measured before the request is sent.
			video.addUploadFile(data.file, data.ft, data.getFileByte(), data.ns.ns);

			JsonResponse jsonResponse = CloudApi.sendReq(video);
			VideoResqs.VideoPutResp ret = (VideoResqs.VideoPutResp) jsonResponse.mResq;

			Log.i(TAG, "upload return --" + ret.toString());
			if (!jsonResponse.isSuccess()) {
				return -1;
			}
			data.fid = ret.fid;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * NONE and MAX have no namespace and return null. Audio shares the video namespace of its
	 * kind (publish or chat).
	 */
	public VideoDefine.ENameSpace getUploadNameSpace(UploadFile data) {
		VideoDefine.ENameSpace ns = null;
		switch (data.type) {
			case UPLOAD_PUBLISH_PHOTO:
				ns = VideoDefine.ENameSpace.FILE_CMT_PERMI;
				break;
			case UPLOAD_PUBLISH_VIDEO:
			case UPLOAD_PUBLISH_AUDIO:
				ns = VideoDefine.ENameSpace.FILE_CMT_PERMV;
				break;
			case UPLOAD_CHAT_PHOTO:
				ns = VideoDefine.ENameSpace.FILE_CMT_TMPI;
				break;
			case UPLOAD_CHAT_VIDEO:
			case UPLOAD_CHAT_AUDIO:
				ns = VideoDefine.ENameSpace.FILE_CMT_TMPV;
				break;
			default:
				Log.e(TAG, "upload type error");
				break;
		}
		return ns;
	}

	/**
	 * 
	 * @param srcPath
	 * @param desPath
	 *  往外压缩图片 
	 *  gif图片不压缩		
	 */
	public static boolean compressUploadPhoto(String srcPath, String desPath) {
		// An existing desPath counts as done and returns true without being touched.
		boolean result = true;
		if (!FileUtils.isFileExist(desPath)) {
			if (TextUtils.isEmpty(srcPath) || !FileUtils.isFileExist(srcPath)) {
				result = false;
				Log.e(TAG, "compressUploadPhoto not exist ");
			}else{
				if (ImageUtils.isGifUrl(srcPath)) {
					long size = FileUtils.getFileSize(srcPath);
					// 5 * 1024 * 1024 = 5,242,880 bytes; a GIF at or above this is refused with a
					// toast and returns false.
					long compressedSize = 5*1024*1024;
					if(LocalData.userInfo!=null && LocalData.userInfo.verified.intValue() != 1){
						if(LocalData.userInfo.role_certification>0){
						}
					}
					if (size >= compressedSize) {
						ToastUtils.show(R.string.reach_max_gif_file_size);
						result = false;
					} else {
						// Smaller GIFs are copied byte for byte rather than re-encoded.
						FileUtils.copyFile(srcPath, desPath);
					}
				}else{
					Log.i(TAG, "compressUploadPhoto srcpath = " + srcPath);
					try{
						// Other images are decoded with the publish-photo type and saved as JPEG
						// at quality 80; a null bitmap or an exception returns false.
						Bitmap phtotBM = ImageDisplayHelper.loadImageSync("file://" + srcPath, null, null, ImageDisplayHelper.EImageType.TYPE_PHOTO_PUBLISH);
						if (phtotBM == null){
						    result = false;
						}else{
						    ImageUtils.saveBitMapJpeg(phtotBM, desPath, 80);
						}
					}catch (Exception e){
						e.printStackTrace();
						result = false;
					}
				}
			}
		}
		return result;
	}

	public static boolean thumbUploadPhoto(String srcPath, String thumbnailPath, boolean isOne){
		// Returns false only when the source is missing. An existing thumbnail returns true at
		// once, and write errors are logged but the method still returns true.
		boolean result = true;
		if (TextUtils.isEmpty(srcPath) || !FileUtils.isFileExist(srcPath)) {
			result = false;
			Log.e(TAG, "thumbUploadPhoto not exist =" + srcPath);
		} else {
			Log.i(TAG, "thumbUploadPhoto srcpath = " + srcPath + " thumbnailPath=" +thumbnailPath);
			if(FileUtils.isFileExist(thumbnailPath)){
				return result;
			}
			if (ImageUtils.isGifUrl(srcPath)) {
				try{
					//注意这里用了动图的缩略图类型
					Bitmap thumbMap = ImageDisplayHelper.loadImageSync("file://" + srcPath, null, null, ImageDisplayHelper.EImageType.TYPE_GIF_THUMB);
					Bitmap thumbnailMap = thumbMap;
					ImageUtils.saveBitMapJpeg(thumbnailMap, thumbnailPath, 50);
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				try{
					Bitmap thumbnailMap = ImageDisplayHelper.loadImageSync("file://" + srcPath, null, null, ImageDisplayHelper.EImageType.TYPE_PHOTO_THUMB);
					// Quality is 10 when isOne is false and 50 when it is true; GIF thumbnails
					// always use 50.
					if(!isOne){
						ImageUtils.saveBitMapJpeg(thumbnailMap, thumbnailPath, 10);
					}else{
						ImageUtils.saveBitMapJpeg(thumbnailMap, thumbnailPath, 50);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static boolean thumbUploadVideo(String srcPath, String thumbnailPath) {
		// Returns true only when a frame was taken and saved as JPEG at quality 80.
		boolean result = false;
		if (TextUtils.isEmpty(srcPath) || !FileUtils.isFileExist(srcPath)) {
			Log.e(TAG, "thumbUploadVideo not exist =" + srcPath);
		} else {
			Log.i(TAG, "thumbUploadVideo srcpath = " + srcPath + " thumbnailPath=" + thumbnailPath);
			Bitmap thumbnailMap;
			thumbnailMap = ThumbnailUtils.createVideoThumbnail(srcPath, 2); // 获取缩略图
			if(thumbnailMap != null){
				ImageUtils.saveBitMapJpeg(thumbnailMap, thumbnailPath, 80);
				result = true;
			}
		}
		return result;
	}
}
