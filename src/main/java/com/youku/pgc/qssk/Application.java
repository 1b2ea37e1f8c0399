/*
 * Sets up process-wide services when the app process starts, and tears some of them down when it
 * terminates. onCreate runs a fixed sequence: usage counting, cache and path setup, HTTP, a crash
 * handler for non-debuggable builds, analytics, the device profile, image loader configuration,
 * loading and refreshing the user token, emoticon display wiring and data, a user-info request,
 * notices, background services, and a receiver for login and logout broadcasts. onTerminate
 * releases the receiver and services that onCreate stored in fields.
 */
package com.youku.pgc.qssk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.AnalyticsConfig;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.framework.utils.CrashHandler;
import com.youku.framework.utils.HttpUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.UserCacheMgr;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.hlog.HLogCache;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.DeviceUtils;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;

import java.io.File;

public class Application extends com.youku.framework.base.Application {

    private Intent mNotifyService;
    private Intent mDataService;
    private TelephonyManager mMgr;
    private UserLoginReceiver mReciver;

    /**
     * Tests FLAG_DEBUGGABLE in this app's ApplicationInfo flags by bitmask, so a nonzero AND
     * result means debuggable. Any exception while reading leaves the default false, and onCreate
     * then treats the build as release and installs the crash handler.
     */
    public boolean isApkDebuggable() {
        boolean debuggable = false;
        try {
            ApplicationInfo info = getApplicationInfo();
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 数据统计相关
        StatisDatabaseHelper.setmContext(getApplicationContext());
        // Counts one more app start under the "startup" key. setmContext on the line above must
        // come first so the helper has a context before it is used.
        StatisDatabaseHelper.incStaticValue(
                "startup", "1");
        // 数据相关
        CacheMgr.setContext(getInstance());
        // PathUtils is initialised here, before the crash handler below asks it for the crash
        // directory.
        PathUtils.init(getInstance());
        HttpUtils.init(this);
        // The crash handler is installed only when the APK is not debuggable; debuggable builds
        // skip it.
        if (!isApkDebuggable()) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext(),
                    PathUtils.getCrashPath());
        }

        // 统计相关
        initAnalyticsConfig();

        // 设备信息
        mMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        DeviceUtils.getProfile(getInstance(), mMgr);
        ImageLoaderConfig.initUILConfig(getInstance());
        User.setContext(getInstance());
        ContentTextUtils.setContext(getInstance());

        // The saved token is loaded before LocalData.reqestAllData further down, which sends a
        // user-info request only when User.isUserLogin() is true.
        User.loadUserTokenInfo();
        User.refreshUserToken();

        // 表情相关
        setEmotionDisplyer();
        // The emoticon image listener is installed by setEmotionDisplyer on the line above, before
        // the emoticon data is initialised here.
        EmoticonsUtils.initEmoticonsData(getInstance());

        // 资料相关
        LocalData.reqestAllData();

        // 启动消息
        NoticeMgr.init(getInstance());
        UserCacheMgr.init(getApplicationContext());

        // 启动service
        startServices();
        // The receiver is registered for USER_LOGIN and USER_LOGOUT, and onTerminate unregisters
        // it behind a null check.
        mReciver = new UserLoginReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Broadcast.USER_LOGOUT);
        intentFilter.addAction(Broadcast.USER_LOGIN);
        registerReceiver(mReciver, intentFilter);
        // The log level is changed only when Config.APP_VERSION equals the RELEASE upgrade scope;
        // any other version keeps the current level.
        if (UpgradeDefine.EUpgradeScope.RELEASE.equals(Config.APP_VERSION)) {
            Log.setLogLevel(5);
        }
    }

    /**
     * Gives the analytics SDK its app key and channel from string resources, then turns on
     * encrypted upload.
     */
    private void initAnalyticsConfig() {
        AnalyticsConfig
                .setAppkey(this, getString(R.string.umeng_appkey));
        // 设置应用渠道
        AnalyticsConfig.setChannel(getString(R.string.umeng_channel));

        // 加密数据上传
        AnalyticsConfig.enableEncrypt(true);
    }

    /**
     * Builds a Universal Image Loader configuration and initialises the ImageLoader singleton with
     * it. Default options cache in memory and on disk, decode as RGB_565 at 2 bytes per pixel,
     * honour EXIF orientation, and show a failure drawable.
     */
    private void initUILConfig() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true).resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer()).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // 硬盘缓存最大128M，最多2000个文件
        DiskCache diskCache = null;
        // The disk cache is capped at 128L*1024*1024 = 134,217,728 bytes and at 2000 files. If
        // LruDiskCache construction throws, the stack trace is printed and null is passed to
        // diskCache below.
        try {
            diskCache = new LruDiskCache(
                    new File(PathUtils.getCachePath()), null,
                    ImageLoaderConfig.fileNameGenerator,
                    128L * 1024 * 1024, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses three loader threads at priority NORM_PRIORITY - 2 = 3, takes tasks FIFO, and keeps
        // one decoded size per image in an LRU memory cache of 16*1024*1024 = 16,777,216 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(16 * 1024 * 1024))
                .memoryCacheSize(16 * 1024 * 1024).memoryCacheSizePercentage(13)
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .diskCache(diskCache)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Both service Intents are kept in fields so that onTerminate can stop the same services.
     */
    private void startServices() {
        mNotifyService = new Intent(getApplicationContext(),
                CloudNotifyService.class);
        startService(mNotifyService);

        mDataService = new Intent(getApplicationContext(),
                CloudDataService.class);
        startService(mDataService);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Each teardown step checks for null, because the fields are set only once onCreate
        // reaches them.
        if (mReciver != null) {
            unregisterReceiver(mReciver);
        }

        if (mNotifyService != null) {
            stopService(mNotifyService);
        }
        if (mDataService != null) {
            stopService(mDataService);
        }
        // 检查HLog
        HLogCache.checkHLog(true);
    }

    /**
     * Routes the emoticon library's image requests through ImageDisplayHelper with the
     * TYPE_EMOTIONS type, so emoticons use the app's own image loading.
     */
    public void setEmotionDisplyer() {
        com.youku.emoticons.utils.imageloader.ImageLoader
                .setDisplayImageListener(new com.youku.emoticons.utils.imageloader.ImageLoader.DisplayImageListener() {

                    @Override
                    public void onDisplayEm(String url, ImageView imgFace) {
                        try {
                            ImageDisplayHelper.displayImage(
                                    url,
                                    imgFace,
                                    ImageDisplayHelper.EImageType.TYPE_EMOTIONS);
                        } catch (Exception e) {
                            // Display errors are printed and swallowed so they do not propagate
                            // into the emoticon library.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Drawable getDrawable(String imageUri) {
                        // Loads the bitmap synchronously, so the calling thread blocks until it is
                        // ready. Any exception makes this return null instead of a Drawable.
                        Drawable drawable = null;
                        try {
                            Bitmap bm = ImageDisplayHelper
                                    .loadImageSync(
                                            imageUri,
                                            null,
                                            null,
                                            ImageDisplayHelper.EImageType.TYPE_EMOTIONS);
                            drawable = new BitmapDrawable(getResources(), bm);
                        } catch (Exception e) {
                        }
                        return drawable;
                    }
                });
    }


    /**
     * Registered in onCreate for login and logout broadcasts; onReceive takes no action on either.
     */
    public class UserLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
