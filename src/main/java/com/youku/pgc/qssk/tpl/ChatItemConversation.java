package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.activity.FriendsMenuActivity;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.MyLetterActivity;
import com.youku.pgc.qssk.chat.ChatUtils;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

/**
 * One conversation row. When updateData gets anything other than a Conversation, the row switches
 * to its empty-state layout instead.
 */
public class ChatItemConversation extends BaseView {

	RelativeLayout mRelayoutConv;
	RelativeLayout mRelayoutEmpty;
	TextView mTtVwTime;
	LinearLayout mLlayoutChatTitle;
	TextView mTtVwChatTitle;
	TextView mTtVwMemberCount;
	TextView mTtVwChatPreview;
	ImageView mImgVwChatCover;
	ImageView mImgVwChatSilent;
	ImageView mImgSubjectIcon;
	LinearLayout mImgVwGriadView;
	TextView mTvEmptyNotice;
	TextView mTvChatNum;
	TextView mNotice;
	/**
	 * While false, initGroupImgView looks up the grid cells with findViewById before hiding them.
	 */
	boolean mGroupImgInited = false;
	Integer[] mImageIdArray;
	ImageView[] mImgViewArray ;
	private boolean isNeedNotice=false;
	
	Context mContext;
	
	ConversationResps.Conversation resq;
	public ChatItemConversation(Context context, AttributeSet attrs, int defStyle, ConversationResps.Conversation resq) {
		super(context, attrs, defStyle);
		this.resq = resq;
		mContext=context;
	}
	
	public ChatItemConversation(Context context, ConversationResps.Conversation resq) {
		this(context,null,resq);
	}
	
	public ChatItemConversation(Context context, AttributeSet attrs, ConversationResps.Conversation resq) {
		this(context, attrs, 0,resq);
	}

	@Override
	protected void initView() {
		// Nine cell ids, so a group cover shows at most nine avatars. The view array is sized from
		// this list.
		mImageIdArray = new Integer[]{
				R.id.gridimage1,R.id.gridimage2,R.id.gridimage3,
				R.id.gridimage4,R.id.gridimage5,R.id.gridimage6,
				R.id.gridimage7,R.id.gridimage8,R.id.gridimage9,};
		
		mImgViewArray = new ImageView[mImageIdArray.length];
		initGroupImgView();
	}
	
	public ChatItemConversation setIsNeedNotice(boolean isNeedNotice) {
		this.isNeedNotice=isNeedNotice;
		return this;
			
	}
	
	/**
	 * Hides every cell as INVISIBLE rather than GONE, so the grid keeps its shape. Each group bind
	 * calls this first, so cells left visible by an earlier bind with more avatars are cleared.
	 */
	private void initGroupImgView() {
		for (int i = 0; i < mImgViewArray.length; i++) {
			if (!mGroupImgInited) {
				ImageView tImageView = (ImageView) findViewById(mImageIdArray[i]);
				mImgViewArray[i] = tImageView;
			} 
			mImgViewArray[i].setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.chat_item_conversation_tpl, this);
		mRelayoutConv = (RelativeLayout)findViewById(R.id.relayoutConv);
		mRelayoutEmpty = (RelativeLayout)findViewById(R.id.relayoutEmpty);
		mTtVwTime = (TextView)findViewById(R.id.ttVwTime);
		mLlayoutChatTitle = (LinearLayout)findViewById(R.id.relayoutTitle);
		mTtVwChatTitle = (TextView)findViewById(R.id.ttVwChatTitle);
		mTtVwMemberCount = (TextView)findViewById(R.id.ttVwMemberCount);
		mTtVwChatPreview = (TextView)findViewById(R.id.ttVwChatPreview);
		mImgVwChatCover = (ImageView)findViewById(R.id.imgVwChatCover);
		mImgVwChatSilent = (ImageView)findViewById(R.id.imgVwChatSilent);
		mImgSubjectIcon = (ImageView)findViewById(R.id.imgSubjectIcon);
		mImgVwGriadView = (LinearLayout)findViewById(R.id.griditem);
		mTvEmptyNotice = (TextView)findViewById(R.id.tvEmptyNotice);
		mTvChatNum=(TextView)findViewById(R.id.tvChatNum);
		mNotice= (TextView)findViewById(R.id.ttVwNoticeConvesation);
		
		ViewTreeObserver vto = mLlayoutChatTitle.getViewTreeObserver(); 
		// The listener removes itself, so it runs on the first layout pass only. It caps the title
		// at the title row's width minus the member-count text width. For example, a 300 px row
		// with "(12)" measuring 40 px gives a 260 px title.
		vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
            public void onGlobalLayout() { 
            	mLlayoutChatTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                int width = mLlayoutChatTitle.getMeasuredWidth();
                mTtVwChatTitle.setMaxWidth(width - mMemberCount );
            } 
        }); 
	}

	/**
	 * Pixel width of the "(n)" text, measured with the count view's paint. It stays 0 until a
	 * group is bound.
	 */
	private int mMemberCount;
	@Override
	public void updateData(Object obj) {
		if (!(obj instanceof ConversationResps.Conversation)) {
			mRelayoutConv.setVisibility(View.GONE);
			mRelayoutEmpty.setVisibility(View.VISIBLE);
			// The empty-state text is set only for these two screens. Other screens keep the text
			// from the layout.
			if(mContext instanceof MyLetterActivity){
				setTextVwText(mTvEmptyNotice, "当前还没有私信");	
			}else if(mContext instanceof FriendsMenuActivity){
				setTextVwText(mTvEmptyNotice, "当前还没有收藏的群聊");
			}
		} else {
			ConversationResps.Conversation data = (ConversationResps.Conversation)obj;
			//小红点
			if(data.type==ConversationDefine.EType.LETTER){
				NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_LETTER_LIST, data.id.toString(), mNotice);
			}else if(mContext instanceof MainMenuActivity && isNeedNotice){
				NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_CHAT_LIST, data.id.toString(), mNotice);
			}
			
			// The time is in seconds. The cast to long comes before the multiply, so 1,500,000,000
			// s becomes 1.5e12 ms instead of overflowing int (max 2,147,483,647).
			String formatDate = ChatUtils.formatTime(((long)data.all_active_time) * 1000);
			setTextVwText(mTtVwTime, formatDate);
			mImgVwChatSilent.setVisibility(data.silent ? View.VISIBLE : View.GONE);
			
			// Preview priority: the left-conversation notice first, then the draft with a red
			// prefix, then the last message. A null message hides the preview.
			if(ConversationDefine.EStatus.USER_NOT_IN.equals(data.status)) {
				setTextVwText(mTtVwChatPreview, ConversationDefine.EType.SUBJECT.equals(data.type) ? "你被挤出了聊天室" : "你退出了群聊");
			}else if (!TextUtils.isEmpty(data.draft)) {
				Spannable pref = new SpannableString("[草稿]");
				pref.setSpan(new ForegroundColorSpan(Color.RED), 0, pref.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTtVwChatPreview.setText(pref);
				ContentTextUtils.appendTxtVwText(data.draft, mTtVwChatPreview);
				mTtVwChatPreview.setVisibility(View.VISIBLE);
			} else {
				String msg = (data.message == null) ? null : data.message.getMsgPreview();
				setTextVwText(mTtVwChatPreview, msg);
			}
			
			String url = null;
			// Reset on every bind so an icon from an earlier bind does not persist.
			mImgSubjectIcon.setVisibility(View.GONE);
			if(data.type.equals(ConversationDefine.EType.SUBJECT)) {
				// A missing subject passes a null url to the image helper.
				if (data.subject != null) {
					url = data.subject.thumb_url;
				} 
				mImgVwChatCover.setVisibility(View.VISIBLE);
				mImgVwGriadView.setVisibility(View.INVISIBLE);
				ImageDisplayHelper.displayImage(url, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
			} else if (data.type.equals(ConversationDefine.EType.GROUP)) {
				mImgVwChatCover.setVisibility(View.INVISIBLE);
				initGroupImgView();
				// len = min(avatar count, 9). Twelve avatars fill nine cells. Four avatars leave
				// cells 5–9 invisible.
				int len = 0;
				if (data.avatar.size() > mImgViewArray.length) {
					len = mImgViewArray.length;
				} else {
					len = data.avatar.size();
				}
				
				for (int i = 0; i < len; i++) {
					ImageDisplayHelper.displayImage(data.avatar.get(i), mImgViewArray[i], ImageDisplayHelper.EImageType.TYPE_AVATAR);
					mImgViewArray[i].setVisibility(View.VISIBLE);
				}
				mImgVwGriadView.setVisibility(View.VISIBLE);
			} else {
				// An empty avatar list passes a null url.
				url = data.avatar.isEmpty() ? null : data.avatar.get(0);
				mImgVwChatCover.setVisibility(View.VISIBLE);
				mImgVwGriadView.setVisibility(View.INVISIBLE);
				ImageDisplayHelper.displayImage(url, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
			}
		
			if(data.type.equals(ConversationDefine.EType.GROUP)) {
				String strCount = "(" + data.member_count + ")";
				mTtVwMemberCount.setVisibility(View.VISIBLE);
				setTextVwText(mTtVwMemberCount, strCount);
				Paint paint = mTtVwMemberCount.getPaint();
				// Read by the title-width listener in inflater.
				mMemberCount = (int)paint.measureText(strCount);
				// Runs before getTrimTitle below, so an untitled group's title is built from its
				// members first.
				if(TextUtils.isEmpty(data.title)) {
					data.refreshTopMember();
				}
			} else {
				mTtVwMemberCount.setVisibility(View.GONE);
			}
			
			setTextVwText(mTtVwChatTitle, data.getTrimTitle());			
		}
	}

	/**
	 * Null or empty text hides the view instead of showing a blank line.
	 */
	public void setTextVwText(TextView textVwText, String text) {
		if (!StringUtils.isEmpty(text)) {
			textVwText.setVisibility(View.VISIBLE);
			ContentTextUtils.setTxtVwText(text, textVwText);
		} else {
			textVwText.setVisibility(View.GONE);
		}
	}
}
