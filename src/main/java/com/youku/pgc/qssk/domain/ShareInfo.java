/*
 * Holds the title, brief, url and image url of a share, and converts them to and from JSON text
 * under the same four keys.
 */
package com.youku.pgc.qssk.domain;

import com.youku.framework.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享时的数据
 */
public class ShareInfo {
	public String title;
	public String brief;
	public String url;
	public String img_url;

	public static ShareInfo create(String title, String brief, String url,
			String img_url) {
		ShareInfo data = new ShareInfo();
		data.title = title;
		data.brief = brief;
		data.url = url;
		data.img_url = img_url;
		return data;
	}

	public static ShareInfo parse(String data) {
		ShareInfo shareInfo = new ShareInfo();
		// Each field is read with an empty-string default, so callers get a value even when a key
		// is absent.
		JSONObject object = JSONUtils.parseJSONObjct(data, null);
		shareInfo.title = JSONUtils.getString(object, "title", "");
		shareInfo.brief = JSONUtils.getString(object, "brief", "");
		shareInfo.url = JSONUtils.getString(object, "url", "");
		shareInfo.img_url = JSONUtils.getString(object, "img_url", "");
		return shareInfo;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so null fields are left out of the
			// output.
			obj.put("title", title);
			obj.put("brief", brief);
			obj.put("url", url);
			obj.put("img_url", img_url);
		} catch (JSONException e) {
		}
		return obj.toString();
	}
}
