/*
 * Composes and sends a community message, or a comment on one message when the intent carries a
 * message id, made of text, a title, and one kind of attachment: up to nine photos, one video or
 * one recorded audio clip. onCreate picks the mode from the intent, builds the views and restores
 * a draft or shared content. Media from the picker, camera and video activities comes back through
 * onActivityResult into addMedia, which keeps the list field and the horizontal tile strip in step
 * and calls setPublishType to keep mType, hints and send-button state current. publish_async packs
 * the current state into a PublishData for a background task and closes the screen, while publish
 * uploads with CloudUploader and then posts through sendMessage or sendComment. finish stores a
 * draft unless a send cleared isNeedDraft.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.emoticons.EmoticonsRelativeLayout;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.emoticons.adpater.MediasAdapter;
import com.youku.emoticons.bean.MediaBean;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudservice.AsyncPublishCommentTask;
import com.youku.pgc.cloudservice.AsyncPublishMessageTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.constant.ImageLoaderConfig;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.domain.ShareInfo;
import com.youku.pgc.qssk.media.AudioRecorder;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.view.ProgressImageView;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.TextFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(15)
public class PublishMainActicity extends BaseActivity implements View.OnClickListener, MediasAdapter.MediaClickListener, View.OnTouchListener, View.OnFocusChangeListener {
	String TAG = "PublishMainActicity";
	/**
	 * Intent extra whose value names another extra that holds the payload; initData reads it to
	 * choose between shared content and a saved draft.
	 */
	public static final String EXTRAS = "extras";
	public static final String SHARE_INFO = "share_info";
	/**
	 * The presence of this extra is what switches parseIntent into comment mode.
	 */
	public static final String mExtraMsg = "msg_id";
	private ProgressDialog mPrgsDialog;
	LayoutInflater inflater;
	EditText mEditTxtBody, mEditTxtTitle;
	TextView mTxtVwSend;
	EmoticonsRelativeLayout mEmoticonLayout;
	ImageView mImgVwFace, mImgVwMedia, mImgVwMediaPhoto, mImgVwMediaVideo;
	TextView mTxtVwNoticePhoto, mTxtVwNoticeVideo;

	// photo list
	View mPhotoView;
	HorizontalScrollView mPhotoScrollVw;
	LinearLayout mLlPhotoList;
	TextView ttVwMediaNum;

	// voice
	View mVwVoice;
	ProgressImageView mImgVoiceLeft, mImgVoiceMid, mImgVoiceRight;

	// voice recording
	private static final int AMPLITUDE_INTERVAL = 300;
	AudioRecorder mAudioRecorder;

	String mMsgID;
	/**
	 * Current content kind; only setPublishType assigns it, and it drives checkPublishContent, the
	 * hints, the notice badges and which tile layout addMedia uses.
	 */
	CommunityDefine.EContentType mType = CommunityDefine.EContentType.TYPE_TEXT;
	/**
	 * Attached media in display order; entry i corresponds to child i of mLlPhotoList, and any "+"
	 * tile sits right after the last entry, which removeMedia's index-based removal depends on.
	 */
	protected ArrayList<MediaData> list = new ArrayList<MediaData>();
	final int MAX_PHOTO_PUBLISH = 9;
	/**
	 * Request codes that onActivityResult switches on; onClick passes the literal 1 for the photo
	 * picker, which equals PUBLISH_PHOTO, so that result is handled as a photo list.
	 */
	final int PUBLISH_PHOTO = 1;
	final int PUBLISH_VIDEO = 2;
	final int PUBLISH_CAMERA = 3;
	final int PUBLISH_AUDIO = 4;

	public final int PUBLSH_MESSAGE = 1;
	public final int PUBLSH_COMMENT = 2;
	int mPublishAction = PUBLSH_MESSAGE;
	/**
	 * Aspect ratio handed to PublishVideoActivity; parseIntent sets 16:9 for messages and 4:3 for
	 * comments, matching the 169 and 43 video tile layouts chosen in addMedia.
	 */
	float mPublishVideoRate = 16f / 9f;
	/**
	 * Created on the UI thread, so posted runnables (delayed launches, amplitude polling,
	 * scrolling, upload-failure handling) run there.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_main_activity);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// parseIntent must run before initView and setTextFilter, because both read mPublishAction
		// to hide the title and choose limits and permission checks.
		parseIntent();
		initView();
		setListener();
		setPublishType(CommunityDefine.EContentType.TYPE_TEXT);
		checkPublishContent();
		setTextFilter();
		// initData runs last because it fills the fields and may call addMedia, which needs the
		// views, listeners and filters already in place.
		initData();
	}

	public void initData() {
		String extras = getIntent().getStringExtra(EXTRAS);
		// The EXTRAS value is a key: startMeByShare puts "share_info" under EXTRAS and the
		// ShareInfo string under "share_info". When that pair is absent a saved draft is restored;
		// when present the draft is left untouched in the cache.
		if (extras != null && getIntent().getStringExtra(extras) != null) {
			initDataFromExtras(extras, getIntent().getStringExtra(extras));
		} else {
			initDataFromCache();
		}
	}

	private void initDataFromExtras(String extras, String extrasData) {
		// Only the share payload is recognised; any other key leaves the fields empty.
		if (extras.equals(SHARE_INFO)) {
			ShareInfo shareInfo = ShareInfo.parse(extrasData);
			mEditTxtTitle.setText(shareInfo.title);
			mEditTxtBody.setText(shareInfo.url);
			mEditTxtBody.setSelection(shareInfo.url.length());
		}
	}

	public void initDataFromCache() {
		// Message and comment drafts live under separate cache entries, chosen here by mode.
		ECacheList cache = null;
		if (mPublishAction == PUBLSH_MESSAGE) {
			cache = ECacheList.PUBLIS_DRAFT;
		} else if (mPublishAction == PUBLSH_COMMENT) {
			cache = ECacheList.COMMENT_DRAFT;
		}
		JSONObject json = CacheMgr.get(cache, JSONObject.class);
		if (json != null) {
			if (mPublishAction == PUBLSH_COMMENT) {
				String msgid = JSONUtils.getString(json, "msgid", "");
				// A comment draft applies only to the message it was written for; on a mismatch it
				// returns before the delete below, so the draft stays in the cache.
				if (!msgid.equals(mMsgID)) {
					return;
				}
			}
			String text = JSONUtils.getString(json, "text", "");
			String title = JSONUtils.getString(json, "title", "");
			mEditTxtBody.setText(text);
			// The cursor is placed using the text the field actually holds rather than the raw
			// draft string, since the input filters are already installed by setTextFilter.
			text = mEditTxtBody.getText().toString();
			mEditTxtBody.setSelection(text.length());

			mEditTxtTitle.setText(title);
			mEditTxtTitle.setSelection(title.length());

			JSONArray array = JSONUtils.getJSONArray(json, "list", null);
			if (array != null && array.length() > 0) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					// Each saved entry is rebuilt through MediaData.parseJson and re-added with
					// addMedia, which recreates its tile and switches mType to the entry's kind.
					MediaData media = new MediaData().parseJson(JSONUtils.getArrayJSONObject(array, i, new JSONObject()));
					addMedia(media);
				}
				// The "+" tile is appended after all restored items; addPhotoPlus adds it only in
				// photo mode with fewer than nine photos.
				addPhotoPlus();
				checkPublishContent();
				resetNoticePoint();
			}
			// The draft is consumed once loaded; finish writes a fresh one when the screen closes.
			CacheMgr.delete(cache);
		}
	}

	public void saveData2Cache() {
		// isNeedDraft is cleared after a send is handed off or succeeds, so a post already sent is
		// not saved again as a draft.
		if (isNeedDraft) {
			JSONObject json = new JSONObject();
			try {
				if (mPublishAction == PUBLSH_COMMENT) {
					// The message id is stored so initDataFromCache can refuse this draft when
					// commenting on a different message.
					json.put("msgid", mMsgID);
				}
				String text = mEditTxtBody.getText().toString();
				String title = mEditTxtTitle.getText().toString();
				json.put("text", text);
				json.put("title", title);
				// With no media the "list" key is omitted, and restoring then skips the media
				// step.
				if (list != null && list.size() > 0) {
					JSONArray array = new JSONArray();
					for (MediaData data : list) {
						array.put(data.toJson());
					}
					json.put("list", array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mPublishAction == PUBLSH_MESSAGE) {
				CacheMgr.put(ECacheList.PUBLIS_DRAFT, json);
			} else if (mPublishAction == PUBLSH_COMMENT) {
				CacheMgr.put(ECacheList.COMMENT_DRAFT, json);
			}
		}
	}

	public static void startMe(Activity ctx, String msg_id) {

		// The screen opens only when User.checkAndLoginIn returns true; a null msg_id leaves out
		// the extra, giving message mode.
		if (User.checkAndLoginIn()) {
			Intent intent = new Intent(ctx, PublishMainActicity.class);
			if (msg_id != null) {
				intent.putExtra(mExtraMsg, msg_id);
			}
			ctx.startActivity(intent);
		}
	}

	public static void startMeByShare(Activity ctx, ShareInfo shareInfo) {
		if (ctx != null && shareInfo != null && User.checkAndLoginIn()) {
			Intent intent = new Intent(ctx, PublishMainActicity.class);
			// Sets the key/value pair that initData looks for: EXTRAS names SHARE_INFO, and
			// SHARE_INFO holds the serialised ShareInfo.
			intent.putExtra(EXTRAS, SHARE_INFO);
			intent.putExtra(SHARE_INFO, shareInfo.toString());
			ctx.startActivity(intent);
		}
	}

	public void parseIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(mExtraMsg)) {
			// Comment mode also switches the video recorder to 4:3; without the extra the screen
			// posts a new message at 16:9.
			mMsgID = intent.getExtras().getString(mExtraMsg);
			mPublishAction = PUBLSH_COMMENT;
			mPublishVideoRate = 4f / 3f;
		} else {
			mPublishVideoRate = 16f / 9f;
		}
	}

	protected void initView() {
		mEditTxtTitle = (EditText) findViewById(R.id.editTxtTitle);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		mEditTxtBody = (EditText) findViewById(R.id.editTxtBody);
		mTxtVwSend = (TextView) findViewById(R.id.txtVwSend);
		// Comment mode has no title field, so the title EditText is hidden and only the body is
		// sent.
		if (mPublishAction == PUBLSH_COMMENT) {
			mEditTxtTitle.setVisibility(View.GONE);
			tvTitle.setText("发表评论");
		} else {
			mEditTxtTitle.setVisibility(View.VISIBLE);
			tvTitle.setText("发布消息");
		}

		mEmoticonLayout = (EmoticonsRelativeLayout) findViewById(R.id.emoticonLayout);
		mEmoticonLayout.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
		mEmoticonLayout.setMediaClickListener(this);

		mImgVwFace = (ImageView) findViewById(R.id.imgVwFaceDefault);
		mImgVwMedia = (ImageView) findViewById(R.id.imgVwMediaDefault);
		mImgVwMediaPhoto = (ImageView) findViewById(R.id.imgVwMediaPhoto);
		mImgVwMediaVideo = (ImageView) findViewById(R.id.imgVwMediaVideo);
		mTxtVwNoticePhoto = (TextView) findViewById(R.id.ttVwNoticePhoto);
		mTxtVwNoticeVideo = (TextView) findViewById(R.id.ttVwNoticeVideo);

		mImgVwMedia.setVisibility(View.GONE);
		mTxtVwNoticePhoto.setVisibility(View.GONE);
		mTxtVwNoticeVideo.setVisibility(View.GONE);

		// The voice panel is inflated detached and registered as a page of the emoticon layout;
		// its three buttons are looked up through the activity afterwards, once the panel is part
		// of its hierarchy.
		mVwVoice = inflater.inflate(R.layout.publish_voice_view, null);
		mEditTxtBody.requestFocus();
		mEmoticonLayout.add(mVwVoice);
		mImgVoiceLeft = (ProgressImageView) findViewById(R.id.imgVoiceLeft);
		mImgVoiceMid = (ProgressImageView) findViewById(R.id.imgVoiceMid);
		mImgVoiceRight = (ProgressImageView) findViewById(R.id.imgVoiceRight);
		// The left and right buttons share five loading frames as items 0 to 4, then each gets one
		// more image at index 5 (a delete icon on the left, a check on the right); getMaxItem() -
		// 1 in the voice handlers refers to that last image.
		int[] voiceIds = { R.drawable.demo_upload_loading_01, R.drawable.demo_upload_loading_02, R.drawable.demo_upload_loading_03, R.drawable.demo_upload_loading_04, R.drawable.demo_upload_loading_05 };
		mImgVoiceLeft.addImageRsids(voiceIds);
		mImgVoiceRight.addImageRsids(voiceIds);
		mImgVoiceLeft.addImageRsid(R.drawable.icon_del);
		mImgVoiceRight.addImageRsid(R.drawable.ic_choice_green);
		mImgVoiceMid.addImageRsid(R.drawable.bg_publish_video_start);
		mImgVoiceLeft.setMax(10);
		mImgVoiceMid.setMax(10);
		mImgVoiceRight.setMax(10);
		// Item 0 is the idle state that voiceStart and voiceStop test for.
		mImgVoiceLeft.showItem(0);
		mImgVoiceMid.showItem(0);
		mImgVoiceRight.showItem(0);

		// Media buttons are shown according to the logged-in user's authority value, checked
		// against the photo and video flags; a logged-out user gets 0. This code only makes
		// buttons visible and never hides them.
		if (mPublishAction == PUBLSH_COMMENT) {
			int comment = 0;
			if (User.isUserLogin()) {
				comment = LocalData.userInfo.authority.comment;
			}
			boolean photoAuth = CommunityDefine.ECommentAuth.checkAuth(comment, CommunityDefine.ECommentAuth.AUTH_CMT_PHOTO);
			boolean videoAuth = CommunityDefine.ECommentAuth.checkAuth(comment, CommunityDefine.ECommentAuth.AUTH_CMT_VIDEO);
			if (photoAuth) {
				mImgVwMediaPhoto.setVisibility(View.VISIBLE);
			}
			if (videoAuth) {
				mImgVwMediaVideo.setVisibility(View.VISIBLE);
			}
		} else {
			int msg = 0;
			if (User.isUserLogin()) {
				msg = LocalData.userInfo.authority.message;
			}
			boolean photoAuth = CommunityDefine.EMessageAuth.checkAuth(msg, CommunityDefine.EMessageAuth.AUTH_MSG_PHOTO);
			boolean videoAuth = CommunityDefine.EMessageAuth.checkAuth(msg, CommunityDefine.EMessageAuth.AUTH_MSG_VIDEO);
			if (photoAuth) {
				mImgVwMediaPhoto.setVisibility(View.VISIBLE);
			}
			if (videoAuth) {
				mImgVwMediaVideo.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setTextFilter() {
		if (mPublishAction == PUBLSH_COMMENT) {
			// Character limits: 512 for a comment body; 64 for a message title and 1024 for a
			// message body.
			mEditTxtBody.setFilters(new InputFilter[] { new TextFilter(512) });
		} else {
			mEditTxtTitle.setFilters(new InputFilter[] { new TextFilter(64) });
			mEditTxtBody.setFilters(new InputFilter[] { new TextFilter(1024) });
		}
	}

	private void setListener() {
		mTxtVwSend.setOnClickListener(this);
		mImgVoiceLeft.setOnClickListener(this);
		mImgVoiceMid.setOnClickListener(this);
		mImgVoiceRight.setOnClickListener(this);

		mImgVwMediaPhoto.setOnClickListener(this);
		mImgVwMediaVideo.setOnClickListener(this);
		// The middle voice button gets both a touch listener (press starts recording, release
		// stops it) and a click listener; onTouch returns false so the click is still delivered.
		mImgVoiceMid.setOnTouchListener(this);
		mEditTxtTitle.setOnFocusChangeListener(this);
		// Both fields share one watcher, so editing either one re-evaluates whether send is
		// allowed.
		mEditTxtBody.addTextChangedListener(textWatcher);
		mEditTxtTitle.addTextChangedListener(textWatcher);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.editTxtTitle:
			if (hasFocus) {
				// While the title has focus the emoticon button is tinted and disabled; losing
				// focus clears the tint and re-enables it.
				mImgVwFace.setColorFilter(R.color.backgroud_publish_item_text, PorterDuff.Mode.MULTIPLY);
			} else {
				mImgVwFace.clearColorFilter();
			}
			mImgVwFace.setEnabled(!hasFocus);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgVwMediaPhoto:
			// With media already attached, the photo button just reopens the tile strip instead of
			// launching the picker.
			if (list.size() > 0 && mPhotoView != null) {
				mEmoticonLayout.openEmKeyBoard();
				mEmoticonLayout.show(mPhotoView);
			}
			if (list.size() <= 0) {
				// If the emoticon panel is open it is closed first and the picker starts 300 ms
				// later, giving the panel time to close before the new activity appears.
				if (mEmoticonLayout.isOpen()) {
					mEmoticonLayout.closeEmKeyBoard();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PhotoSelectorActivity.startMeForResult(PublishMainActicity.this, 1, null, 1, MAX_PHOTO_PUBLISH);
						}
					}, 300);
				} else {
					PhotoSelectorActivity.startMeForResult(PublishMainActicity.this, 1, null, 1, MAX_PHOTO_PUBLISH);
				}
			}
			break;
		case R.id.imgVwMediaVideo:
			if (list.size() > 0 && mPhotoView != null) {
				mEmoticonLayout.openEmKeyBoard();
				mEmoticonLayout.show(mPhotoView);
			}
			// A different media kind is already attached, so a toast is shown and nothing is
			// launched; photos, video and audio never mix.
			if (list.size() > 0 && mType != CommunityDefine.EContentType.TYPE_VIDEO) {
				ToastUtils.show(this, "请先删除已添加的文件");
				break;
			}
			if (list.size() <= 0) {
				if (mEmoticonLayout.isOpen()) {
					mEmoticonLayout.closeEmKeyBoard();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PublishVideoActivity.startMeForResult(PublishMainActicity.this, PUBLISH_VIDEO, PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO), mPublishVideoRate);
						}
					}, 300);
				} else {
					PublishVideoActivity.startMeForResult(PublishMainActicity.this, PUBLISH_VIDEO, PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO), mPublishVideoRate);
				}
			}
			break;

		case R.id.llPublishAdd: {
			Log.i(TAG, "llPublishAdd");
			// The "+" tile reopens the picker preselected with the original paths of the current
			// photos; the returned selection replaces the whole list in addPhoto(List).
			List<String> photos = new ArrayList<String>();
			for (MediaData data : list) {
				photos.add(data.originalPath);
			}
			PhotoSelectorActivity.startMeForResult(PublishMainActicity.this, PUBLISH_PHOTO, photos, 1, MAX_PHOTO_PUBLISH);
			break;
		}
		case R.id.imgContent: {
			// The tag was set to the tile's MediaData in addMedia, which links the tapped view
			// back to its list entry.
			MediaData mediaData = (MediaData) v.getTag();
			preViewMedia(mediaData);
			break;
		}
		case R.id.imgSelect: {
			MediaData mediaData = (MediaData) v.getTag();
			removeMedia(mediaData);
			break;
		}
		case R.id.txtVwSend: {
			// The send button uses the background-task path, not publish.
			publish_async();
			break;
		}
		case R.id.imgVoiceLeft:
			voiceReset((ProgressImageView) v);
			break;
		case R.id.imgVoiceMid:
			voicePlay((ProgressImageView) v);
			break;
		case R.id.imgVoiceRight:
			addVoice((ProgressImageView) v);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view.getId() == R.id.imgVoiceMid) {
				voiceStart((ProgressImageView) view);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (view.getId() == R.id.imgVoiceMid) {
				voiceStop((ProgressImageView) view);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void OnMediaClickListener(View v, MediaBean mediaBean) {
		String extra = "media";
		// Media bean ids are zero-based, so adding 1 maps them to cases 1 to 4: photo picker,
		// video recorder, camera and voice panel.
		switch (mediaBean.getId() + 1) {
		case 1: {
			if (list.size() > 0 && mPhotoView != null) {
				mEmoticonLayout.show(mPhotoView);
			}
			if (list.size() <= 0) {
				PhotoSelectorActivity.startMeForResult(this, PUBLISH_PHOTO, null, 1, MAX_PHOTO_PUBLISH);
			}
			break;
		}
		case 2:
			if (list.size() > 0 && mPhotoView != null) {
				mEmoticonLayout.show(mPhotoView);
			}
			if (list.size() > 0 && mType != CommunityDefine.EContentType.TYPE_VIDEO) {
				ToastUtils.show(this, "请先删除已添加的文件");
				break;
			}
			if (list.size() <= 0) {
				PublishVideoActivity.startMeForResult(PublishMainActicity.this, PUBLISH_VIDEO, PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO), mPublishVideoRate);
			}
			break;
		case 3: {
			// The camera is refused while a video or audio clip is attached or nine photos are
			// already present (see isCanAddPhoto).
			if (!isCanAddPhoto()) {
				ToastUtils.show(this, "请先删除已添加的文件");
				break;
			}
			Intent intent = new Intent();
			// The camera receives the target file path under "media" and returns its result under
			// the same key, handled as PUBLISH_CAMERA.
			intent.putExtra(extra, PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO));
			intent.setClass(this, CameraActivity.class);
			startActivityForResult(intent, PUBLISH_CAMERA);
			break;
		}
		case 4: {
			// The voice panel opens only when nothing is attached, since an audio clip must be the
			// sole attachment.
			if (list.size() > 0) {
				ToastUtils.show(this, "请先删除已添加的文件");
				break;
			}
			mEmoticonLayout.show(mVwVoice);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String extra = "media";
			// Every handled result must be RESULT_OK and carry a "media" extra; anything else is
			// only logged.
			if (resultCode == RESULT_OK && data != null && data.hasExtra(extra)) {
				switch (requestCode) {
				case PUBLISH_PHOTO:
					// The picker returns the full selection, including preselected photos, so
					// addPhoto(List) rebuilds the list rather than appending.
					List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable(extra);
					addPhoto(photos);
					break;
				case PUBLISH_VIDEO:
					String videoPath = (String) data.getExtras().get(extra);
					// Bundle.getInt returns 0 when the recorder gives no duration.
					int duration = data.getExtras().getInt("duration");
					addVideo(videoPath, duration);
					break;
				case PUBLISH_CAMERA:
					// A camera shot is appended to the existing photos rather than replacing them.
					String photoPath = (String) data.getExtras().get(extra);
					// The "+" tile already shown is taken off, as addPhotoPlus puts one back last.
					if (mLlPhotoList != null && mLlPhotoList.getChildCount() > list.size()) {
						mLlPhotoList.removeViewAt(list.size());
					}
					addPhoto(photoPath);
					addPhotoPlus();
					resetNoticePoint();
					mEmoticonLayout.openEmKeyBoard();
					break;
				default:
					break;
				}
			} else {
				Log.e(TAG, "onActivityResult not ok　requestCode=" + requestCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isCanAddPhoto() {
		for (MediaData content : list) {
			// Video or audio blocks any photo; otherwise up to nine photos are allowed, so 8
			// existing returns true and 9 returns false.
			if (content.type == CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO || content.type == CloudUploader.EUploadType.UPLOAD_PUBLISH_AUDIO) {
				return false;
			}
		}
		if (list.size() < MAX_PHOTO_PUBLISH) {
			return true;
		}
		return false;
	}

	protected void voiceReset(ProgressImageView v) {
		// Acts only after a recording, when the left button shows its last (delete) image; both
		// side buttons go back to idle item 0, so addVoice can no longer add that clip.
		if (v.getShowedItem() == v.getMaxItem() - 1) {
			mImgVoiceLeft.showItem(0);
			mImgVoiceRight.showItem(0);
		}
	}

	protected void voiceStart(ProgressImageView v) {
		// Recording starts only when the middle button shows item 0, and only if no recording is
		// running, so repeated touch-down events do not restart it.
		if (v.getShowedItem() == 0) {
			if (mAudioRecorder == null) {
				mAudioRecorder = new AudioRecorder();
			}
			if (!mAudioRecorder.isRecording()) {
				String path = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_AUDIO);
				mAudioRecorder.start(path);
				// Starts the amplitude polling loop, which reschedules itself for as long as the
				// recorder reports it is recording.
				mHandler.postDelayed(mAmplitudeTask, AMPLITUDE_INTERVAL);
			}
		}
	}

	protected void voiceStop(ProgressImageView v) {
		if (v.getShowedItem() == 0) {
			// Both side buttons jump to their last image (delete on the left, check on the right);
			// the index comes from the left button, which has the same number of items as the
			// right.
			mImgVoiceLeft.showItem(mImgVoiceLeft.getMaxItem() - 1);
			mImgVoiceRight.showItem(mImgVoiceLeft.getMaxItem() - 1);
			// Polling is cancelled before the recorder stops, so no amplitude frame is drawn after
			// the stop.
			mHandler.removeCallbacks(mAmplitudeTask);
			if (mAudioRecorder.isRecording()) {
				mAudioRecorder.stop();
			}
		}
	}

	protected void voicePlay(ProgressImageView v) {
		if (v.getShowedItem() != v.getMaxItem() - 1) {
		}
	}

	public void setPublishType(CommunityDefine.EContentType contentType) {
		mType = contentType;
		// In comment mode only the body hint changes: text is required only when there is no
		// attachment.
		if (mPublishAction == PUBLSH_COMMENT) {
			if (contentType == CommunityDefine.EContentType.TYPE_TEXT) {
				mEditTxtBody.setHint(R.string.publish_text_must);
			} else {
				mEditTxtBody.setHint(R.string.publish_text);
			}
		} else {
			switch (contentType) {
			case TYPE_TEXT:
				mEditTxtTitle.setVisibility(View.VISIBLE);
				mEditTxtBody.setVisibility(View.VISIBLE);

				mEditTxtBody.setHint(R.string.publish_text_must);
				mEditTxtTitle.setHint(R.string.publish_title);
				break;
			case TYPE_AUDIO: {
				// An audio message carries no text or title: both fields are hidden and cleared,
				// which also makes checkPublishContent see an empty body.
				mEditTxtTitle.setVisibility(View.GONE);
				mEditTxtBody.setVisibility(View.GONE);

				mEditTxtTitle.setText("");
				mEditTxtBody.setText("");
				break;
			}
			case TYPE_PHOTO:
				mEditTxtTitle.setVisibility(View.VISIBLE);
				mEditTxtBody.setVisibility(View.VISIBLE);

				mEditTxtBody.setHint(R.string.publish_text);
				mEditTxtTitle.setHint(R.string.publish_title);
				break;
			case TYPE_VIDEO: {
				mEditTxtTitle.setVisibility(View.VISIBLE);
				mEditTxtBody.setVisibility(View.VISIBLE);

				mEditTxtBody.setHint(R.string.publish_text);
				// A video message requires a title; checkPublishContent enforces this in message
				// mode.
				mEditTxtTitle.setHint(R.string.publish_title_must);
			}
				break;
			default:
				break;
			}
		}

	}

	public void resetNoticePoint() {
		int num = list.size();
		// With no attachments both badges hide and both media buttons are enabled again.
		if (num == 0) {
			mTxtVwNoticePhoto.setVisibility(View.GONE);
			mTxtVwNoticeVideo.setVisibility(View.GONE);
			mImgVwMediaVideo.setEnabled(true);
			mImgVwMediaPhoto.setEnabled(true);
		} else {
			// The badge of the current kind shows the count and the other kind's button is
			// disabled; for example, three photos show "3" on the photo badge and disable video.
			// Audio changes nothing here.
			switch (mType) {
			case TYPE_PHOTO:
				mTxtVwNoticePhoto.setVisibility(View.VISIBLE);
				mTxtVwNoticePhoto.setText(num + "");
				mImgVwMediaVideo.setEnabled(false);
				break;
			case TYPE_VIDEO:
				mTxtVwNoticeVideo.setVisibility(View.VISIBLE);
				mTxtVwNoticeVideo.setText(num + "");
				mImgVwMediaPhoto.setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * All three callbacks re-run the check; the after-change call sees the final text, so the
	 * button ends in the right state after every edit.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			checkPublishContent();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkPublishContent();
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkPublishContent();
		}
	};

	public boolean checkPublishContent() {
		String msg = null;
		// A non-null msg means sending is blocked. Text needs a non-empty body; photos are never
		// blocked; a video message needs a title; audio is always allowed. For example, a video
		// with an empty title disables send until one is typed.
		switch (mType) {
		case TYPE_TEXT:
			if (mEditTxtBody.getText().length() == 0) {
				msg = "没有内容可以发布";
			}
			break;
		case TYPE_PHOTO:
			if (mPublishAction == PUBLSH_MESSAGE) {
			}
			break;
		case TYPE_VIDEO:
			if (mPublishAction == PUBLSH_MESSAGE) {
				if (mEditTxtTitle.getText().length() == 0) {
					msg = "请填写标题";
				}
			}
			break;
		default:
			break;
		}
		if (msg != null) {
			// A blocked state disables the send view and greys it with the disabled colour, and
			// false is returned so publish and publish_async stop early.
			mTxtVwSend.setEnabled(false);
			mTxtVwSend.setTextColor(getResources().getColor(R.color.red_btn_disable));
			return false;
		} else {
			mTxtVwSend.setEnabled(true);
			mTxtVwSend.setTextColor(getResources().getColor(R.color.white));
		}
		return true;
	}

	// voice edit
	protected void addVoice(ProgressImageView v) {
		// Only acts once a recording is finished, when the right button shows its check image.
		if (v.getShowedItem() == v.getMaxItem() - 1) {
			String voice = mAudioRecorder.getLastFilePath();
			// The recorder's float duration is cut to whole units, so 4.7 becomes 4.
			int duration = Float.valueOf(mAudioRecorder.getDuration()).intValue();
			MediaData mediaData = new MediaData(CloudUploader.EUploadType.UPLOAD_PUBLISH_AUDIO);
			mediaData.setMedia(voice, duration);
			addMedia(mediaData);
			// The side buttons return to idle so a new recording can start; the clip itself now
			// lives in the list.
			mImgVoiceLeft.showItem(0);
			mImgVoiceRight.showItem(0);
			mImgVwMedia.callOnClick();
			checkPublishContent();
		}
	}

	public Runnable mAmplitudeTask = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG, "mAmplitudeTask " + mAudioRecorder.isRecording());
			// Each run mirrors the current amplitude on both side buttons and schedules the next
			// run AMPLITUDE_INTERVAL later; once recording stops the loop ends by itself, and
			// voiceStop also removes any pending run.
			if (mAudioRecorder.isRecording()) {
				Double amp = mAudioRecorder.getAmplitude();
				mImgVoiceLeft.showAt(amp.intValue());
				mImgVoiceRight.showAt(amp.intValue());
				mHandler.postDelayed(mAmplitudeTask, AMPLITUDE_INTERVAL);
			}
		}
	};

	// photo edit
	protected void addPhoto(List<PhotoModel> photos) {
		if (photos == null) {
			Log.e(TAG, "addPhoto not exist ");
		} else {
			// Existing media and tiles, including the "+" tile, are cleared because the picker
			// result is the complete new selection.
			list.clear();
			if (mLlPhotoList != null) {
				mLlPhotoList.removeAllViews();
			}
			for (PhotoModel photo : photos) {
				addPhoto(photo.getOriginalPath());
			}
			addPhotoPlus();
			resetNoticePoint();
			mEmoticonLayout.openEmKeyBoard();
		}
	}

	protected void addPhoto(String path) {
		boolean isGif = ImageUtils.isGifUrl(path);
		// GIFs keep a .gif extension for their saved copy; other formats get the default naming
		// from PathUtils.
		String savePath = PathUtils.getUploadMediaPath(path, CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO, isGif ? ".gif" : null);
		// A photo is added only if its compressed upload copy was written; a photo that fails
		// compression is not added and nothing is reported.
		if (CloudUploader.compressUploadPhoto(path, savePath)) {
			MediaData mediaData = new MediaData(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
			mediaData.setMedia(savePath, 0);
			// The tile shows the compressed copy, while originalPath is kept so the picker can
			// preselect the photo next time.
			mediaData.showPath = savePath;
			mediaData.originalPath = path;
			addMedia(mediaData);
		}
	}

	protected void thumbPhoto() {
		if (mType == CommunityDefine.EContentType.TYPE_PHOTO) {
			// When exactly one photo is attached its thumbnail is made with the single-photo flag;
			// with several, each gets the other setting.
			boolean isSingle = list.size() == 1;
			for (MediaData data : list) {
				String orgPath = data.getFile(0).file;
				String thumbPath = PathUtils.generateUploadThumbPath(orgPath, isSingle);
				if (CloudUploader.thumbUploadPhoto(orgPath, thumbPath, isSingle)) {
					// The thumbnail is appended after the photo, so file 0 is the image and file 1
					// its thumbnail, the order sendMessage, sendComment and PublishData rely on.
					data.setThumb(thumbPath);
				}
			}
		}
	}

	protected void addVideo(String path, int duration) {
		if (path != null && FileUtils.isFileExist(path)) {
			try {
				// A video replaces anything attached before it, including all tiles.
				list.clear();
				if (mLlPhotoList != null) {
					mLlPhotoList.removeAllViews();
				}
				String thumbPath = PathUtils.generateUploadThumbPath(path, false);
				// The video is added only if a thumbnail could be extracted; it becomes file 1
				// after the video at file 0, and the tile shows that thumbnail.
				if (CloudUploader.thumbUploadVideo(path, thumbPath)) {
					MediaData mediaData = new MediaData(CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO);
					mediaData.setMedia(path, duration);
					mediaData.setThumb(thumbPath);
					mediaData.showPath = thumbPath;
					addMedia(mediaData);
					resetNoticePoint();
					mEmoticonLayout.openEmKeyBoard();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "addVideo not exist " + path);
		}
	}

	public void addMedia(MediaData media) {
		// The tile strip is created on the first added media and registered once as a panel of the
		// emoticon layout; later calls reuse it.
		if (mPhotoView == null) {
			mPhotoView = inflater.inflate(R.layout.view_publish_photo_list, null);
			mPhotoScrollVw = (HorizontalScrollView) mPhotoView.findViewById(R.id.horScllVw);
			mLlPhotoList = (LinearLayout) mPhotoView.findViewById(R.id.llPhotoList);
			ttVwMediaNum = (TextView) mPhotoView.findViewById(R.id.ttVwMediaNum);
			mEmoticonLayout.add(mPhotoView);
		}
		mEmoticonLayout.show(mPhotoView);

		int rsid = 0;
		switch (media.type) {
		case UPLOAD_PUBLISH_PHOTO:
			rsid = R.layout.publish_gridview_photo_item;
			// setPublishType runs before the tile is built, so the mType checks below already see
			// the new kind; audio reuses the photo tile layout.
			setPublishType(CommunityDefine.EContentType.TYPE_PHOTO);
			break;
		case UPLOAD_PUBLISH_AUDIO:
			rsid = R.layout.publish_gridview_photo_item;
			setPublishType(CommunityDefine.EContentType.TYPE_AUDIO);
			break;
		case UPLOAD_PUBLISH_VIDEO:
			if (mPublishAction == PUBLSH_MESSAGE) {
				rsid = R.layout.publish_gridview_video169_item;
			} else {
				rsid = R.layout.publish_gridview_video43_item;
			}
			setPublishType(CommunityDefine.EContentType.TYPE_VIDEO);
			break;
		default:
			break;
		}
		// An unrecognised upload type leaves rsid at 0 and nothing is added to the list or the
		// strip.
		if (rsid > 0) {
			View photo = inflater.inflate(rsid, null);
			ImageView imageContent = (ImageView) photo.findViewById(R.id.imgContent);
			ImageView imgSelect = (ImageView) photo.findViewById(R.id.imgSelect);
			CommentVideoView videoView = (CommentVideoView) photo.findViewById(R.id.videoVw);
			// Video tiles play inline with a thumbnail whose format matches the 16:9 or 4:3 mode;
			// other tiles show a square image that opens a preview when tapped.
			if (mType == CommunityDefine.EContentType.TYPE_VIDEO) {
				if (videoView != null) {
					videoView.setAutoContinuePlay(true);
					if (mPublishAction == PUBLSH_MESSAGE) {
						videoView.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90);
					} else {
						videoView.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_160_120);
					}
					videoView.setThumbUrl("file://" + media.showPath);
					videoView.setVideoPath(media.getFile(0).file);
				}
			} else {
				ImageDisplayHelper.displayImage("file://" + media.showPath, imageContent, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
				imageContent.setOnClickListener(this);
				imageContent.setTag(media);
			}
			imgSelect.setOnClickListener(this);
			imgSelect.setTag(media);
			// The tile is inserted at the old list size, before any "+" tile, and then the entry
			// is appended, so list index and child index stay equal.
			mLlPhotoList.addView(photo, list.size());
			list.add(media);
			if (mType == CommunityDefine.EContentType.TYPE_PHOTO) {
				// The photo counter shows the count selected and how many remain out of nine; for
				// example, 3 photos show 3 selected and 6 left.
				ttVwMediaNum.setText("已选" + list.size() + "张，还剩" + (MAX_PHOTO_PUBLISH - list.size()) + "张可选");
			} else if (mType == CommunityDefine.EContentType.TYPE_VIDEO) {
				ttVwMediaNum.setText("已添加一个视频");
			} else {
				ttVwMediaNum.setText("");
			}
			checkPublishContent();
		}
	}

	public void addPhotoPlus() {
		// The "+" tile is added only in photo mode with fewer than nine photos, placed right after
		// the last photo.
		if (mPhotoScrollVw != null && mType == CommunityDefine.EContentType.TYPE_PHOTO) {
			if (list.size() < MAX_PHOTO_PUBLISH) {
				View add = inflater.inflate(R.layout.publish_gridview_add_item, null);
				mLlPhotoList.addView(add, list.size());
				add.setOnClickListener(this);
			}
		}
		// Scrolling is delayed 10 ms so the new tiles are laid out first; the oversized target
		// scrolls the strip as far as it can go, showing the newest tile.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPhotoScrollVw != null) {
					mPhotoScrollVw.scrollTo(9999, 9999);
				}
			}
		}, 10);
	}

	public void removeMedia(MediaData v) {
		if (v != null) {
			// Because list and tile strip share indexes, the same index removes both the entry and
			// its tile.
			int index = list.indexOf(v);
			if (index >= 0) {
				list.remove(index);
				mLlPhotoList.removeViewAt(index);
				if (mType == CommunityDefine.EContentType.TYPE_PHOTO) {
					// A size of eight here means the list just dropped from nine, when no "+" tile
					// existed, so one is added; at smaller sizes the existing "+" tile stays at
					// the end.
					if (list.size() == MAX_PHOTO_PUBLISH - 1) {
						View add = inflater.inflate(R.layout.publish_gridview_add_item, null);
						mLlPhotoList.addView(add, list.size());
						add.setOnClickListener(this);
					}
					ttVwMediaNum.setText("已选" + list.size() + "张，还剩" + (MAX_PHOTO_PUBLISH - list.size()) + "张可选");
				} else {
					// Removing a video or audio tile switches the panel back to the emoticon view.
					mEmoticonLayout.showEmoticonView();
				}
				// With the last item gone, the screen reverts to text mode, making a non-empty
				// body required again.
				if (list.size() == 0) {
					setPublishType(CommunityDefine.EContentType.TYPE_TEXT);
				}
				checkPublishContent();
				resetNoticePoint();
			}
		}
	}

	public void preViewMedia(MediaData media) {
		if (media != null) {
			if (media.type == CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO) {
				// This local list shadows the field; it collects file URIs of all attached items
				// so the gallery opens at the tapped photo's position.
				List<String> list = new ArrayList<String>();
				for (MediaData data : this.list) {
					list.add("file://" + data.getFile(0).file);
				}
				new ImageShowWindow(this).showImages(list, this.list.indexOf(media));
			} else {
				// Non-photo items only show a toast here.
				ToastUtils.show(this, "预览");
			}
		}
	}

	/**
	 * Writes the bitmap to path as JPEG at the given quality (0 to 100); file and I/O errors are
	 * printed and not passed on.
	 */
	protected void saveBitMap(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void publish() {
		// isUploading prevents a second send while one is still running; it is reset on failure.
		if (!checkPublishContent() || isUploading) {
			return;
		}
		isUploading = true;
		if (mPrgsDialog == null) {
			mPrgsDialog = ViewUtils.getHoloProgressDialog(this);
		}
		if (list.size() > 0) {
			mPrgsDialog.setMessage("上传中...");
			mPrgsDialog.show();
			// Thumbnails are made first so they are uploaded along with the media.
			thumbPhoto();

			for (MediaData data : list) {
				// Each item's upload state is reset so a resend starts fresh.
				data.reset();
			}
			CloudUploader uploader = new CloudUploader(list);
			uploader.setListener(new CloudUploader.UploadListener() {
				@Override
				public void onStart(CloudUploader.UploadData data) {
				}

				@Override
				public void onSuccess(CloudUploader.UploadData data) {
					MediaData mediaData = (MediaData) data;
					int size = mediaData.getSize();
					for (int i = 0; i < size; i++) {
						CloudUploader.UploadFile uploadFile = mediaData.getFile(i);
						String path = uploadFile.file;
						String fid = uploadFile.fid;
						if (uploadFile.type == CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO) {
							if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fid)) {
								// Uploaded photos are seeded into the image disk cache under a
								// "fid=" key, so they can be shown without downloading them again.
								ImageDisplayHelper.saveToDiskCache("fid=" + fid, path);
							}
						} else if (uploadFile.type == CloudUploader.EUploadType.UPLOAD_PUBLISH_VIDEO) {
							if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(fid)) {
								// An uploaded video is copied into the cache directory under the
								// name ImageLoaderConfig derives from its file id.
								FileUtils.copyFile(path, PathUtils.getCachePath() + ImageLoaderConfig.generateCacheName(fid));
							}
						}
					}
				}

				@Override
				public boolean onFailed(CloudUploader.UploadData data) {
					// The post-increment compares the old count: the first two failures return
					// false and the third returns true.
					return data.tryTimes++ >= 2;
				}

				@Override
				public void onAllDone(final int success, int fail) {
					// The post is sent only if every file uploaded; on any failure the dialog and
					// flag are reset through the UI-thread handler.
					if (fail == 0) {
						sendMedia();
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mPrgsDialog.dismiss();
								ToastUtils.show(PublishMainActicity.this, "上传文件失败");
								isUploading = false;
							}
						});
					}
				}
			}).start();
		} else {
			mPrgsDialog.setMessage("发布...");
			mPrgsDialog.show();
			// With no attachments the post is sent straight away, with no upload step.
			sendMedia();
		}
	}

	public void publish_message_async() {
	}

	/**
	 * Guards publish and publish_async against a second send; cleared on failure or after handing
	 * off to the background task.
	 */
	protected boolean isUploading = false;
	protected boolean isNeedDraft = true;

	public void publish_async() {
		// The same validation and double-send guard as publish; send is also disabled while the
		// data is packed.
		if (!checkPublishContent() || isUploading) {
			return;
		}
		isUploading = true;
		mTxtVwSend.setEnabled(false);
		if (mPrgsDialog == null) {
			mPrgsDialog = ViewUtils.getHoloProgressDialog(this);
		}
		mPrgsDialog.setMessage("处理数据中...");
		mPrgsDialog.show();
		// Thumbnails are created here so every photo's file 1 exists before the data is handed
		// off.
		thumbPhoto();

		PublishData data = new PublishData();
		data.title = mEditTxtTitle.getText().toString();
		data.text = mEditTxtBody.getText().toString();
		// The task receives the same MediaData objects as the list, together with the text, title
		// and current type.
		data.list.addAll(list);
		data.type = mType;
		if (mPublishAction == PUBLSH_MESSAGE) {
			AsyncPublishMessageTask task = new AsyncPublishMessageTask();
			task.publishData = data;
			// Message tasks are registered under the post action; comment tasks add the message id
			// to their key, so each commented message gets its own entry.
			AsyncTaskMgr.addTask(EApi.MESSAGE_POST.ACTION, task);
			Intent intent = new Intent(Broadcast.USER_PUBLISH_MESSAGE);
			// The broadcast is sent as soon as the task is queued, before any upload has happened.
			sendBroadcast(intent);
		} else if (mPublishAction == PUBLSH_COMMENT) {
			AsyncPublishCommentTask task = new AsyncPublishCommentTask();
			data.message_id = mMsgID;
			task.publishData = data;
			AsyncTaskMgr.addTask(EApi.COMMENT_POST.ACTION + mMsgID, task);
			Intent intent = new Intent(Broadcast.USER_PUBLISH_COMMENT);
			sendBroadcast(intent);
		}
		mPrgsDialog.dismiss();
		isUploading = false;
		// The upload happens in the task, so the screen closes at once; clearing isNeedDraft stops
		// finish from saving the sent content as a draft.
		isNeedDraft = false;
		finish();
	}

	public void sendMedia() {
		// Chooses the request by mode; publish calls this after all uploads succeed or when there
		// is nothing to upload.
		switch (mPublishAction) {
		case PUBLSH_MESSAGE:
			sendMessage(list);
			break;
		case PUBLSH_COMMENT:
			sendComment(list);
			break;
		default:
			break;
		}
	}

	public void sendMessage(List<MediaData> list) {
		MessageReqs.MessagePost mMessage = new MessageReqs.MessagePost();
		// Starts as text; the first matching attachment sets the real type, and photos add their
		// image and thumbnail URLs one by one.
		mMessage.type = CommunityDefine.EContentType.TYPE_TEXT;
		if (list != null && list.size() > 0) {
			for (MediaData data : list) {
				switch (data.type) {
				case UPLOAD_PUBLISH_PHOTO:
					// A photo or video without its thumbnail file (fewer than two files) is
					// skipped here.
					if (data.getSize() >= 2) {
						mMessage.content.text = mEditTxtBody.getText().toString();
						mMessage.content.title = mEditTxtTitle.getText().toString();
						mMessage.type = CommunityDefine.EContentType.TYPE_PHOTO;
						mMessage.content.images.add(data.getFile(0).getDownLoadUrl());
						mMessage.content.thumbs.add(data.getFile(1).getDownLoadUrl());
					}
					break;
				case UPLOAD_PUBLISH_VIDEO:
					if (data.getSize() >= 2) {
						mMessage.content.text = mEditTxtBody.getText().toString();
						mMessage.content.title = mEditTxtTitle.getText().toString();
						mMessage.type = CommunityDefine.EContentType.TYPE_VIDEO;
						mMessage.content.video = data.getFile(0).getDownLoadUrl();
						mMessage.content.thumbs.add(data.getFile(1).getDownLoadUrl());
						mMessage.content.duration = data.duration;
					}
					break;
				case UPLOAD_PUBLISH_AUDIO:
					// Audio sends no text or title, matching setPublishType clearing those fields
					// for audio.
					mMessage.type = CommunityDefine.EContentType.TYPE_AUDIO;
					mMessage.content.audio = data.getFile(0).getDownLoadUrl();
					mMessage.content.duration = data.duration;
					break;
				default:
					break;
				}
			}
		} else {
			mMessage.content.text = mEditTxtBody.getText().toString();
			mMessage.content.title = mEditTxtTitle.getText().toString();
			if (TextUtils.isEmpty(mMessage.content.text)) {

			}
		}

		CloudApi.sendReq(mMessage, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse jsonResp) {
				Intent intent = new Intent(Broadcast.USER_PUBLISH_MESSAGE);
				// The raw response data is broadcast under the "Extra" key before the base
				// listener processes the response.
				intent.putExtra("Extra", jsonResp.mObjData.toString());
				sendBroadcast(intent);
				return super.OnRespData(jsonResp);
			}

			@Override
			public void onSuccess() {
				// After a successful send no draft is kept, and closing the screen skips saving
				// one.
				isNeedDraft = false;
				mPrgsDialog.dismiss();
				finish();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				mPrgsDialog.dismiss();
				ToastUtils.show(PublishMainActicity.this, "发布失败");
				isUploading = false;
			}
		});
	}

	public void sendComment(List<MediaData> list) {
		CommentReqs.CommentPost mComment = new CommentReqs.CommentPost();
		// A comment always carries the body text, whatever its attachments.
		mComment.content.text = mEditTxtBody.getText().toString();
		mComment.type = CommunityDefine.EContentType.TYPE_TEXT;
		mComment.msg_id = mMsgID;
		if (list != null && list.size() > 0) {
			for (MediaData data : list) {
				switch (data.type) {
				case UPLOAD_PUBLISH_PHOTO:
					mComment.type = CommunityDefine.EContentType.TYPE_PHOTO;
					mComment.content.image_urls.add(data.getFile(0).getDownLoadUrl());
					// Photo comments read files 0 and 1, so every photo must have had its
					// thumbnail added by thumbPhoto.
					mComment.content.thumb_urls.add(data.getFile(1).getDownLoadUrl());
					break;
				case UPLOAD_PUBLISH_VIDEO:
					mComment.type = CommunityDefine.EContentType.TYPE_VIDEO;
					mComment.content.video_url = data.getFile(0).getDownLoadUrl();
					mComment.content.thumb_url = data.getFile(1).getDownLoadUrl();
					mComment.content.duration = data.duration;
					break;
				case UPLOAD_PUBLISH_AUDIO:
					mComment.type = CommunityDefine.EContentType.TYPE_AUDIO;
					mComment.content.audio_url = data.getFile(0).getDownLoadUrl();
					mComment.content.duration = data.duration;
					break;
				default:
					break;
				}
			}
		} else {
			if (TextUtils.isEmpty(mComment.content.text)) {
			}
		}
		CloudApi.sendReq(mComment, new BaseListener() {
			@Override
			public ErrorCode OnRespData(JsonResponse jsonResp) {
				Intent intent = new Intent(Broadcast.USER_PUBLISH_COMMENT);
				intent.putExtra("Extra", jsonResp.mObjData.toString());
				sendBroadcast(intent);
				// Unlike sendMessage, the response error code is returned directly instead of
				// going through the base listener.
				return jsonResp.mErrorCode;
			}

			@Override
			public void onSuccess() {
				isNeedDraft = false;
				mPrgsDialog.dismiss();
				Log.i(TAG, "sendBroadcast");
				finish();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				mPrgsDialog.dismiss();
				// The failure toast appends the server's message for the error code.
				ToastUtils.show(PublishMainActicity.this, "评论失败" + ":" + retCode.getMsg());
				isUploading = false;
			}
		});
	}

	@Override
	public void finish() {
		// The keyboard is hidden before the screen closes; saveData2Cache then runs on every
		// close, storing a draft unless a send cleared isNeedDraft.
		KeyboardUtils.hideSoftKeyBoard(this);
		super.finish();
		saveData2Cache();
	}

	@SuppressWarnings("serial")
	public static class MediaData extends CloudUploader.UploadSet {
		public CloudUploader.EUploadType type;
		public int duration = 0;
		public String showPath;
		public String originalPath;

		public MediaData() {
		}

		public MediaData(CloudUploader.EUploadType type) {
			this.type = type;
		}

		@Override
		public MediaData parseJson(JSONObject json) {
			super.parseJson(json);
			if (json != null) {
				// The type is read back from the ordinal that toJson writes; missing fields
				// default to 0 or an empty string.
				this.type = CloudUploader.EUploadType.get(JSONUtils.getInt(json, "type", 0));
				this.duration = JSONUtils.getInt(json, "duration", 0);
				this.showPath = JSONUtils.getString(json, "showPath", "");
				this.originalPath = JSONUtils.getString(json, "originalPath", "");
			}
			return this;
		}

		@Override
		public JSONObject toJson() {
			JSONObject json = super.toJson();
			if (json != null) {
				try {
					// The type is stored by ordinal, so the order of the upload types must stay
					// the same for saved drafts to load.
					json.put("type", type.ordinal());
					json.put("originalPath", originalPath);
					json.put("showPath", showPath);
					json.put("duration", duration);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		public static int getTypeCount() {
			// The ordinal of UPLOAD_MAX, i.e. the number of upload types listed before it.
			return CloudUploader.EUploadType.UPLOAD_MAX.ordinal();
		}

		public void setMedia(String path, int duration) {
			this.duration = duration;
			// The file is registered with the item's own type, which decides how CloudUploader
			// handles it.
			addFile(path, type);
		}

		public void setThumb(String path) {
			// Thumbnails are always uploaded as photos, so after upload they land in the photo
			// disk-cache branch of publish.
			addFile(path, CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
		}
	}

	/**
	 * Snapshot of one post handed to the background publish tasks; it can build local message and
	 * comment objects from local files.
	 */
	public static class PublishData {
		public String sn;
		public String did;
		public CommunityDefine.EContentType type;
		public String text;
		public String title;
		public String message_id;
		public CommunityDefine.EMessageSubject sub_type;
		public ConversationDefine.SubjectContent src_subject;
		public ArrayList<MediaData> list = new ArrayList<PublishMainActicity.MediaData>();
		public boolean isUploaded = false;

		/**
		 * Null fields are omitted; type, message_id, src_subject and isUploaded are not written,
		 * and parseJSON does not read them either.
		 */
		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			try {
				if (text != null) {
					json.put("text", text);
				}
				if (title != null) {
					json.put("title", title);
				}
				if (sn != null) {
					json.put("sn", sn);
				}
				if (did != null) {
					json.put("did", did);
				}
				if (sub_type != null) {
					json.put("sub_type", sub_type.ordinal());
				}
				if (list != null && list.size() > 0) {
					JSONArray array = new JSONArray();
					for (MediaData data : list) {
						array.put(data.toJson());
					}
					json.put("list", array);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

		public PublishData parseJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			text = JSONUtils.getString(json, "text", "");
			title = JSONUtils.getString(json, "title", "");
			sn = JSONUtils.getString(json, "sn", null);
			did = JSONUtils.getString(json, "did", null);
			if (json.has("sub_type")) {
				// sub_type is read back by index into the enum values, matching the ordinal
				// written by toJSON.
				sub_type = CommunityDefine.EMessageSubject.values()[JSONUtils.getInt(json, "sub_type", 0)];
			}

			JSONArray array = JSONUtils.getJSONArray(json, "list", null);
			if (array != null && array.length() > 0) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					MediaData media = new MediaData().parseJson(JSONUtils.getArrayJSONObject(array, i, new JSONObject()));
					list.add(media);
				}
			}
			return this;
		}

		public CommunityResps.Message toMessage() {
			// Builds a local message for display from local file URIs, using sn as its id and the
			// current time in seconds; when there are several items, the duration ends up as that
			// of the last one.
			CommunityResps.Message message = new CommunityResps.Message().parseJSON(new JSONObject());

			CommunityDefine.UserInfo userInfo = LocalData.userInfo;
			message.uid = userInfo.uid;
			message.title = this.title;
			message.text = this.text;
			message.type = this.type;
			message.src_msgid = this.did;
			message.sub_type = this.sub_type;
			message.status = 1;

			message.id = this.sn;
			message.subscribe = true;
			// Seconds since the epoch, narrowed to int to fit the message's field.
			message.create_time = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
			message.user = userInfo;

			if (this.list.size() > 0) {
				for (MediaData data : this.list) {
					int size = data.getSize();
					if (size > 0) {
						message.content_urls.add("file://" + data.getFile(0).file);
					}
					if (size > 1) {
						message.thumbs.add("file://" + data.getFile(1).file);
					}
					message.duration = data.duration;
				}
			}
			message.src_subject = this.src_subject;
			return message;
		}

		public BaseRespObj toComment() {
			CommunityDefine.Comment comment = new CommunityDefine.Comment().parseJSON(new JSONObject());
			CommunityDefine.UserInfo userInfo = LocalData.userInfo;
			comment.user_info = userInfo;
			comment.uid = userInfo.uid;
			comment.title = this.title;
			comment.text = this.text;
			comment.type = this.type;
			comment.comment_id = this.sn;
			comment.msg_id = this.message_id;
			comment.status = (long) CommunityDefine.EStatus.NORMAL.ordinal();
			comment.create_time = System.currentTimeMillis() / 1000;
			if (this.list.size() > 0) {
				// Photos add every image and thumbnail; video uses only the first item, then falls
				// through to default, which only exits the switch.
				switch (this.type) {
				case TYPE_PHOTO:
					for (MediaData data : this.list) {
						int size = data.getSize();
						if (size > 0) {
							comment.image_urls.add("file://" + data.getFile(0).file);
						}
						if (size > 1) {
							comment.thumbnail_urls.add("file://" + data.getFile(1).file);
						}
					}
					break;
				case TYPE_VIDEO:
					// only the first video is used
					for (MediaData data : this.list) {
						int size = data.getSize();
						if (size > 0) {
							comment.video_url = "file://" + data.getFile(0).file;
						}
						if (size > 1) {
							comment.thumbnail_urls.add("file://" + data.getFile(1).file);
						}
						comment.video_duration = (long) data.duration;
						break;
					}
				default:
					break;
				}
			}
			// The comment is turned into a CommentItem by round-tripping through its JSON form.
			BaseRespObj commentItem = new CommentResps.CommentItem().parseJSON(comment.toJSON());
			return commentItem;
		}
	}
}
