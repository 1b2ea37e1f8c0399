/*
 * Shows one reply under a comment as a line of text in which the author's nickname, and the
 * replied-to user's nickname when there is one, are colored and tappable. updateData picks the
 * one-user or two-user string resource and formats it. It then computes where each nickname landed
 * and attaches a color span and a UserNameClickableSpan there. Tapping a nickname opens that
 * user's home page, while a tap elsewhere on the row goes to the caller's OnClickListener together
 * with the bound ReplyDto.
 */
package com.youku.pgc.qssk.view.content.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.view.ClickableTextView;

/**
 * 评论的回复项目View
 * 
 *
 */

public class CommentReplyItemView extends BaseView implements View.OnClickListener{

	private Context mContext;

	private View mContentView;

	private TextView mTxtVwReplyInfo;
	
	private ReplyDto mReplyDto;
	
	/**
	 * One span per nickname role lives as long as the view and is re-pointed at a new user on each
	 * bind.
	 */
	private UserNameClickableSpan mFromUserClickableSpan = new UserNameClickableSpan();
	private UserNameClickableSpan mToUserClickableSpan = new UserNameClickableSpan();
	
	private OnClickListener mOnClickListener;
	
	public CommentReplyItemView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs,defStyle);
	}

	public CommentReplyItemView(Context context) {
		this(context,null,0);
	}

	public CommentReplyItemView(Context context,AttributeSet attrs){
		this(context, attrs,0);
	}
	
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}
	
	@Override
	public void inflater(Context context) {
		mContext = context;
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.comment_reply_item, this);
	}
	
	@Override
	protected void initView() {
		mTxtVwReplyInfo = (TextView) findViewById(R.id.txtVwReplyInfo);
		// The link movement method lets the spans receive touches, but it also makes the TextView
		// focusable, so focus is switched off again right after.
		mTxtVwReplyInfo.setMovementMethod(ClickableTextView.LocalLinkMovementMethod.getInstance());
		mTxtVwReplyInfo.setFocusable(false);
		
		// This object is a View.OnClickListener, so overload resolution picks
		// View.setOnClickListener here, and row taps reach onClick below.
		setOnClickListener(this);
	}
	
	public interface OnClickListener {
		public void onClick(View view,ReplyDto dto);
	}
	
	@Override
	public void updateData(Object obj) {
		super.updateData(obj);
		if (obj instanceof ReplyDto) {
			updateUIByData((ReplyDto) obj);
		}
	}
	
	private void updateUIByData(ReplyDto replyDto){
		this.mReplyDto = replyDto;
		
		// A replied-to user with a non-empty nickname selects the two-user form, and otherwise the
		// one-user form is used. If the author is null, neither branch runs and the TextView keeps
		// its previous text.
		if (replyDto.srUser != null && !TextUtils.isEmpty(replyDto.srUser.getShowNick())){
			if (replyDto.user != null) {
				showReplyTextOthers(replyDto.user, replyDto.srUser, replyDto.text);
			}
		}else {
			if (replyDto.user != null) {
				showReplyText(replyDto.user, replyDto.text);
			}
		}

	}

	private void showReplyText(CommunityUserDto fromUser,String replyText) {

		String fullString = getContext().getResources().getString(R.string.comment_reply_item_single_user);

		int color = getContext().getResources().getColor(
				R.color.comment_reply_text_color);

		// The nickname starts where %1$s sits, since nothing before it changes length when
		// formatting. With no placeholder, a fixed "nick: text" layout puts the nickname at 0.
		int fromIndex = fullString.indexOf("%1$s", 0);
		SpannableStringBuilder stringBuilder = null;
		if(fromIndex < 0){
			stringBuilder = new SpannableStringBuilder(String.format("%s: %s", fromUser.getShowNick(), replyText));
			fromIndex = 0;
		}else{
			stringBuilder = new SpannableStringBuilder(String.format(fullString, fromUser.getShowNick(), replyText));
		}
		
		mFromUserClickableSpan.updateUser(fromUser);
		mToUserClickableSpan.updateUser(null);
		
		setClickableSpan(stringBuilder, color,
				fromIndex, fromUser.getShowNick().length(),mFromUserClickableSpan);

		mTxtVwReplyInfo.setText(stringBuilder);
	}

	private void showReplyTextOthers(CommunityUserDto fromUser,
			CommunityUserDto toUser,String replyText) {
		String fullString = getContext().getResources().getString(R.string.comment_reply_item_two_user);

		int color = getContext().getResources().getColor(
				R.color.comment_reply_text_color);

		int fromIndex = fullString.indexOf("%1$s", 0);
		int toIndex = fullString.indexOf("%2$s", 0);
		
		SpannableStringBuilder stringBuilder = null;
		if(fromIndex < 0 || toIndex < 0){
			stringBuilder = new SpannableStringBuilder(String.format("%s reply %s: %s", fromUser.getShowNick(), toUser.getShowNick(), replyText));
			fromIndex = 0;
			// "%s reply " is 9 characters, and its 2-character %s becomes the nickname. For "Ann"
			// the second name starts at 9 + 3 - 2 = 10, right after "Ann reply ".
			toIndex = "%s reply ".length() + fromUser.getShowNick().length() - "%s".length();
		}else{
			stringBuilder = new SpannableStringBuilder(String.format(fullString, fromUser.getShowNick(), toUser.getShowNick(), replyText));
			// Shifts the %2$s position by how much the first placeholder grew, which assumes %1$s
			// comes first. For "%1$s replied %2$s: %3$s", %2$s is at 13, and with "Ann" the result
			// is 3 + 13 - 4 = 12.
			toIndex = fromUser.getShowNick().length() + toIndex - "%1$s".length();
		}
		

		mFromUserClickableSpan.updateUser(fromUser);
		mToUserClickableSpan.updateUser(toUser);
		
		setClickableSpan(stringBuilder, color,
				fromIndex, fromUser.getShowNick().length(),mFromUserClickableSpan);

		setClickableSpan(stringBuilder, color,
				toIndex, toUser.getShowNick().length(),mToUserClickableSpan);

		mTxtVwReplyInfo.setText(stringBuilder);
	}
	
	class UserNameClickableSpan extends ClickableSpan{
		private Handler mHandler = new Handler();
		private boolean mIsSelect = false;
		private Object mData = null;
		
		public void updateUser(Object data){
			mData = data;
			mIsSelect = false;
		}
		
		@Override
		public void onClick(final View view) {
			// mIsSelect also guards against repeated taps, so taps during the 300 ms gray
			// highlight are ignored; invalidate redraws the text through updateDrawState.
			if (!mIsSelect) {
				mIsSelect = true;
				view.invalidate();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsSelect = false;
						view.invalidate();
					}
				}, 300);
				UserHomeActivity.startMe((Activity)CommentReplyItemView.this.mmContext, (CommunityUserDto)mData);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.bgColor = mIsSelect ? Color.GRAY : Color.TRANSPARENT;
			ds.setUnderlineText(false);
		}
	}
	
	private void setClickableSpan(SpannableStringBuilder builder, int color,
			int index, int length, final ClickableSpan clickAbleSpan) {
		
		// Both spans cover [index, index + length); the exclusive-inclusive flag lets text
		// inserted at the range's end join the span.
		builder.setSpan(new ForegroundColorSpan(color), index, index + length,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(clickAbleSpan, index, index + length,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	@Override
	public void onClick(View v) {
		// Without a listener the tap only shows a toast naming this class.
		if (mOnClickListener != null) {
			mOnClickListener.onClick(this,mReplyDto);
		}else {
			ToastUtils.show("click on %s", getClass().getSimpleName());
		}
	}
}
