/*
 * List item for one user in a follow or follower list, with an empty-state layout used when the
 * bound object is not a RelationUser. inflater builds the views, and updateData binds a user into
 * mRelationUser. The action button then opens a menu dialog to follow or unfollow, open a chat, or
 * edit the remark name. Every dialog action reads mRelationUser. A successful follow, unfollow or
 * remark change ends in notifyChange, which posts a RELATION_CHANGE intent and a RelationEvent on
 * the default EventBus.
 */
package com.youku.pgc.qssk.tpl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.RelationEvent;
import com.youku.pgc.qssk.activity.FriendsMenuActivity;
import com.youku.pgc.qssk.activity.HisFriendsMenuActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;

import de.greenrobot.event.EventBus;

/**
 * 用户列表的Item
 */
public class RelationItemUser extends BaseView {

	/**
	 * Set from the constructor argument; the display is bound instead from the object passed to
	 * updateData.
	 */
	CommunityResps.RelationUser resq;
	ViewUserAvatar mImgVwAvatar;
	Button mBtnUnfollow;
	TextView mTtVwNick;
	TextView mTtVwSign;
	RelativeLayout mRelayoutUser;
	RelativeLayout mRelayoutEmpty;
	TextView mTvEmptyNotice;
	/**
	 * Starts as an empty RelationUser, so refreshButton and the dialogs have an object even before
	 * the first updateData.
	 */
	private CommunityResps.RelationUser mRelationUser = new CommunityResps.RelationUser();
	private Context mContext;
	
	public RelationItemUser(Context context, CommunityResps.RelationUser resq) {
        this(context, null, 0, resq);
	}
	public RelationItemUser(Context context, AttributeSet attrs, CommunityResps.RelationUser resq) {
        this(context, attrs, 0, resq);
	}
	public RelationItemUser(Context context, AttributeSet attrs, int defStyle, CommunityResps.RelationUser resq) {
		super(context, attrs, defStyle);
		this.resq = resq;
		mContext = context;
	}
	
	/**
	 * Empty because all views are built in inflater.
	 */
	@Override protected void initView() {}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.relation_item_user_tpl, this);
		mBtnUnfollow = (Button)findViewById(R.id.btnUnFollow);
		mTtVwNick = (TextView)findViewById(R.id.ttVwNick);
		mTtVwSign = (TextView)findViewById(R.id.ttVwSign);
		mImgVwAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
		mRelayoutUser = (RelativeLayout) findViewById(R.id.relayoutUser);
		mRelayoutEmpty = (RelativeLayout) findViewById(R.id.relayoutEmpty);
		mTvEmptyNotice = (TextView) findViewById(R.id.tvEmptyNotice);
		
		// When hosted in HisFriendsMenuActivity the button is hidden, so the menu dialog cannot be
		// opened from this item.
		if(context instanceof HisFriendsMenuActivity){
			mBtnUnfollow.setVisibility(View.GONE);
		}
		
		mBtnUnfollow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMyDialog();
			}
		});
	}

	@Override
	public void updateData(Object obj) {
		// Any object that is not a RelationUser, null included, shows the empty layout. The tip
		// text is set only inside FriendsMenuActivity; elsewhere tvEmptyNotice keeps whatever text
		// it already has.
		if(!(obj instanceof CommunityResps.RelationUser)){
			mRelayoutUser.setVisibility(View.GONE);
			mRelayoutEmpty.setVisibility(View.VISIBLE);
			if(mContext instanceof FriendsMenuActivity){
				String tips = "当月前还没有" + ((FriendsMenuActivity)mContext).getCurrentTabTitle();
				setTextVwText(mTvEmptyNotice, tips);
			}
		}else{
			mRelayoutUser.setVisibility(View.VISIBLE);
			mRelayoutEmpty.setVisibility(View.GONE);
			mRelationUser = (CommunityResps.RelationUser)obj;
			
			setTextVwText(mTtVwNick, mRelationUser.getNick());
			setTextVwText(mTtVwSign, mRelationUser.signature);
			mImgVwAvatar.updateData(mRelationUser);
			refreshButton();
		}
	}

	/**
	 * Picks the button background from the relation type; any type other than these three leaves
	 * the previous background in place.
	 */
	private void refreshButton() {
		switch (mRelationUser.type) {
		case RELATION_FOLLOW:
			mBtnUnfollow.setBackgroundResource(R.drawable.btn_following_selector);
			break;

		case RELATION_FOLLOWED:
			mBtnUnfollow.setBackgroundResource(R.drawable.btn_followed_selector);
			break;
			
		case RELATION_BOTH:
			mBtnUnfollow.setBackgroundResource(R.drawable.btn_follow_both_selector);
			break;
		}
	}
	
	/**
	 * The content view is set after show(), because AlertDialog installs its own layout when first
	 * shown. The remark option casts the host context to FriendsMenuActivity, so this dialog needs
	 * that host. On the followers tab the third option stays hidden.
	 */
	private void showMyDialog(){
		// 先得到构造器
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dlg_alert_opt5);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(mRelationUser.getNick());
		
		// Captured when the dialog opens, so the first option both reads as unfollow or follow and
		// calls the matching method.
		final boolean isFollow = mRelationUser.isFollow();
		TextView tvMenu1 = (TextView) window.findViewById(R.id.tv_content1);
		//如果是关注
		tvMenu1.setText(isFollow ? R.string.strUnfollow : R.string.strFollow);
		tvMenu1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFollow)
					delRelation();
				else
					createRelation();
				dlg.dismiss();
			}
			
		});
		
		window.findViewById(R.id.ll_content2).setVisibility(View.VISIBLE);
		TextView tvMenu2 = (TextView) window.findViewById(R.id.tv_content2);
		// Labelled as a chat for friends and as a private message otherwise; both open
		// ChatActivity.
		tvMenu2.setText(mRelationUser.isFriends() ? "聊天" : "私信");
		tvMenu2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat opens only when checkAndLoginIn returns true; otherwise the dialog
				// stays open. The user is passed as a JSON string extra.
				if (User.checkAndLoginIn()) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra(ChatActivity.EXTRA_IN_USERINFO, mRelationUser.toJSON().toString());
					mContext.startActivity(intent);
					dlg.dismiss();
				}
			}

		});
		
		// 粉丝页不显示修改备注选项
		if (((FriendsMenuActivity)mContext).getCurrentTabIndex() != FriendsMenuActivity.ETabPage.FOLLOWERS.ordinal()) {

			window.findViewById(R.id.ll_content3).setVisibility(View.VISIBLE);
			TextView tvMenu3 = (TextView) window.findViewById(R.id.tv_content3);
			tvMenu3.setText("修改备注");
			tvMenu3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateRemarkDialog();
					dlg.dismiss();
				}
			});
		}
		
		return;
	}
	
	/**
	 * Pre-fills the editor with the nickname and puts the cursor at the length of the nickname
	 * currently displayed.
	 */
	private void updateRemarkDialog() {
		final AlertDialogObj alertObj = new AlertDialogObj();
		alertObj.Init(mContext);

		alertObj.mContent.setVisibility(View.GONE);
		alertObj.mEditlayout.setVisibility(View.VISIBLE);
		alertObj.mTitle.setText("提示");
		alertObj.mContent.setText("修改备注");

		alertObj.mEdit.setText(mRelationUser.getNick());
		alertObj.mEdit.requestFocus();
		alertObj.mEdit.setSelection(mTtVwNick.length());
		
		alertObj.mOkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertObj.mAlertDialog.dismiss();
				// Trimmed text goes to updateRemark, which decides whether a request is needed.
				String text = alertObj.mEdit.getText().toString().trim();
				updateRemark(text);
			}
		});

		alertObj.mCancleBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertObj.mAlertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 修改备注，成功后更新本地数据
	 */
	private void updateRemark(final String newRemark) {
		// No request is sent when the trimmed text equals the current remark. An empty string is
		// still sent if it differs. On success the local object, the nickname label and the
		// RelationMgr cache are updated before notifying.
		if(!newRemark.equals(mRelationUser.remark_name)){
			RelationReqs.Update req = new RelationReqs.Update();
			req.friend_uid = mRelationUser.uid;
			req.remark_name = newRemark;
			CloudApi.sendReq(req, new BaseListener(){
				@Override
				public void onSuccess() {
					super.onSuccess();
					mRelationUser.remark_name = newRemark;
					mTtVwNick.setText(mRelationUser.getNick());
					RelationMgr.add(mRelationUser);
					notifyChange();
				}
				@Override
				public void onFailed(ErrorCode retCode) {
					super.onFailed(retCode);
					ToastUtils.show("修改失败");
				}
			});
		}
	}
	
	/**
	 * On success the button is redrawn from mRelationUser.type, which this method does not change
	 * itself; failure only shows a toast.
	 */
	private void delRelation() {
		RelationMgr.unFollow(mRelationUser.uid, new BaseListener(){
			@Override
			public void onSuccess() {
				refreshButton();
				notifyChange();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				ToastUtils.show("取消关注失败");
			}
		});
	}

	/**
	 * Mirrors delRelation, but calls follow and shows a different failure toast.
	 */
	private void createRelation() {
		RelationMgr.follow(mRelationUser.uid, new BaseListener(){

			@Override
			public void onSuccess() {
				refreshButton();
				notifyChange();
			}

			@Override
			public void onFailed(ErrorCode retCode) {
				ToastUtils.show("关注失败");
			}
		});

	}
	
	/**
	 * Empty text hides the view rather than showing a blank line; non-empty text goes through
	 * ContentTextUtils for display.
	 */
	public void setTextVwText(TextView textVwText, String text)
	{
		if(!StringUtils.isEmpty(text))
		{
			textVwText.setVisibility(View.VISIBLE);
			ContentTextUtils.setTxtVwText(text, textVwText);
		}
		else
			textVwText.setVisibility(View.GONE);
	}
	
	/**
	 * The general RELATION_CHANGE intent is always posted; the null check guards only the per-user
	 * UPDATE event that carries the uid.
	 */
	private void notifyChange() {
		// 通知关注数据hasChanged
		EventBus.getDefault().post(new Intent(Broadcast.RELATION_CHANGE));
		
		if(mRelationUser == null)
			return;
		RelationEvent e = new RelationEvent(mRelationUser.uid);
		e.action = RelationEvent.EAction.UPDATE;
		EventBus.getDefault().post(e);
	}

}
