/*
 * Shows a comment row made of an avatar, author name, publish time, a bar with reply and like
 * actions, a content view supplied by the subclass, and a short inline list of replies. The inner
 * ReplyAdapter draws the reply list straight into a LinearLayout. Like and expand state live in a
 * tag map shared with the host list, and likes are also written to UserOperateData. Replies are
 * typed into the host BaseCommentListView's input layout; a sent reply is queued as an
 * AsyncReplyTask, added to the local CommentDto at once and redrawn. initReplyEnvironment must run
 * before any reply action, and setItemTags before binding with updateData.
 */
package com.youku.pgc.qssk.view.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudservice.AsyncReplyTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.view.content.comment.CommentItemBarView;
import com.youku.pgc.qssk.view.content.comment.CommentReplyItemView;
import com.youku.pgc.utils.ContentProUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseCommentItemView extends BaseItemView implements
        View.OnClickListener {
    private static final String TAG = BaseCommentItemView.class.getSimpleName();
    private static final String TAG_EXPAND = "expand";
    private static final String TAG_LIKE = "like";
    public static final int VIEW_TAG_USER = 0;
    public static final int VIEW_TAG_COMMENT_ID = 1;
    private ViewUserAvatar mImgAvatar;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private LinearLayout mLayoutReply;
    private View mCommentInfoView;
    private View mImgReplySegment;
    private Context mContext;
    private CommentDto mCommentDto;
    protected CommunityUserDto mUserInfo;
    private CommentItemBarView mCommentItemBarView;
    private Map<String, Object> mItemTags;
    protected int mPosition;
    private ReplyAdapter mBaseAdapter;
    private ViewGroup mLayoutGetMoreOrHide; // 展开评论列表
    private TextView mTxtVwGetMoreOrHide;
    private ViewGroup mListFooterView;
    private ViewGroup mListHeaderView;
    protected EditText mEdtTextInput;
    protected KeyboardUtils.KeyboardState mKeyboardState;
    private Handler mHandle = new Handler();
    /**
     * The number of replies shown inline before the "more" footer appears. It is raised to
     * Integer.MAX_VALUE when initReplyEnvironment gets show_all.
     */
    private int MAX_REPLY_SHOW_NUM = 5;
    protected BaseCommentListView mCommentListView;

    public BaseCommentItemView(Context context) {
        super(context);
    }

    public BaseCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isCanCopy() {
        return false;
    }

    @Override
    public CharSequence getCopyText() {
        return "";
    }

    public ViewGroup getHeaderView() {
        return mListHeaderView;
    }

    public ViewGroup getFooterView() {
        return mListFooterView;
    }

    /**
     * The stored context is used later by initView, the footer and the adapter, so this must run
     * before initView.
     */
    @Override
    public final void inflater(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.content_comment_item,
                this);
    }

    @Override
    public final void initView() {
        super.initView();
        mImgAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
        mLayoutReply = (LinearLayout) findViewById(R.id.layoutReply);
        mTxtVwUserName = (TextView) findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView) findViewById(R.id.txtVwPublishTime);
        this.mImgReplySegment = findViewById(R.id.imgReplySegment);

        // Order matters: the footer and content view are set up before the bar and adapter, and
        // listeners are attached last, once every field they touch is assigned.
        initFooterView();
        // The subclass may return null; then the content slot stays empty.
        mCommentInfoView = getCommentInfoView(mContext);
        if (mCommentInfoView != null) {
            ViewGroup layoutCommentInfo = (ViewGroup) findViewById(R.id.layoutCommentInfo);
            layoutCommentInfo.addView(mCommentInfoView);
        }

        initItemBarView();

        initAdapter();
        setListener();
    }

    private void setListener() {
        mTxtVwUserName.setOnClickListener(this);
        // A tap on the row opens the full reply screen when the reply count reaches the inline
        // limit (5 replies with limit 5 opens it). Otherwise it opens the inline input, replying
        // to the comment's author.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (getRealCount() >= getReplyShowCount()) {
            		CommentReplyActivity.openActivity(mContext, mCommentDto);
            	} else {
					showInputLayout(v, mUserInfo, null);
				}
            }
        });
        // setOnClickListener turns clickable on, so it is cleared here afterwards; touch events on
        // the row then do not fire the listener above by themselves.
        setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Only the user-name label is registered with this listener; it opens the author's home
        // page.
        switch (v.getId()) {
        case R.id.txtVwUserName:
            UserHomeActivity.startMe((Activity) mmContext, mUserInfo);
            break;

        default:
            break;
        }
    }

    private void initItemBarView() {
        mCommentItemBarView = (CommentItemBarView) findViewById(R.id.commentItemBarView);
        mCommentItemBarView
                .setPublishListener(new CommentItemBarView.CommentItemPublishListener() {
                    @Override
                    public void onPublish() {
                        if (User.checkAndLoginIn()) {
                            View view = null;
                            
                            if (view == null) {
                                view = mCommentItemBarView;
                            }
                            
                            // The bar is tagged with the author and used as the anchor for the
                            // input. A null replyId means the reply targets the comment itself.
                            view.setTag(R.id.tag_user, mUserInfo);
                            showInputLayout(view, mUserInfo, null);
                        }
                    }
                });
        mCommentItemBarView.setLikeListener(new CommentItemBarView.CommentItemLikeListener() {
            @Override
            public void onLike() {
                if (User.checkAndLoginIn()) {
                    // Returns early when no comment is bound or it is already liked, so a second
                    // tap does not unlike it.
                    if (mCommentDto == null || isUserLike()) {
                        return;
                    }

                    if (isUserLike()) {
                        mCommentDto.like_count--;
                        ApiFunction.likeCancel(mCommentDto.commentId, 2,
                                new ApiFunction.Callback() {
                                    @Override
                                    public void onSuccess(
                                            SimpleJsonResponse response) {
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFailed(int errorCode) {
                                    }
                                });
                    } else {
                        // The count is raised locally and shown at once; the server call's
                        // callbacks do nothing with its result.
                        mCommentDto.like_count++;
                        ApiFunction.likeCreate(mCommentDto.commentId, 2,
                                new ApiFunction.Callback() {
                                    @Override
                                    public void onSuccess(
                                            SimpleJsonResponse response) {
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFailed(int errorCode) {
                                    }
                                });
                    }
                    // setUserLike writes both the persistent like record and the shared tag map.
                    setUserLike(!isUserLike());
                    updateLikeText(mCommentDto.like_count);
                }
            }
        });
    }

    void initFooterView() {
        mListFooterView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.content_comment_item_footer, null);
        mListFooterView = (ViewGroup) findViewById(R.id.layoutReplayFooter);
        // The footer and its button are looked up in this row's own layout. The footer starts
        // hidden until updateGetMoreText or updateBaseUIByData shows it, and its button opens the
        // full reply screen.
        mTxtVwGetMoreOrHide = (TextView) mListFooterView
                .findViewById(R.id.txtVwGetMoreOrHide);
        mLayoutGetMoreOrHide = (ViewGroup) mListFooterView
                .findViewById(R.id.layoutGetMoreOrHide);
        mLayoutGetMoreOrHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	CommentReplyActivity.openActivity(mContext, mCommentDto);
            }
        });
        mListFooterView.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // The adapter is given this row as its owner, so it reads replies from this row's
        // mCommentDto and draws them into mLayoutReply.
        mBaseAdapter = new ReplyAdapter(mContext, this);
        mBaseAdapter.bindLinearLayout(mLayoutReply);
    }

    /**
     * Reads the shared tag map, so the expand state follows the list position, not this view. With
     * no map or no entry the result is false.
     */
    public boolean isListExpand() {
        if (!hasItemTag(TAG_EXPAND)) {
            return false;
        }
        if ((Boolean) getItemTag(TAG_EXPAND)) {
            Log.d(TAG, "isListExpand(" + mPosition + ")=" + (Boolean) getItemTag(TAG_EXPAND));
        }
        return (Boolean) getItemTag(TAG_EXPAND);
    }

    public void setListExpand(Boolean isListExpand) {
        setItemTag(TAG_EXPAND, isListExpand);
    }

    /**
     * The persistent like record is checked first, then the tag map. A comment must be bound,
     * because commentId is read without a null check.
     */
    public boolean isUserLike() {
        if (UserOperateData.isCommentLiked(mCommentDto.commentId)) {
            return true;
        }
        if (!hasItemTag(TAG_LIKE)) {
            return false;
        }
        if ((Boolean) getItemTag(TAG_LIKE)) {
            Log.d(TAG, "isUserLike(" + mPosition + ")=" + (Boolean) getItemTag(TAG_LIKE));
        }
        return (Boolean) getItemTag(TAG_LIKE);
    }

    public void setUserLike(Boolean isLike) {
        UserOperateData.setCommentLike(mCommentDto.commentId, isLike);
        setItemTag(TAG_LIKE, isLike);
    }

    public int getReplyShowCount() {
        return this.MAX_REPLY_SHOW_NUM;
    }
    
    /**
     * Stores the host list and its keyboard state. showInputLayout and smoothScrollBy both
     * dereference mCommentListView, so this must come first.
     */
    public void initReplyEnvironment(@NonNull BaseCommentListView commentListView) {
        this.mCommentListView = commentListView;
        mKeyboardState = mCommentListView.getKeyboardState();
    }
    
    public void initReplyEnvironment(@NonNull BaseCommentListView commentListView, boolean show_all) {
        initReplyEnvironment(commentListView);
        if (show_all) {
            // Lifts the inline limit, so ReplyAdapter.getCount never caps the reply list.
            this.MAX_REPLY_SHOW_NUM = Integer.MAX_VALUE;
        }
    }

    /**
     * Stores the item position and the tag map shared with the list.
     * 
     * @param position
     * @param itemTags
     */
    public void setItemTags(int position,
            @NonNull Map<String, Object> itemTags) {
        this.mPosition = position;
        this.mItemTags = itemTags;
    }

    /**
     * The tag helpers do nothing, or return false or null, until setItemTags has supplied a map.
     */
    protected void setItemTag(String key, Object value) {
        if (mItemTags != null) {
            mItemTags.put(key, value);
        }
    }

    protected boolean hasItemTag(String key) {
        return (mItemTags != null && mItemTags.containsKey(key));
    }

    protected Object getItemTag(String key) {
        return (mItemTags == null || !mItemTags.containsKey(key)) ? null
                : mItemTags.get(key);
    }

    protected void delItemTag(String key) {
        if (mItemTags != null)
            mItemTags.remove(key);
    }

    /**
     * user is the reply target. replyId is null for a reply to the comment, or the id of the reply
     * being answered. mCommentDto is captured when the input opens, so a later rebind of this
     * reused row does not change which comment receives the text.
     */
    protected void showInputLayout(View v, CommunityUserDto user, String replyId) {
        if (User.checkAndLoginIn()) {
            final CommentDto commentDto = mCommentDto;

            mCommentListView.showReplyInputLayout(v, user.getShowNick(),
                    new BaseCommentListView.OnCommentReplyListener() {
                        @Override
                        public void onCommentReply(Editable editable) {
                            // The checks run in order, and each failure shows a toast and sends
                            // nothing.
                            if (editable == null) {
                                ToastUtils.show("缺少目标消息 或者 回复对象");
                            } 
                            else if (TextUtils.isEmpty(editable)) {
                                ToastUtils.show("回复内容不能为空");
                            } 
                            else if (TextUtils.isEmpty(commentDto.commentId)) {
                                ToastUtils.show("缺少评论对象");
                            } 
                            else {
                                // The text is cleaned by commentPro and trimmed, then checked; a
                                // non-zero code is shown and the reply is not sent.
                                String text = ContentProUtils.commentPro(editable.toString()).trim();

                                int errorCode = ContentProUtils.commentCheck(text);
                                if (errorCode != 0) {
                                	ToastUtils.show(errorCode);
                                } else {

                                	AsyncReplyTask task = new AsyncReplyTask();
                    				task.cid = commentDto.commentId;
                    				task.type = "1";
                    				task.srid = replyId;
                    				task.srcUser = user;
                    				task.text = text;
                    				
                    				// The task is registered under the action plus comment id,
                    				// then toResp builds the reply item right away, so the reply
                    				// appears before any server response.
                    				AsyncTaskMgr.addTask(EApi.COMMENT_LIST_REPLY.ACTION + commentDto.commentId, task);
                    				
                    				BaseRespObj resp = task.toResp();
                    				CommentResps.ReplyItem replyResp = (CommentResps.ReplyItem) resp;
                    				
                                    addLocalReplay(commentDto, replyResp.replyDto);
                                    // The count is raised after addLocalReplay, whose own
                                    // updateGetMoreText still saw the old count. The update at the
                                    // end refreshes the footer with the new one.
                                    commentDto.reply_count++;
                                    mCommentItemBarView.setCommentCountText(String.valueOf(mCommentDto.reply_count));
                                    mBaseAdapter.notifyDataSetChanged();

                                    updateGetMoreText();
                                }
                            }
                        }

                    });

            mCommentListView.initReplyFromCache(commentDto.commentId, replyId);
        }
    }

    /**
     * Hook for the subclass's content view; returning null leaves the slot empty.
     */
    protected abstract View getCommentInfoView(Context context);

    protected void smoothScrollBy(final int dy, final int duration) {
    	mCommentListView.smoothScrollBy(dy, duration);
    }

    /**
     * Accepts a bare CommentDto or a CommentItem wrapper; other types are ignored.
     */
    @Override
    public void updateData(Object obj) {
        if (obj instanceof CommentDto) {
            updateBaseUIByData((CommentDto) obj);
        } else if (obj instanceof CommentResps.CommentItem) {
            updateBaseUIByData(((CommentResps.CommentItem) obj).commentDto);
        }
    }

    /**
     * Each overload appends the reply to the given or bound comment and refreshes the footer. None
     * of them redraws the reply list, so callers call notifyDataSetChanged.
     */
    protected void addLocalReplay(CommentDto commentDto, ReplyDto json) {
        if (commentDto != null) {
            commentDto.addReply(json);
            updateGetMoreText();
        }
    }
    
    protected void addLocalReplay(CommentDto commentDto, JSONObject json) {
        if (commentDto != null) {
            commentDto.addReply(json);
            updateGetMoreText();
        }
    }
    
    protected void addLocalReplay(JSONObject json) {
        if (mCommentDto != null) {
            mCommentDto.addReply(json);
            updateGetMoreText();
        }
    }

    private void updateBaseUIByData(CommentDto dto) {
        mUserInfo = dto.user;
        // mCommentDto must be set before the like calls below, because they read its commentId.
        // setUserLike(isUserLike()) copies the persistent like into the tag map.
        this.mCommentDto = dto;
        mImgAvatar.updateData(mUserInfo);
        setUserLike(isUserLike());
        updateLikeText(mCommentDto.like_count);
        mCommentItemBarView
                .setCommentCountText(String.valueOf(mCommentDto.reply_count));
        // With no replies, the footer and the divider are hidden; otherwise updateGetMoreText
        // decides both.
        if (dto.reply_count <= 0) {
            mListFooterView.setVisibility(View.GONE);
            mImgReplySegment.setVisibility(View.GONE);
        } else {
            updateGetMoreText();
        }
        mTxtVwUserName.setText(mUserInfo.getShowNick());
        // create_time is in seconds and is converted to milliseconds for formatting.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(dto.create_time * 1000L));

        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
            // The footer shows once replies exceed the limit: reply_count 8 with limit 5 shows it,
            // while 5 does not.
            if (getRealCount() > getReplyShowCount()) {
                if (mListFooterView != null) {
					mListFooterView.setVisibility(View.VISIBLE);
				}
            }
        }
    }

    /**
     * A count of zero or less forces the unliked state and clears any like stored for this
     * comment.
     */
    private void updateLikeText(long likeTxt) {
        if (likeTxt > 0) {
            mCommentItemBarView
                    .setLikeText(String.format("%s", String.valueOf(likeTxt)));
            mCommentItemBarView.updateLikeImg(isUserLike());
        } else {
            mCommentItemBarView.setLikeText("0");
            if (isUserLike()) {
                setUserLike(false);
            }
            mCommentItemBarView.updateLikeImg(false);
        }
    }
    
    private void updateGetMoreText() {
        if (getRealCount() > 0) {
            mImgReplySegment.setVisibility(View.VISIBLE);
        } else {
            mImgReplySegment.setVisibility(View.GONE);
        }

        if (getRealCount() > getReplyShowCount()) {
            if (mListFooterView != null) {
				mListFooterView.setVisibility(View.VISIBLE);
			}
        } else {
            if (mListFooterView != null) {
				mListFooterView.setVisibility(View.GONE);
			}
        }
        // When expanded the footer offers "close"; otherwise it shows the hidden remainder, for
        // example 8 replies with limit 5 gives 3.
        if (isListExpand()) {
            mTxtVwGetMoreOrHide
                    .setText(R.string.comment_replylist_close);
        } else {
            String str = getResources()
                    .getString(
                            R.string.comment_replylist_more,
                            (getRealCount() - getReplyShowCount()));
            mTxtVwGetMoreOrHide.setText(str);
        }
    }

    // Prefers the server-side reply count over the locally loaded replies
    private long getRealCount() {
        // This row is the adapter's owner, so with no comment bound both counts are 0.
        int loadedCount = mBaseAdapter == null ? 0 : mBaseAdapter.getRealCount();
        return mCommentDto == null ? loadedCount : mCommentDto.reply_count;
    }

    /**
     * Renders the replies of the owning row's CommentDto into a LinearLayout, caching one view per
     * position.
     */
    public class ReplyAdapter extends BaseAdapter {
        private Context mContext;
        private LinearLayout mLinearLayout;
        private BaseCommentItemView mListView;
        private HashMap<Integer, View> mViewCache = new HashMap<Integer, View>();

        public ReplyAdapter(Context context, BaseCommentItemView listView) {
            super(context, null);
            this.mContext = context;
            this.mListView = listView;
        }

        @Override
        public int getCount() {
            // This calls the adapter's own getRealCount, which counts loaded replies, not
            // reply_count. When not expanded it is capped: 7 loaded with limit 5 gives 5.
            int count = getRealCount();
            if (mListView != null && !mListView.isListExpand()) {
                count = (int) Math.min(count, mListView.getReplyShowCount());
            }
            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // convertView is not used; the view cached for this position is reused, or a new one
            // is built on a miss, and then rebound each time.
            View itemView = mViewCache.get(position);
            if (!(itemView instanceof CommentReplyItemView)) {
                itemView = new CommentReplyItemView(mContext);
                CommentReplyItemView itemReplyView = (CommentReplyItemView) itemView;
                itemReplyView.setOnClickListener(new CommentReplyItemView.OnClickListener() {
					@Override
					public void onClick(View v, ReplyDto replyDto) {
						if (replyDto == null) {
							ToastUtils.show("评论信息错误");
						} else {
							// Tapping your own reply is refused; any other reply opens input aimed
							// at its author with its replyId. uid must be non-null.
							if (replyDto.user.uid.equals(User.getUserId())) {
	                            ToastUtils.show("不能回复自己");
	                        } else {
	                            showInputLayout(v, replyDto.user, replyDto.replyId);
	                        }
						}
					}
				});
            }

            ((CommentReplyItemView) itemView).updateData(getItem(position));
            mViewCache.put(position, itemView);
            return itemView;
        }

        public void bindLinearLayout(LinearLayout linearLayout) {
            this.mLinearLayout = linearLayout;
        }

        /**
         * Keeps the layout's children in step with getCount. A child already matching the cached
         * view is just made visible; otherwise it is replaced. Extra children are hidden, not
         * removed: going from 5 to 3 hides children 3 and 4.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mLinearLayout != null) {
                int visibleCount = getCount();
                int i = 0;
                for (i = 0; i < visibleCount; i++) {
                    View oldView = mLinearLayout.getChildAt(i);
                    View itemView = getView(i, oldView, null);
                    if (itemView.equals(oldView)) {
                        mLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        mLinearLayout.removeView(oldView);
                        mLinearLayout.addView(itemView, i);
                    }
                }
                for (; i < mLinearLayout.getChildCount(); i++) {
                    mLinearLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        public int getRealCount() {
            return mListView.mCommentDto == null ? 0 : mListView.mCommentDto.getReplyCount();
        }

        @Override
        public Object getItem(int position) {
        	// The position goes through AdapterSafeCheck before the reply is read from the bound
        	// comment.
        	AdapterSafeCheck.checkGetItem(this, position);
            return mListView.mCommentDto == null ? 0 : mListView.mCommentDto.getReply(position);
        }
    }
}
