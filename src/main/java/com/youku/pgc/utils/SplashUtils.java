/*
 * Keeps downloaded splash images on disk and picks which one to show at startup. On Wi-Fi, a
 * background task sends the stored list's version to the server. If the version is unchanged, it
 * fills in missing files in the live "splash" directory. If the version changed, it fetches the
 * whole new set into "splash_d" and swaps it in through "splash_t". Files are named by each
 * resource's md5, and that name is checked to stay inside its directory. The stored list feeds two
 * pickers: one picks a random existing file, the other rotates through shown resources using a
 * saved last id.
 */
package com.youku.pgc.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.splash.SplashDefine;
import com.youku.pgc.cloudapi.splash.SplashReqs;
import com.youku.pgc.cloudapi.splash.SplashResps;
import com.youku.pgc.qssk.user.User;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SplashUtils {
	private static final String TAG = SplashUtils.class.getSimpleName();
	
	static final String SPLASH_PATH = "splash";
	static final String DOWNLOAD_PATH = "splash_d";
	static final String TMP_PATH = "splash_t";
	/**
	 * Caps how many 3xx responses getStreamFromNetwork follows before reading whatever the last
	 * connection returns.
	 */
	static final int MAX_REDIRECT_COUNT = 5;
	static final int DEFAULT_BUFFER_SIZE = 4096;
	/**
	 * Both timeouts are in milliseconds and are set on every connection made by createConnection.
	 */
	final static int connectTimeout = 5 * 1000;//连接超时时间
	protected final static int readTimeout = 20 * 1000;//通信超时时间
	
	/**
	 * Characters that Uri.encode leaves as they are, so URL separators and existing percent
	 * escapes survive encoding.
	 */
	protected final static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
	
	/**
	 * Returns true only for a regular file; if a directory sits at that path it is deleted and
	 * false is returned, so a later write can create the file there.
	 */
	public static boolean isFileExists(String filePath) {
		boolean bexist = false;
		File fi = new File(filePath);
		if (fi.exists()) {
			// 文件存在分两种，1是文件，2是目录。
			if (!fi.isFile()) {
				FileUtils.deleteFile(fi.getAbsolutePath());
			} else {
				bexist = true;
			}
		}
		return bexist;
	}
	
	/**
	 * Creates the directory on every call, so callers can rely on the returned path existing.
	 */
	static String getPath(String subPath) {
		String splashPath = PathUtils.getAppMainDir() + String.format("/%s", subPath);
		PathUtils.mkdir(splashPath);
		return splashPath;
	}
	
	/**
	 * Swaps the fully downloaded set in with three renames: live to tmp, download to live, then
	 * tmp is deleted. If the first rename fails, nothing moves. getPath creates all three
	 * directories before the renames.
	 */
	public static void switchVersion() {
		String downloadPath = getPath(DOWNLOAD_PATH);
		String verPath      = getPath(SPLASH_PATH);
		String tmpPath      = getPath(TMP_PATH);
		
		File ver = new File(verPath);
		File tmp = new File(tmpPath);
		if(ver.renameTo(tmp)) {
			File dl = new File(downloadPath);
			if(dl.renameTo(ver)) {
				FileUtils.deleteFile(tmpPath);
			}
		}
	}
	
	public static String getSplashFileName(String md5) {
		return getSplashFileName(md5, true);
	}
	
	/**
	 * With checkExist false, the path is returned even when no file is there yet;
	 * checkAndDownloadRes uses this to learn where to write. Null means the md5 would escape the
	 * directory.
	 */
	public static String getSplashFileName(String md5, boolean checkExist) {
		String splashImage = fileInDir(getPath(SPLASH_PATH), md5);
		if(!checkExist || splashImage == null)
			return splashImage;
		else if(!isFileExists(splashImage))
			splashImage = null;
		return splashImage;
	}
	
	public static String getDownloadFileName(String md5) {
		return fileInDir(getPath(DOWNLOAD_PATH), md5);
	}
	
	/**
	 * Compares canonical paths so a name such as "../x" under "/a/splash" resolves to "/a/x",
	 * fails the "/a/splash/" prefix test and yields null. The returned path is built from the raw
	 * dir and name, not the canonical form.
	 */
	private static String fileInDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String path = new File(dir, name).getCanonicalPath();
			if(path.startsWith(base + File.separator)) {
				return String.format("%s/%s", dir, name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Picks at random among listed resources that are marked to show and whose file exists;
	 * returns null when none qualify.
	 */
	public static String getSplashFileName() {
		SplashResps.ListResource lastRes = new SplashResps.ListResource();
		lastRes = lastRes.parseJSON(JSONUtils.parseJSONObjct(User.getSplashInfo(), new JSONObject()));
		String splashFile = null;
		if(lastRes.res == null || lastRes.res.length == 0) {
			//启动图配置信息为空
		}else{
			ArrayList<String> files = new ArrayList<String>(lastRes.res.length);
			for(int i = 0; i < lastRes.res.length; ++i) {
				SplashDefine.Resource res = lastRes.res[i];
				if(res == null)
					continue;
				if(res.isNeedShow()) {
					String filename = getSplashFileName(res.md5);
					if(!TextUtils.isEmpty(filename)) {
						files.add(filename);
					}
				}
			}
			if(files.isEmpty()){
				splashFile = null;
			}else{
				// Math.random() * 1000000 gives 0 to 999999, taken modulo the count; for example,
				// 742519 with three files gives index 1.
				int index = ((int)(Math.random() * 1000000)) % files.size();
				splashFile = files.get(index);
			}
		}
		return splashFile;
	}
	
	/**
	 * Rotates through eligible resources using the last shown id saved in the extra splash info.
	 * With ids [10, 20, 30] and last_id 30, the match is at 2 and (2 + 1) % 3 selects 10. A zero
	 * last_id or an id no longer listed falls back to a random pick. Each call saves the chosen id
	 * and time, so every call advances the rotation.
	 */
	public static SplashDefine.Resource getSplashResource() {
		SplashResps.ListResource lastRes = new SplashResps.ListResource();
		lastRes = lastRes.parseJSON(JSONUtils.parseJSONObjct(User.getSplashInfo(), new JSONObject()));
		SplashDefine.Resource res = null;
		if(lastRes.res == null || lastRes.res.length == 0) {
			//启动图配置信息为空
		}else{
			ArrayList<SplashDefine.Resource> files = new ArrayList<SplashDefine.Resource>(lastRes.res.length);
			int i;
			for(i = 0; i < lastRes.res.length; ++i) {
				// res doubles as the loop variable, so it must be reset to null below when no
				// resource qualifies.
				res = lastRes.res[i];
				if(res == null)
					continue;
				if(res.isNeedShow()) {
					String filename = getSplashFileName(res.md5);
					if(!TextUtils.isEmpty(filename)) {
						files.add(res);
					}
				}
			}
			int index = -1;
			if(files.isEmpty()){
				res = null;
			}else{
				SplashDefine.ResourceDisplayCache cache = new SplashDefine.ResourceDisplayCache();
				cache = cache.parseJSON(JSONUtils.parseJSONObjct(User.getSplashInfoEx(), new JSONObject()));
				if(0L == cache.last_id) {
					//首次展示
				}else{
					// 轮流展示：取上次展示项的下一项
					for(i = 0; i < files.size(); ++i) {
						SplashDefine.Resource tmp = files.get(i);
						if(cache.last_id == tmp.id) {
							break;
						}
					}
					if(i < files.size()) {
						index = (i + 1) % files.size();
					}
				}
				if(index < 0) {
					index = ((int)(Math.random() * 1000000)) % files.size();
				}
				res = files.get(index);
				cache.last_id = res.id;
				cache.last_time = System.currentTimeMillis();
				User.setSplashInfoEx(cache.toString());
			}
		}
		return res;
	}
	
	/**
	 * The same-version path stores the list whatever the download outcome. The new-version path
	 * stores it only after every file is in place and the directories are swapped, so the stored
	 * list and the live directory change together. A failed request only logs the response body.
	 */
	public static void checkAndUpdateSplash() {
		if(NetWorkUtils.isWifi()) {// 仅在wifi下执行
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					SplashResps.ListResource oldRes = new SplashResps.ListResource();
					oldRes = oldRes.parseJSON(JSONUtils.parseJSONObjct(User.getSplashInfo(), new JSONObject()));
					
					SplashReqs.ListResource lastReq = new SplashReqs.ListResource();
					lastReq.cur_res_ver = oldRes.version;
					JsonResponse jsonResponse = CloudApi.sendReq(lastReq);
					
					boolean success = false;
					if(null != jsonResponse && jsonResponse.isSuccess() && jsonResponse.mResq instanceof SplashResps.ListResource) {
						SplashResps.ListResource lastRes = (SplashResps.ListResource)jsonResponse.mResq;
						// An empty or missing resource list counts as a failure and leaves the
						// stored splash info untouched.
						success = lastRes != null && lastRes.res != null && lastRes.res.length != 0;
						if(success) {
							if(oldRes.version == lastRes.version) {
								//版本未变，检测并下载缺失的资源
								checkAndDownloadRes(lastRes.res);
								//更新资源信息
								User.setSplashInfo(lastRes.toString());
							}else{
								//资源已更新，全量下载新资源到新目录
								success = downloadNewRes(lastRes.res);
								if(success) {
									//替换旧目录
									switchVersion();
									User.setSplashInfo(lastRes.toString());
								}else{
									//全量下载新资源失败
								}
							}
						}else{
							//数据异常
						}
					}else{
						//请求信息异常
						Log.e(TAG , "" + ((null != jsonResponse && null != jsonResponse.mDataStr) ? jsonResponse.mDataStr : ""));
					}
					return null;
				}
			};
			// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor
			// is named to run this task in parallel with others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
		}
	}
	
	/**
	 * Starts a counter at the number of resources and decrements it for each one that is already
	 * in the download directory, copied from the live directory, or downloaded. Resources with an
	 * empty md5 or an invalid name are never decremented, so they make the result false. For
	 * example, 3 resources with one failure leave 1 and return false. A null or empty array
	 * returns true.
	 */
	static boolean downloadNewRes(SplashDefine.Resource[] res) {
		boolean success = true;
		if(res != null && res.length != 0) {
			int downLoadNum = res.length;
			for(int i = 0; i < res.length; ++i) {
				if(!TextUtils.isEmpty(res[i].md5)) {
					String downLoadFile = getDownloadFileName(res[i].md5);
					if(downLoadFile == null) {
						Log.e(TAG, String.format("invalid splash name %s.", res[i].md5));
						continue;
					}
					if(isFileExists(downLoadFile)) {
						--downLoadNum;
						continue;
					}
					String existsFile   = getSplashFileName(res[i].md5);
					if(!TextUtils.isEmpty(existsFile) && FileUtils.copyFile(existsFile, downLoadFile)) {
						--downLoadNum;
					}else if(downloadSplashFromNetwork(res[i].uri, downLoadFile + "_tmp") && new File(downLoadFile + "_tmp").renameTo(new File(downLoadFile))) {
						--downLoadNum;
					}else{
						FileUtils.deleteFile(downLoadFile + "_tmp");
						Log.e(TAG, String.format("download new splash %s to %s failed.", res[i].uri, downLoadFile));
					}
				}
			}
			if(downLoadNum > 0)
				success = false;
		}
		return success;
	}
	
	/**
	 * Resources with an empty md5 or a past expiry count as done. A missing live file is
	 * downloaded beside it as "_tmp", copied into place, and the temp file deleted. Returns false
	 * if any remaining resource is still missing.
	 */
	static boolean checkAndDownloadRes(SplashDefine.Resource[] res) {
		boolean success = true;
		if(res != null && res.length != 0) {
			int downLoadNum = res.length;
			for(int i = 0; i < res.length; ++i) {
				// expire is in seconds and is compared in milliseconds; the long literal avoids
				// int overflow, since 1,700,000,000 × 1000 is far above the int range.
				if(!TextUtils.isEmpty(res[i].md5) && res[i].expire * 1000l > System.currentTimeMillis()) {
					String existsFile   = getSplashFileName(res[i].md5, false);
					if(existsFile == null) {
						Log.e(TAG, String.format("invalid splash name %s.", res[i].md5));
					}else if(isFileExists(existsFile)) {
						--downLoadNum;
					}else{
						String downLoadFile = existsFile + "_tmp";
						if(!downloadSplashFromNetwork(res[i].uri, downLoadFile)) {
							Log.e(TAG, String.format("download splash %s to %s failed.", res[i].uri, downLoadFile));
						}else if(FileUtils.copyFile(downLoadFile, existsFile)) {
							FileUtils.deleteFile(downLoadFile);
							--downLoadNum;
						}else{
							Log.e(TAG, String.format("copyFile splash %s to %s failed.", downLoadFile, existsFile));
						}
					}
				}else{
					--downLoadNum;
				}
			}
			if(downLoadNum > 0)
				success = false;
		}
		return success;
	}
	
	/**
	 * Any exception, from connecting through writing, yields false, and a partly written file may
	 * be left behind. The stream is drained and closed after writing, and closed again in finally,
	 * which closeSilently tolerates.
	 */
	static boolean downloadSplashFromNetwork(String downLoadUrl, String fileName) {
		boolean success = true;
		// 下面对图片进行读流处理
        InputStream targetStream = null;
        try {
        	targetStream = getStreamFromNetwork(downLoadUrl, null);
        	FileUtils.writeFile(fileName , targetStream);
        	readAndCloseStream(targetStream);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			closeSilently(targetStream);
		}
		return success;
	}
	
	/**
	 * Follows redirects by hand, opening a new connection to each Location header. If
	 * getInputStream throws, the error stream is drained and the connection dropped before the
	 * exception is rethrown. On success, the caller owns the returned stream and must close it.
	 */
	static InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		HttpURLConnection conn = createConnection(imageUri, extra);
		int redirectCount = 0;
		while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECT_COUNT) {
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			conn = createConnection(location, extra);
			redirectCount++;
		}
		InputStream imageStream;
		try {
			imageStream = conn.getInputStream();
		} catch (IOException e) {
			readAndCloseStream(conn.getErrorStream());
			conn.disconnect();
			throw e;
		}
		return imageStream;
	}
	
	protected static HttpURLConnection createConnection(String url, Object extra) throws IOException {
		// Uri.encode escapes everything except letters, digits and ALLOWED_URI_CHARS, so a space
		// becomes %20 while "/" and an existing "%2F" stay unchanged.
		HttpURLConnection conn = (HttpURLConnection) (new URL(Uri.encode(url, ALLOWED_URI_CHARS)).openConnection());
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}
	
	/** Reads the stream to its end and always closes it; read errors are ignored. */
	public static void readAndCloseStream(InputStream is) {
        byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
        try {
            while (true) {
                int count = is.read(bytes, 0, DEFAULT_BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
            }
        } catch (IOException ignored) {
        } finally {
        	closeSilently(is);
        }
    }
	
	/** Closes {@link Closeable} silently. If Closeable is null or exception is thrown then just ignore it. */
	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				/* ignore */
			}
		}
	}
}
