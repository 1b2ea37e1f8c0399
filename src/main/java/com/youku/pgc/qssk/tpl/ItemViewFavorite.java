/*
 * Binds one favorite entry to a feed item. It unwraps the favorited message and fills in the
 * author, time, share label, title, text, images, source and stats. It also records the message
 * and its author in the inherited fields that the base click handler reads. findView must run
 * first, since updateUIData writes to the views it looks up, and most views are checked for null
 * because a layout may omit them. Content that is not a message is ignored, and the previous
 * binding stays on screen.
 */
package com.youku.pgc.qssk.tpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.favorite.FavoriteResps;
import com.youku.pgc.utils.ImageDisplayHelper;

public class ItemViewFavorite extends ItemViewCommon{
    TextView ttVwTime;

    TextView mTtVwText;
    TextView mTtVwTitle;
    TextView mTtVwArticleTitle;
    TextView mTtVwArticleText;

    TextView ttVwSrc;

    ImageView mImgVideo;
    ImageView imageArticle;
    ImageView mImageView;
    TextView mTtVwShareText;
    TextView mTtVwShareLink;
    ImageView mImageTrans;

    private ItemPublishStatView mStatView;

    public ItemViewFavorite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemViewFavorite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemViewFavorite(Context context) {
        super(context);
    }

    @Override
    protected void findView(){
    	super.findView();
        ttVwTime = (TextView)findViewById(R.id.ttVwTime);

        mTtVwTitle = (TextView)findViewById(R.id.ttVwTitle);
        mTtVwText = (TextView)findViewById(R.id.ttVwText);
        mTtVwArticleTitle = (TextView)findViewById(R.id.ttVwArticleTitle);
        mTtVwArticleText = (TextView)findViewById(R.id.ttVwArticleText);
        mImgVideo = (ImageView)findViewById(R.id.imgVideo);
        imageArticle = (ImageView)findViewById(R.id.imageArticle);
        mImageView = (ImageView)findViewById(R.id.imgPhoto);
        ttVwSrc = (TextView)findViewById(R.id.ttVwSrc);
        mTtVwShareText = (TextView)findViewById(R.id.ttVwShareText);
        mTtVwShareLink = (TextView)findViewById(R.id.ttVwShareLink);
        mImageTrans = (ImageView)findViewById(R.id.imageTrans);
        mStatView = (ItemPublishStatView) findViewById(R.id.layoutPublishStat);
    }

    @Override
    protected void updateUIData(Object data){
        if(data != null && data instanceof FavoriteResps.FavoriteResp){
            FavoriteResps.FavoriteResp resp = (FavoriteResps.FavoriteResp) data;
            if(resp.content instanceof CommunityResps.Message){
                // Stored before anything else because onClick in the base class reads data and
                // userBaseInfo.
                this.data = (CommunityResps.Message)resp.content;
                userBaseInfo = this.data.user;
                boolean isSubject = this.data.isSubject();
                // The badge shows for any nonzero verified value. The user is read without a null
                // check, so the message must carry one.
                mImgUserVerified.setVisibility(userBaseInfo.verified == 0 ? View.GONE : View.VISIBLE);
                if(mImgVwUserAvatar != null){
                	mImgVwUserAvatar.updateData(userBaseInfo);
                }
                if(mTtVwNickName != null ){
                	mTtVwNickName.setText(userBaseInfo.getShowNick());
                }
                if(ttVwTime != null){
                	// create_time is scaled by 1000 in long arithmetic before formatting, so
                	// 1,500,000,000 becomes 1,500,000,000,000 without overflowing int.
                	ttVwTime.setText(TimeUtils.formatCreateTime(resp.create_time * 1000L));
                }
                
                // The label is picked in priority order. A transmitted message gets the share tip
                // even if it is also an article or a subject, then articles come, then subjects,
                // and anything else hides the label.
                if(mTtVwShareLink != null){
                    if(this.data.is_transmit){
                        mTtVwShareLink.setText(R.string.context_share_tips);
                        mTtVwShareLink.setVisibility(View.VISIBLE);
                    }else if(this.data.type == CommunityDefine.EContentType.TYPE_ARTICLE){
                        mTtVwShareLink.setText(R.string.context_article_tips);
                        mTtVwShareLink.setVisibility(View.VISIBLE);
                    }else if(isSubject){
                        // A subject gets the create label only when a source subject exists and
                        // sub_type is SUBJECT_CREATE; otherwise it gets the share label.
                        if(this.data.src_subject != null){
                            if(CommunityDefine.EMessageSubject.SUBJECT_CREATE.equals(this.data.sub_type)){
                                mTtVwShareLink.setText(R.string.context_subject_create);
                            }else{
                                mTtVwShareLink.setText(R.string.context_subject_share);
                            }
                        }else{
                            mTtVwShareLink.setText(R.string.context_subject_share);
                        }
                        mTtVwShareLink.setVisibility(View.VISIBLE);
                    }else{
                        mTtVwShareLink.setVisibility(View.GONE);
                    }
                }
                // A deleted message shows only the fixed deleted notice with empty text. The
                // image, source, share and stat views are not touched and keep what they held
                // before.
                if(this.data.isDelete()){
                    setTextVwText(mTtVwTitle, "原内容已删除");
                    setTextVwText(mTtVwText, "");
                }else{
                    setTextVwText(mTtVwTitle, this.data.title);
                    setTextVwText(mTtVwText, this.data.text);

                    if(mTtVwArticleTitle != null){
                        setTextVwHtmlText(mTtVwArticleTitle, this.data.title);
                        // Article text is shown only when the title is empty, so an item with both
                        // shows just the title.
                        if(!TextUtils.isEmpty(this.data.title)){
                            setTextVwHtmlText(mTtVwArticleText, null);
                        }else{
                            setTextVwHtmlText(mTtVwArticleText, this.data.text);
                        }
                    }


                    if(imageArticle != null){
                        ImageDisplayHelper.displayImage(this.data.cover, imageArticle, ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
                    }

                    // Photo and video layouts both use the first thumbnail, each at its own image
                    // size.
                    if(mImageView != null && this.data.thumbs.size() > 0){
                        ImageDisplayHelper.displayImage(this.data.thumbs.get(0), mImageView, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
                    }
                    if(mImgVideo != null && this.data.thumbs.size() > 0){
                        ImageDisplayHelper.displayImage(this.data.thumbs.get(0), mImgVideo, ImageDisplayHelper.EImageType.TYPE_VIDEO_160_90);
                    }
                    if(ttVwSrc != null){
                        if (!TextUtils.isEmpty(this.data.from)) {
                            ttVwSrc.setText("来自 " + this.data.from);
                        }else{
                            ttVwSrc.setText("");
                        }
                    }


                    // By Java precedence this reads (transmitted with a share message) or subject.
                    // Subjects therefore enter even when getShareMsg returns null, and shareMsg is
                    // then null.
                    if(this.data.is_transmit && this.data.getShareMsg() != null || isSubject){
                        shareMsg = this.data.getShareMsg();

                        // This overrides the text set above: subjects keep the full text, and
                        // transmitted messages show the brief instead.
                        if(isSubject){
                            setTextVwText(mTtVwText, this.data.text);
                        }else{
                            setTextVwText(mTtVwText, this.data.brief);
                        }
                        setTextVwText(mTtVwShareText, this.data.getShareTitle(false));
                        if(this.data.getShareThumb() != null && mImageTrans != null){
                            ImageDisplayHelper.displayImage(this.data.getShareThumb(), mImageTrans, ImageDisplayHelper.EImageType.TYPE_SQUARE_78);
                        }
                    }

                    // Stats are refreshed last, and only for messages that are not deleted.
                    if (mStatView != null) {
                        mStatView.updateData(this.data);
                    }
                }

            }
        }
    }
}
