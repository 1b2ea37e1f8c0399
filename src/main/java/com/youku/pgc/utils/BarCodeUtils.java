/*
 * Routes a scanned barcode string to a screen. Text that starts with the user prefix opens that
 * user's home page. Text that starts with the group prefix opens a subject page, but only when its
 * first path segment names the subject type. Any other text is shown in a URL notice dialog. Both
 * prefixes are read from the activity's string resources on each call.
 */
package com.youku.pgc.utils;

import android.app.Activity;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.dialog.NoticeDialog;

import org.json.JSONObject;

public class BarCodeUtils {
	
	public static void handleBarCode(Activity context, String result) {
		if (context == null || result == null) {
			return;
		}
		
		Log.d(ZBarCodeActivity.class.getSimpleName(), result);
		String user_prefix = context.getString(R.string.barcode_user_prefix);
		String group_prefix = context.getString(R.string.barcode_group_prefix);
		if (result.startsWith(user_prefix)) {
			CommunityDefine.UserBaseInfo userBaseInfo = new CommunityDefine.UserBaseInfo();
			// JSONObject.quote escapes the remainder, so a uid containing quotes or backslashes
			// still yields valid JSON; remainder abc gives {"uid":"abc"}.
			String jsonStr = String.format("{\"uid\":%s}", JSONObject.quote(result.substring(user_prefix.length())));
			userBaseInfo.parseJSON(JSONUtils.parseJSONObjct(jsonStr, new JSONObject()));
			UserHomeActivity.startMe(context, userBaseInfo);
		} else if (result.startsWith(group_prefix)) {
			// Remainder "x/123" splits into ["x","123"]; with fewer than two segments nothing is
			// opened.
			String[] param = result.substring(group_prefix.length()).split("/");
			if (param.length >= 2) {
				if (ConversationDefine.EType.SUBJECT.equals(ConversationDefine.EType.toEnum(param[0]))) {
					long cid = 0;
					try {
						// An unparsable id leaves cid at 0, and the subject page is still opened
						// with that value.
						cid = Long.parseLong(param[1]);
					} catch(NumberFormatException e) {
					}
					SubjectHomeActivity.startMe(context, cid, true);
				}
			}
		} else {
			NoticeDialog.showUrlNotice(context, result);
		}
	}
}
