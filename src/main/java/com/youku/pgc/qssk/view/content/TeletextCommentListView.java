/*
 * Shows a text-and-image post above its comment list. It holds a user header, an optional title, a
 * body text that folds to a line limit with a show-all/collapse toggle, and either a single photo
 * or a photo grid. createViewAboveOfListView looks up the views and wires the listeners, so it
 * must run before processMudata, which fills them from JSON and resets the body to folded.
 * Whenever bound content or the folding changes, a LAYOUT_CHANGE broadcast goes out through the
 * context. A touch listener on the content scroll view feeds touches to the body text and splits
 * vertical drags between the comment list and the scroll view.
 */
package com.youku.pgc.qssk.view.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.framework.ui.widget.view.NoScrollView;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.tpl.View9Photo;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.ui.CopyTextView;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;
import com.youku.pgc.qssk.window.ImageShowWindow;
import com.youku.pgc.utils.ImageDisplayHelper;

import org.json.JSONObject;

public class TeletextCommentListView extends BaseCommentListView {
    private static final String TAG = TeletextCommentListView.class
            .getSimpleName();

    private View mRootView;
    private ScrollView mScrollVwContent;
    private View mLayoutUserInfo;
    private ViewUserAvatar mImgVwAvatar;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private TextView mTxtVwPublishFrom;

    private TextView mTxtVwTitle;
    private TextView mTxtVwText;
    // "显示全文"或"收起"
    private TextView mTxtShowAllOrPart;
    private ViewGroup mLayoutImage;
    private View9Photo mVw9Photo;
    private ImageView mImgPhoto;
    private View mGifTag;

    private CommunityTeletextDto mTeletextDto;

    /**
     * Set only by the content-type constructor; when it is null, processMudata fills only the
     * header.
     */
    private CommunityDefine.EContentType mContentType;


    public TeletextCommentListView(Context context) {
        this(context, null, 0);
    }

    public TeletextCommentListView(Context context, CommunityDefine.EContentType contentType){
        this(context, null, 0);
        mContentType = contentType;
    }
    
    public TeletextCommentListView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    
    public TeletextCommentListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void processMudata(JSONObject muData) {       
        // Each new item starts folded, whatever state the toggle was in before.
        mIsTextShowAll = false;
        mTeletextDto = CommunityTeletextDto.getInstance(muData);
        mImgVwAvatar.updateData(getUserDto());
        mTxtVwUserName.setText(getUserDto().getShowNick());
        // Computed in long arithmetic; a create_time of 60 becomes 60000.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(mTeletextDto.create_time * 1000L));
        
        if(TextUtils.isEmpty(mTeletextDto.from)){
            mTxtVwPublishFrom.setVisibility(View.GONE);
        }else{           
            mTxtVwPublishFrom.setText(String.format("来自%s", mTeletextDto.from));
            mTxtVwPublishFrom.setVisibility(View.VISIBLE);
        }
            
        mLayoutUserInfo.setVisibility(View.VISIBLE);      
 
        
        if(null != mContentType){
            if (TextUtils.isEmpty(mTeletextDto.title)) {
                ViewUtils.setVisibility(mTxtVwTitle, View.GONE);
            } else {
                ViewUtils.setVisibility(mTxtVwTitle, View.VISIBLE);
                mTxtVwTitle.setText(mTeletextDto.title);
            }
            
            // setContentText decides later, after layout, whether this body needs the fold toggle.
            setContentText(mTeletextDto.getShareBrief(true));
            
            // Text-only posts and posts with null or empty thumbs hide the image area. Otherwise 3
            // thumbnails go to the grid and exactly 1 goes to the single photo.
            if(mContentType.equals(CommunityDefine.EContentType.TYPE_TEXT) 
                    || mTeletextDto.thumbs == null || mTeletextDto.thumbs.isEmpty()){
                mLayoutImage.setVisibility(ViewGroup.GONE);
            }else{
                mLayoutImage.setVisibility(ViewGroup.VISIBLE);
                if(mTeletextDto.thumbs.size() > 1){
                    showGridViewPhoto();
                }else{
                    showImageViewPhoto();
                }
            }
            
            // Tells LAYOUT_CHANGE receivers that the header may have changed size after the new
            // content was bound.
            mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
        } 
    }
    
    /**
     * Called only when thumbs has at least one entry, which keeps thumbs.get(0) valid.
     */
    private void showImageViewPhoto(){
        mVw9Photo.setVisibility(View.GONE);
        mImgPhoto.setVisibility(View.VISIBLE);
        
        // The GIF badge follows the first full-size URL. With null or empty content URLs, the
        // badge keeps its previous visibility.
        if(null != mTeletextDto && mTeletextDto.content_urls!=null &&  mTeletextDto.content_urls.size() != 0){
            if (ImageUtils.isGifUrl(mTeletextDto.content_urls.get(0))) {
                mGifTag.setVisibility(View.VISIBLE);
            } else {
                mGifTag.setVisibility(View.GONE);
            }
        }
        
        ImageDisplayHelper.displayImage(mTeletextDto.thumbs.get(0), mImgPhoto,
                ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
        
        // Opens the viewer at index 0 with both the full URLs and the thumbnails; a new listener
        // replaces the old one on each call.
        mImgPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImageShowWindow(mmContext).showImages(
                        mTeletextDto.content_urls, mTeletextDto.thumbs, 0);
            }
        });
    }
    
    private void showGridViewPhoto(){
        mVw9Photo.setVisibility(View.VISIBLE);
        mImgPhoto.setVisibility(View.GONE);
        // The grid gets both the full URLs and the thumbnails, as the single-photo viewer does.
        mVw9Photo.setPhotoPath(mTeletextDto.content_urls, mTeletextDto.thumbs);
    }
    
    @Override
    protected View createViewAboveOfListView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.content_teletext_comment, null);
        
        mLayoutUserInfo = mRootView.findViewById(R.id.layoutUserInfo);
        
        mImgVwAvatar = (ViewUserAvatar)mLayoutUserInfo.findViewById(R.id.vwGrpVwUserAvatar);
        mTxtVwUserName = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwPublishTime);
        mTxtVwPublishFrom = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwPublishFrom);
        mLayoutUserInfo.setVisibility(View.GONE);
        
        mTxtVwTitle = (TextView)mRootView.findViewById(R.id.txtVwTitle);
        mTxtVwText = (TextView)mRootView.findViewById(R.id.txtVwText);
        mTxtShowAllOrPart = (TextView)mRootView.findViewById(R.id.txtShowAllOrPart);
        mLayoutImage = (ViewGroup)mRootView.findViewById(R.id.layoutImage);
        mImgPhoto = (ImageView) mLayoutImage.findViewById(R.id.imgPhoto);
        mGifTag = mLayoutImage.findViewById(R.id.gifTag);
        mVw9Photo = (View9Photo)mLayoutImage.findViewById(R.id.ll9Photo);
        mScrollVwContent = (ScrollView)mRootView.findViewById(R.id.scrollVwContent);
        
        // Copying is turned on only if the layout actually inflates a CopyTextView for the title
        // or body.
        if(mTxtVwTitle instanceof CopyTextView){
            ((CopyTextView)mTxtVwTitle).setCopyEnable(true);
        }
        
        if(mTxtVwText instanceof CopyTextView){
            ((CopyTextView)mTxtVwText).setCopyEnable(true);
        }
                        
        setListenerChild();
        return mRootView;
    }
    
    /**
     * True while the body is expanded; the toggle flips it, and processMudata resets it to false.
     */
    private boolean mIsTextShowAll;
    /**
     * Collapsed line limit, read on the first setContentText.
     */
    private int MAX_TEXTVIEW_LINE;
    TextUtils.TruncateAt TEXTVIEW_ELLIPSIZE;
    
    private void setContentText(String text){
        // Zero marks the limit as not yet read, so it is read from the view only once. On API 16
        // and up it is the view's max lines, since TextView.getMaxLines exists there; on older
        // versions it is a fixed 5.
        if(MAX_TEXTVIEW_LINE == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                MAX_TEXTVIEW_LINE = mTxtVwText.getMaxLines();
            }else{
                MAX_TEXTVIEW_LINE = 5;
            }
        }
        TEXTVIEW_ELLIPSIZE = mTxtVwText.getEllipsize();
        
        mTxtVwText.setText(text);
        // The toggle stays hidden until the laid-out line count is known.
        ViewUtils.setVisibility(mTxtShowAllOrPart, View.GONE);
        // Posted so that lines are counted after the new text is laid out. With a limit of 5, text
        // wrapping to 8 lines shows the toggle, while 3 lines keeps it hidden.
        post(new Runnable() {           
            @Override
            public void run() {                       
                if(ViewUtils.getTextViewLines(mTxtVwText) > MAX_TEXTVIEW_LINE){
                    ViewUtils.setVisibility(mTxtShowAllOrPart, View.VISIBLE);
                }else{
                    ViewUtils.setVisibility(mTxtShowAllOrPart, View.GONE);
                }
                // Applies the current folded or expanded state once the toggle's visibility is
                // settled.
                showContentText();
            }
        });
    }
    
    /**
     * Expanding lifts the line limit to Integer.MAX_VALUE and labels the toggle for collapsing.
     * Folding restores the stored limit and labels the toggle for showing all.
     */
    private void showContentText(){
        if(mIsTextShowAll){
            mTxtVwText.setMaxLines(Integer.MAX_VALUE);
            mTxtShowAllOrPart.setText(R.string.content_text_close);
        }else{
            mTxtVwText.setMaxLines(MAX_TEXTVIEW_LINE);
            mTxtShowAllOrPart.setText(R.string.content_text_show);
        }
        
        // Broadcast because the body's height changes with the line limit.
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
    }
    
    private void setListenerChild(){
        
        
        OnClickListener userListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != mUserDto){
                    UserHomeActivity.startMe((Activity)mmContext, mUserDto);
                }
            }
        };
        mTxtVwUserName.setOnClickListener(userListener);
        mLayoutUserInfo.setOnClickListener(userListener);
        
        mTxtShowAllOrPart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between folded and expanded and re-applies the state.
                mIsTextShowAll = !mIsTextShowAll;
                showContentText();
            }
        });
        
        mScrollVwContent.setOnTouchListener(new ScrollViewOnTouchListener());
    }
    
    class ScrollViewOnTouchListener implements OnTouchListener{
        /**
         * True when the scroll view last received a cancel, or nothing yet, and so needs a fresh
         * DOWN before following the drag.
         */
        boolean mIsUp = true;
        
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Touches inside the body text are also fed straight to it. Touches outside send it a
            // cancelled copy so it stops tracking any earlier press.
            if(ViewUtils.inRangeOfView(mTxtVwText,ev)){
                mTxtVwText.onTouchEvent(ev);
            }else{
                MotionEvent tmpEv = MotionEvent.obtain(ev);
                tmpEv.setAction(MotionEvent.ACTION_CANCEL);
                mTxtVwText.onTouchEvent(tmpEv);
                tmpEv.recycle();
            }
            
            if(v instanceof NoScrollView){
                NoScrollView scrollView = (NoScrollView)v;
                int distance = (int)scrollView.getDistance(ev);
                
                Rect gloRec = new Rect();
                int[] loc = new int[2];
                mLayoutUserInfo.getGlobalVisibleRect(gloRec);
                mLayoutUserInfo.getLocationOnScreen(loc);
                Log.d(TAG, String.format("user layout global(%d, %d, %d)", 
                        gloRec.top,
                        gloRec.bottom,
                        loc[1]));
                // For example, a 120px header with 40px on screen gives 40, which is below
                // getHeight(), so a positive drag goes to the list.
                int visibleHeight = gloRec.bottom - gloRec.top;
                /**
                 * 用户信息未完全可见且向下滑动，或内容已到顶部/底部时，
                 * 滚动comment列表并取消内容本身的触摸
                 */
                if((distance > 0 && (visibleHeight < mLayoutUserInfo.getHeight() || loc[1] < 0)) 
                        || (scrollView.isReachBottom() && distance < 0) 
                        || (scrollView.isReachTop() && distance > 0)){
                    // Scrolls the list by the negated offset with zero duration; a distance of 30
                    // scrolls it by -30. The event is rewritten to CANCEL, so the scroll view
                    // handles it as cancelled because false is returned.
                    mListVwCommentInfo.smoothScrollBy(-distance, 0);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    mIsUp = true;
                }else{
                    // Gives the scroll view a synthetic DOWN copied from this event. mIsUp is
                    // cleared first because the DOWN re-enters this listener on the same view, and
                    // the cleared flag stops a second DOWN.
                    if(mIsUp){
                        mIsUp = false;
                        MotionEvent downEvent = MotionEvent.obtain(ev);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        scrollView.dispatchTouchEvent(downEvent);
                        downEvent.recycle();
                    }
                }
            }
            // Never consumes the event, so the scroll view still processes each one.
            return false;
        }        
    }
    
}
