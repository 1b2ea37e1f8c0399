/*
 * Builds the parameters of a cloud API request and doubles as a cache descriptor through
 * ICacheDto. init copies identity, device and configuration values into fields. toMap merges the
 * common fields, the caller's mMapParam and the subclass's own parameters into a key-sorted map.
 * addSign then appends an MD5 signature when safe-API mode or isAddSign is on. getParamString and
 * getParamMap are the entry points, and both refuse to build anything when checkArgs fails. By
 * default the request has no cache config and a null key.
 */
package com.youku.pgc.cloudapi.base;

import android.location.Location;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.MD5Utils;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.cache.CacheConfig;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cache.EDefines;
import com.youku.pgc.cache.ICacheDto;
import com.youku.pgc.qssk.Application;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.DeviceInfo;

import java.util.Map;
import java.util.TreeMap;

public abstract class BaseReq implements ICacheDto {

    public final static String TAG = "BaseReq";

    final static String ACTION_NAME = "action";
    final static String SIGN_NAME = "sign";

    /**
     * Sequence number, taken from the creation time in milliseconds.
     */
    public Long sn = System.currentTimeMillis();//sn类型 long

    public String uid;
    public String ip;

    public EApi mApi;
    public int mRetryCount = 3; //重试次数
    public byte[] mBytes;
    public Location mLocation;//当前位置信息
    public String from, app_version, channel;
    public Map<String, String> mMapParam;
    public String url;

    protected boolean isAddSign = false; // 是否添加请求签名
    protected String version = "1.0";
    protected String sign;
    protected String secret_id;
    public String appid;
    public String mIpPreFix;

    public String mCacheKey = null;

    public BaseResp mResq;
    private CacheConfig cacheList;

    /* 设置connect的超时时间 */
    public Integer connectTimeout;
    /* 设置read的超时时间 */
    public Integer readTimeout;

    /**
     * When the configuration enables the safe API, signing happens whatever isAddSign says.
     */
    public boolean isUseSafeApi() {
        return Config.USE_SAFE_API;
    }

    public BaseReq() {
    }

    public BaseReq(Map<String, String> mapParam) {
        mMapParam = mapParam;
    }

    public void setAddSign(boolean isAddSign) {
        this.isAddSign = isAddSign;
    }

    public boolean isAddSign() {
        return isAddSign;
    }

    public String getIpPreFix() {
        return Config.CLOUD_API_IP;
    }

    public void setApi(EApi api) {
        this.mApi = api;
    }

    public void setResq(BaseResp resq) {
        mResq = resq;
    }

    public void OnPageNext(JsonResponse result) {

    }

    public int getTotal() {
        return -1;
    }

    public void onReset() {
    }

    /**
     * Must run before the parameters are built, because toMap reads from, app_version, channel,
     * appid, ip, secret_id and version from these fields.
     */
    public void init() {
        mIpPreFix = getIpPreFix();
        version = Config.version;
        secret_id = Config.secret_id;
        appid = Config.APP_ID;
        uid = User.getUserId();
        ip = NetWorkUtils.getLocalIpAddress();
        from = DeviceInfo.brand + "-" + DeviceInfo.model;//移动设备生产商及型号信息
        app_version = DeviceInfo.versionName;//app版本名称
        channel = DeviceInfo.channel;//渠道号
    }

    public String getParamString() {
        // Returns null instead of a partial string when the subclass rejects its arguments.
        if (!checkArgs()) {
            Log.e(TAG, "mReq check failed");
            return null;
        }
        Map<String, String> map = toMap();
        if (isUseSafeApi() || isAddSign()) {
            addSign(map);
        }

        StringBuffer str = new StringBuffer();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keys are written as they are and only values are UTF-8 encoded; the TreeMap yields
            // keys in sorted order, the same order used for signing.
            str.append(String.format("%s=%s&", entry.getKey(), StringUtils.utf8Encode(entry.getValue())));
        }
        // Removes the '&' after the last pair, so {a=1, b=2} becomes "a=1&b=2".
        str.delete(str.length() - 1, str.length());
        return str.toString();
    }

    public Map<String, String> getParamMap() {

        Map<String, String> map = null;
        if (!checkArgs()) {
            Log.e(TAG, "mReq check failed");
        } else {
            map = toMap();
            if (isUseSafeApi() || isAddSign()) {
                addSign(map);
            }
        }
        return map;
    }

    protected Map<String, String> toMap() {
        // A sorted map keeps parameter order stable, which the signature depends on.
        Map<String, String> map = new TreeMap<String, String>();
        if (isUseSafeApi() || isAddSign()) {
            map.put(ACTION_NAME, mApi.ACTION);
            // Signing adds the action, two time stamps, secret_id and version, so they are covered
            // by the signature.
            map.put("timestamp", TimeUtils.getCurrentTimeInString());
            map.put("current_time", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("secret_id", secret_id);
            map.put("version", version);
        }
        if (mLocation != null) { // 如果有地址相关的参数,加入地理经纬度
            map.put("lati", String.valueOf(mLocation.getLatitude()));
            map.put("longi", String.valueOf(mLocation.getLongitude()));
        }
        // The user id is read again here, not taken from the uid field.
        map.put("uid", User.getUserId());
        map.put("from", from);
        map.put("app_version", app_version);
        map.put("channel", channel);
        map.put("appid", appid);
        map.put("device_id", DeviceInfo.deviceId);
        map.put("device_model", DeviceInfo.BTYPE);
        map.put("token", User.isHasUserToken() ? User.getUserToken() : "");
        map.put("ip", ip);
        map.put("time", String.valueOf(TimeUtils.getCurrentTime()));
        map.put("network", NetWorkUtils.GetNetworkType234wifi(Application.getInstance()));
        map.put("user_stat", LocalData.getUserStatInfo().toString());
        // Caller values replace common values with the same key, and the subclass's toMap runs
        // last and can overwrite both.
        if (mMapParam != null) {
            map.putAll(mMapParam);
        }
        toMap(map);
        return map;
    }

    protected void addSign(Map<String, String> param) {
        StringBuffer content = new StringBuffer();
        // 按键排序拼接参数，遇到已有的签名字段即停止
        for (Map.Entry<String, String> entry : param.entrySet()) {
            // Concatenates key then value in sorted order up to any existing "sign" entry, so
            // {a=1, b=2} gives "a1b2" before the secret key is appended; keys sorting after "sign"
            // are left out.
            if (entry.getKey().equals(SIGN_NAME)) break;
            content.append(entry.getKey())
                    .append(entry.getValue());
        }
        String conStr = content.toString() + Config.getSecretKey();//添加秘钥
        sign = MD5Utils.md5Low32(StringUtils.utf8Encode(conStr));
        // Stored under "sign", replacing any earlier value.
        param.put(SIGN_NAME, sign);
    }

    @Override
    public String toString() {
        // Builds a fresh map on each call, so the time fields change between calls and no
        // signature is added.
        return toMap().toString();
    }

    /**
     * 获取请求原始链接的key，为了缓存的key
     */
    protected CacheConfig getDefaultUrlCacheConfig() {
        // Ties a cache entry to this request with the STR_2_DATA list type; subclasses can return
        // it from getCacheConfig.
        return new CacheConfig(this, ECacheList.STR_2_DATA);
    }

    /**
     * Null tells BaseListener to skip all cache reads and writes.
     */
    public CacheConfig getCacheConfig() {
        return null;
    }

    @Override
    public <K> K getKey() {
        return (K) mCacheKey;
    }

    public void buildCacheKey() {
        mCacheKey = null;
    }

    /**
     * Hook for request-specific parameters, called after the common and caller parameters are
     * merged.
     */
    protected abstract void toMap(Map<String, String> map);

    protected abstract boolean checkArgs();

    @Override
    public EDefines.EStoreType getStoreType() {
        return EDefines.EStoreType.STORE_DB;
    }

}
