/*
 * Sets up Universal Image Loader for the app. initUILConfig builds default display options, a disk
 * LRU cache keyed by fileNameGenerator and a memory cache sized from device memory, then
 * initializes the ImageLoader singleton; it must run before images are loaded through ImageLoader.
 * fileNameGenerator makes URLs that share a fid parameter share one cached file.
 * cutSquarePostProcessor is separate and crops non-square bitmaps to a centered square.
 */
package com.youku.pgc.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.youku.framework.utils.CrashHandler;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.R;
import com.youku.pgc.utils.DeviceInfo;
import com.youku.pgc.utils.PathUtils;

import java.io.File;
import java.util.Map;

public final class ImageLoaderConfig {
	/**
	 * Hashes the value of the first "fid=" parameter when present, else the whole URL. For
	 * example, "x?fid=abc&s=1" and "x?fid=abc&s=2" both hash "abc" and share one file. An empty
	 * URL or an empty hash returns the literal "null", so all such inputs share one name.
	 */
	public static FileNameGenerator fileNameGenerator = new FileNameGenerator() {
		@Override
		public String generate(String imageUrl) {
			String res = "null";
			if(TextUtils.isEmpty(imageUrl)) {
				Log.e("fileNameGenerator", " generate null");
				return res;
			}
			int fidStart = imageUrl.indexOf("fid=");
			if(fidStart != -1) {
				// Searching from fidStart finds the '&' that ends this parameter; if there is
				// none, the fid runs to the end of the string.
				int fidEnd = imageUrl.indexOf("&", fidStart);
				if(fidEnd >= 0) {
					// The +4 skips the four characters of "fid=" itself.
					res = imageUrl.substring(fidStart + 4, fidEnd);
				}else {
					res = imageUrl.substring(fidStart + 4);
				}
				res = MD5Utils.md5Low32(res);
			}else {
				res = MD5Utils.md5Low32(imageUrl);
			}
			if(TextUtils.isEmpty(res)) {
				Log.e("fileNameGenerator", " name null");
				return "null";
			}
			return res;
		}
	};

	private ImageLoaderConfig(){
	}
	
	/**
	 * Set by initUILConfig; it stays null if the LruDiskCache constructor throws, and that null is
	 * what the configuration's diskCache receives.
	 */
	public static DiskCache lruDiskCache = null;
	
	/**
	 * Hashes the entire URL, unlike fileNameGenerator, which hashes only the fid value when one
	 * exists, so the two can name the same URL differently.
	 */
	public static String generateCacheName(String url) {
		return MD5Utils.md5Low32(url);
	}

	public static void initUILConfig(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.considerExifParams(true).resetViewBeforeLoading(true)//支持exif信息,以及刷新之前重置图片
		.showImageOnLoading(R.color.image_loading)//设置图片在下载期间显示的图片
		.showImageOnFail(R.drawable.ic_picture_loadfailed)//设置图片加载/解码过程中错误时候显示的图片
		.delayBeforeLoading(0)
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型/////
		.displayer(new SimpleBitmapDisplayer())//还可以设置圆角图片new RoundedBitmapDisplayer(20)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.build();

		try {
			// Limits the cache to 128 * 1024 * 1024 = 134,217,728 bytes and 2000 files, with no
			// reserve directory; the constructor can throw, which is caught below.
			lruDiskCache = new LruDiskCache(new File(PathUtils.getCachePath()), null, fileNameGenerator, 128 * 1024 * 1024, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Size in MB: one sixth of DeviceInfo.memUsefulSize by integer division, never below 16.
		// For example, 192 gives 32, while 60 gives 10, which is raised to 16.
		int memCacheSize = Math.max(DeviceInfo.memUsefulSize / 6, 16);
		Log.d("ImageLoaderConfig", "MemoryCache size=" + memCacheSize + " mb DeviceInfo.memUsefulSize=" + DeviceInfo.memUsefulSize + " mb");
		// Records the chosen size in the crash info map so crash reports carry it; any failure
		// here is swallowed so initialization continues.
		try {
			Map<String, String> infoMap = CrashHandler.getInstance().getDeviceCrashInfo();
			infoMap.put("MemImgCache", memCacheSize + "MB");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The memory cache gets memCacheSize converted to bytes, so 32 MB becomes 33,554,432.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.defaultDisplayImageOptions(options)
		.memoryCacheExtraOptions(480, 640) // default = device screen dimensions
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(memCacheSize * 1024 * 1024))
		.memoryCacheSize(memCacheSize * 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.imageDownloader(new BaseImageDownloader(context))
		.imageDecoder(new BaseImageDecoder(true))
		.diskCache(lruDiskCache)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Crops to a square whose side is min(w, h), centered along the longer side. For example,
	 * 300×200 gives gap 50 and a crop from x = 50 of 200×200. With 301×200 the gap is still 50 by
	 * integer division, so the extra column falls on the right. Null or already-square bitmaps are
	 * returned unchanged.
	 */
	public final static BitmapProcessor cutSquarePostProcessor = new BitmapProcessor() {
		@Override
		public Bitmap process(Bitmap loadedBitmap) {
			if(loadedBitmap != null) {
				int w = loadedBitmap.getWidth();
				int h = loadedBitmap.getHeight();
				Log.i("cutSquarePostProcessor", w + " " +h);
				if(w != h) {
					int wh = 0;
					if(w > h) {
						wh = h;
					}else {
						wh = w;
					}
					int x = 0;
					int y = 0;
					int gap = Math.abs(w - h) / 2;
					if(w > h) {
						x = gap;
					}
					if(w <= h) {
						y = gap;
					}
					// Returns the cropped bitmap in place of the input; the input bitmap is not
					// recycled here.
					Bitmap bitmap = Bitmap.createBitmap(loadedBitmap, x, y, wh, wh);
					return bitmap;
				}
			}
			return loadedBitmap;
		}
	};
}
