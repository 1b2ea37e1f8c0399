/*
 * Shows one post together with its comment list, and handles the comment and reply input, like,
 * favorite, share, report and delete actions for that post. The host first calls postMuData. Its
 * first refreshData draws the header from the parent data and fetches the full post data through a
 * Handler, and each refresh reloads the comments for the active sort mode. Each sort mode gets one
 * BaseCloudDataSource, created when first needed and cached in mDataSourceInfoMap; the single
 * shared adapter and the list view are rebound whenever the mode changes. Scroll callbacks and
 * LAYOUT_CHANGE broadcasts keep the overlaid header and the filter bar lined up with a placeholder
 * header row inside the list.
 */
package com.youku.pgc.qssk.view.comment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youku.emoticons.EmoticonsRelativeLayout;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.ui.widget.view.ActionSheet;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.base.LoadMoreListViewWithoutDropDown;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudapi.community.favorite.FavoriteReqs;
import com.youku.pgc.cloudapi.community.message.MessageReqs;
import com.youku.pgc.cloudservice.AsyncPublishCommentTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.CommentControlEvent;
import com.youku.pgc.events.LayoutChangeEvent;
import com.youku.pgc.qssk.activity.PublishMainActicity;
import com.youku.pgc.qssk.activity.ReportActivity;
import com.youku.pgc.qssk.adapter.CommentListAdapter;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.qssk.user.CommentPo;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.view.content.comment.CommentControllerView;
import com.youku.pgc.qssk.view.content.comment.CommentFilterBarView;
import com.youku.pgc.qssk.window.CommentControlWindow;
import com.youku.pgc.qssk.window.SharePopupWindow;
import com.youku.pgc.qssk.window.ShareSubjectPopupWindow;
import com.youku.pgc.utils.ContentProUtils;
import com.youku.pgc.utils.TextFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs to live inside a FragmentActivity: initView casts the contexts to Activity and
 * FragmentActivity and looks up the emoticon input views in that activity.
 */
@TargetApi(15)
public abstract class BaseCommentListView extends BaseView implements EmoticonsRelativeLayout.KeyBoardBarViewListener {
    private static final String TAG = BaseCommentListView.class.getSimpleName();
    /**
     * Index of the selected filter-bar item; it doubles as the key into mDataSourceInfoMap and is
     * mapped to the request's sort parameters by getSortByItem and getSortModeByItem.
     */
    private int mCurrentSortMode = 0;
	private Context mContext;
	protected ViewGroup mRootView;
	protected LoadMoreListViewWithoutDropDown mListVwCommentInfo;
	private View mViewAboveOfListView;
	/**
	 * One adapter is shared by every sort mode; switching mode swaps its data source rather than
	 * creating a new adapter.
	 */
	BaseAdapter mAdapter;
	
	private EmoticonsRelativeLayout mEmoticonLayout;
	EditText mEditTxt;
	ImageView mImgVwFace;
	ImageView mImgVwMedia;
	Button mBtnSend;
	/**
	 * Created in initView; the show and hide input methods depend on it, so they must not be
	 * called before initView.
	 */
	private KeyboardUtils.KeyboardState mKeyboardState;
	RelativeLayout mRLInput;
	private SharePopupWindow mSharePopupWindow;
	private ShareSubjectPopupWindow mShareSubjectPopupWindow;
	private CommentControllerView mCommentControllerView;
	private CommentControlWindow mCommentControlWindow;
	private ActionSheet.Builder mCommentControlBuilder;
    /**
     * Maps a sort mode to its cached data source, so returning to a mode reuses the comments
     * already loaded; filled lazily by getCurrentDataSourceInfo.
     */
    private HashMap<Integer,DataSourceInfo> mDataSourceInfoMap;
    
    /**
     * 帖子所属用户
     */
	protected CommunityUserDto mUserDto;
	/**
	 * 从父亲那继承过来的必要mudata
	 */
	private BaseMuDto mMuDtoFromParent;
	/**
	 * 当前的帖子 
	 */
	private BaseMuDto mBaseMuDto;
	protected ViewGroup mLayoutMaxHeader;
	protected ViewGroup mLayoutRealHeader;
	
	private View mFadeChangeAbleView;
	private View mFadeStickyView;
	
	/**
	 * Set true in inflater, so only the first refreshMuData after inflation draws the header and
	 * fetches the post data; that call clears it.
	 */
	private boolean mRefreshMudata;

	public BaseCommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseCommentListView(Context context) {
		this(context, null, 0);
	}

	public BaseCommentListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommunityUserDto getUserDto() {
		return mUserDto;
	}

	
	/**
	 * Must run before anything that reads mMuDtoFromParent.id, such as getCurrentDataSourceInfo
	 * creating a data source, updateController, or the media button.
	 */
	public void postMuData(String strMudata){
	    mMuDtoFromParent = CommunityVideoDto.getInstance(JSONUtils.stringToJSONObject(strMudata, null));
	    refreshData();
	}
	
	/**
	 * Both branches reset the sort mode to 0, so every refresh goes back to the first filter item;
	 * refreshData then selects that item in the filter bar.
	 */
	private void refreshMuData(){
	    
	    if(!mRefreshMudata){
	        mCurrentSortMode = 0;
	    }else{
	        mCurrentSortMode = 0;
	      mRefreshMudata = false;
	      // toJsonObject() picks the JSONObject overload at compile time, so the header is first
	      // drawn from the parent's data before the server answer arrives.
	      onMudataInfoReturn(mMuDtoFromParent.toJsonObject());
	        // The result is posted to mHandler as MESSAGE_GET_SUCCESS or MESSAGE_GET_FAIL, so the
	        // UI work runs on the handler's thread and not on the callback's.
	        ApiFunction.messageGetWithUser(mMuDtoFromParent.id, new ApiFunction.Callback() {
	            
	            @Override
	            public void onSuccess(SimpleJsonResponse response) {
	                Message msg = Message.obtain();
	                msg.what = MESSAGE_GET_SUCCESS;
	                msg.obj = response;
	                mHandler.sendMessage(msg);
	            }
	            
	            @Override
	            public void onStart() {
	            }
	            
	            @Override
	            public void onFailed(int error) {
	                Message msg = Message.obtain();
	                msg.what = MESSAGE_GET_FAIL;
	                mHandler.sendMessage(msg);
	            }
	        });    
	    }
	}
	
	private void refreshData(){
	    refreshMuData();
        if (mCommentFilterBarView != null) {
            mCommentFilterBarView.setItemSelect(mCurrentSortMode);
        } 
        // Refreshes only the data source of the current mode, creating it on first use; sources
        // cached for other modes keep their old items.
        getCurrentDataSourceInfo().dataSource.refresh();
	}

	/**
	 * Message codes for mHandler; LIST_VIEW_DATA_CHANGED is sent by notifyDataSetChanged when it
	 * is called off the main thread.
	 */
	public static final int MESSAGE_GET_SUCCESS = 0;
	public static final int MESSAGE_GET_FAIL = -1;
	public static final int LIST_VIEW_DATA_CHANGED = 1;
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds this view, which
	 * is the UI thread for an inflated view.
	 */
	private Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {

	        case LIST_VIEW_DATA_CHANGED:
	            if(mAdapter!=null){
	                mAdapter.notifyDataSetChanged();
	            }
	            break;
	            
	        case MESSAGE_GET_SUCCESS:
	            Log.d(TAG, "MESSAGE_GET_SUCCESS");
	            // The full header is revealed only once the server's post data arrives.
	            mLayoutMaxHeader.setVisibility(View.VISIBLE);
	            onMudataInfoReturn(msg.obj);
	            break;
	            
	        case MESSAGE_GET_FAIL:
	            Log.e(TAG, "MESSAGE_GET_FAIL");
	            break;
	        }
	    }
	};
	
	/**
	 * Takes the Handler path: msg.obj is typed Object, so this overload runs. It unwraps a
	 * SimpleJsonResponse and, when its data is a JSONObject, updates only the bottom controller,
	 * not the header.
	 */
	private void onMudataInfoReturn(Object msgInfo) {
	    Object data;
		if (msgInfo instanceof SimpleJsonResponse) {
		    SimpleJsonResponse sjResponse = (SimpleJsonResponse) msgInfo;
		    data = sjResponse.getData();
            if(data instanceof JSONObject){
                updateController((JSONObject)data);
            }	
		}
	}
    
	abstract protected void processMudata(JSONObject mudataInfo);
    /**
     * Builds mUserDto from the "user" object, makes the header visible, and lets the subclass fill
     * the header through processMudata.
     */
    private void onMudataInfoReturn(JSONObject mudataInfo) {
        mUserDto = CommunityUserDto.getInstance(JSONUtils.getJSONObject(mudataInfo, "user", null));
        mViewAboveOfListView.setVisibility(View.VISIBLE);
        processMudata(mudataInfo);
        /**通知头部布局已变化*/
        mmContext.sendBroadcast(new Intent(Broadcast.LAYOUT_CHANGE));
        updateController(mudataInfo);
    }

    /**
     * 获取头部View
     * @return the mViewAboveOfListView
     */
    public View getHeaderView() {
        return mViewAboveOfListView;
    }

	@Override
	public void inflater(Context context) {
		this.mContext = context;
		//获取新数据
		mRefreshMudata = true;
		// Passing this as the root attaches the inflated layout directly under this view.
		mRootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.content_comment_listview, this);
   }
	
	
	public KeyboardUtils.KeyboardState getKeyboardState() {
		return mKeyboardState;
	}


	@Override
	protected void initView() {
		// The order matters: the adapter is created before initFadeHeaderView hands it to the
		// list, and setListener runs last because it uses every view found here.
		mListVwCommentInfo = (LoadMoreListViewWithoutDropDown) findViewById(R.id.listVwReplyInfo);
		
		//初始化头部
		mLayoutRealHeader = (ViewGroup)findViewById(R.id.layoutRealHeader);
		mLayoutMaxHeader = (ViewGroup)findViewById(R.id.layoutMaxHeader);
		
		mListVwCommentInfo.setHeaderDividersEnabled(false);
		mCommentControlWindow = new CommentControlWindow(mContext);
		mSharePopupWindow = new SharePopupWindow(mContext);
		mViewAboveOfListView = createViewAboveOfListView(mContext);
		// INVISIBLE rather than GONE keeps the header's layout size, which updateFadeHeaderLayout
		// copies, while its content stays hidden until data arrives.
		mViewAboveOfListView.setVisibility(View.INVISIBLE);
		
		mCommentFilterBarView = (CommentFilterBarView)findViewById(R.id.filterBarView);
		// Uses the activity's controller bar when the activity has one; otherwise the copy inside
		// this layout is used and made visible.
		if(mContext instanceof Activity){
		    mCommentControllerView = (CommentControllerView)((Activity)mContext).findViewById(R.id.commentControllerView);
		}
		if(mCommentControllerView == null){
		    mCommentControllerView = (CommentControllerView)findViewById(R.id.commentControllerView);
		    mCommentControllerView.setVisibility(View.VISIBLE);
		}
		
		mLayoutRealHeader.addView(mViewAboveOfListView);
		mViewAboveOfListView.requestFocus();
		 
		 mEmoticonLayout = (EmoticonsRelativeLayout) ((Activity)mmContext).findViewById(R.id.commnetemoticonLayout);
		 
		 mRLInput = (RelativeLayout) ((Activity)mmContext).findViewById(R.id.rLInputDefault);
		 mEditTxt = (EditText) ((Activity)mmContext).findViewById(R.id.editTxtDefault);
		 mImgVwFace = (ImageView) ((Activity)mmContext).findViewById(R.id.imgVwFaceDefault);
		 mImgVwMedia = (ImageView) ((Activity)mmContext).findViewById(R.id.imgVwMediaDefault);
		 mBtnSend = (Button) ((Activity)mmContext).findViewById(R.id.btnSendDefault);
		 
		// 设置一个简单的表情构造者（如果要十分自定义化自己的表情，可以利用该Builder构造）
		mEmoticonLayout.setBuilder(EmoticonsUtils
				.getSimpleBuilder(mContext));
		// The emoticon bar starts with its input row hidden; showCommentInputLayout and
		// showReplyInputLayout open it on demand.
		mEmoticonLayout.setInputLayoutGone(true);
		mEmoticonLayout
				.setOnKeyBoardBarViewListener(this);
		setPublishMediaListener();

		
		 // The open and close callbacks are empty; the state object is only used to show and hide
		 // the soft keyboard.
		 mKeyboardState = KeyboardUtils.createKeyboardState(this, new KeyboardUtils.KeyboardListener() {
			
			@Override
			public void onKeyboardOpen() {				
			}
			
			@Override
			public void onKeyboardClose() {
			}
		});
		initAdapter();
		// Shared builder for the "more" action sheet; onSelectMore sets its item titles and
		// listener again on each use.
		mCommentControlBuilder = ActionSheet.createBuilder(mContext, ((FragmentActivity)mContext).getSupportFragmentManager())
		.setCancelButtonTitle(R.string.comment_more_item_cancel)
		.setCancelableOnTouchOutside(true);
		initFadeHeaderView();
		setListener();
	}


    /**
     * 初始化头部fadeheaderview相关控件
     */
    protected void initFadeHeaderView() {
        //初始化fadeheader
        mFadeListHeader = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.content_comment_listview_header, null);
        mFadeChangeAbleView = mFadeListHeader.findViewById(R.id.fadeChangeAbleView);
        mFadeStickyView = mFadeListHeader.findViewById(R.id.fadeStickyView);
        // Posted so the copy happens after the next layout pass, when the header view has real
        // dimensions.
        post(new Runnable() {
            
            @Override
            public void run() {
                updateFadeHeaderLayout();
            }
        });
        // The header row is added before setAdapter because ListView on older platforms rejects
        // addHeaderView once an adapter is set. It is not selectable, so it ignores clicks.
        mListVwCommentInfo.addHeaderView(mFadeListHeader, null, false);
        mListVwCommentInfo.setAdapter(mAdapter);
        //注册监听高度变化的广播
        registerLayoutChangeReceiver();
        //注册评论数据变化的广播
        registerCommentChangeReceiver();
    }
	
	/**
	 * 根据头部页布局高度，更新对应fadeHeaderView的布局
	 */
	private void updateFadeHeaderLayout(){
	    // Makes the placeholder inside the list header match mViewAboveOfListView, so list rows
	    // start below the space the overlaid header covers.
	    ViewUtils.cloneViewGroupParams(mFadeChangeAbleView, mViewAboveOfListView);
	}
	
	/**
	 * 监听高度变化的事件，更新筛选栏和头部的位置，让他们对齐
	 * @param layoutChangeEvent
	 */
	public void onEventMainThread(LayoutChangeEvent layoutChangeEvent) {
	    // Same alignment as the scroll listener: while row 0 is visible, the overlays follow its
	    // top. Otherwise the filter bar is pinned at 0 and the header is pushed up by its own
	    // height.
	    updateFadeHeaderLayout();
	    if(mListVwCommentInfo.getFirstVisiblePosition() == 0){
            View firstChild = mListVwCommentInfo.getChildAt(0);
            int topY = 0;
            if (firstChild != null) {
                topY = firstChild.getTop();
            }
            int heroTopY = mFadeStickyView.getTop();
            // Example: sticky placeholder top 300 and first row scrolled to -120 put the filter
            // bar at 180; at -400 the sum is -100, so max clamps it to 0 and it sticks to the top.
            mCommentFilterBarView.setY(Math.max(0, heroTopY + topY));
            mLayoutMaxHeader.setY(topY);
        }else{
            mIsShowHeader = false;
            mCommentFilterBarView.setY(0);
            mLayoutMaxHeader.setY(-mLayoutMaxHeader.getHeight());
        }
	}
	
	/**
	 * True while the list is at its first row. After a reload, onLoadDataSuccess uses a false
	 * value to re-pin the filter bar and hide the header.
	 */
	boolean mIsShowHeader = true;
	BroadcastReceiver mLayoutChangeReceiver;
	/**注册监听头布局变化的事件*/
	private void registerLayoutChangeReceiver(){
	    // The null guard keeps each receiver registered once; onDetachedFromWindow unregisters it
	    // and clears the field.
	    if(mLayoutChangeReceiver == null){
	        mLayoutChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateFadeHeaderLayout();
                    if(mListVwCommentInfo.getFirstVisiblePosition() == 0){
                        View firstChild = mListVwCommentInfo.getChildAt(0);
                        int topY = 0;
                        if (firstChild != null) {
                            topY = firstChild.getTop();
                        }
                        int heroTopY = mFadeStickyView.getTop();
                        mCommentFilterBarView.setY(Math.max(0, heroTopY + topY));
                        mLayoutMaxHeader.setY(topY);
                    }else{
                        mIsShowHeader = false;
                        mCommentFilterBarView.setY(0);
                        mLayoutMaxHeader.setY(-mLayoutMaxHeader.getHeight());
                    }
                }
            };
            // Registered on mmContext, so it must be unregistered there; onDetachedFromWindow does
            // this.
            mmContext.registerReceiver(mLayoutChangeReceiver, new IntentFilter(Broadcast.LAYOUT_CHANGE));
	    }
	}
	
	/**监听评论数据的变化的事件*/
	BroadcastReceiver mCommentChangeReceiver;
	private void registerCommentChangeReceiver(){
	    if(mCommentChangeReceiver == null){
	        mCommentChangeReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                // Expects the updated comment as a JSON string in the "Extra" extra and
	                // ignores the broadcast when that extra is missing or does not parse.
	                String commentJson = intent.getStringExtra("Extra");
	                if(commentJson!=null){
	                    JSONObject json = JSONUtils.parseJSONObjct(commentJson, null);
	                    if (json!=null) {
                            CommentDto commentDto = CommentDto.getInstance(json);
                            DataSourceInfo dataSourceInfo = getCurrentDataSourceInfo();
                            // Only the current sort mode's data source is patched; other cached
                            // modes keep the old CommentDto until they reload.
                            BaseRespObj respObj = dataSourceInfo.dataSource.getItemByObjectId(commentDto.commentId);
                            if(respObj instanceof CommentResps.CommentItem){
                                CommentResps.CommentItem commentItem = (CommentResps.CommentItem) respObj;
                                commentItem.commentDto = commentDto;
                                notifyDataSetChanged();
                            }
                        }
	                }
	            }
	        };
	        mmContext.registerReceiver(mCommentChangeReceiver, new IntentFilter(Broadcast.COMMENT_CHANGE));
	    }
    }
	
	/**编辑框输入状态*/
	protected int InputFlag = 0;
	
	@Override
	public void OnKeyBoardStateChange(int state, int totalHeight) {
		
		// On state 100, the draft of whichever input was open is saved, and the flag goes back to
		// 0 so the same close does not save it twice.
		if(state==100){
	          if(InputFlag == 1)
	          {
	              saveCmt2Cache();
	          }else if(InputFlag == 2){
	              saveReply2Cache();
	          }
			  InputFlag = 0;
		}
	}

	@Override
	public void OnVoiceStateChage(EmoticonsRelativeLayout.EVoiceState voiceState) {
	}

	@Override
	public void OnSendBtnClick(Editable message) {
	    // isComment is set by the show methods, so Send posts a new comment or hands the text to
	    // the reply listener.
	    if(isComment){
	        onPublishComment(message);
	    }else{
	        onReplyComment(message);
	    }
	}

	private void notifyDataSetChanged(){
	    Log.d(TAG, "notifyDataSetChanged "+(mAdapter==null?"null":mAdapter.getCount()));
	    // Updates the adapter directly only on the main thread with an adapter present; every
	    // other case goes through mHandler, which checks the adapter again.
	    if(mAdapter!=null && Looper.getMainLooper() == Looper.myLooper()){
	        mAdapter.notifyDataSetChanged();
	    }else{
	        mHandler.sendEmptyMessage(LIST_VIEW_DATA_CHANGED);
	    }
	}
	private void setListener() {
		// Controller items 0 to 5 are comment input, like, share, favorite, more and back; all but
		// back first require a logged-in user.
		mCommentControllerView.setOnItemSelectListener(new CommentControllerView.OnItemSelectListener() {

            @Override
            public void onItemSelected(int itemId) {
                switch (itemId) {
                case 0:
                    //点击输入评论
                    if(User.checkAndLoginIn()){
                        showCommentInputLayout();
                    }
                    break;
                case 1:
                    //点赞
                    if(User.checkAndLoginIn()){
                        // A like is only added here, never withdrawn; once liked, the button does
                        // nothing until updateController reloads the flag.
                        if(!mIsContentLike){
                            onLikeContent();
                        }
                    }
                    break;
                case 2:
                    //分享
                    if(User.checkAndLoginIn()){
                        // Subject posts use their own share window, created on first use; other
                        // posts use the share window built in initView.
                        if(mBaseMuDto.isSubject()){
                        	if(mShareSubjectPopupWindow == null) {
                        		mShareSubjectPopupWindow = new ShareSubjectPopupWindow(getContext());
                        	}
                        	mShareSubjectPopupWindow.show(BaseCommentListView.this, mBaseMuDto.src_subject, Long.valueOf(mBaseMuDto.getShareMsgId()));
                        }else{
                        	mSharePopupWindow.show(BaseCommentListView.this, mBaseMuDto);
                        }
                    }
                    break;
                case 3:
                    //收藏
                    if(User.checkAndLoginIn()){
                        onFavoriteContent();
                    }
                    break;
                case 4:
                    //更多
                    if(User.checkAndLoginIn()){
                        onSelectMore();
                    }
                    break;
                    
                case 5:
                    //返回
                    ((Activity)mmContext).finish();
                    break;    
                default:
                    break;
                }
            }
        });
		mCommentFilterBarView.setOnItemSelectChangeListener(new CommentFilterBarView.OnItemSelectChangeListener() {
		    
		    @Override
		    public void onItemSelectChanged(int oldItem, int newItem) {
		        //排序发生变化更新评论
		        if(mMuDtoFromParent!=null){
		            mCurrentSortMode = newItem;
		            DataSourceInfo info = getCurrentDataSourceInfo();
		            info.isRefreshing = true;
		            info.dataSource.refresh();
		            // A cached source is not rebound by getCurrentDataSourceInfo, so the adapter
		            // and list are rebound here for both new and cached modes.
		            mAdapter.setDataSource(info.dataSource);
		            mListVwCommentInfo.bindDataSource(info.dataSource);
		            mCommentFilterBarView.setCommentCount(info.dataSource.getTotal());
		            notifyDataSetChanged();
		            // Scrolls row 0 to a negative offset tied to the header's visible rect.
		            // Example: header bottom 600 and visible rect top 100, bottom 400 give an
		            // offset of -(600-400+100) = -300.
		            Rect rect = new Rect();
		            mViewAboveOfListView.getGlobalVisibleRect(rect);
		            if(rect.top!=0){
		                mListVwCommentInfo.smoothScrollToPositionFromTop(0, -(mViewAboveOfListView.getBottom()-rect.bottom+rect.top), 0);
		            }else{
		                mListVwCommentInfo.smoothScrollToPositionFromTop(0, -mViewAboveOfListView.getBottom(), 0);
		            }
                }
		    }
		});
		mListVwCommentInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				view.performClick();
			}
		});
		
		mListVwCommentInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// List positions include header rows, so the header count is subtracted to get the
				// index in the data source.
				int position = pos - mListVwCommentInfo.getHeaderViewsCount();
				Object object = getCurrentDataSourceInfo().dataSource.getItem(position);
				if(object!=null && object instanceof CommentResps.CommentItem){
					CommentDto commentDto = ((CommentResps.CommentItem)object).commentDto;
					if(commentDto!=null && view instanceof BaseItemView){
						ArrayList<CommentControlEvent.EAction> items = new ArrayList<CommentControlEvent.EAction>();
						// The author of a comment is offered delete and everyone else report; copy
						// is added only when the row view allows it.
						if(commentDto.user.uid.equals(User.getUserId())){
							items.add(CommentControlEvent.EAction.COMMENT_DELETE);
						}else{
							items.add(CommentControlEvent.EAction.COMMENT_REPORT);
						}
						if(((BaseItemView)view).isCanCopy()){
							items.add(CommentControlEvent.EAction.COMMENT_COPY);
						}
						mCommentControlWindow.show(view, new CommentControlEvent.Arguments(commentDto,position), items);
					}
				}
				// Always consumes the long press, so no normal click follows it, even when no menu
				// was shown.
				return true;
			}
		});
		mListVwCommentInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
		    
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    }
		    
		    @Override
		    public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // Runs on every scroll frame and sets mIsShowHeader, which onLoadDataSuccess reads
		        // later.
		        if(mListVwCommentInfo.getFirstVisiblePosition() == 0){
	                mIsShowHeader = true;
	                View firstChild = mListVwCommentInfo.getChildAt(0);
	                int topY = 0;
	                if (firstChild != null) {
	                    topY = firstChild.getTop();
	                }
	                int heroTopY = mFadeStickyView.getTop();
	                mCommentFilterBarView.setY(Math.max(0, heroTopY + topY));
	                mLayoutMaxHeader.setY(topY);
	            }else{
	                mIsShowHeader = false;
                    mCommentFilterBarView.setY(0);
                    mLayoutMaxHeader.setY(-mLayoutMaxHeader.getHeight());
	            }
		    }
		});
		// Default 512-character filter; the show methods replace it with a listener-bearing filter
		// of 512 for comments or 256 for replies.
		mEditTxt.setFilters(new InputFilter[] { new TextFilter(512) });
	}
	
	/**
	 * Dispatches the comment action picked in the long-press menu; args carries the CommentDto and
	 * its data-source position.
	 */
	public void onEventMainThread(CommentControlEvent event){
		switch (event.action) {
		case COMMENT_COPY:
			onCopyComment(event.args);
			break;
		case COMMENT_REPORT:
			onReportComment(event.args);
			break;
		case COMMENT_DELETE:
			onDeleteComment(event.args);
			break;
		default:
			break;
		}
	}

	/**
	 * Both keyboards are closed so the input does not stay open across the configuration change.
	 */
	public void onEventMainThread(Configuration newConfig) {
		if(mEmoticonLayout!=null){
			mEmoticonLayout.closeSoftKeyboard();
			mEmoticonLayout.closeEmKeyBoard();
		}
	}
	/**
	 * 拷贝评论
	 * @param args
	 */
	private void onCopyComment(CommentControlEvent.Arguments args) {
		if(args!=null){
			if(args.commentDto!=null){
				// Copies only when mmContext is a BaseActivity, and uses the text-only
				// ClipboardManager.
				if(mmContext instanceof BaseActivity){
					String comment = args.commentDto.text;
					ClipboardManager cm = (ClipboardManager)mmContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(comment);
				}
			}
		}
	}
	
	/**
	 * 举报评论
	 * @param args
	 */
	private void onReportComment(CommentControlEvent.Arguments args) {
		if(args!=null){
			if(args.commentDto!=null){
				ReportActivity.openActivity(mContext, args.commentDto.commentId, CommunityDefine.EReportType.REPORT_COMMENT);
			}
		}
	}
	
    /**
     * 举报主贴
     */
	private void onReportContent() {
         ReportActivity.openActivity(mContext, mBaseMuDto.id, CommunityDefine.EReportType.REPORT_CONTENT);
    }
    
	/**
	 * 删除评论
	 * @param args
	 */
	private void onDeleteComment(final CommentControlEvent.Arguments args) {
		if(args!=null){
			if(args.commentDto!=null){
				CommentReqs.Delete deleteReq = new CommentReqs.Delete();
				deleteReq.type = CommunityDefine.ECommentDeleteType.DELETE_COMMENT;
				deleteReq.id_array = new String[1];
				deleteReq.id_array[0] = args.commentDto.commentId;
				// Unused local; the success path works on the sources in mDataSourceInfoMap.
				BaseCloudDataSource dataSource = getCurrentDataSourceInfo().dataSource;
				CloudApi.sendReq(deleteReq, new BaseListener() {
					@Override
					public void onPreGet() {
					}
					@Override
					public ErrorCode OnRespData(JsonResponse jsonResponse) {
						if(jsonResponse.isSuccess()){
							SimpleJsonResponse sjResponse = new SimpleJsonResponse(jsonResponse.mJsonResponse);
							if(sjResponse.getErrorCode() == 0){
								// Removes the comment from the data source of every sort mode, so
								// switching filters does not bring it back; the count shown is the
								// current mode's total.
								deleteCommentFromAllDataset(args.commentDto.commentId);
		                        notifyDataSetChanged();
		                        mCommentFilterBarView.setCommentCount(getCurrentDataSourceInfo().dataSource.getTotal());
                                Broadcast.sendContentDelBroad((Activity) mContext, args.commentDto.commentId);
								ToastUtils.show("删除评论成功");
							}
							// Both branches return the response's own error code; the toast and
							// list update happen only when the inner error code is 0.
							return jsonResponse.mErrorCode;
						}
						return jsonResponse.mErrorCode;
					}
					@Override
					public void onFailed(ErrorCode retCode) {
						ToastUtils.show("删除失败");
					}
				});
			}
		}
	}

	/**
	 * 删除评论，从所有dataset
	 * @param commentId
	 */
	private void deleteCommentFromAllDataset(String commentId) {
        // Does nothing when no data source has been created yet.
        if(mDataSourceInfoMap!=null && !mDataSourceInfoMap.isEmpty()){
            for(Map.Entry<Integer, DataSourceInfo> entry : mDataSourceInfoMap.entrySet()){
                entry.getValue().dataSource.removeItemByObjectId(commentId);
            }
        }
    }

	/**
	 * 点击更多ActionSheet
	 */
	private void onSelectMore(){
		if(mBaseMuDto!=null){
			ArrayList<String> itemList = new ArrayList<String>();
			final String deleteItem = getResources().getString(R.string.comment_more_item_delete);
			final String reportItem = getResources().getString(R.string.comment_more_item_report);
			// The post's author is offered delete and anyone else report, so the sheet always
			// holds exactly one item.
			if(mBaseMuDto.user.uid.equals(User.getUserId())){
				itemList.add(deleteItem);
			}else{
				itemList.add(reportItem);
			}
			// The array is filled by toArray and kept so the click listener can map the tapped
			// index back to its title.
			final String[] actionSheetStrings = new String[itemList.size()];
			mCommentControlBuilder.setOtherButtonTitles(itemList.toArray(actionSheetStrings)).setListener(new ActionSheet.ActionSheetListener() {
				
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					if(mBaseMuDto!=null){
						// The choice is found by comparing titles, so the delete and report
						// strings must differ.
						if(deleteItem.equals(actionSheetStrings[index])){
							if(mContext instanceof BaseActivity){
								onDeleteMessage();
							}
						}else if(reportItem.equals(actionSheetStrings[index])){
							onReportContent();
						}
					}
				}
				
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				}
			}).show();
		}
	}
	
	/**
	 * 删除帖子
	 */
	private void onDeleteMessage(){
		// Asks for confirmation first; only the OK button sends the delete request.
		final AlertDialogObj alertObj = new AlertDialogObj();
		alertObj.Init(mContext);
		alertObj.mContent.setVisibility(View.VISIBLE);
		alertObj.mEditlayout.setVisibility(View.GONE);
		alertObj.mTitle.setText(mContext.getResources().getString(R.string.msg_delete_tips)); 
		alertObj.mContent.setText("您确认要删除　" + mBaseMuDto.title);
		alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
				MessageReqs.MessageDelete deleteReq = new MessageReqs.MessageDelete();
				deleteReq.msgId = mBaseMuDto.id;
				CloudApi.sendReq(deleteReq, new BaseListener() {
					@Override
					public void onPreGet() {
					}
					@Override
					public ErrorCode OnRespData(JsonResponse jsonResponse) {
						if(jsonResponse.isSuccess()){
							SimpleJsonResponse sjResponse = new SimpleJsonResponse(jsonResponse.mJsonResponse);
							// On error code 0, the deletion is broadcast with the post id and the
							// host activity is finished, since the post no longer exists.
							if(sjResponse.getErrorCode() == 0){
								ToastUtils.show(getResources().getString(R.string.msg_delete_ok));
								Broadcast.sendContentDelBroad((BaseActivity)mContext, mBaseMuDto.id);
								((BaseActivity)mContext).finish();
							}
							return jsonResponse.mErrorCode;
						}
						return jsonResponse.mErrorCode;
					}
					@Override
					public void onFailed(ErrorCode retCode) {
						ToastUtils.show(getResources().getString(R.string.msg_delete_failed));
					}
				});
			}
		});
		alertObj.mCancleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertObj.mAlertDialog.dismiss();
			}
		});
	}
	/**
	 * Maps a filter item to the request's sortBy value: 1 gives 1, 2 gives 2, anything else 0.
	 */
	private int getSortModeByItem(int item) {
		int sortMode = 0;
		switch (item) {
		case 1:sortMode = 1;break;
		case 2:sortMode = 2;break;
		default:
			break;
		}
		return sortMode;
	}
	/**
	 * Maps a filter item to the request's sort value: items 0, 1 and 2 all give 1, any other item
	 * 0; for example, item 2 sends sort 1 with sortBy 2.
	 */
	private int getSortByItem(int item) {
		int sort;
		switch (item) {
		case 0:
		case 1:
		case 2:sort = 1;break;
		default:sort = 0;break;
		}
		return sort;
	}
	//是否点赞了
	private boolean mIsContentLike = false;
	private void onLikeContent() {
		if(User.checkAndLoginIn()){
			if(mBaseMuDto!=null && mMuDtoFromParent != null){
				// Runs only while not yet liked, so each call adds one like, sends likeCreate, and
				// flips the flag to true.
				if(!mIsContentLike){
					if(mIsContentLike){
						mBaseMuDto.stat.like--;
						ApiFunction.likeCancel(mMuDtoFromParent.id, 1, new ApiFunction.Callback() {
							
							@Override
							public void onSuccess(SimpleJsonResponse response) {
							}
							
							@Override
							public void onStart() {
							}
							
							@Override
							public void onFailed(int error) {
							}
						});
					}else{
						// Optimistic update: the count and button change at once, and the
						// request's callbacks leave them as they are.
						mBaseMuDto.stat.like++;
						ApiFunction.likeCreate(mMuDtoFromParent.id, 1, new ApiFunction.Callback() {
							
							@Override
							public void onSuccess(SimpleJsonResponse response) {
							}
							
							@Override
							public void onStart() {
							}
							
							@Override
							public void onFailed(int error) {
							}
						});
					}
					mIsContentLike = !mIsContentLike;
					// The liked flag is stored locally by post id; updateController reads it back
					// instead of taking it from the server data.
					UserOperateData.setLike(mMuDtoFromParent.id, mIsContentLike);
					mCommentControllerView.setLikeCount(mBaseMuDto.stat.like,mIsContentLike);
				}
			}
		}
	}
	
	//是否收藏了
	private boolean mIsFavorite = false;
	/**
	 * Toggles the favorite optimistically: the counter and button change before the request
	 * returns.
	 */
	private void onFavoriteContent() {
		if(User.checkAndLoginIn()){
			if(mBaseMuDto!=null && mMuDtoFromParent != null){
				if(mIsFavorite){
					mBaseMuDto.stat.favorite--;
					FavoriteReqs.FavoriteCancle favoriteCancle = new FavoriteReqs.FavoriteCancle();
					favoriteCancle.oid = mMuDtoFromParent.id;
					favoriteCancle.type = CommunityDefine.EFavoriteType.FAVORITE_MESSAGE;
					CloudApi.sendReq(favoriteCancle, new BaseListener() {
						@Override
						public void onFailed(ErrorCode retCode) {
							ToastUtils.show(mmContext, "取消收藏失败");
							// On failure the flag is flipped back and the button redrawn; the
							// success callbacks only show a toast.
							mIsFavorite = !mIsFavorite;
							mCommentControllerView.updateFavoriteBackground(mIsFavorite);
						}
						@Override
						public void onSuccess() {
							ToastUtils.show(mmContext, "取消收藏成功");
						}
					});
				}else{
					mBaseMuDto.stat.favorite++;
					FavoriteReqs.FavoriteCreate favoriteCreate = new FavoriteReqs.FavoriteCreate();
					favoriteCreate.oid = mMuDtoFromParent.id;
					favoriteCreate.type = CommunityDefine.EFavoriteType.FAVORITE_MESSAGE;
					CloudApi.sendReq(favoriteCreate, new BaseListener() {
						@Override
						public void onFailed(ErrorCode retCode) {
							ToastUtils.show(mmContext, "收藏失败");
							mIsFavorite = !mIsFavorite;
							mCommentControllerView.updateFavoriteBackground(mIsFavorite);
						}
						@Override
						public void onSuccess() {
							ToastUtils.show(mmContext, "收藏成功");
						}
					});
				}
				// This flip runs right after sending, so the failure callbacks see the new value
				// and undo it.
				mIsFavorite = !mIsFavorite;
				mCommentControllerView.updateFavoriteBackground(mIsFavorite);
			}
		}
	}
	protected void setPublishMediaListener() {
		mImgVwMedia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEmoticonLayout.closeEmKeyBoard();
				registerFinishReceiver();
				Intent intent = new Intent(mContext, PublishMainActicity.class);
				// PublishMainActicity receives the parent post id as "msg_id"; a later
				// USER_PUBLISH_COMMENT broadcast triggers the refresh registered just before.
				intent.putExtra("msg_id", mMuDtoFromParent.id);
				((Activity)mmContext).startActivity(intent);
			}
		});
	}

	// 广播接受者，接收完成状态
	BroadcastReceiver mPublishReceiver ;

    /**
     * 注册发布多媒体数据接收器
     */
    private void registerFinishReceiver() {
        if (mPublishReceiver == null) {
            mPublishReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Posted to mHandler so refreshData runs on the handler's thread.
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            refreshData();    
                        }
                    });
                }
            };
            mmContext.registerReceiver(mPublishReceiver, new IntentFilter(Broadcast.USER_PUBLISH_COMMENT));
        }
    }
    
    private void onPublishComment(Editable message) {

        if (mBaseMuDto != null && mMuDtoFromParent != null) {
            
            String sMsg = message.toString();
            // Empty text is rejected before any processing; after processing the text is also
            // trimmed.
            if (TextUtils.isEmpty(sMsg)) {
                ToastUtils.show(R.string.reply_content_empty);
                return;
            }
            
            //检测是否含有非法字符
            sMsg = ContentProUtils.commentPro(sMsg).trim();
            
            // A nonzero result from ContentProUtils.commentCheck rejects the comment and is passed
            // to ToastUtils.show.
            int iCheck = ContentProUtils.commentCheck(sMsg.toString());
            if(0 != iCheck) {
                ToastUtils.show(iCheck);
                return;
            }
            
            CommentPo commentPo = User.getLastCommentPo();
            // Blocks re-sending the same text within 2 * 60 * 1000 = 120000 ms of the last
            // comment; for example, resending after 90 seconds is refused, after 130 seconds it is
            // allowed.
            if (commentPo != null 
                    && sMsg.equals(commentPo.last_text)
                    && (System.currentTimeMillis() - commentPo.create_time < 2 * 60 * 1000)) {
                ToastUtils.show(R.string.comment_hit_last);
                return;
            }
            
            // Recorded before sending, so even a post that later fails counts as the last comment
            // for the duplicate check.
            commentPo = CommentPo.createCommentPo(mMuDtoFromParent.id, sMsg, System.currentTimeMillis());
            User.setLastCommentPo(commentPo);
            JSONObject object = new JSONObject();
			try {
				object.put("text", sMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            hideInputLayout();
            AsyncPublishCommentTask task = new AsyncPublishCommentTask();
            task.setTextComment(mMuDtoFromParent.id, sMsg);
            // The task is keyed by the comment-post action plus the post id, so AsyncTaskMgr
            // tracks it per post.
            AsyncTaskMgr.addTask(EApi.COMMENT_POST.ACTION + mMuDtoFromParent.id, task);
            // Reloads the post data and current comments right after queuing the task, without
            // waiting for it to finish.
            refreshData();
        }
    }

	public interface OnCommentReplyListener{
	    void onCommentReply(Editable message);
	}
	
	/**
	 * Set by showReplyInputLayout(View, String, OnCommentReplyListener) and kept until the next
	 * reply is opened.
	 */
	private OnCommentReplyListener mRelyListener;
	protected CommentFilterBarView mCommentFilterBarView;
	protected ViewGroup mFadeListHeader;
	/**
	 * Sending the reply is left to the listener; this view only closes the input.
	 */
	private void onReplyComment(Editable message) {
	    if(mRelyListener!=null){
	        mRelyListener.onCommentReply(message);
	    }
		hideInputLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While the emoticon input is open, a touch anywhere only closes it and is consumed, so
		// the tap does not reach the list.
		if (mEmoticonLayout.isOpen())
		{
			hideInputLayout();
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * @param distance
	 * @param duration
	 */
	public void smoothScrollBy(int distance, int duration) {
		mListVwCommentInfo.smoothScrollBy(distance, duration);
	}
	
	
	/**
	 * Created with a null data source; getCurrentDataSourceInfo supplies one on first use.
	 */
	private void initAdapter() {
		mAdapter = new CommentListAdapter(mContext, null, this);
	}
	
	/**
	 * Called once from initView; the returned view becomes the overlaid post header, hidden until
	 * data arrives.
	 */
	protected abstract View createViewAboveOfListView(Context context);

	/**
	 * Needs mMuDtoFromParent set, since the like state is read by its id. Refreshes mBaseMuDto,
	 * the favorite flag from "favorite" (false when absent) and the like state, and redraws the
	 * controller.
	 */
	protected void updateController(JSONObject mudataInfo) {
        if(mCommentControllerView!=null){
            mIsFavorite = JSONUtils.getBoolean(mudataInfo, "favorite", false);
            mBaseMuDto = BaseMuDto.getInstance(mudataInfo);
            mIsContentLike = UserOperateData.isLiked(mMuDtoFromParent.id);
            mCommentControllerView.setLikeCount(mBaseMuDto.stat.like, mIsContentLike);
            mCommentControllerView.updateFavoriteBackground(mIsFavorite);
            // Posts that ask for open input get the comment box after a 500 ms delay instead of at
            // once.
            if(mBaseMuDto!=null && mBaseMuDto.isOpenInput){
            	postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			showCommentInputLayout();
            		}
            	}, 500);
            }
        }
    }

	/**
	 * 回复输入框弹出
	 */
	public void showReplyInputLayout() {
        mEditTxt.requestFocus();
        isComment = false;
        mEmoticonLayout.setMediaVisibility(false);
		// Shows the soft keyboard and opens the emoticon bar; the media button is hidden because
		// replies cannot attach media.
		mKeyboardState.showInputMethods();
        mEmoticonLayout.openEmKeyBoard();
	}

	
	public void hideInputLayout(){
		// Both the soft keyboard and the emoticon panel are closed, so neither stays open after
		// sending.
		mKeyboardState.hideInputMethods();
		mEmoticonLayout.closeEmKeyBoard();
	}
	boolean isComment = false;
    /**
     * 评论输入框弹出
     */
    public void showCommentInputLayout() {
        // Restores any draft for this post before setting the hint and filter, then opens the
        // input with the media button.
        InputFlag = 1;
        mEditTxt.requestFocus();
        initCmtFromCache();
        mEditTxt.setHint(R.string.comment_input_hint);
        mEditTxt.setFilters(new InputFilter[] { new TextFilter(512).setFilterListener(mCommentFilterListener) });
        isComment = true;
        mEmoticonLayout.setMediaVisibility(true);
        mKeyboardState.showInputMethods();
        mEmoticonLayout.openEmKeyBoard();
    }
    
    /**
     * 从缓存恢复评论草稿
     */
    protected void initCmtFromCache() {
        // A draft is used only if it belongs to the current post and has text; it is deleted once
        // restored. In every other case the box is cleared.
        JSONObject content = CacheMgr.get(ECacheList.COMMENT_DRAFT, JSONObject.class);
        if(content != null)
        {
            if (mBaseMuDto != null && !TextUtils.isEmpty(mBaseMuDto.id)) {
                String msgid = JSONUtils.getString(content, "msgid", "");
                String text = JSONUtils.getString(content, "text", "");
                if(!TextUtils.isEmpty(text) && (msgid.equals(mBaseMuDto.id))) {
                    mEditTxt.setText(text);
                    mEditTxt.setSelection(text.length());
                    CacheMgr.delete(ECacheList.COMMENT_DRAFT);
                    return;
                }
            }
        }
        mEditTxt.setText("");
    }

    /**
     * 保存评论草稿到Cache
     */
    public void saveCmt2Cache() {
        if ((mBaseMuDto != null) && !TextUtils.isEmpty(mBaseMuDto.id)) {
            JSONObject content = new JSONObject();
            try {
                content.put("msgid", mBaseMuDto.id);
                // Text is saved even when empty; initCmtFromCache then ignores it because the text
                // is empty.
                content.put("text", mEditTxt.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CacheMgr.put(ECacheList.COMMENT_DRAFT, content);
        }
    }
    
    /**
     * 从缓存恢复回复草稿
     */
    protected void initReplyFromCache(String cmtId, String replyId) {
        // Stores the ids in fields so saveReply2Cache can key the draft later.
        this.cmtId = cmtId;
        this.replyId = replyId;
        
        JSONObject content = CacheMgr.get(ECacheList.REPLY_DRAFT, JSONObject.class);
        if(content != null && !TextUtils.isEmpty(cmtId)) {
            String cacheCmtId = JSONUtils.getString(content, "cmtId", "");
            String text = JSONUtils.getString(content, "text", "");
            String cacheReplyId = JSONUtils.getString(content, "replyId", "");
            // Only the parameter is normalised: a null or empty replyId becomes "", matching the
            // "" getString returns when the key is absent.
            if (TextUtils.isEmpty(replyId)) {
                replyId = "";
            }
            // A draft is restored only when the comment id, reply id and non-empty text all match,
            // and it is then deleted from the cache.
            if(!TextUtils.isEmpty(text) && cacheCmtId.equals(cmtId) && cacheReplyId.equals(replyId)) {
                mEditTxt.setText(text);
                mEditTxt.setSelection(text.length());
                CacheMgr.delete(ECacheList.REPLY_DRAFT);
                return;
            }
        }
        mEditTxt.setText("");

    }
    private String cmtId;
    private String replyId;
    /**
     * Nothing is saved until a comment id has been stored by initReplyFromCache.
     */
    public void saveReply2Cache() {
        if (!TextUtils.isEmpty(cmtId)) {
            JSONObject content = new JSONObject();
            try {
                content.put("cmtId", cmtId);
                // A null replyId makes JSONObject.put remove the key, so reading it back gives "",
                // the same value the restore compares with.
                content.put("replyId", replyId);
                content.put("text", mEditTxt.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CacheMgr.put(ECacheList.REPLY_DRAFT, content);
        }
    }
    
	/**
	 * Both filter listeners are empty; they are only handed to TextFilter.setFilterListener.
	 */
	TextFilter.FilterListener mReplyFilterListener = new TextFilter.FilterListener() {
		@Override
		public void onFilter(int code, char filter) {
			
		}
	};
	
	TextFilter.FilterListener mCommentFilterListener = new TextFilter.FilterListener() {
		@Override
		public void onFilter(int code, char filter) {
			
		}
	};
	
	/**
	 * 回复某人的评论弹出软键盘
	 * @param view
	 * @param replyName
	 * @param listener
	 */
	public void showReplyInputLayout(View view, String replyName, OnCommentReplyListener listener) {
	    InputFlag = 2;
	    mRelyListener = listener;
	    // Reply text always starts empty here; no reply draft is restored on this path.
	    mEditTxt.setText("");
	    mEditTxt.setHint(getResources().getString(R.string.reply_input_hint, replyName));
        mEditTxt.setFilters(new InputFilter[] { new TextFilter(256).setFilterListener(mReplyFilterListener) });
        showReplyInputLayout();
	}
	
	/**
	 * Returns the cached source for the current sort mode, or builds one. A new source uses a
	 * CommentItemList request for the parent post with that mode's sort values, plus loading and
	 * empty rows, and is bound to the list and adapter.
	 */
	DataSourceInfo getCurrentDataSourceInfo(){
	    int currentSortMode = mCurrentSortMode;
	    if(mDataSourceInfoMap == null){
	        mDataSourceInfoMap = new HashMap<Integer, DataSourceInfo>();
	    }
	    DataSourceInfo result = null;
	    if(mDataSourceInfoMap.containsKey(currentSortMode)){
	        result = mDataSourceInfoMap.get(currentSortMode);
	    }else{
	        BaseAdapter adapter = mAdapter;
	        CloudApiDataset.DataSourceListener dataSetListener = new CloudApiDataset.DataSourceListener() {
                
                @Override
                public void onLoadMore(EApi baseUrl) {
                }
                
                @Override
                public void onLoadDataSuccess(EApi baseUrl) {
                    if(mAdapter != null){
                        notifyDataSetChanged();
                        // After a reload, if the user had scrolled past the top, the filter bar is
                        // re-pinned and the header pushed off screen again.
                        if(!mIsShowHeader){
                            mCommentFilterBarView.setY(0);
                            mLayoutMaxHeader.setY(-mLayoutMaxHeader.getHeight());
                        }
                    }
                    mCommentFilterBarView.setCommentCount(getCurrentDataSourceInfo().dataSource.getTotal());
                }
                
                @Override
                public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
                    // With no data or no more data, the comment count is still refreshed from the
                    // source's total.
                    if(error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR || error == CloudApiDataset.DataSourceError.NODATA){
                        mCommentFilterBarView.setCommentCount(getCurrentDataSourceInfo().dataSource.getTotal());
                    }
                }
            };
            CloudApiDataset dataSet = new CloudApiDataset( 
                    dataSetListener, new CommentReqs.CommentItemList(mMuDtoFromParent.id).setSort(getSortByItem(mCurrentSortMode)).setSortBy(getSortModeByItem(mCurrentSortMode)));
            BaseCloudDataSource dataSource = new BaseCloudDataSource(dataSet);
            dataSource.setLoadingItem(new LayoutRespObj(0, TmplDefine.SmallLoadingItemView.locId));
            dataSource.setEmpty(new EmptyRespObj(Integer.valueOf(R.string.comemnt_no_data_tips),TmplDefine.SmallNoDataView.locId));
            mListVwCommentInfo.bindDataSource(dataSource);
            adapter.setDataSource(dataSource);
            DataSourceInfo dataSourceInfo = new DataSourceInfo(dataSource,adapter);
            mDataSourceInfoMap.put(currentSortMode, dataSourceInfo);
            result = dataSourceInfo;
	    }
	    return result;
	}
	
	/**
	 * Read-only lookup: returns null for a mode that has no cached source, instead of creating
	 * one.
	 */
	DataSourceInfo getDataSourceInfo(int mode){
	    return (mDataSourceInfoMap!=null&&mDataSourceInfoMap.containsKey(mode)) ? mDataSourceInfoMap.get(mode): null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    if(mEmoticonLayout!=null){
            mEmoticonLayout.closeEmKeyBoard();
            mEmoticonLayout.closeSoftKeyboard();
        }
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    if(mLayoutChangeReceiver!=null){
	        mmContext.unregisterReceiver(mLayoutChangeReceiver);
	        mLayoutChangeReceiver = null;
	    }
	    if(mCommentChangeReceiver != null){
	        mmContext.unregisterReceiver(mCommentChangeReceiver);
	        mCommentChangeReceiver = null;
	    }
	    if(mPublishReceiver != null){
	        mmContext.unregisterReceiver(mPublishReceiver);
	        mPublishReceiver = null;
	    }
	}
	/**
	 * Pairs a sort mode's data source with its refresh flag; the adapter argument is not stored.
	 */
	class DataSourceInfo{
	    BaseCloudDataSource dataSource;
	    @SuppressWarnings("unused")
        boolean isRefreshing;//当前是否刷新
		
        DataSourceInfo(BaseCloudDataSource vDataSource,BaseAdapter adapter){
            dataSource = vDataSource;
            isRefreshing = false;
        }
    }
}
