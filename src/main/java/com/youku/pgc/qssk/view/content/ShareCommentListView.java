/*
 * Shows a reposted item above its comment list: a user header, an optional title and brief, and a
 * preview of the shared message with a thumbnail and a title cut to 160 characters.
 * createViewAboveOfListView looks up the views, so it must run before processMudata fills them
 * from JSON. The content part is filled only when the instance was built with a content type; the
 * other constructors leave mContentType null, so only the header is filled. Tapping the preview
 * opens either the shared subject's home or the shared message's detail page.
 */
package com.youku.pgc.qssk.view.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

/**
 * @description 转发文的类型
 */
public class ShareCommentListView extends BaseCommentListView {
    private static final String TAG = ShareCommentListView.class.getSimpleName();

    private View mRootView;
    private View mLayoutUserInfo;
    private ViewUserAvatar mImgVwAvatar;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private TextView mTxtVwPublishFrom;

    private TextView mTxtVwTitle;
    private TextView mTxtVwText;
    private TextView mTxtVwShareText;
    private ImageView mImageTrans;
    
    private CommunityTeletextDto mTeletextDto;
    
    /**
     * Set only by the two-argument content-type constructor. It is null otherwise, which skips the
     * content part of processMudata.
     */
    private CommunityDefine.EContentType mContentType;

    public ShareCommentListView(Context context) {
        this(context, null, 0);
    }

    public ShareCommentListView(Context context, CommunityDefine.EContentType contentType){
        this(context, null, 0);
        mContentType = contentType;
    }
    
    public ShareCommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void processMudata(JSONObject muData) {
        // Rebuilt from JSON on each call. The share-block click handler reads this field, so it
        // acts on the latest bound data.
        mTeletextDto = CommunityTeletextDto.getInstance(muData);
        mImgVwAvatar.updateData(getUserDto());
        mTxtVwUserName.setText(getUserDto().getShowNick());
        // Computed in long arithmetic; a create_time of 60 becomes 60000 before formatting.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(mTeletextDto.create_time * 1000L));

        if (TextUtils.isEmpty(mTeletextDto.from)) {
            mTxtVwPublishFrom.setVisibility(View.GONE);
        } else {
            mTxtVwPublishFrom.setText(String.format("来自%s", mTeletextDto.from));
            mTxtVwPublishFrom.setVisibility(View.VISIBLE);
        }

        mLayoutUserInfo.setVisibility(View.VISIBLE);

        if (null != mContentType) {
            showTextView(mTxtVwTitle, mTeletextDto.title);
            showTextView(mTxtVwText, mTeletextDto.brief);
            if (mTeletextDto.getShareMsg() != null) {
                // An empty thumbnail URL leaves the image view as it was instead of loading
                // anything.
                if(!TextUtils.isEmpty(mTeletextDto.getShareThumb())){
                    ImageDisplayHelper.displayImage(mTeletextDto.getShareThumb(), mImageTrans,
                            ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
                }
                // Cut to at most 160 characters: a 200-character title keeps its first 160, and a
                // 50-character one is unchanged. Math.min keeps the substring end inside the
                // string's length.
                String text = mTeletextDto.getShareTitle(false);
                text = text.substring(0, Math.min(text.length(), 160));
                mTxtVwShareText.setText(text);
            } else {
                // Cleared so text from earlier data does not linger when the new item has no
                // shared message.
                mTxtVwShareText.setText("");
            }
        }
    }

    /**
     * Hides the view for null or empty content instead of leaving a blank line; otherwise it shows
     * the view and sets the text.
     */
    private void showTextView(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            ViewUtils.setVisibility(textView, View.GONE);
        } else {
            ViewUtils.setVisibility(textView, View.VISIBLE);
            textView.setText(content);
        }
    }


    @Override
    protected View createViewAboveOfListView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.content_share_comment, null);

        mLayoutUserInfo = mRootView.findViewById(R.id.layoutUserInfo);

        mImgVwAvatar = (ViewUserAvatar) mLayoutUserInfo
                .findViewById(R.id.vwGrpVwUserAvatar);
        mTxtVwUserName = (TextView) mLayoutUserInfo
                .findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView) mLayoutUserInfo
                .findViewById(R.id.txtVwPublishTime);
        mTxtVwPublishFrom = (TextView) mLayoutUserInfo
                .findViewById(R.id.txtVwPublishFrom);
        // Hidden until processMudata has data for it.
        mLayoutUserInfo.setVisibility(View.GONE);

        mTxtVwTitle = (TextView) mRootView.findViewById(R.id.ttVwTitle);
        mTxtVwText = (TextView) mRootView.findViewById(R.id.ttVwText);
        mTxtVwShareText = (TextView) mRootView.findViewById(R.id.ttVwShareText);
        mImageTrans = (ImageView) mRootView.findViewById(R.id.imageTrans);

        setListenerChild();
        return mRootView;
    }

    private void setListenerChild() {
        OnClickListener userListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mUserDto) {
                    UserHomeActivity.startMe((Activity) mmContext, mUserDto);
                }
            }
        };
        // Only the nickname is given the user-home listener here; clicks before a user is loaded
        // do nothing.
        mTxtVwUserName.setOnClickListener(userListener);

        // The whole shared-message block is the click target.
        mRootView.findViewById(R.id.incShare).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens until data with a shared message has been bound, or when
                        // the context is not an Activity, because both targets start from an
                        // Activity.
                        if (mTeletextDto != null && mTeletextDto.getShareMsg() != null) {
                            if (mmContext instanceof Activity) {
                                // 如果是话题类型
                                if (mTeletextDto.isSubject()) {
                                    // A subject opens only when its source subject is present,
                                    // using the shared message id parsed as a Long.
                                    if(mTeletextDto.src_subject!=null){
                                        SubjectHomeActivity.startMe((Activity) mmContext,Long.valueOf(mTeletextDto.getShareMsgId()),true);
                                    }
                                } 
                                else {
                                    // A shared message that is marked deleted is not opened.
                                    if(!mTeletextDto.getShareMsg().isDelete()){
                                        ContentTextUtils.jumpDetail((Activity) mmContext, mTeletextDto.getShareMsgId());
                                    }
                                }
                            }
                        }
                    }
                });
    }

}
