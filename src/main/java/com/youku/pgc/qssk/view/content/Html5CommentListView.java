/*
 * Shows an HTML5 post above its comment list: a user header (avatar, nickname, publish time,
 * optional source) over a ContentHtml5View, filled from JSON by processMudata. The view fields are
 * assigned only in createViewAboveOfListView, so that hook must run before processMudata. A touch
 * listener on the embedded web view splits vertical drags between the comment list and the page.
 * While the header is partly off screen or the page is at an edge, the list scrolls and the web
 * view's event becomes a cancel; otherwise the gesture is left to the web view, which first gets a
 * fresh DOWN.
 */
package com.youku.pgc.qssk.view.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.ui.widget.view.NoScrollWebView;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.view.comment.BaseCommentListView;

import org.json.JSONObject;

public class Html5CommentListView extends BaseCommentListView {
    private static final String TAG = Html5CommentListView.class
            .getSimpleName();
    
    private ContentHtml5View mHtml5View;
    private View mRootView;
    private View mLayoutUserInfo;
    private ViewUserAvatar mImgVwAvatar;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private TextView mTxtVwPublishFrom;
    private CommunityTeletextDto mTeletextDto;
    
    private int[] mUserLoc;
    private int[] mRootLoc;
    
    public Html5CommentListView(Context context) {
        this(context, null);
    }

    public Html5CommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Html5CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void processMudata(JSONObject muData) {
        // Rebuilt from the raw JSON on each call. The nickname and avatar come from the base
        // class's getUserDto, not from this DTO.
        mTeletextDto = CommunityTeletextDto.getInstance(muData);
        mImgVwAvatar.updateData(getUserDto());
        mTxtVwUserName.setText(getUserDto().getShowNick());
        // Multiplying by 1000L does the product in long arithmetic; a create_time of 60 reaches
        // the formatter as 60000.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(mTeletextDto.create_time * 1000L));
        
        // A null or empty source hides the label rather than showing the "from" prefix with
        // nothing after it.
        if(TextUtils.isEmpty(mTeletextDto.from)){
            mTxtVwPublishFrom.setVisibility(View.GONE);
        }else{           
            mTxtVwPublishFrom.setText(String.format("来自%s", mTeletextDto.from));
            mTxtVwPublishFrom.setVisibility(View.VISIBLE);
        }
            
        // The header is GONE after inflation and is shown only once data has been bound.
        mLayoutUserInfo.setVisibility(View.VISIBLE);      
        mLayoutUserInfo.post(new Runnable() {
            @Override
            public void run() {
                if(mUserLoc == null){
                    mUserLoc = new int[2];
                }
            }
        });
        
        if(null != mHtml5View){
            mHtml5View.updateData(mTeletextDto);
        }
    }

    @Override
    protected View createViewAboveOfListView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.content_html5_comment, null);
        mHtml5View = (ContentHtml5View)mRootView.findViewById(R.id.html5View);
        mLayoutUserInfo = mRootView.findViewById(R.id.layoutUserInfo);
        
        mImgVwAvatar = (ViewUserAvatar)mLayoutUserInfo.findViewById(R.id.vwGrpVwUserAvatar);
        mTxtVwUserName = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwPublishTime);
        mTxtVwPublishFrom = (TextView)mLayoutUserInfo.findViewById(R.id.txtVwPublishFrom);
        // Kept hidden until processMudata has data for it.
        mLayoutUserInfo.setVisibility(View.GONE);
        setListenerChild();
        return mRootView;
    }
    
    private void setListenerChild(){
        OnClickListener userListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before any user is loaded do nothing.
                if(null != mUserDto){
                    UserHomeActivity.startMe((Activity)mmContext, mUserDto);
                }
            }
        };
        mTxtVwUserName.setOnClickListener(userListener);
        mLayoutUserInfo.setOnClickListener(userListener);
        
        mHtml5View.setWebViewOnTouchListener(new WebViewOnTouchListener());
    }
    
    /**
     * Decides, event by event, whether a drag moves the comment list or stays with the web page.
     */
    class WebViewOnTouchListener implements OnTouchListener{
        /**
         * True when the web view last received a cancel, or nothing yet, and so needs a new DOWN
         * before it can follow the drag.
         */
        boolean mIsUp = true;
        
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if(v instanceof NoScrollWebView){
                NoScrollWebView webView = (NoScrollWebView)v;
                int distance = (int)webView.getDistance(ev);
                
                Rect gloRec = new Rect();
                int[] loc = new int[2];
                mLayoutUserInfo.getGlobalVisibleRect(gloRec);
                mLayoutUserInfo.getLocationOnScreen(loc);
                // Height of the header's on-screen part. For example, a 120px header with 40px
                // showing gives 40, which is below getHeight(), so a positive drag goes to the
                // list.
                int visibleHeight = gloRec.bottom - gloRec.top;
                /**
                 * 用户信息未完全可见且向下滑动，或内容已到顶部/底部时，
                 * 滚动comment列表并取消内容本身的触摸
                 */
                if((distance > 0 && (visibleHeight < mLayoutUserInfo.getHeight() || loc[1] < 0)) 
                        || (webView.isReachBottom() && distance < 0) 
                        || (webView.isReachTop() && distance > 0)){
                    // Scrolls the list by the negated offset with zero duration; a distance of 30
                    // scrolls it by -30. The same event is then rewritten to CANCEL, and since
                    // false is returned, the web view handles it as cancelled.
                    mListVwCommentInfo.smoothScrollBy(-distance, 0);
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    mIsUp = true;
                }else{
                    // Hands the gesture back with a synthetic DOWN copied from this event. mIsUp
                    // is cleared before dispatching because the DOWN re-enters this listener on
                    // the same view, and the cleared flag stops a second DOWN.
                    if(mIsUp){
                        mIsUp = false;
                        MotionEvent downEvent = MotionEvent.obtain(ev);
                        downEvent.setAction(MotionEvent.ACTION_DOWN);
                        webView.dispatchTouchEvent(downEvent);
                        downEvent.recycle();
                    }
                }
            }
            // Never consumes the event, so the view still processes it, whether cancelled or not.
            return false;
        }
        
    }
    
}
