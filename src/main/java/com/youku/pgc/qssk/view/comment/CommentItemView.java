/*
 * Renders one comment in a list: the author's avatar and name, the publish time, a content view
 * chosen by the comment's type, a like and reply bar, and the replies drawn straight into a
 * LinearLayout. The host list must call initReplyEnvironment and setItemTags, then bind a
 * CommentDto through updateData. updateData swaps the content view when the type changes,
 * refreshes the bar and footer, and redraws the replies through the inner ReplyAdapter. Expanded
 * and liked state live in the caller's tag map and in UserOperateData, not in this view's own
 * fields. A reply typed here is queued as an AsyncReplyTask and also shown locally at once.
 */
package com.youku.pgc.qssk.view.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.BaseResponse;
import com.youku.pgc.cloudapi.base.CloudServiceDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudservice.AsyncReplyTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.events.CommentControlEvent;
import com.youku.pgc.qssk.activity.CommentReplyActivity;
import com.youku.pgc.qssk.activity.ReportActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.datasource.ReplyDataSource;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.view.content.comment.CommentItemBarView;
import com.youku.pgc.qssk.view.content.comment.CommentReplyItemView;
import com.youku.pgc.qssk.window.CommentControlWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentItemView extends BaseItemView implements View.OnClickListener {
    private static final String TAG = CommentItemView.class.getSimpleName();
    private static final String TAG_EXPAND = "expand";
    private static final String TAG_LIKE = "like";

    private Context mContext;
    private BaseView mCommentInfoView; // 评论信息，可以是图文音频视频
    private ViewUserAvatar mImgAvatar;
    private View mImgReplySegment;
    private TextView mTxtVwUserName;
    private TextView mTxtVwPublishTime;
    private LinearLayout mLayoutReply;
    private ViewGroup mListFooterView;
    private ViewGroup mListHeaderView;
    private ViewGroup mLayoutGetMoreOrHide;
    private TextView mTxtVwGetMoreOrHide;
    private CommentItemBarView mCommentItemBarView;

    private Handler mHandle = new Handler();

    protected String mCommentId;

    /**
     * Holds per-item UI state under TAG_EXPAND and TAG_LIKE. It is the map passed to setItemTags;
     * while it is null, every tag read reports the tag as absent and every write is dropped.
     */
    private Map<String, Object> mItemTags;
    protected int mPosition;
    protected BaseCommentListView mCommentListView;
    protected KeyboardUtils.KeyboardState mKeyboardState;
    protected ReplyDataSource mDataSource;
    private ReplyAdapter mBaseAdapter;
    private CommentDto mCommentDto;
    protected CommunityUserDto mUserInfo;
    private CommentControlWindow mCommentControlWindow;

    /**
     * Collapsed reply limit. It is an instance field because initReplyEnvironment with expansion
     * raises it to Integer.MAX_VALUE for this view only, and within this class nothing lowers it
     * again afterwards.
     */
    private int MAX_REPLY_SHOW_NUM = 4; // 评论列表显示最大楼层数

    protected EditText mEdtTextInput;

    public CommentItemView(Context context) {
        super(context);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Delegates to ItemViewUtils using the bound comment's type, so mCommentDto must already be
     * set; updateBaseUIByData assigns it first for that reason.
     */
    protected BaseView getCommentInfoView(Context context) {
        return ItemViewUtils.makeView(context, mCommentDto.type);
    }

    @Override
    public boolean isCanCopy() {
        // Copy support comes entirely from the content view. With no content view, or one that is
        // not a BaseItemView, the comment counts as not copyable and the copy text is empty.
        return (mCommentInfoView instanceof BaseItemView) ? ((BaseItemView)mCommentInfoView).isCanCopy() : false;
    }

    @Override
    public CharSequence getCopyText() {
        return (mCommentInfoView instanceof BaseItemView) ? ((BaseItemView)mCommentInfoView).getCopyText() : "";
    }

    public ViewGroup getHeaderView() {
        return mListHeaderView;
    }

    public ViewGroup getFooterView() {
        return mListFooterView;
    }


    @Override
    public final void inflater(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.content_comment_item, this);
    }

    @Override
    public final void initView() {
        // mCommentControlWindow must exist before any long press can open it. setListener normally
        // runs here while mCommentInfoView is still null, so only the user-name click is bound
        // now; the long-click listener is attached later, when updateBaseUIByData creates the
        // content view.
        super.initView();


        mImgAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
        mLayoutReply = (LinearLayout) findViewById(R.id.layoutReply);
        mTxtVwUserName = (TextView) findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView) findViewById(R.id.txtVwPublishTime);
        mImgReplySegment = (View) findViewById(R.id.imgReplySegment);
        mCommentControlWindow = new CommentControlWindow(mContext);
        initFooterView();
        initItemBarView(); // 点赞页面
        initAdapter();

        setListener();
    }

    private void setListener() {
        mTxtVwUserName.setOnClickListener(this);

        // Long-pressing the content opens the control window. The comment's author is offered
        // delete, anyone else is offered report, and copy is added when the content view supports
        // it. Returning true consumes the press, even when no comment is bound yet.
        if (mCommentInfoView != null) mCommentInfoView.setOnLongClickListener(
                        new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View view) {
                                if (mCommentDto == null)
                                    return true;
                                if (view instanceof BaseItemView) {
                                    ArrayList<CommentControlEvent.EAction> items;
                                    items = new ArrayList<CommentControlEvent.EAction>();
                                    if (mCommentDto.user.uid.equals(User.getUserId())) {
                                        items.add(CommentControlEvent.EAction.COMMENT_DELETE);
                                    } else {
                                        items.add(CommentControlEvent.EAction.COMMENT_REPORT);
                                    }

                                    if (((BaseItemView) view).isCanCopy()) {
                                        items.add(CommentControlEvent.EAction.COMMENT_COPY);
                                    }
                                    mCommentControlWindow.show(view, new CommentControlEvent.Arguments(mCommentDto,
                                                    0), items);
                                }
                                return true;
                            }
                        });
    }

    /**
     * Handles choices made in the control window. It acts on the comment carried in event.args
     * rather than on mCommentDto. Only report and copy are handled here; delete and any other
     * action fall through to the default case.
     */
    public void onEventMainThread(CommentControlEvent event) {
        switch (event.action) {
        case COMMENT_REPORT:
            onReportComment(event.args);
            break;
        case COMMENT_COPY:
            onCopyComment(event.args);
            break;

        default:
            break;
        }
    }

    /**
     * Copies the comment's raw text, but only when mmContext is a BaseActivity. It uses the older
     * android.text.ClipboardManager API, hence the deprecation suppression.
     */
    @SuppressWarnings("deprecation")
    private void onCopyComment(CommentControlEvent.Arguments args) {
        if (args == null || args.commentDto == null || !(mmContext instanceof BaseActivity))
            return;
        String s = args.commentDto.text;
        ClipboardManager cm = (ClipboardManager) mmContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(s);
    }

    /**
     * Opens the report screen with the comment id from the event arguments and the comment report
     * type; null arguments or a null comment are ignored.
     */
    private void onReportComment(CommentControlEvent.Arguments args) {
        if (args == null || args.commentDto == null) {
            return;
        }
        ReportActivity.openActivity(mContext, args.commentDto.commentId,
                        CommunityDefine.EReportType.REPORT_COMMENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtVwUserName:
            // Casts mmContext to Activity, so this view must sit in an Activity context. mUserInfo
            // is the comment author stored by updateBaseUIByData.
            UserHomeActivity.startMe((Activity) mmContext, mUserInfo);
            break;

        default:
            break;
        }
    }

    /**
     * 初始化点赞布局
     */
    private void initItemBarView() {
        mCommentItemBarView = (CommentItemBarView) findViewById(R.id.commentItemBarView);

        // The reply button first requires login. It then tags the bar view with the comment author
        // and opens the input anchored on the bar, with a null reply id so that the reply targets
        // the comment itself.
        mCommentItemBarView.setPublishListener(new CommentItemBarView.CommentItemPublishListener() {

            @Override
            public void onPublish() {
                if (User.checkAndLoginIn()) {
                    View view = null;
                    if (view == null) {
                        view = mCommentItemBarView;
                    }
                    view.setTag(R.id.tag_user, mUserInfo);
                    showInputLayout(view, mUserInfo, null);
                }
            }
        });

        mCommentItemBarView.setLikeListener(new CommentItemBarView.CommentItemLikeListener() {

            @Override
            public void onLike() {
                if (User.checkAndLoginIn() && mCommentDto != null) {
                    // Acts only when the user has not liked the comment yet. The count is raised
                    // locally by one and a like-create request is sent for mCommentId with type 2
                    // and empty callbacks. The flag and the bar update without waiting for the
                    // server, so a count of 5 shows 6 with the liked icon.
                    if (!isUserLike()) {
                        if (isUserLike()) { // 取消点赞
                            mCommentDto.like_count--;
                            ApiFunction.likeCancel(mCommentId, 2, new ApiFunction.Callback() {

                                @Override
                                public void onSuccess(SimpleJsonResponse entity) {
                                }

                                @Override
                                public void onFailed(int failedCode) {

                                }

                                @Override
                                public void onStart() {

                                }
                            });
                        } else { // 点赞
                            mCommentDto.like_count++;
                            ApiFunction.likeCreate(mCommentId, 2, new ApiFunction.Callback() {

                                @Override
                                public void onSuccess(SimpleJsonResponse entity) {
                                }

                                @Override
                                public void onFailed(int failedCode) {

                                }

                                @Override
                                public void onStart() {

                                }
                            });
                        }

                        // Flips the stored like state in both stores before updateLikeText reads
                        // it back, so the icon matches the new state.
                        setUserLike(!isUserLike());
                        updateLikeText(mCommentDto.like_count);
                    }
                }
            }
        });
    }

    void initFooterView() {
        mListFooterView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                        R.layout.content_comment_item_footer, null);
        // Uses the footer that already sits inside this view's layout, found by id. Its
        // more-or-hide row opens the full reply screen for the bound comment, and the footer
        // starts hidden until there are more replies than the limit.
        mListFooterView = (ViewGroup) findViewById(R.id.layoutReplayFooter);
        mTxtVwGetMoreOrHide = (TextView) mListFooterView.findViewById(R.id.txtVwGetMoreOrHide);
        mLayoutGetMoreOrHide = (ViewGroup) mListFooterView.findViewById(R.id.layoutGetMoreOrHide);
        mLayoutGetMoreOrHide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentReplyActivity.openActivity(mContext, mCommentDto);
            }
        });
        mListFooterView.setVisibility(View.GONE);
    }

    private void initData() {
        mDataSource.loadData();
    }

    private void initDataSource() {
        mDataSource = new ReplyDataSource(mCommentId, new CloudServiceDataset.DataSourceListener() {

            @Override
            public void onLoadDataSuccess(String key, BaseResponse resp) {
                // After a successful load, the adapter redraws the replies. The divider shows once
                // any reply exists. When replies exceed the limit, the footer shows either the
                // close text or the more text with the hidden count; for example, 6 replies and a
                // limit of 4 format the text with 2. Load failures are ignored.
                if (mBaseAdapter != null) {
                    mBaseAdapter.notifyDataSetChanged();
                    if (getRealCount() > 0) {
                        mImgReplySegment.setVisibility(View.VISIBLE);
                    }

                    if (mBaseAdapter.getRealCount() > getReplyShowCount()
                                    && mListFooterView != null) {
                        String showText = getResources().getString(
                                        R.string.comment_replylist_more,
                                        getRealCount() - getReplyShowCount());
                        if (isListExpand()) mTxtVwGetMoreOrHide.setText(R.string.comment_replylist_close);
                        else mTxtVwGetMoreOrHide.setText(showText);
                        mListFooterView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLoadDataFailed(String key, CloudServiceDataset.DataSourceError code) {

            }
        });

    }

    private void initAdapter() {
        // The data source must exist before the adapter, because the adapter is built around it.
        // Binding mLayoutReply makes each notifyDataSetChanged redraw the replies into that
        // layout.
        initDataSource();
        mBaseAdapter = new ReplyAdapter(mContext, mDataSource, this);
        mBaseAdapter.bindLinearLayout(mLayoutReply);
    }

    /**
     * 判断当前展开列表是否为展开
     */
    public boolean isListExpand() {
        // A missing map or a missing tag means collapsed. The stored value must be a non-null
        // Boolean, or the cast or the unboxing throws. The debug log fires only when the list is
        // expanded.
        if (!hasItemTag(TAG_EXPAND)) {
            return false;
        } else {
            if ((Boolean) getItemTag(TAG_EXPAND)) {
                Log.d(TAG, "isListExpand(" + mPosition + ")=" + (Boolean) getItemTag(TAG_EXPAND));
            }
            return (Boolean)(getItemTag(TAG_EXPAND));
        }
    }

    /**
     * 设置当前展开列表的状态
     */
    public void setListExpand(Boolean isListExpand) {
        setItemTag(TAG_EXPAND, isListExpand);
    }

    /**
     * 判断当前评论用户是否点赞
     */
    public boolean isUserLike() {
        // A like recorded in UserOperateData for this comment id takes precedence. Otherwise the
        // item tag decides, and the default is not liked.
        if (UserOperateData.isLiked(mCommentId)) { // 新操作
            return true;
        } else if (!hasItemTag(TAG_LIKE)) {
            return false;
        } else {
            if ((Boolean) getItemTag(TAG_LIKE)) {
                Log.d(TAG, "isUserLike(" + mPosition + ")=" + (Boolean) getItemTag(TAG_LIKE));
            }
            return (Boolean)(getItemTag(TAG_LIKE));
        }
    }

    /**
     * 设置当前用户是否有点赞
     */
    public void setUserLike(Boolean isLike) {
        // Writes both stores, so isUserLike sees the new state through either path.
        UserOperateData.setLike(mCommentId, isLike);
        setItemTag(TAG_LIKE, isLike);
    }

    /**
     * 获取评论列表显示最大楼层数
     */
    public int getReplyShowCount() {
        return MAX_REPLY_SHOW_NUM;
    }

    /**
     * 初始化评论列表的参数
     */
    public void initReplyEnvironment(@NonNull BaseCommentListView commentListView) {
        // Must run before showInputLayout or smoothScrollBy, because both dereference
        // mCommentListView.
        mCommentListView = commentListView;
        mKeyboardState = mCommentListView.getKeyboardState();
    }

    /**
     * 初始化评论列表的参数，特别处理
     *
     * @param isReplyExpand
     *            默认展开
     */
    public void initReplyEnvironment(@NonNull BaseCommentListView commentListView,
                    boolean isReplyExpand) {
        initReplyEnvironment(commentListView);
        // Expanded mode removes the limit, so ReplyAdapter.getCount returns every reply and the
        // footer's more condition can never hold.
        if (isReplyExpand) {
            MAX_REPLY_SHOW_NUM = Integer.MAX_VALUE;
        }
    }

    /**
     * 毎个子项设置ItemTag的变量
     */
    public void setItemTags(int pos, @NonNull Map<String, Object> itemTags) {
        // The map is kept by reference, so values written through setItemTag land in the caller's
        // map and stay there after this view is bound elsewhere.
        mPosition = pos;
        mItemTags = itemTags;
    }

    protected void setItemTag(String tag, Object value) {
        if (mItemTags != null)
            mItemTags.put(tag, value);
    }

    protected boolean hasItemTag(String tag) {
        return (mItemTags != null) ? mItemTags.containsKey(tag) : false;
    }

    protected Object getItemTag(String tag) {
        return (mItemTags != null && mItemTags.containsKey(tag)) ? mItemTags.get(tag) : null;
    }

    protected void delItemTag(String tag) {
        if (mItemTags != null)
            mItemTags.remove(tag);
    }

    protected void showInputLayout(final View view, final CommunityUserDto dto,
                    final String replyId) {
        if (User.checkAndLoginIn()) {
            // cDto is captured now, so a reply sent later targets the comment that was shown when
            // the input opened, even if this view has since been bound to another comment.
            final CommentDto cDto = mCommentDto;

            mCommentListView.showReplyInputLayout(view, dto.getShowNick(),
                            new BaseCommentListView.OnCommentReplyListener() {

                                @Override
                                public void onCommentReply(Editable editableContent) {
                                    // The checks run in order: null content, then empty text, then
                                    // a missing comment id. Each one only shows a toast and sends
                                    // nothing.
                                    if (editableContent == null) {
                                        ToastUtils.show("缺少目标消息 或者 回复对象");
                                    } else if (TextUtils.isEmpty(editableContent)) {
                                        ToastUtils.show("回复内容不能为空");
                                    } else if (TextUtils.isEmpty(cDto.commentId)) {
                                        ToastUtils.show("缺少评论对象");
                                    } else {
                                        // Builds a reply task with type "1". srid is the reply
                                        // being answered, or null when the reply is to the comment
                                        // itself, and srcUser is the person addressed. The task is
                                        // queued under the reply-list action joined with the
                                        // comment id.
                                        AsyncReplyTask replyTask = new AsyncReplyTask();
                                        replyTask.cid = cDto.commentId;
                                        replyTask.type = "1";
                                        replyTask.srid = replyId;
                                        replyTask.srcUser = dto;
                                        replyTask.text = editableContent.toString();
                                        AsyncTaskMgr.addTask(EApi.COMMENT_LIST_REPLY.ACTION
                                                        + cDto.commentId, replyTask);
                                        // 本地先显示刚发出的回复
                                        BaseRespObj respObj = replyTask.toResp();
                                        // The task's response object is cast to
                                        // CommentResps.ReplyItem. Its replyDto is appended to the
                                        // captured comment and the reply count is raised, so the
                                        // bar and the inline list update before the server
                                        // answers.
                                        CommentResps.ReplyItem replyItem = (CommentResps.ReplyItem) respObj;
                                        addLocalReplay(cDto, replyItem.replyDto);
                                        cDto.reply_count++;
                                        mCommentItemBarView.setCommentCountText(String
                                                        .valueOf(mCommentDto.reply_count));
                                        mBaseAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

            // Called after the input is shown, with the same comment and reply ids that the task
            // will use.
            mCommentListView.initReplyFromCache(cDto.commentId, replyId);
        }
    }

    protected void smoothScrollBy(int distance, int duration) {
        mCommentListView.smoothScrollBy(distance, duration);
    }

    @Override
    public void updateData(Object data) {
        // The content view receives the raw data first; the rest of the UI updates only when the
        // data is a CommentDto.
        if (mCommentInfoView != null) {
            mCommentInfoView.updateData(data);
        }
        if (data instanceof CommentDto) {
            updateBaseUIByData((CommentDto) data);
        }
    }



    /**
     * 把回复对象加到评论对象中
     */
    protected void addLocalReplay(CommentDto commentDto, ReplyDto replyDto) {
        // A null comment is ignored. After the append, the divider and the footer are recomputed
        // from the new reply count.
        if (commentDto != null) {
            commentDto.addReply(replyDto);
            updateGetMoreText();
        }
    }

    protected void addLocalReplay(CommentDto commentDto, JSONObject replyDto) {
        if (commentDto != null) {
            commentDto.addReply(replyDto);
            updateGetMoreText();
        }
    }

    /**
     * This overload appends to the currently bound comment instead of one passed in.
     */
    protected void addLocalReplay(JSONObject replyDto) {
        if (mCommentDto != null) {
            mCommentDto.addReply(replyDto);
            updateGetMoreText();
        }
    }

    /**
     * 当CommentDto数据更新时，更新的UI
     */
    private void updateBaseUIByData(CommentDto commentDto) {
        mUserInfo = commentDto.user;
        // When the new comment has a different content type, the old content view is removed and
        // cleared so that a matching view is built below; an update with the same type reuses the
        // existing view.
        if (mCommentDto != null && mCommentDto.type != commentDto.type) {
            ((FrameLayout) findViewById(R.id.layoutCommentInfo)).removeView(mCommentInfoView);
            mCommentInfoView = null;
        }
        // Assigned before getCommentInfoView is called, because that method reads
        // mCommentDto.type.
        mCommentDto = commentDto;
        if (mCommentInfoView == null) {
            mCommentInfoView = getCommentInfoView(mContext);
            if (mCommentInfoView != null) {
                ((FrameLayout) findViewById(R.id.layoutCommentInfo)).addView(mCommentInfoView);
                // Attaches the long-click listener to the newly created content view.
                setListener();
            }

        }
        mImgAvatar.updateData(mUserInfo);
        // mCommentId must be set before the like calls below, because both like stores are keyed
        // by it.
        mCommentId = commentDto.commentId;

        // Writes the resolved like state back into both stores, so a like known only to
        // UserOperateData is mirrored into the item tag.
        setUserLike(isUserLike());
        updateLikeText(mCommentDto.like_count);
        mCommentItemBarView.setCommentCountText(String.valueOf(mCommentDto.reply_count));
        // With no replies, the footer and the divider are hidden outright; otherwise
        // updateGetMoreText decides from the adapter's count.
        if (commentDto.reply_count <= 0) {
            mListFooterView.setVisibility(View.GONE);
            mImgReplySegment.setVisibility(View.GONE);
        } else {
            updateGetMoreText();
        }
        mTxtVwUserName.setText(mUserInfo.getShowNick());
        // The L suffix makes the multiplication by 1000 run in long arithmetic before the time is
        // formatted.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(commentDto.create_time * 1000L));
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
            // Shows the footer again when the replies exceed the limit.
            if (getRealCount() > getReplyShowCount() && mListFooterView != null) {
                mListFooterView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A liked comment never shows fewer than one like: liked with a count of 0 displays "1". A
     * count of zero or less on a comment that is not liked displays "0" and clears the stored like
     * flag in both stores.
     */
    private void updateLikeText(long like_count) {
        if (isUserLike() && like_count <= 0) {
            like_count = 1;
        }

        if (like_count > 0) {
            mCommentItemBarView.setLikeText(String.format("%s", String.valueOf(like_count)));
            mCommentItemBarView.updateLikeImg(isUserLike());
        } else {
            setUserLike(false);
            mCommentItemBarView.setLikeText("0");
            mCommentItemBarView.updateLikeImg(isUserLike());
        }
    }

    /**
     * The divider shows whenever any reply exists, and the footer shows only when the replies
     * exceed the limit. The more text is always formatted with the real count minus the limit but
     * is visible only while the footer is. For example, 7 replies with a limit of 4, collapsed,
     * show the footer with the more text for 3.
     */
    private void updateGetMoreText() {
        if (getRealCount() > 0) {
            mImgReplySegment.setVisibility(View.VISIBLE);
        } else {
            mImgReplySegment.setVisibility(View.GONE);
        }

        if (getRealCount() > getReplyShowCount() && mListFooterView != null) {
            mListFooterView.setVisibility(View.VISIBLE);
        } else {
            if (mListFooterView != null) {
                mListFooterView.setVisibility(View.GONE);
            }
        }

        if (isListExpand()) {
            mTxtVwGetMoreOrHide.setText(R.string.comment_replylist_close);
        } else {
            String showText = getResources().getString(R.string.comment_replylist_more,
                            getRealCount() - getReplyShowCount());
            mTxtVwGetMoreOrHide.setText(showText);
        }

    }

    /**
     * Returns zero before the adapter exists, so calls made during early setup see no replies.
     */
    private int getRealCount() {
        return mBaseAdapter == null ? 0 : mBaseAdapter.getRealCount();
    }

    /**
     * Supplies the reply views for the inline list. Its counts and items are read from the outer
     * view's bound CommentDto replies, through getRealCount and getItem.
     */
    public class ReplyAdapter extends BaseAdapter {
        private Context mContext;
        private CommentItemView mListView;
        private HashMap<Integer, View> mViewCache = new HashMap<Integer, View>();
        private LinearLayout mLinearLayout;

        public ReplyAdapter(Context context, BaseDataSource source, CommentItemView listView) {
            super(context, source);
            mContext = context;
            mListView = listView;
        }

        @Override
        public int getCount() {
            int size = getRealCount();
            // An expanded list, or an adapter with no outer view, shows every reply; a collapsed
            // list shows at most getReplyShowCount. For example, 7 replies with a limit of 4 give
            // 4 rows.
            return (mListView == null || mListView.isListExpand()) ? size : Math.min(size,
                            mListView.getReplyShowCount());
            // 长度可以由外部设置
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are cached by position and convertView is ignored, so each position keeps a
            // single CommentReplyItemView instance. notifyDataSetChanged relies on this identity
            // to leave unchanged rows in place.
            View cu = mViewCache.get(position);
            if (!(cu instanceof CommentReplyItemView)) {
                cu = new CommentReplyItemView(mContext);
                ((CommentReplyItemView) cu).setOnClickListener(new CommentReplyItemView.OnClickListener() {

                    // Tapping a reply opens the input aimed at that reply's author, with its reply
                    // id. Replying to one's own reply is refused with a toast.
                    @Override
                    public void onClick(View v, ReplyDto replyDto) {
                        if (mCommentDto == null) {
                            ToastUtils.show("评论信息错误");
                        } else if (replyDto.user.uid.equals(User.getUserId())) {
                            ToastUtils.show("不能回复自己");
                        } else if (replyDto != null) {
                            showInputLayout(v, replyDto.user, replyDto.replyId);
                        }
                    }
                });
            }
            ((CommentReplyItemView) cu).updateData(getItem(position));
            mViewCache.put(position, cu);
            return cu;
        }

        public void bindLinearLayout(LinearLayout linearLayout) {
            mLinearLayout = linearLayout;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (mLinearLayout != null) {
                // Walks the positions from 0 to count minus 1. When the cached view for a position
                // is already the child at that index, it is only made visible. Otherwise the old
                // child is removed and the new view is inserted at that index.
                int count = getCount();
                int i = 0;
                for (; i < count; i++) {
                    View oldView = mLinearLayout.getChildAt(i);
                    View newView = getView(i, oldView, null);
                    if (newView.equals(oldView)) {
                        mLinearLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        continue;
                    } else {
                        mLinearLayout.removeView(oldView);
                    }
                    mLinearLayout.addView(newView, i);
                }
                // 隐藏掉没有用的View,便于复用
                for (; i < mLinearLayout.getChildCount(); i++) {
                    // For example, when the count drops from 4 to 2, children 2 and 3 stay
                    // attached but GONE, ready to be shown again.
                    mLinearLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        public int getRealCount() {
            // Returns zero when no comment is bound.
            return mListView.mCommentDto == null ? 0 : mListView.mCommentDto.getReplyCount();
        }

        @Override
        public Object getItem(int position) {
            AdapterSafeCheck.checkGetItem(this, position);
            // Returns Integer 0 as the item when no comment is bound; otherwise returns the reply
            // at that index.
            return mListView.mCommentDto == null ? Integer.valueOf(0) : mListView.mCommentDto
                            .getReply(position);
        }
    };

}
