/*
 * Builds and fills the header shown above a video's comment list. createViewAboveOfListView
 * inflates the header, caches its child views, keeps it hidden with the video-info panel
 * collapsed, and wires its click and layout listeners. processMudata later turns the JSON payload
 * into a CommunityVideoDto, fills in the title, author, time, source, brief and view count, and
 * then makes the header visible. Toggling the arrow, and every layout pass of the attached
 * video-info panel, sends Broadcast.LAYOUT_CHANGE through the context so receivers can react to
 * the header's size change. mIsArrowUp is the shared expand state that showVideoInfo reads.
 */
package com.youku.pgc.qssk.view.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentListDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.media.playurl.PlayerUtils;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;

import org.json.JSONObject;

public class VideoCommentListView extends BaseCommentListView {

    private static final String TAG = VideoCommentListView.class.getSimpleName();

    private ViewUserAvatar mImgVwAvatar;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private TextView mTxtVwPublishFrom;
    private View mLayoutUserInfo;

    private View mHeaderView;
    private View mExpMsgDetail;
    private View mImgVwArrow;
    private TextView mTxtVwTitle;
    private ViewGroup mLayoutVideoInfo;
    private TextView mTxtVwVV;
    private TextView mTxtVwCommentCount;
    /**
     * Video parsed from the latest payload; it stays null until processMudata runs.
     */
    private CommunityVideoDto mVideoDta;
    /**
     * True while the video-info panel is expanded; it decides both the arrow drawable and the
     * panel visibility.
     */
    private boolean mIsArrowUp;
    private TextView mTxtVwDesc;

    public VideoCommentListView(Context context) {
        this(context, null, 0);
    }

    public VideoCommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void processMudata(JSONObject muData) {
        // Every view written below is assigned in createViewAboveOfListView, so this method relies
        // on that having run first; otherwise these setters throw NullPointerException.
        mVideoDta = CommunityVideoDto.getInstance(muData);
        mImgVwAvatar.updateData(getUserDto());
        mTxtVwTitle.setText(mVideoDta.title);
        mTxtVwUserName.setText(getUserDto().getShowNick());
        // create_time is multiplied by 1000 as a long, so a value of 1,500 becomes 1,500,000
        // before formatting; the L suffix keeps the product from overflowing int.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(mVideoDta.create_time * 1000L));
        // A null or empty source hides the label rather than showing the bare "来自" prefix.
        if (TextUtils.isEmpty(mVideoDta.from)) {
            mTxtVwPublishFrom.setVisibility(View.GONE);
        } else {
            mTxtVwPublishFrom.setText(String.format("来自%s", mVideoDta.from));
            mTxtVwPublishFrom.setVisibility(View.VISIBLE);
        }
        // The header has stayed GONE since inflation and is revealed only once real data has been
        // written into it.
        mHeaderView.setVisibility(View.VISIBLE);
        mTxtVwDesc.setText(mVideoDta.brief, TextView.BufferType.SPANNABLE);
        mTxtVwVV.setText(PlayerUtils.convertCount(mVideoDta.stat.view, getContext()));
    }

    @Override
    protected View createViewAboveOfListView(Context context) {
        // Inflated without a parent, so the returned view gets its layout params from whichever
        // container adds it.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.content_video_comment, null);

        mLayoutUserInfo = mHeaderView.findViewById(R.id.layoutUserInfo);
        mTxtVwTitle = (TextView) mHeaderView.findViewById(R.id.txtVwTitle);
        mImgVwAvatar = (ViewUserAvatar) mHeaderView.findViewById(R.id.vwGrpVwUserAvatar);
        mTxtVwUserName = (TextView) mHeaderView.findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView) mHeaderView.findViewById(R.id.txtVwPublishTime);
        mTxtVwPublishFrom = (TextView) mHeaderView.findViewById(R.id.txtVwPublishFrom);
        mHeaderView.setVisibility(View.GONE);

        mExpMsgDetail = mHeaderView.findViewById(R.id.expMsgDetail);
        mImgVwArrow = mHeaderView.findViewById(R.id.imgVwArrow);
        mLayoutVideoInfo = (ViewGroup) mHeaderView.findViewById(R.id.layoutVideoInfo);
        mTxtVwVV = (TextView) mHeaderView.findViewById(R.id.txtVwVV);
        mTxtVwDesc = (TextView) mHeaderView.findViewById(R.id.txtVwDesc);
        // Starts collapsed: with mIsArrowUp false, showVideoInfo sets the down arrow and hides the
        // panel.
        mIsArrowUp = false;
        showVideoInfo();

        setListenerChild();
        return mHeaderView;
    }

    private void setListenerChild() {
        OnClickListener arrowListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the expand state and re-renders, so two clicks bring back the collapsed
                // view.
                mIsArrowUp = !mIsArrowUp;
                showVideoInfo();
            }
        };
        mExpMsgDetail.setOnClickListener(arrowListener);

        OnClickListener userListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserDto != null) {
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException here.
                    UserHomeActivity.startMe((Activity) mmContext, mUserDto);
                }
            }
        };
        mTxtVwUserName.setOnClickListener(userListener);
        mLayoutUserInfo.setOnClickListener(userListener);
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
            }
        };
        // The global-layout listener is added when the panel attaches and removed when it
        // detaches, so the broadcast fires only on layout passes while attached and the listener
        // does not stay on the tree observer afterwards.
        mLayoutVideoInfo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        });

    }

    private void showVideoInfo() {
        final int arrowId = mIsArrowUp ? R.drawable.arrow_up : R.drawable.arrow_down;
        mImgVwArrow.setBackgroundResource(arrowId);
        // VISIBLE and GONE resolve to View's constants through inheritance.
        mLayoutVideoInfo.setVisibility(mIsArrowUp ? VISIBLE : GONE);
        // Broadcasts on every call, including the first collapsed call made from
        // createViewAboveOfListView.
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
    }

    @Override
    public void updateData(Object obj) {
        // Base handling runs first; only a CommentListDto is also passed on locally.
        super.updateData(obj);
        if (obj instanceof CommentListDto) {
            updateUIByData((CommentListDto)obj);
        }
    }

    private void updateUIByData(CommentListDto commentListDto) {
    }
}
