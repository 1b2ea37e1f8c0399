package com.youku.pgc.cloudapi.base;

import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.upgrade.UpgradeDefine.EUpgradeScope;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud API settings: ids, keys, switches and hosts. TestConfigActivity edits them at run time.
 * Every host comes from one setting, the system property "qssk.server" (default
 * http://127.0.0.1:8090), which points at the server replacement in stubs/.
 */
public class Config {
	public static final String SERVER_PROPERTY = "qssk.server";

	public static EUpgradeScope APP_VERSION = EUpgradeScope.RELEASE;
	public static boolean isConfigChanged = false;

	public static String APP_ID = "qssk";
	public static String CUSTOMER_ID = "qssk";
	public static String PAGE_DISCOVER = "discover";
	// Requests signed with getSecretKey and sent through CLOUD_REST when true.
	public static boolean USE_SAFE_API = false;
	public static boolean isCacheFriends = true;

	public static String version = "1.0";
	public static String secret_id = "local";

	public static int CONNECT_TIMEOUT = 10 * 1000;
	public static int READ_TIMEOUT = 20 * 1000;
	public static int SRV_GONE_RETRY_INTERVAL = 5 * 1000;

	public static String CLOUD_API_IP;
	public static String PASSPORT_API_IP;
	public static String COMMUNITY_API_IP;
	public static String SEARCH_API_IP;
	public static String UPGRADE_API_IP;
	public static String VIDEO_API_IP;
	public static String CLOUD_VIDEO_API_IP;
	public static String HLOG_URL;
	public static String FILE_GET_URL;
	public static String REALPUSH_HOST;
	public static String REALPUSH_CLIENT_URL;
	public static String REALPUSH_APP = "qssk";

	static {
		changeVersion(APP_VERSION);
	}

	public static String getSecretKey() {
		return "local-secret";
	}

	/**
	 * Picks an environment. All of them resolve to the server setting, so this resets every host
	 * to it.
	 */
	public static void changeVersion(EUpgradeScope scope) {
		APP_VERSION = scope;
		String server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8090");
		CLOUD_API_IP = server;
		PASSPORT_API_IP = server;
		COMMUNITY_API_IP = server;
		SEARCH_API_IP = server;
		UPGRADE_API_IP = server;
		VIDEO_API_IP = server;
		CLOUD_VIDEO_API_IP = server;
		HLOG_URL = server;
		FILE_GET_URL = server + "/" + EApi.UPLOADER_GET.API + "?";
		REALPUSH_HOST = server;
		REALPUSH_CLIENT_URL = server;
	}

	/**
	 * Keeps the current settings in the APP_CONFIG cache entry.
	 */
	public static void save2Cache() {
		JSONObject json = new JSONObject();
		try {
			json.put("APP_VERSION", APP_VERSION.name());
			json.put("APP_ID", APP_ID);
			json.put("USE_SAFE_API", USE_SAFE_API);
			json.put("PAGE_DISCOVER", PAGE_DISCOVER);
			json.put("CUSTOMER_ID", CUSTOMER_ID);
			json.put("PASSPORT_API_IP", PASSPORT_API_IP);
			json.put("CLOUD_VIDEO_API_IP", CLOUD_VIDEO_API_IP);
			json.put("COMMUNITY_API_IP", COMMUNITY_API_IP);
			json.put("SEARCH_API_IP", SEARCH_API_IP);
			json.put("CLOUD_API_IP", CLOUD_API_IP);
			json.put("UPGRADE_API_IP", UPGRADE_API_IP);
			json.put("FILE_GET_URL", FILE_GET_URL);
			json.put("VIDEO_API_IP", VIDEO_API_IP);
			json.put("REALPUSH_HOST", REALPUSH_HOST);
			json.put("REALPUSH_CLIENT_URL", REALPUSH_CLIENT_URL);
			json.put("REALPUSH_APP", REALPUSH_APP);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CacheMgr.put(ECacheList.APP_CONFIG, json);
	}
}
