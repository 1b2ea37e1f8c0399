/*
 * Shows one comment as collapsible text plus, when it has images, either a single thumbnail or a
 * grid of thumbnails. inflater builds the layout and caches the child views; updateData must run
 * after it, because it routes a CommentDto to updateBaseUIByData, which stores the comment and
 * picks the image layout. The stored mCommentDto is the shared state: the single-image and grid
 * helpers, the click handler and getCopyText all read it. Data of any other type leaves the view
 * unchanged.
 */
package com.youku.pgc.qssk.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.framework.utils.ImageUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.qssk.tpl.View9Photo;
import com.youku.pgc.qssk.view.CloseTextView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

public class TeletextItemView extends BaseItemView {
    private static final String TAG = TeletextItemView.class.getSimpleName();

    private Context mContext;
    private View mCommentInfoView;
    private View mGifTag;
    private ImageView mImgPhoto;
    private ViewGroup mLayoutImage;
    private View9Photo mVw9Photo ;


    private CloseTextView mCloseTextView;
    /**
     * The last comment bound. The click listener reads this field when the click happens, so after
     * the view is rebound it opens the newest comment's images, not those of the comment it was
     * created for.
     */
    private CommentDto mCommentDto;

    public TeletextItemView(Context context) {
        this(context, null);
    }


    public TeletextItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TeletextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void inflater(Context context) {
        mContext = context;
        // The layout is inflated into this view itself. Every child reference below is looked up
        // once here and reused on each bind.
        mCommentInfoView = LayoutInflater.from(mContext).inflate(R.layout.content_comment_teletext_item, this);

        mCloseTextView = (CloseTextView) mCommentInfoView.findViewById(R.id.closeTextView);

        mLayoutImage = (ViewGroup) mCommentInfoView.findViewById(R.id.layoutImage);
        mImgPhoto = (ImageView) mLayoutImage.findViewById(R.id.imgPhoto);
        mGifTag = (View) mLayoutImage.findViewById(R.id.gifTag);
        mVw9Photo = (View9Photo) mLayoutImage.findViewById(R.id.ll9Photo);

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
        mCloseTextView.updateData(new CloseTextView.TextViewData("", commentDto.text, true));

        // The image area is shown only when image_urls is non-null and thumbnail_urls is
        // non-empty. The thumbnail count chooses the layout: three thumbnails give the grid, one
        // gives the single image. Both null and empty lists hide the whole area.
        if (commentDto.image_urls != null) {
            if (commentDto.thumbnail_urls != null && !commentDto.thumbnail_urls.isEmpty()) {
                mLayoutImage.setVisibility(View.VISIBLE);

                if (commentDto.thumbnail_urls.size() > 1) {
                    // 多图
                    showGridViewPhoto();
                } else {
                    // 单图
                    showImageViewPhoto();
                }

            } else {
                mLayoutImage.setVisibility(View.GONE);
            }
        } else {
            mLayoutImage.setVisibility(View.GONE);
        }

    }


    private void showImageViewPhoto() {
        mVw9Photo.setVisibility(View.GONE);
        mImgPhoto.setVisibility(View.VISIBLE);

        // The GIF badge is decided by the first full-size URL, while the picture shown is the
        // first thumbnail. The badge is hidden when there is no full-size URL.
        if (null != mCommentDto && null != mCommentDto.image_urls && 0 != mCommentDto.image_urls.size()) {
            if (ImageUtils.isGifUrl(mCommentDto.image_urls.get(0))) {
                mGifTag.setVisibility(View.VISIBLE);
            } else {
                mGifTag.setVisibility(View.GONE);
            }
        } else {
            mGifTag.setVisibility(View.GONE);
        }

        // get(0) depends on the caller having checked that thumbnail_urls is non-empty.
        ImageDisplayHelper.displayImage(mCommentDto.thumbnail_urls.get(0), mImgPhoto, ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
        mImgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageShowWindow imageShowWindow = new ImageShowWindow(getContext());
                // The viewer gets both the full-size and thumbnail lists and opens at index 0, the
                // image that was tapped.
                imageShowWindow.showImages(mCommentDto.image_urls, mCommentDto.thumbnail_urls, 0);
            }
        });

    }

    /**
     * Used for two or more thumbnails. The grid takes both lists, and the single image view and
     * GIF badge are hidden so that state from an earlier single-image bind does not stay visible.
     */
    private void showGridViewPhoto() {
        mVw9Photo.setVisibility(View.VISIBLE);
        mImgPhoto.setVisibility(View.GONE);
        mGifTag.setVisibility(View.GONE);
        mVw9Photo.setPhotoPath(mCommentDto.image_urls, mCommentDto.thumbnail_urls);
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isCanCopy() {
        return true;
    }

    @Override
    public CharSequence getCopyText() {
        // Returns an empty string until a comment has been bound.
        return mCommentDto == null ? "" : mCommentDto.text;
    }


}
