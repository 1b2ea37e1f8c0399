/*
 * Shows one comment above a list of its replies and lets the user reply to the comment or to a
 * single reply, like it, copy it or report it. openActivity puts the comment as a JSON string in
 * the intent; onCreate parses it, builds the header, list and input bar, then fills the header and
 * asks the reply data source for its first page. Each reply target installs its own
 * OnCommentReplyListener in mRelyListener, and the emoticon bar's send button calls it. The
 * listener queues an AsyncReplyTask, puts a local reply at the top of the list, raises the reply
 * count and broadcasts the changed comment. Unsent text is kept as a single draft in CacheMgr,
 * tagged with the comment id and reply id, and is restored only when the same target is opened
 * again.
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.emoticons.EmoticonsRelativeLayout;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.framework.base.BaseView;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.base.LoadMoreListView;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.cloudapi.cloudcommunity.CommentDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityUserDto;
import com.youku.pgc.cloudapi.cloudcommunity.ReplyDto;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.comment.CommentReqs;
import com.youku.pgc.cloudapi.community.comment.CommentResps;
import com.youku.pgc.cloudservice.AsyncReplyTask;
import com.youku.pgc.cloudservice.AsyncTaskMgr;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.CommentControlEvent;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.user.UserOperateData;
import com.youku.pgc.qssk.view.comment.BaseItemView;
import com.youku.pgc.qssk.view.comment.ItemViewUtils;
import com.youku.pgc.qssk.view.content.comment.CommentItemBarView;
import com.youku.pgc.qssk.view.content.comment.CommentReplyItemView;
import com.youku.pgc.qssk.window.CommentControlWindow;
import com.youku.pgc.utils.TextFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyActivity extends BaseActivity implements
        EmoticonsRelativeLayout.KeyBoardBarViewListener,
        DropDownListView.IXListViewListener, View.OnClickListener {

    private static final String TAG = CommentReplyActivity.class
            .getSimpleName();
    /**
     * Key in mItemTags under which the local like state is kept.
     */
    private static final String TAG_LIKE = "like";
    /**
     * Intent extra key whose value is the comment serialized as a JSON string.
     */
    public static final String COMMENT_INFO = "commentInfo";

    /**
     * The comment shown in the header; updateBaseUIByData sets it again, and its like_count and
     * reply_count are changed here without a reload.
     */
    private CommentDto mCommentDto;
    protected CommunityUserDto mUserInfo;
    /**
     * Copied from mCommentDto.commentId in updateBaseUIByData; it is the key for the like state
     * and the id sent with like requests, and stays null before that call.
     */
    protected String mCommentId;

    private EmoticonsRelativeLayout mEmoticonLayout;
    private RelativeLayout mRLInput;
    private Button mBtnSend;
    private ImageView mImgVwFace, mImgVwMedia;
    private EditText mEditTxt;
    protected LoadMoreListView mListVwReplyInfo;
    private CommentItemBarView mCommentItemBarView;

    /**
     * Set only through setItemTags; while it is null, setItemTag does nothing and isUserLike
     * relies on UserOperateData alone.
     */
    private Map<String, Object> mItemTags;

    private ViewGroup mRootView;
    private ReplyAdapter mBaseAdapter;
    private BaseView mCommentInfoView;
    protected KeyboardUtils.KeyboardState mKeyboardState;

    private ViewUserAvatar mImgAvatar;
    private TextView mTxtVwUserName, mTxtVwPublishTime, ttVwGoMessage;
    private View mImgReplySegment;
    private Handler mHandler = new Handler();
    /**
     * Default target, a reply to the comment itself: srid and srcUser stay null.
     * updateBaseUIByData installs it.
     */
    private OnCommentReplyListener mDefaultReplyListener = new OnCommentReplyListener() {

        @Override
        public void onCommentReply(Editable text) {
            // A null text or a missing comment shows an error toast; an empty text falls through
            // and sends nothing.
            if (text == null || mCommentDto == null) {
                ToastUtils.show(getString(R.string.reply_obj_error));
                return;
            }
            if (!TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(mCommentDto.commentId)) {
                    ToastUtils.show("缺少评论对象");
                } else {
                    // The task is registered under the reply-list action plus the comment id, so
                    // each comment has its own key.
                    AsyncReplyTask task = new AsyncReplyTask();
                    task.cid = mCommentDto.commentId;
                    task.type = "1";
                    task.srid = null;
                    task.srcUser = null;
                    task.text = text.toString();
                    AsyncTaskMgr.addTask(EApi.COMMENT_LIST_REPLY.ACTION
                            + mCommentDto.commentId, task);
                    // The response built from the task is passed on at once, so the new reply
                    // shows in the list without waiting for any callback here.
                    BaseRespObj baseRespObj = task.toResp();
                    onReplySucess((CommentResps.ReplyItem) baseRespObj);
                }
            }
        }
    };
    /**
     * Created in initAdapter and shared by the list view and the adapter; initData, onRefresh and
     * addLocalReplay all work through it.
     */
    protected BaseCloudDataSource mDataSource;

    private CommentControlWindow mCommentControlWindow;

    /**
     * Null arguments are ignored. The comment goes into the extra as a JSON string, and an empty
     * string is used when toJSONObject returns null.
     */
    public static void openActivity(Context context, CommentDto commentDto) {
        if (null == context || null == commentDto) {
            return;
        }
        Intent intent = new Intent(context, CommentReplyActivity.class);
        intent.putExtra(COMMENT_INFO,
                (commentDto.toJSONObject() == null ? "" : commentDto
                        .toJSONObject().toString()));
        context.startActivity(intent);
    }

    /**
     * android.R.id.content is the frame that holds the view set by setContentView, so this returns
     * its container.
     */
    private ViewGroup getRootView() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * cmtId and replyId name the target of the draft being edited; initReplyFromCache sets them
     * and saveReply2Cache writes them to the cache.
     */
    private String cmtId;
    private String replyId;
    /**
     * Read from the "isNotice" field of the extra; when true, initView shows the link to the
     * comment's message.
     */
    private boolean mIsFromNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: parseExtras fills mCommentDto and mIsFromNotice, which initView reads
        // (header view type, message link, reply request); initData then writes into the views
        // initView created. Without a comment the screen closes and builds nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_reply_activity);
        mRootView = getRootView();
        parseExtras();
        if (isFinishing()) {
            return;
        }
        initView();
        initData();
    }

    /**
     * If the extra is missing or not valid JSON, a toast is shown and finish() is called, after
     * which onCreate stops; otherwise mCommentDto and the "isNotice" flag are read, and both must
     * be set before initView runs.
     */
    private void parseExtras() {
        JSONObject object = JSONUtils.stringToJSONObject(getIntent()
                .getStringExtra(COMMENT_INFO), null);
        if (null == object) {
            ToastUtils.show(getString(R.string.comment_info_error));
            finish();
        } else {
            mCommentDto = CommentDto.getInstance(object);
            mIsFromNotice = JSONUtils.getBoolean(object, "isNotice", false);
        }
    }

    /**
     * Builds the list header with the author, time, body and action bar, then the emoticon input
     * bar. It reads mCommentDto and mIsFromNotice, so parseExtras must run first. initAdapter
     * needs mCommentDto.commentId to build the reply request.
     */
    public void initView() {
        mKeyboardState = KeyboardUtils.createKeyboardState(mRootView, null);
        mImgAvatar = (ViewUserAvatar) findViewById(R.id.vwGrpVwUserAvatar);
        mListVwReplyInfo = (LoadMoreListView) findViewById(R.id.listVwReplyInfo);
        ttVwGoMessage = (TextView) findViewById(R.id.ttVwGoMessage);
        // The message link is only made visible and clickable for screens opened from a notice;
        // otherwise it keeps its layout visibility.
        if (null != ttVwGoMessage && mIsFromNotice) {
            ttVwGoMessage.setVisibility(View.VISIBLE);
            ttVwGoMessage.setOnClickListener(this);
        }

        ViewGroup mHeaderView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.comment_reply_header, null);
        mListVwReplyInfo.addHeaderView(mHeaderView);
        mTxtVwUserName = (TextView) mHeaderView
                .findViewById(R.id.txtVwUserName);
        mTxtVwPublishTime = (TextView) mHeaderView
                .findViewById(R.id.txtVwPublishTime);
        mImgReplySegment = mHeaderView.findViewById(R.id.imgReplySegment);
        ViewGroup layoutCommentInfo = (ViewGroup) mHeaderView
                .findViewById(R.id.layoutCommentInfo);

        // Popup used by the long-press menu on the comment body.
        mCommentControlWindow = new CommentControlWindow(this);
        mCommentItemBarView = (CommentItemBarView) mHeaderView
                .findViewById(R.id.commentItemBarView);
        // The body view type depends on the comment's content type and is placed inside the
        // header's comment area.
        mCommentInfoView = getCommentInfoView(this);
        if (null != mCommentInfoView) {
            layoutCommentInfo.addView(mCommentInfoView);
        }

        initItemBarView();
        initAdapter();
        mEmoticonLayout = (EmoticonsRelativeLayout) findViewById(R.id.commnetemoticonLayout);
        mRLInput = (RelativeLayout) findViewById(R.id.rLInputDefault);
        mEditTxt = (EditText) findViewById(R.id.editTxtDefault);
        mImgVwFace = (ImageView) findViewById(R.id.imgVwFaceDefault);
        mImgVwMedia = (ImageView) findViewById(R.id.imgVwMediaDefault);
        mBtnSend = (Button) findViewById(R.id.btnSendDefault);
        // The emoticon layout gets the standard builder, keeps its input row visible, hides the
        // media button and reports send and keyboard-state events back to this activity.
        mEmoticonLayout.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
        mEmoticonLayout.setInputLayoutGone(false);
        mEmoticonLayout.setMediaVisibility(false);
        mEmoticonLayout.setOnKeyBoardBarViewListener(this);
        setListener();
    }

    /**
     * Wires list refresh, the author name click handled in onClick, and a long-press menu on the
     * comment body.
     */
    private void setListener() {
        mListVwReplyInfo.setXListViewListener(this);
        mListVwReplyInfo.setXListViewListener(this);
        mTxtVwUserName.setOnClickListener(this);
        mCommentInfoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mCommentDto && v instanceof BaseItemView) {
                    // Report is offered only when the comment's author is not the signed-in user,
                    // and copy only when the body view allows it. With no items, the window gets
                    // an empty list.
                    ArrayList<CommentControlEvent.EAction> items = new ArrayList<CommentControlEvent.EAction>();
                    if (!mCommentDto.user.uid.equals(User.getUserId())) {
                        items.add(CommentControlEvent.EAction.COMMENT_REPORT);
                    }
                    if (((BaseItemView) v).isCanCopy()) {
                        items.add(CommentControlEvent.EAction.COMMENT_COPY);
                    }
                    mCommentControlWindow.show(v,
                            new CommentControlEvent.Arguments(mCommentDto, 0), items);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Sends the action chosen in the control window to the copy or report handler; other actions
     * are ignored.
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
     * Puts the comment's plain text on the clipboard through the android.text ClipboardManager
     * API.
     */
    private void onCopyComment(CommentControlEvent.Arguments args) {
        if (null != args && null != args.commentDto) {
            String s = args.commentDto.text;
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(s);
        }
    }

    /**
     * Opens the report screen for this comment's id with the comment report type.
     */
    private void onReportComment(CommentControlEvent.Arguments args) {
        if (null != args && null != args.commentDto) {
            ReportActivity.openActivity(this, args.commentDto.commentId,
                    CommunityDefine.EReportType.REPORT_COMMENT);
        }
    }

    /**
     * Sets up the header action bar. Publish opens the input for replying to the comment's author,
     * with a null replyId that stands for the comment itself, and only after the login check
     * passes.
     */
    private void initItemBarView() {
        mCommentItemBarView.setTag(R.id.tag_user, mUserInfo);
        mCommentItemBarView
                .setPublishListener(new CommentItemBarView.CommentItemPublishListener() {
                    @Override
                    public void onPublish() {
                        if (User.checkAndLoginIn()) {
                            showInputLayout(mCommentItemBarView, mUserInfo,
                                    null);
                        }
                    }
                });
        mCommentItemBarView
                .setLikeListener(new CommentItemBarView.CommentItemLikeListener() {
                    @Override
                    public void onLike() {
                        // Liking needs a signed-in user and a loaded comment; otherwise the tap
                        // does nothing.
                        if (!User.checkAndLoginIn()) {
                            return;
                        }
                        if (mCommentDto == null) {
                            return;
                        }

                        if (!isUserLike()) {
                            if (isUserLike()) {
                                mCommentDto.like_count -= 1;
                                ApiFunction.likeCancel(mCommentId, 2,
                                        new ApiFunction.Callback() {

                                            @Override
                                            public void onSuccess(
                                                    SimpleJsonResponse jsonResp) {
                                                notifyCommentCHange(mCommentDto);
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onFailed(int errorcode) {
                                            }
                                        });
                            } else {
                                // The count is raised locally before the request is sent. A
                                // success broadcasts the changed comment, and a failure leaves the
                                // local count and like state as they were set.
                                mCommentDto.like_count += 1;
                                ApiFunction.likeCreate(mCommentId, 2,
                                        new ApiFunction.Callback() {

                                            @Override
                                            public void onSuccess(
                                                    SimpleJsonResponse jsonResp) {
                                                notifyCommentCHange(mCommentDto);
                                            }

                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onFailed(int errorcode) {
                                            }
                                        });
                            }
                            // Flips the stored like state and then redraws the count and icon from
                            // the new state.
                            setUserLike(!isUserLike());
                            updateLikeText(mCommentDto.like_count);
                        }
                    }
                });
    }

    /**
     * Builds the header body view for the comment's content type through ItemViewUtils. A null
     * comment, or a type outside the EContentType index range, calls finish().
     */
    protected BaseView getCommentInfoView(Context mContext) {
        if (mCommentDto == null || mCommentDto.type < 0
                || mCommentDto.type >= CommunityDefine.EContentType.values().length) {
            finish();
        }

        return ItemViewUtils.makeView(mContext, mCommentDto.type);

    }

    /**
     * Fills the header from mCommentDto, then refresh starts loading the first page of replies
     * into the shared data source.
     */
    private void initData() {
        updateBaseUIByData(mCommentDto);
        mCommentInfoView.updateData(mCommentDto);
        mDataSource.refresh();
    }

    private void initAdapter() {
        // Both the refresh and load-more indicators are stopped on every result. On success the
        // adapter is told to redraw if it exists.
        CloudApiDataset.DataSourceListener dataSetListener = new CloudApiDataset.DataSourceListener() {
            @Override
            public void onLoadDataSuccess(EApi baseUrl) {
                if (mBaseAdapter != null) {
                    mListVwReplyInfo.stopRefresh();
                    mListVwReplyInfo.stopLoadMore();
                    mBaseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadDataFailed(EApi baseUrl,
                    CloudApiDataset.DataSourceError errorCode) {
                mListVwReplyInfo.stopRefresh();
                mListVwReplyInfo.stopLoadMore();
                if (errorCode != CloudApiDataset.DataSourceError.NODATA
                        && errorCode != CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR) {
                }
            }
        };

        // The request asks for the replies of this comment; the data source is bound to the list
        // and given to the adapter, so items added through it show in both.
        CloudApiDataset dataSet = new CloudApiDataset(dataSetListener,
                new CommentReqs.ReplyItemList(mCommentDto.commentId));
        mDataSource = new BaseCloudDataSource(dataSet);
        mListVwReplyInfo.bindDataSource(mDataSource);
        mBaseAdapter = new ReplyAdapter(this, mDataSource);
        mListVwReplyInfo.setAdapter(mBaseAdapter);
    }

    /**
     * Adapter with a single view type; each row is a CommentReplyItemView that shows one ReplyDto.
     */
    private class ReplyAdapter extends BaseAdapter {

        private HashMap<Integer, View> mArrayList = new HashMap<Integer, View>();

        public ReplyAdapter(Context context, BaseDataSource dataSource) {
            super(context, dataSource);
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

            // The click listener is attached only when a new row view is made. It acts on the
            // ReplyDto passed at click time, so recycled rows still reply to the right item.
            if (null == convertView) {
                convertView = new CommentReplyItemView(parent.getContext());
                ((CommentReplyItemView) convertView)
                        .setOnClickListener(new CommentReplyItemView.OnClickListener() {
                            @Override
                            public void onClick(View view, ReplyDto replyDto) {
                                if (null == mCommentDto || replyDto == null) {
                                    ToastUtils
                                            .show(getString(R.string.reply_obj_error));
                                    return;
                                }
                                // 回复自己的评论直接toast提示不能回复自己
                                if (replyDto.user.uid.equals(User.getUserId())) {
                                    ToastUtils
                                            .show(getString(R.string.reply_self_error));
                                } else {
                                    if (replyDto != null) {
                                        // The input is aimed at the reply's author, and the
                                        // reply's id becomes the srid of the task.
                                        showInputLayout(view, replyDto.user,
                                                replyDto.replyId);
                                    }
                                }
                            }
                        });
            }

            // Items come in two forms: a JSONObject, turned into a ReplyDto, or a
            // CommentResps.ReplyItem, whose replyDto is used. Any other type leaves the row with
            // its earlier data.
            Object item = getItem(position);
            if (null != convertView && convertView instanceof BaseView) {
                if (item instanceof JSONObject) {
                    ((BaseView) convertView).updateData(ReplyDto
                            .getInstance((JSONObject) item));
                } else if (item instanceof CommentResps.ReplyItem) {
                    ((BaseView) convertView)
                            .updateData(((CommentResps.ReplyItem) item).replyDto);
                }

            }

            return convertView;
        }

    }

    /**
     * Sends the comment as JSON under the "Extra" key with the COMMENT_CHANGE action, so receivers
     * get the counts changed here. A null comment sends nothing.
     */
    private void notifyCommentCHange(CommentDto commentDto) {
        if (commentDto != null) {
            Intent mIntent = new Intent(Broadcast.COMMENT_CHANGE);
            mIntent.putExtra("Extra", commentDto.toJSONObject().toString());
            sendBroadcast(mIntent);
        }
    }

    /**
     * Parses a reply from a JSON response and appends it at the end of the data source.
     */
    protected void addLocalReplay(CommentDto commentDto, JSONObject jResp) {
        mDataSource.addItem(new CommentResps.ReplyItem().parseJSON(jResp));
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts the reply at index 0, so the newest local reply shows first.
     */
    protected void addLocalReplay(CommentDto commentDto, CommentResps.ReplyItem replyItem) {
        mDataSource.addItem(0, replyItem);
        mBaseAdapter.notifyDataSetChanged();
    }

    /**
     * True when UserOperateData marks the comment as liked. Otherwise it uses the TAG_LIKE tag if
     * present, else false. For example, with no stored like and mItemTags null, the result is
     * false.
     */
    public boolean isUserLike() {
        return UserOperateData.isLiked(mCommentId) ? true
                : !hasItemTag(TAG_LIKE) ? false : (Boolean) getItemTag(TAG_LIKE);
    }

    /**
     * Writes both stores, so isUserLike returns the same value afterwards.
     */
    public void setUserLike(Boolean isLike) {
        UserOperateData.setLike(mCommentId, isLike);
        setItemTag(TAG_LIKE, isLike);
    }

    /**
     * The position argument is not used; the whole tag map is replaced.
     */
    public void setItemTags(int position, @NonNull Map<String, Object> tags) {
        this.mItemTags = tags;
    }

    protected void setItemTag(String key, Object value) {
        if (mItemTags != null) {
            mItemTags.put(key, value);
        }
    }

    protected boolean hasItemTag(String key) {
        return mItemTags != null && mItemTags.containsKey(key);
    }

    protected Object getItemTag(String key) {
        return mItemTags != null && mItemTags.containsKey(key) ? mItemTags
                .get(key) : null;
    }

    protected void delItemTag(String key) {
        if (mItemTags != null) {
            mItemTags.remove(key);
        }
    }

    /**
     * Copies the comment into the header and resets the input to reply to the comment itself.
     * mCommentId must be set before setUserLike, because it is the key that call uses.
     */
    private void updateBaseUIByData(CommentDto data) {
        mUserInfo = data.user;
        mCommentDto = data;
        mImgAvatar.updateData(mUserInfo);
        mCommentId = data.commentId;
        // Writes the merged like state back into both stores.
        setUserLike(isUserLike());
        updateLikeText(mCommentDto.like_count);
        mTxtVwUserName.setText(mUserInfo.getShowNick());
        // create_time is in seconds and is scaled to milliseconds; for example 1,500 becomes
        // 1,500,000.
        mTxtVwPublishTime.setText(TimeUtils.formatCreateTime(data.create_time
                * 1000L));
        mCommentItemBarView.setCommentCountText(String
                .valueOf(mCommentDto.reply_count));
        mRelyListener = mDefaultReplyListener;
        mEditTxt.setText("");
        mEditTxt.setHint(getString(R.string.reply_input_hint,
                mUserInfo.getShowNick()));
        // The input gets a new TextFilter(256) whose listener ignores filtered characters.
        mEditTxt.setFilters(new InputFilter[] { new TextFilter(256)
                .setFilterListener(mReplyFilterListener) });
        // An empty replyId means the draft for the comment itself is restored.
        initReplyFromCache(mCommentDto.commentId, "");
    }

    /**
     * A liked comment shows at least 1: a count of 0 while liked is shown as "1". A count of 0 or
     * less while not liked clears the like and shows "0".
     */
    private void updateLikeText(long like_count) {
        if (isUserLike() && like_count <= 0) {
            like_count = 1;
        }
        if (like_count > 0) {

            mCommentItemBarView.setLikeText(String.format("%s",
                    String.valueOf(like_count)));
            mCommentItemBarView.updateLikeImg(isUserLike());
        } else {
            setUserLike(false);
            mCommentItemBarView.setLikeText("0");
            mCommentItemBarView.updateLikeImg(isUserLike());
        }
    }

    /**
     * Installs the listener for the new target, clears the text and sets a hint with the target's
     * name before opening the input.
     */
    public void showReplyInputLayout(final View view, final String replyName,
            final OnCommentReplyListener listener) {
        mRelyListener = listener;
        mEditTxt.setText("");
        mEditTxt.setHint(getResources().getString(R.string.reply_input_hint,
                replyName));
        mEditTxt.setFilters(new InputFilter[] { new TextFilter(256)
                .setFilterListener(mReplyFilterListener) });
        showReplyInputLayout();
    }

    /**
     * The editor takes focus before the soft keyboard and emoticon panel open, so typing goes to
     * it.
     */
    public void showReplyInputLayout() {
        mEditTxt.requestFocus();
        mEmoticonLayout.setMediaVisibility(false);
        mKeyboardState.showInputMethods();
        mEmoticonLayout.openEmKeyBoard();
    }

    /**
     * Does nothing unless the user is signed in. The listener keeps user and replyId, so each send
     * goes to the target chosen here, and a null replyId means the comment itself.
     */
    protected void showInputLayout(final View view, final CommunityUserDto user,
            final String replyId) {
        if (User.checkAndLoginIn()) {
            showReplyInputLayout(view, user.getShowNick(),
                    new OnCommentReplyListener() {
                        @Override
                        public void onCommentReply(Editable text) {
                            if (text == null) {
                                ToastUtils
                                        .show(getString(R.string.reply_obj_error));
                                return;
                            }
                            if (TextUtils.isEmpty(text)) {
                                return;
                            }
                            // The reply is queued under the same per-comment key as the default
                            // listener.
                            if (TextUtils.isEmpty(mCommentDto.commentId)) {
                                ToastUtils.show("缺少评论对象");
                            } else {
                                AsyncReplyTask task = new AsyncReplyTask();
                                task.cid = mCommentDto.commentId;
                                task.type = "1";
                                task.srid = replyId;
                                task.srcUser = user;
                                task.text = text.toString();
                                AsyncTaskMgr.addTask(
                                        EApi.COMMENT_LIST_REPLY.ACTION
                                                + mCommentDto.commentId, task);
                                BaseRespObj baseRespObj = task.toResp();
                                onReplySucess((CommentResps.ReplyItem) baseRespObj);
                            }
                        }
                    });
            // Runs after showReplyInputLayout has cleared the text, so a restored draft is not
            // wiped.
            initReplyFromCache(mCommentDto.commentId, replyId);
        }
    }

    /**
     * Records the current draft target, then restores the cached text only when both the cached
     * cmtId and replyId match. The draft is deleted once restored, so it is used only once.
     * Example: cached {cmtId "a", replyId "", text "hi"} with a call of ("a", null) turns null
     * into "", matches, and puts "hi" with the cursor at its end.
     */
    protected void initReplyFromCache(String cmtId, String replyId) {
        this.cmtId = cmtId;
        this.replyId = replyId;
        final JSONObject object = CacheMgr.get(ECacheList.REPLY_DRAFT,
                JSONObject.class);
        // With no cache or no comment id, the editor is cleared.
        if (null == object || TextUtils.isEmpty(cmtId)) {
            mEditTxt.setText("");
            return;
        }
        String cache_cmtId = JSONUtils.getString(object, "cmtId", "");
        String cache_text = JSONUtils.getString(object, "text", "");
        String cache_replyId = JSONUtils.getString(object, "replyId", "");
        // The field keeps the raw value; only the local copy is turned into "" to match the
        // default used when reading the cache.
        if (TextUtils.isEmpty(replyId)) {
            replyId = "";
        }

        if (TextUtils.isEmpty(cache_text) || !cache_cmtId.equals(cmtId)
                || !cache_replyId.equals(replyId)) {
            mEditTxt.setText("");
        } else {
            mEditTxt.setText(cache_text);
            mEditTxt.setSelection(cache_text.length());
            CacheMgr.delete(ECacheList.REPLY_DRAFT);
        }
    }

    /**
     * Saves the current text as the single draft slot, overwriting any earlier draft, and only
     * while a comment id is recorded. A null replyId makes org.json drop that key, so it reads
     * back as "".
     */
    public void saveReply2Cache() {
        if (!TextUtils.isEmpty(cmtId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmtId", cmtId);
                object.put("replyId", replyId);
                object.put("text", mEditTxt.getText());
            } catch (JSONException e) {
                // On a JSON error the partly filled object is still cached.
                e.printStackTrace();
            }
            CacheMgr.put(ECacheList.REPLY_DRAFT, object);
        }
    }

    /**
     * Inserts the reply at the top, raises the reply count shown in the bar and broadcasts the
     * comment. A null item changes nothing.
     */
    private void onReplySucess(CommentResps.ReplyItem replyItem) {
        if (replyItem != null) {
            addLocalReplay(mCommentDto, replyItem);
            mCommentDto.reply_count += 1;
            mCommentItemBarView.setCommentCountText(String
                    .valueOf(mCommentDto.reply_count));
            mBaseAdapter.notifyDataSetChanged();
            notifyCommentCHange(mCommentDto);
        }
    }

    /**
     * Only a JSONObject payload is handled: it shows a success toast, appends the parsed reply and
     * updates and broadcasts the count like the other overload.
     */
    private void onReplySucess(SimpleJsonResponse jResp) {
        if (jResp.getData() instanceof JSONObject) {
            ToastUtils.show(getString(R.string.reply_success));
            addLocalReplay(mCommentDto, (JSONObject) jResp.getData());
            mCommentDto.reply_count += 1;
            mCommentItemBarView.setCommentCountText(String
                    .valueOf(mCommentDto.reply_count));
            mBaseAdapter.notifyDataSetChanged();
            notifyCommentCHange(mCommentDto);
        }
    }

    /**
     * Gets the editor text when send is pressed; the instance in mRelyListener decides which
     * comment or reply is answered.
     */
    public interface OnCommentReplyListener {
        void onCommentReply(Editable text);
    }

    /**
     * Current reply target; while it is null, sending only hides the input.
     */
    private OnCommentReplyListener mRelyListener;
    TextFilter.FilterListener mReplyFilterListener = new TextFilter.FilterListener() {
        public void onFilter(int filteredStringId, char filteredChar) {
        }
    };

    /**
     * For state 100 the current text is saved as a draft; other states are ignored.
     */
    @Override
    public void OnKeyBoardStateChange(int state, int height) {
        switch (state) {
        case 100:
            saveReply2Cache();
            break;
        default:
            break;
        }

    }

    @Override
    public void OnSendBtnClick(Editable msg) {
        onReplyComment(msg);
    }

    @Override
    public void OnVoiceStateChage(EmoticonsRelativeLayout.EVoiceState state) {
    }

    /**
     * The listener runs before the input is hidden, and the input is hidden even when no listener
     * is set.
     */
    private void onReplyComment(Editable msg) {
        if (mRelyListener != null) {
            mRelyListener.onCommentReply(msg);
        }
        hideInputLayout();
    }

    public void hideInputLayout() {
        mKeyboardState.hideInputMethods();
        mEmoticonLayout.closeEmKeyBoard();
    }

    /**
     * Pull-to-refresh reloads the reply list when the data source exists.
     */
    @Override
    public void onRefresh() {
        if (null != mDataSource) {
            mDataSource.refresh();
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * The author name opens the comment author's home page and hides the keyboard. The message
     * link opens the content detail for the comment's msg_id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txtVwUserName:
            UserHomeActivity.startMe(this, mUserInfo);
            KeyboardUtils.hideSoftKeyBoard(this);
            break;
        case R.id.ttVwGoMessage:
            if (null != mCommentDto) {
                ContentDetailActivity.openActivity(this, mCommentDto.msg_id);
            }
            break;
        default:
            break;
        }

    }

}
