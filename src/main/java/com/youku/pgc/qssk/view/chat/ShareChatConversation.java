/*
 * Renders one conversation row in a share picker: a cover image or a grid of up to nine member
 * avatars depending on the conversation type, the title, a member count for groups, and an unread
 * badge. Tapping the row starts ChatActivity with a SHARE message whose content comes from the
 * view's R.string.extra_argv1 tag. inflater inflates the layout, binds the views, and registers a
 * one-shot layout listener that narrows the title by the measured width of the member-count text.
 * initView builds the avatar view array from the grid ids, and updateData binds a conversation
 * into all of these views.
 */
package com.youku.pgc.qssk.view.chat;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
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
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.chat.ChatUtils;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ShareChatConversation extends BaseView {

    /** 房间封面浏览框 **/
    ImageView         mImgVwChatCover;
    LinearLayout      mImgVwGriadView;
    /**
     * Parallel to mImageIdArray, where slot i holds the view found for id i. It is filled by
     * initGroupImgView.
     */
    ImageView[]       mImgViewArray;
    Integer[]         mImageIdArray;
    boolean           mGroupImgInited = false;

    /** 房间标题浏览框 **/
    TextView          mTtVwChatTitle;
    TextView          mTtVwMemberCount;
    LinearLayout      mLlayoutChatTitle;
    /**
     * Pixel width of the "(n)" member-count text, measured in updateData and subtracted from the
     * title row width in the layout listener.
     */
    private int       mMemberCount;

    /** 对应Conversation的数据 **/
    ConversationResps.Conversation mConversation;
    /** 对应Conversation */
    RelativeLayout    mRelayoutConv;
    /** 对于的新消息条数 **/
    TextView          mNotice;

    TextView          mTvChatNum;
    Context           mContext;

    public ShareChatConversation(Context context) {
        this(context, null, 0);
    }

    public ShareChatConversation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareChatConversation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void initView() {
        // Nine ids cap the grid at nine avatars. The array length sizes mImgViewArray and bounds
        // the loop in updateData.
        mImageIdArray = new Integer[] {
                R.id.gridimage1, R.id.gridimage2, R.id.gridimage3,
                R.id.gridimage4, R.id.gridimage5, R.id.gridimage6,
                R.id.gridimage7, R.id.gridimage8, R.id.gridimage9
        };
        mImgViewArray = new ImageView[mImageIdArray.length];
        initGroupImgView();
    }

    /**
     * Looks each id up under this view, so it relies on inflater having added the layout. It then
     * hides every grid image with INVISIBLE, which keeps its space in the layout.
     */
    private void initGroupImgView() {
        for (int i = 0; i < mImgViewArray.length; i++) {
            if (!mGroupImgInited) {
                ImageView tImageView = (ImageView) findViewById(mImageIdArray[i]);
                mImgViewArray[i] = tImageView;
            }
            mImgViewArray[i].setVisibility(INVISIBLE);
        }
    }

    @Override
    public void inflater(Context context) {
        LayoutInflater.from(context).inflate(R.layout.share_chat_conversation, this);
        mRelayoutConv = (RelativeLayout) this.findViewById(R.id.relayoutConv);
        mLlayoutChatTitle = (LinearLayout) this.findViewById(R.id.relayoutTitle);
        mTtVwChatTitle = (TextView) this.findViewById(R.id.ttVwChatTitle);
        mTtVwMemberCount = (TextView) this.findViewById(R.id.ttVwMemberCount);
        mImgVwChatCover = (ImageView) this.findViewById(R.id.imgVwChatCover);
        mImgVwGriadView = (LinearLayout) this.findViewById(R.id.griditem);
        mTvChatNum = (TextView) this.findViewById(R.id.tvChatNum);
        mNotice = (TextView) this.findViewById(R.id.ttVwNoticeConvesation);

        // The listener removes itself on its first call, so the title cap is applied once. If
        // updateData has not run by then, mMemberCount is 0 and the title gets the full width.
        // With a 300 px row and a 40 px count, the max width is 260.
        ViewTreeObserver vto = mLlayoutChatTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mLlayoutChatTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = mLlayoutChatTitle.getMeasuredWidth();
                mTtVwChatTitle.setMaxWidth(width - mMemberCount);

            }
        });

        // 跳转到的聊天窗口
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing needs both a bound conversation and a tag; the tag's string becomes the
                // shared content.
                if (mConversation != null && v.getTag(R.string.extra_argv1) != null) {
                    // Subject conversations refuse the share with a toast when either of the
                    // user's share authority flags equals 1.
                    if ((LocalData.userInfo.authority.share_message.equals(1) || LocalData.userInfo.authority.share_user
                            .equals(1)) && mConversation.type == ConversationDefine.EType.SUBJECT) {
                        ToastUtils.show(R.string.context_subject_forbidenshare);
                        return;
                    }
                    String extraArgv = v.getTag(R.string.extra_argv1).toString();
                    // Builds a local pending message for this conversation: the current user's
                    // identity and time, order 0, and the SENDING state ordinal.
                    ConversationResps.Message msg = new ConversationResps.Message();
                    msg.cid = mConversation.id;
                    msg.content = extraArgv;
                    msg.nick = User.getUserName();
                    msg.user_info.nick = User.getUserName();
                    msg.user_info.avatar = User.getUserAvatarUrl();
                    msg.uid = User.getUserId();
                    msg.create_time = TimeUtils.getCurrentTime();
                    msg.type = ConversationDefine.EMessageType.SHARE;
                    msg.order = 0;
                    msg.state = ChatUtils.ELocalState.SENDING.ordinal();
                    ChatActivity.startMe(getContext(), msg, extraArgv);
                }
            }

            void startChatActivity(String key, ConversationDefine.EMessageType type) {
                if (key != null && !TextUtils.isEmpty(key) && type != null) {
                    ConversationResps.Message msg = new ConversationResps.Message();
                    msg.content = key;
                    msg.nick = User.getUserName();
                    msg.user_info.nick = User.getUserName();
                    msg.user_info.avatar = User.getUserAvatarUrl();
                    msg.uid = User.getUserId();
                    msg.create_time = TimeUtils.getCurrentTime();
                    msg.type = type;
                    msg.order = 0;
                    msg.state = ChatUtils.ELocalState.SENDING.ordinal();
                    ChatActivity.startMe(getContext(), msg);
                }
            }
        });
        // setOnClickListener marks the view clickable, so this call afterwards turns clickability
        // back off.
        setClickable(false);
    }

    @Override
    public void updateData(Object obj) {
        // Anything other than a Conversation hides the row content and leaves the previous
        // mConversation in place.
        if (!(obj instanceof ConversationResps.Conversation)) {
            mRelayoutConv.setVisibility(GONE);
            return;
        }

        this.mConversation = (ConversationResps.Conversation) obj;
        // Letter conversations bind the letter-list badge. Other types bind the chat-list badge
        // only when hosted in MainMenuActivity, and otherwise the badge is not rebound.
        if (mConversation.type == ConversationDefine.EType.LETTER) {
            NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_ME_MSG_LETTER_LIST, mConversation.id.toString(), mNotice);
        } else if (mContext instanceof MainMenuActivity) {
            NoticeMgr.noticeBindTextView(ENoticeType.ENOTICE_CHAT_LIST, mConversation.id.toString(), mNotice);
        }

        // A subject conversation shows a single cover from the subject's thumb_url, passing null
        // when there is no subject.
        if (mConversation.type.equals(ConversationDefine.EType.SUBJECT)) {
            String imgUrlString = null;
            if (mConversation.subject != null) {
                imgUrlString = mConversation.subject.thumb_url;
            }
            mImgVwChatCover.setVisibility(VISIBLE);
            mImgVwGriadView.setVisibility(INVISIBLE);
            ImageDisplayHelper.displayImage(imgUrlString, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
        } else if (mConversation.type.equals(ConversationDefine.EType.GROUP)) {
            mImgVwChatCover.setVisibility(INVISIBLE);
            // Hiding the whole grid first keeps avatars from an earlier bind from staying visible.
            // If that bind showed 5 and this one has 3, slots 3 and 4 go back to INVISIBLE.
            initGroupImgView();
            int len;
            // len is the smaller of the avatar count and 9, so 12 avatars show 9 and 4 avatars
            // show 4.
            if (mConversation.avatar.size() > mImgViewArray.length) {
                len = mImgViewArray.length;
            } else {
                len = mConversation.avatar.size();
            }
            for (int i = 0; i < len; i++) {
                ImageDisplayHelper.displayImage(mConversation.avatar.get(i), mImgViewArray[i],
                        ImageDisplayHelper.EImageType.TYPE_AVATAR);
                mImgViewArray[i].setVisibility(VISIBLE);
            }
            mImgVwGriadView.setVisibility(View.VISIBLE);
        } else {
            // Other types show the first avatar, or pass null when the list is empty.
            String imgUrlString = null;
            if (!mConversation.avatar.isEmpty()) {
                imgUrlString = mConversation.avatar.get(0);
            }
            mImgVwChatCover.setVisibility(VISIBLE);
            mImgVwGriadView.setVisibility(INVISIBLE);
            ImageDisplayHelper.displayImage(imgUrlString, mImgVwChatCover, ImageDisplayHelper.EImageType.TYPE_AVATAR);
        }

        if (mConversation.type.equals(ConversationDefine.EType.GROUP)) {
            // For 25 members this is "(25)". Its measured width is kept in mMemberCount for the
            // title cap.
            String strCount = "(" + mConversation.member_count + ")";
            mTtVwMemberCount.setVisibility(VISIBLE);
            setTextVwText(mTtVwMemberCount, strCount);

            Paint paint = mTtVwMemberCount.getPaint();
            mMemberCount = (int) paint.measureText(strCount);

            // With no title, refreshTopMember is called before the title is applied below.
            if (android.text.TextUtils.isEmpty(mConversation.title)) {
                mConversation.refreshTopMember();
            }
        } else {
            mTtVwMemberCount.setVisibility(GONE);
        }
        // setTextVwText hides the title view when the title is empty.
        setTextVwText(mTtVwChatTitle, mConversation.title);
    }

    /**
     * 设置TextView的文本，如果文本为空，则隐藏
     * 
     * @param textVwText
     *            文本内容VIEW
     * @param text
     *            文本内容
     */
    public void setTextVwText(TextView textVwText, String text) {
        // Non-empty text is applied through ContentTextUtils.setTxtVwText, not TextView.setText.
        if (!StringUtils.isEmpty(text)) {
            textVwText.setVisibility(VISIBLE);
            ContentTextUtils.setTxtVwText(text, textVwText);
        } else {
            textVwText.setVisibility(GONE);
        }
    }
}
