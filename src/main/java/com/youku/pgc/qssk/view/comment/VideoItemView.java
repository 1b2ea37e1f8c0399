/*
 * Shows a video comment as an optional title above a small inline video player. inflater inflates
 * the layout and caches the title and player views. updateData then gives a CommentDto to
 * updateBaseUIByData, which sets the title and reconfigures the player with the comment's
 * thumbnail and video URLs. getCopyText reads the title view, so the copied text is whatever the
 * last bind put there.
 */
package com.youku.pgc.qssk.view.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.qssk.view.content.comment.CommentVideoView;
import com.youku.pgc.utils.ImageDisplayHelper;

public class VideoItemView extends BaseItemView {
    private static final String TAG = VideoItemView.class.getSimpleName();
    private Handler mHandler = new Handler();

    private View mCommentInfoView;

    // player
    private ViewGroup mLayoutPlayerPart;
    private TextView mTxtVwTitle;
    private CommentVideoView mMiniVideoView ;

    // publish
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;


    private CommentDto mCommentDto;

    public VideoItemView(Context context) {
        this(context, null);
    }


    public VideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void inflater(Context context) {
        // The title and player references cached here are used by every later bind, so inflater
        // has to run before updateData.
        mCommentInfoView = LayoutInflater.from(context).inflate(R.layout.content_comment_video_item, this);

        // 播放组件
        mLayoutPlayerPart = (ViewGroup) mCommentInfoView.findViewById(R.id.layoutPlayerPart);
        mTxtVwTitle = (TextView) mCommentInfoView.findViewById(R.id.txtVwTitle);
        mMiniVideoView = (CommentVideoView) mCommentInfoView.findViewById(R.id.miniVideoView);

        setListener();
    }


    protected void setListener(){

    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        
        super.updateData(data);
        
        if (data instanceof CommentDto) {
            updateBaseUIByData((CommentDto) data);
        }
    }


    private void updateBaseUIByData(CommentDto commentDto) {
        mCommentDto = commentDto;
        
        // The title is hidden and cleared when the text is null or empty, and is filled when
        // there is text.
        if(TextUtils.isEmpty(commentDto.text)){
            mTxtVwTitle.setVisibility(View.GONE);
            mTxtVwTitle.setText("");
        } else {
            mTxtVwTitle.setVisibility(View.VISIBLE);
            mTxtVwTitle.setText(commentDto.text);
        }


        // Any video from an earlier bind is closed before the new settings go in. Autoplay is
        // turned off and the thumbnail display type is set before the thumbnail and video URLs are
        // assigned.
        mMiniVideoView.closeVideo();
        mMiniVideoView.setAutoPlay(false);
        mMiniVideoView.setThumbImageDisplyType(ImageDisplayHelper.EImageType.TYPE_VIDEO_160_120);
        mMiniVideoView.setThumbUrl(mCommentDto.thumb_url);
        mMiniVideoView.setVideoPath(mCommentDto.video_url);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isCanCopy() {
        return true;
    }

    @Override
    public CharSequence getCopyText() {
        // Reads the text from the view instead of the stored comment. After a bind whose comment
        // has null or empty text, the title was cleared, so this returns an empty string.
        return mTxtVwTitle.getText();
    }
}
