/*
 * Lets the user add text to a shared item and post it. It either forwards an existing message or
 * publishes a new subject-share post. Callers start it through openActivity, which packs message
 * id, image URL, description and content type into intent extras. parseExtras reads them back and
 * initView fills the preview image and text. The commit button dispatches on mType: MESSAGE
 * forwards through CloudApi and closes only when the server reports success, while SUBJECT queues
 * an asynchronous publish task and closes at once.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.emoticons.EmoticonsRelativeLayout;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudservice.AsyncPublishMessageTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ShareActivity extends BaseActivity{

	public final static String IMG_URL = "imgUrl";
	public final static String DESC = "desc";
	
	public final static String MSG_ID = "msgId";
	public final static String TYPE = "type";
	
	private String mDesc;
	private String mImgUrl;
	private String mMsgId;
	
	/**
	 * Stays NONE unless the TYPE extra picks another value; in that case the commit button does
	 * nothing.
	 */
	EShareContent mType = EShareContent.NONE;
	
	private EditText mEdtTxtContent;
	
	private ImageView mImgVwShare;
	private TextView mTxtVwShare;
	
	private View mTvCommit;
	private ViewGroup mLayoutContent;
	EmoticonsRelativeLayout mEmoticonLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		parseExtras();
		initView();
	}
	
	private void initView() {
		mTvCommit = findViewById(R.id.tvCommit);
		mEdtTxtContent = (EditText)findViewById(R.id.edtTxtContent);
		mLayoutContent = (ViewGroup)findViewById(R.id.layoutContent);
		mImgVwShare = (ImageView)findViewById(R.id.imgVwShare);
		mTxtVwShare = (TextView)findViewById(R.id.txtVwShare);
		// Without an image URL the preview falls back to the bundled link thumbnail; otherwise the
		// URL is loaded into the square thumbnail.
		if(null == mImgUrl) {
			mImgVwShare.setImageResource(R.drawable.thumbsharelink);
		}else {
			ImageDisplayHelper.displayImage(mImgUrl, mImgVwShare, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
		}
		mTxtVwShare.setText(mDesc);
		mEmoticonLayout = (EmoticonsRelativeLayout)findViewById(R.id.commnetemoticonLayout);
		mEmoticonLayout.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
		setListener();
	}

	private void setListener() {
		mTvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dispatches on the type read from the extras; NONE leaves the screen open and
				// sends nothing.
				switch(mType){
				case MESSAGE:
					onMessageShare();
					break;
				case SUBJECT:
					onSubjectShare();
				case NONE:
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void onSubjectShare(){
		AsyncPublishMessageTask task = new AsyncPublishMessageTask();
		task.publishData = new PublishMainActicity.PublishData();
		task.publishData.type = CommunityDefine.EContentType.TYPE_SUBJECT;
		task.publishData.sub_type = CommunityDefine.EMessageSubject.SUBJECT_SHARE;
		task.publishData.src_subject = new ConversationDefine.SubjectContent();
		// Drops the first character and the last two. For a 10-character description, substring(1,
		// 8) keeps 7 characters. The description needs at least 3 characters, or substring throws.
		task.publishData.src_subject.title = mDesc.substring(1, mDesc.length()-2);
		task.publishData.src_subject.thumb_url = mImgUrl;
		// For subject shares the message id extra is sent as the publish target id.
		task.publishData.did = mMsgId;
		task.publishData.text = mEdtTxtContent.getText().toString();
		// The task is only queued here. The publish broadcast, the success toast and finish all
		// happen before the post itself completes.
		AsyncTaskMgr.addTask(EApi.MESSAGE_POST.ACTION, task);
		Intent intent = new Intent(Broadcast.USER_PUBLISH_MESSAGE);
		sendBroadcast(intent);
		ToastUtils.show("分享成功");
		finish();
	}
	
	private void onMessageShare(){
		MessageReqs.MessageTransmit content = new MessageReqs.MessageTransmit();
		content.msgId = mMsgId;
		content.text = mEdtTxtContent.getText().toString();
		content.trans_type = CommunityDefine.ETranType.APP;
		CloudApi.sendReq(content, new BaseListener(){
			@Override
			public void onPreGet() {
			}

			@Override
			public ErrorCode OnRespData(final JsonResponse jsonResponse) {
				// Success is judged by the error code inside the raw JSON, not by mErrorCode. A
				// nonzero code leaves the screen open with no message from this callback.
				SimpleJsonResponse sjResponse = new SimpleJsonResponse(jsonResponse.mJsonResponse);
				if (sjResponse.getErrorCode() == 0) {
					KeyboardUtils.hideSoftKeyBoard(ShareActivity.this);
					ToastUtils.show("分享成功");
					ShareActivity.this.finish();
				}
				return jsonResponse.mErrorCode;
			}

			@Override
			public void onFailed(final ErrorCode retCode) {
				// The screen stays open, so the user can edit and press commit again.
				ToastUtils.show("分享失败，请重试");
			}
		});
	}
	
	
	public enum EShareContent{
		NONE,
		MESSAGE,
		SUBJECT
	}
	
	/**
	 * A null msgId is replaced by an empty string, so parseExtras only closes the screen for a
	 * missing description. The content type travels as its ordinal.
	 */
	public static void openActivity(Context context, String msgId, String imgUrl, String desc, EShareContent contentType){
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra(MSG_ID, msgId == null ? "" : msgId);
		intent.putExtra(IMG_URL, imgUrl);
		intent.putExtra(DESC, desc);
		intent.putExtra(TYPE, contentType.ordinal());
		context.startActivity(intent);
	}
	
	private void parseExtras() {
		mMsgId = getIntent().getStringExtra(MSG_ID);
		mImgUrl = getIntent().getStringExtra(IMG_URL);
		mDesc = getIntent().getStringExtra(DESC);
		// Maps the stored ordinal back to the enum; a missing extra gives 0, which is NONE. The
		// enum order must stay the same for openActivity and this lookup to agree.
		mType = EShareContent.values()[getIntent().getIntExtra(TYPE, 0)];
		// A missing id or description closes the screen right away and hides the keyboard.
		if(null == mMsgId || null == mDesc) {
			KeyboardUtils.hideSoftKeyBoard(this);
			finish();
		}
	}	
	
}
