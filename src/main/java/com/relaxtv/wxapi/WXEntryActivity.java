/*
 * Both launch paths, onCreate and onNewIntent, funnel into handle, which serves two kinds of
 * intent: the app's own login or share requests, and WeChat's replies, which mWxApi hands to
 * onResp. A login sends an auth request, waits for WeChat to start the activity again, then trades
 * the returned code for a session through CloudApi. A share parses the JSON extra, may first load
 * a thumbnail asynchronously through Universal Image Loader, then builds and sends the message.
 * The activity finishes when a request fails to send, when WeChat is missing, on an unknown
 * action, and after each reply.
 */
package com.relaxtv.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.youku.pgc.R;
import com.youku.pgc.base.LoginBaseActivity;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.passport.PassportDefine;
import com.youku.pgc.cloudapi.passport.PassportParser;
import com.youku.pgc.cloudapi.passport.PassportReqs;
import com.youku.pgc.constant.Config;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback activity, with no view of its own. Started with ACTION_WX_LOGIN it asks WeChat for an auth code
 * and logs in with it (PASSPORT_LOGIN_BY_3RD); with ACTION_WX_SHARE it sends EXTRA_IN_SHARE_OBJ (WxShareObject.toJson)
 * to a WeChat chat or to Moments. WeChat starts it again with the answer. Without WeChat it says so and finishes.
 */
public class WXEntryActivity extends LoginBaseActivity implements IWXAPIEventHandler {
	public static final String ACTION_WX_LOGIN = "com.relaxtv.wxapi.login";
	public static final String ACTION_WX_SHARE = "com.relaxtv.wxapi.share";
	public static final String EXTRA_IN_SHARE_OBJ = "share_obj";

	/**
	 * Target size in pixels per side that the thumbnail is requested at from the image loader.
	 */
	private static final int THUMB_SIZE = 100;

	private IWXAPI mWxApi;

	/** A web page to share; toFriend sends it to Moments instead of a chat. */
	public static class WxShareObject {
		public String url;
		public String imgUrl;
		public String title;
		public String brief;
		public boolean toFriend;

		/**
		 * The keys here must match those that parse reads. A failed put is logged, and the object
		 * is returned with whatever was put before the failure.
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("url", url);
				json.put("imgUrl", imgUrl);
				json.put("title", title);
				json.put("brief", brief);
				json.put("toFriend", toFriend);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Any exception, including malformed JSON, is caught, so the caller always gets an object.
		 * Fields not read stay null, and toFriend stays false. Keys that are absent read as empty
		 * strings through optString, and as false through optBoolean.
		 */
		static WxShareObject parse(String jsonStr) {
			WxShareObject obj = new WxShareObject();
			try {
				JSONObject json = new JSONObject(jsonStr);
				obj.url = json.optString("url");
				obj.imgUrl = json.optString("imgUrl");
				obj.title = json.optString("title");
				obj.brief = json.optString("brief");
				obj.toFriend = json.optBoolean("toFriend");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every path through handle uses mWxApi, so it has to exist before handle runs.
		mWxApi = WXAPIFactory.createWXAPI(this, Config.WXAPP_ID);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent, not
		// the one the activity was launched with.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// WeChat's answer goes on to onResp.
		if (mWxApi.handleIntent(intent, this)) {
			return;
		}
		// This is reached only for the app's own requests, because WeChat's replies returned
		// above.
		if (!mWxApi.isWXAppInstalled()) {
			showTips(R.string.wx_not_installed);
			finish();
			return;
		}
		String action = intent.getAction();
		if (ACTION_WX_LOGIN.equals(action)) {
			SendAuth.Req req = new SendAuth.Req();
			// The code in the resulting SendAuth.Resp is what login sends to the server.
			req.scope = "snsapi_userinfo";
			send(req);
		} else if (ACTION_WX_SHARE.equals(action)) {
			// parse never returns null, so share can read the fields without checking.
			share(WxShareObject.parse(intent.getStringExtra(EXTRA_IN_SHARE_OBJ)));
		} else {
			// A null or unknown action leaves nothing to do.
			finish();
		}
	}

	/** The share card's thumbnail is loaded first, when there is one. */
	private void share(final WxShareObject obj) {
		// TextUtils.isEmpty counts both null and "" as no image.
		if (TextUtils.isEmpty(obj.imgUrl)) {
			sendShare(obj, null);
			return;
		}
		// The load is asynchronous, so the message is sent later, from one of the listener
		// callbacks below.
		ImageLoader.getInstance().loadImage(obj.imgUrl, new ImageSize(THUMB_SIZE, THUMB_SIZE),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						sendShare(obj, loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// A thumbnail that fails to load does not stop the share; the card is sent
						// without an image.
						sendShare(obj, null);
					}
				});
	}

	private void sendShare(WxShareObject obj, Bitmap thumb) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.webpageUrl = obj.url;
		msg.title = obj.title;
		msg.description = obj.brief;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The thumbnail goes to WeChat as JPEG bytes at quality 80.
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The scene decides where WeChat posts the message.
		req.scene = obj.toFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		send(req);
	}

	private void send(BaseReq req) {
		// Nothing comes back when the request was not sent.
		if (!mWxApi.sendReq(req)) {
			finish();
		}
	}

	/** A sign-in answer with a code logs in; any other answer (share done, cancelled, refused) ends here. */
	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ERR_OK && resp instanceof SendAuth.Resp) {
			login(((SendAuth.Resp) resp).code);
		} else {
			finish();
		}
	}

	private void login(String code) {
		PassportReqs.ThirdLoginInfo info = new PassportReqs.ThirdLoginInfo();
		// The server identifies the provider by type and exchanges the one-time code from WeChat.
		info.type = PassportDefine.THIRD_USER_TYPE_WECHAT;
		info.code = code;
		CloudApi.sendReq(info, new BaseListener() {

			@Override
			public ErrorCode OnRespData(JSONObject data, Map<String, Object> header) {
				// The ErrorCode the parser returns here is the one that onFinish receives.
				return PassportParser.parseLoginByThird(data, header);
			}

			@Override
			public void onFinish(ErrorCode retCode) {
				// The hint shows for failure as well as success. Only a success broadcasts the
				// close of the other login pages, and the activity finishes either way.
				ErrorCode.hint(WXEntryActivity.this, retCode);
				if (ErrorCode.isSuccess(retCode)) {
					sendFinishAllLoginPageReceiver();
				}
				finish();
			}
		});
	}
}
