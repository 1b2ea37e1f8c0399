/*
 * Builds directory paths on external storage for app data and creates them when missing. init
 * derives a main directory from the storage root and the package name, and each getter appends a
 * fixed subpath, creates it and returns it. init must run before any getter, since all of them
 * build on appMainDir. getUploadMediaPath names temporary upload files after the MD5 of a source
 * path or after the current time, choosing directory and default extension by upload type.
 * generateUploadThumbPath derives a thumbnail path next to an existing file.
 */
package com.youku.pgc.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.qssk.user.User;

import java.io.File;

public class PathUtils {
    private static String TAG = PathUtils.class.getSimpleName();
    
    /**
     * sd卡根目录路径
     */
    private static String sdRoot;
    
    /**
     * 包名称
     */
    private static String packageName;
    
    /**
     * app根路径 如：com.test.package => /test/package
     */
    private static String appRoot;
    
    /**
     * app主目录, 如app包名称为com.test.package,路径为:
     * <br> appMainDir = sdRoot + appRoot => sdRoot/test/package 
     */
    private static String appMainDir;
    
    public static void init(Context context) {
        sdRoot = Environment.getExternalStorageDirectory().getPath();
        packageName = context.getPackageName();
        appRoot = "";
        
        // Every segment equal to "com" is dropped, not only the first, so a package such as
        // a.com.b gives /a/b.
        String[] paths = packageName.split("\\.");
        if(paths!=null){
            for (String p : paths) {
                if (!p.equals("com")) {
                    appRoot += "/" + p;
                }
            }
        }
        
        appMainDir = sdRoot + appRoot;

        Log.d(TAG, "sdRoot =" + sdRoot);
        Log.d(TAG, "packageName =" + packageName);
        Log.d(TAG, "appRoot =" + appRoot);
        Log.d(TAG, "appMainDir =" + appMainDir);
    }
    
    /**
     * Returns the main directory without a trailing slash. The getters below end with "/" so a
     * file name can be appended directly.
     */
    public static String getAppMainDir(){
        return mkdir(appMainDir);
    }
    
    /**
     * 发表照片存放目录
     */
    public static String getPublishPhotoDir(){
        return mkdir(appMainDir + "/publish/photo/");
    }
    /**
     * 发表视频存放目录
     */
    public static String getPublishVideoDir(){
        return mkdir(appMainDir + "/publish/video/");
    }
    /**
     * 发表音频存放目录
     */
    public static String getPublishAudioDir(){
        return mkdir(appMainDir + "/publish/audio/");
    }
    /**
     * 聊天照片存放目录
     */
    public static String getChatPhotoDir(){
        return mkdir(appMainDir + "/chat/photo/");
    }
    /**
     * 聊天视频存放目录
     */
    public static String getChatVideoDir(){
        return mkdir(appMainDir + "/chat/video/");
    }
    /**
     * 聊天音频存放目录
     */
    public static String getChatAudioDir(){
        return mkdir(appMainDir + "/chat/voice/");
    }
    /**
     * apk下载存放目录
     */
    public static String getDownloadApkPath(){
        return mkdir(appMainDir + "/download/apk/");
    }
    /**
     * cache目录
     */
    public static String getCachePath(){
        return mkdir(appMainDir + "/cache/");
    }
    /**
     * 保存目录
     */
    public static String getSavePath(){
        return mkdir(appMainDir + "/qssk/");
    }
    /**
     * log目录
     */
    public static String getLogPath(){
        return mkdir(appMainDir + "/log/");
    }
    /**
     * 用户路径目录
     */
    public static String geUserPath(){
        // Calls User.getUserId() on every use, so the result changes when the signed-in user
        // changes.
        return mkdir(appMainDir + "/users/"+User.getUserId()+"/");
    }
    /**
     * crash目录
     */
    public static String getCrashPath() {
        return mkdir(appMainDir + "/crash/");
    }    
    /**
     * users目录
     */
    public static String geUsersPath(){
        return mkdir(appMainDir + "/users/");
    }

    /**
     * 提供目录是否存在判断，不存在则创建目录
     * @param dir 目录
     */
    protected static String mkdir(String dir){
        // The path is returned as given, whether or not mkdirs succeeds. mkdirs also creates any
        // missing parent directories.
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
        return dir;
    }
    /**
     * 获取文件上传时临时存放的文件绝对路径
     * @param filepath   源文件路径, 其md5作为文件名
     * @param type   类型
     * @return
     */
    public static String getUploadMediaPath(String filepath, CloudUploader.EUploadType type){
        // Passes a null extension so the type's default extension applies.
        return getUploadMediaPath(filepath, type,null);
    }

    public static String getUploadMediaPath(String filepath, CloudUploader.EUploadType type, String ext){
        // The name is the MD5 of the path string, not of the file contents, so the same source
        // path always maps to the same temporary file. A supplied ext must include its leading
        // dot.
        String md5 = MD5Utils.md5Low32(filepath);
        String file = null;

        // Any upload type not listed below returns null.
        switch(type){
            case UPLOAD_PUBLISH_PHOTO:
                if(ext==null){
                    ext = ".jpg";
                }
                
                file = PathUtils.getPublishPhotoDir() + md5 + ext;
                break;
            case UPLOAD_PUBLISH_VIDEO:
                if(ext==null){
                    ext = ".mp4";
                }
                file = PathUtils.getPublishVideoDir() + md5 + ext;
                break;
            case UPLOAD_PUBLISH_AUDIO:
                if (ext == null) {
                    ext = ".mp3";
                }
                file = PathUtils.getPublishAudioDir() + md5 + ext;
                break;
            case UPLOAD_CHAT_PHOTO:
                if(ext==null){
                    ext = ".jpg";
                }
                file = PathUtils.getChatPhotoDir() + md5 + ext;
                break;
            case UPLOAD_CHAT_VIDEO:
                if(ext==null){
                    ext = ".mp4";
                }
                file = PathUtils.getChatVideoDir() + md5 + ext;
                break;
            case UPLOAD_CHAT_AUDIO:
                if(ext==null){
                    ext = ".mp3";
                }
                file = PathUtils.getChatAudioDir() + md5 + ext;
                break;
        }

        return file;
    }

    /**
     * 获取上传时临时存放的文件绝对路径
     * @param type
     * @return
     */
    public static String getUploadMediaPath(CloudUploader.EUploadType type){
        String file = null;
        // The name comes from the current time in milliseconds. Two calls with the same type in
        // the same millisecond give the same path.
        switch(type){
            case UPLOAD_PUBLISH_PHOTO:
                file = PathUtils.getPublishPhotoDir() + System.currentTimeMillis()+".jpg";
                break;
            case UPLOAD_PUBLISH_VIDEO:
                file = PathUtils.getPublishVideoDir() + System.currentTimeMillis()+".mp4";
                break;
            case UPLOAD_PUBLISH_AUDIO:
                file = PathUtils.getPublishAudioDir() + System.currentTimeMillis() + ".mp3";
                break;
            case UPLOAD_CHAT_PHOTO:
                file = PathUtils.getChatPhotoDir() + System.currentTimeMillis()+".jpg";
                break;
            case UPLOAD_CHAT_VIDEO:
                file = PathUtils.getChatVideoDir() + System.currentTimeMillis()+".mp4";
                break;
            case UPLOAD_CHAT_AUDIO:
                file = PathUtils.getChatAudioDir() + System.currentTimeMillis() + ".mp3";
                break;
        }

        return file;
    }

    /**
     * 生成上传视频缩略图的地址
     *
     * @param path
     * @return
     */
    public static String generateUploadThumbPath(String path, boolean isOne) {
        // Cuts at the last "."; for example, /a/v.mp4 gives /a/v_thumb.jpg, or /a/v1_thumb.jpg
        // when isOne is set. A name without "." keeps the whole path.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExist(path)) return null;
        // Only the source path is checked; the thumbnail file is neither checked nor created here.
        int dot = path.lastIndexOf(".");
        // A dot inside a directory name, as in /a.b/v, comes before the last slash, so the whole
        // path is kept and /a.b/v_thumb.jpg results.
        if (dot <= path.lastIndexOf("/")) dot = path.length();
        String basePath = path.substring(0, dot);
        return basePath + (isOne ? "1" : "") + "_thumb" + ".jpg";
    }
}
