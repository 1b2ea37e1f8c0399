/*
 * Lists the user's letter conversations and keeps that list in step with server deletes and
 * EventBus conversation events. onCreate builds the view, creates a ConversationDataSource from a
 * ListLetter request, wires the list listeners and registers with EventBus. onResume and
 * pull-to-refresh force a reload, re-sort and redraw. A click opens ChatActivity with the
 * conversation as JSON, and a long click opens a delete dialog. The click, dialog and delete steps
 * share mClickedItem, so each acts on the row most recently touched.
 */
package com.youku.pgc.qssk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.notice.ENoticeType;
import com.youku.pgc.notice.NoticeMgr;
import com.youku.pgc.qssk.adapter.ChatListAdapter;
import com.youku.pgc.qssk.chat.ChatActivity;
import com.youku.pgc.qssk.datasource.ConversationDataSource;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MyLetterActivity extends BaseActivity implements
        View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DropDownListView.IXListViewListener,
        AbsListView.OnScrollListener, View.OnTouchListener {
    public static String EXTRA_IN_CONVERSATION = "conversation";
    private static final String TAG = MyLetterActivity.class.getSimpleName();
    private static final int REQCODE_GET_UNREADNUM = 1;

    /**
     * Every handler below changes this data set and then calls notifyDataSetChanged on mAdapter so
     * the list redraws.
     */
    protected ConversationDataSource mDataset;
    private ChatListAdapter mAdapter;
    public DropDownListView mListVwContent;

    // 用于List View滚动监听
    private boolean mIsUserScroll;

    /**
     * Set by the last click or long click, with its position field overwritten by the adapter-view
     * position.
     */
    private ConversationResps.Conversation mClickedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initAdapter();
        initLisener();
        registerReceiver();
    }

    /**
     * Each return to the screen forces a refresh, re-sort and redraw; on first start this follows
     * the plain refresh already issued from initAdapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDataset.refresh(true);
        mDataset.sortItem();
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        setContentView(R.layout.my_letter);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的私信");

        // 列表
        mListVwContent = (DropDownListView) findViewById(R.id.dropdown_listview_person_letter);
    }

    private void initAdapter() {

        // mDataSourceListener is created by a field initializer, which runs at construction, so it
        // is non-null by the time onCreate reaches this line.
        mDataset = new ConversationDataSource(mDataSourceListener,
                new ConversationReqs.ListLetter(), true);
        mAdapter = new ChatListAdapter(this, mDataset);
        mListVwContent.setAdapter(mAdapter);

        mDataset.refresh();
    }

    /**
     * Pull-to-refresh does the same forced refresh, sort and redraw as onResume; onLoadMore stays
     * empty because the next page is requested from onScroll.
     */
    @Override
    public void onRefresh() {
        mDataset.refresh(true);
        mDataset.sortItem();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {

    }

    private void initLisener() {
        mListVwContent.setXListViewListener(this);
        mListVwContent.setOnScrollListener(this);
        mListVwContent.setOnItemClickListener(this);
        mListVwContent.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The adapter-view position is one ahead of the data index, so position 1 reads item 0; rows
     * that are not Conversation objects, such as the checkEmpty placeholder, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Object obj = mDataset.getItem(position - 1);
        if (null != obj && obj instanceof ConversationResps.Conversation) {
            mClickedItem = (ConversationResps.Conversation) obj;
            mClickedItem.position = position;

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra(ChatActivity.EXTRA_IN_CONVERSATION,
                    mClickedItem.toJSON().toString());
            startActivity(intent);
        }
    }

    /**
     * Returning true consumes the long press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        Object obj = mDataset.getItem(position - 1);
        if (null != obj && obj instanceof ConversationResps.Conversation) {
            mClickedItem = (ConversationResps.Conversation) obj;
            mClickedItem.position = position;
            showMyDialog();
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog is shown before its window gets the custom layout, so that layout replaces the
     * default alert content instead of being replaced when the dialog is built.
     */
    private void showMyDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dlg_alert_opt5);

        // 标题
        View llTitle = window.findViewById(R.id.ll_title);
        llTitle.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        tv_title.setText(mClickedItem.title);

        TextView tvDel = (TextView) window.findViewById(R.id.tv_content1);
        tvDel.setText("删除私聊");
        tvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteConversation();
                dlg.dismiss();
            }
        });
    }

    /**
     * 删除私信会话
     */
    private void deleteConversation() {
        // A row already flagged deleted is only removed locally; otherwise the server deletes it
        // first, and my_msgid is sent only when it is positive.
        if (mClickedItem.isDeleted()) {
            delConvLocal();
        } else {
            ConversationReqs.Delete delReqs = new ConversationReqs.Delete();
            delReqs.conv_id = mClickedItem.id;
            if (mClickedItem.my_msgid > 0) {
                delReqs.message_id = mClickedItem.my_msgid;
            }
            // The callback runs later, when mClickedItem may point at another row, so the row is
            // captured in a final local.
            final ConversationResps.Conversation item = mClickedItem;
            CloudApi.sendReq(delReqs, new BaseListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    deleteItem(item.id);
                    clearNotice(item.id);
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    // Error codes -142 and -144 are handled like success and remove the row and
                    // its notice count; any other failure keeps the row and shows a toast.
                    if (retCode.code == -142
                            || retCode.code == -144) {
                        deleteItem(item.id);
                        clearNotice(item.id);
                    } else {
                        ToastUtils.show("删除私信失败");
                    }
                }
            });
        }
    }

    private void delConvLocal() {
        deleteItem(mClickedItem.id);

        clearNotice(mClickedItem.id);
    }

    /**
     * When the data set is empty it gets a placeholder whose toJSON and parseJSON return null;
     * click handlers skip it, and updateItem removes it once a real row lands above it.
     */
    private void checkEmpty() {
        if (mDataset.getCount() < 1) {
            mDataset.getData().add(new BaseRespObj() {
                @Override
                public JSONObject toJSON() {
                    return null;
                }

                @Override
                public BaseRespObj parseJSON(JSONObject json) {
                    return null;
                }
            });
        }
    }

    /**
     * 清除新通知
     *
     * @param cid
     */
    protected void clearNotice(Long cid) {
        // Zeroes the letter-list notice count keyed by the id's string form; a null id does
        // nothing.
        if (null != cid) {
            NoticeMgr.setNoticeNum(ENoticeType.ENOTICE_ME_MSG_LETTER_LIST,
                    cid.toString(), 0);
        }
    }

    @Override
    public boolean onLongClick(View v) {

        return false;
    }

    /**
     * Only a touch-driven scroll sets the flag, so onScroll calls made before the user first drags
     * do not page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mIsUserScroll = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == mListVwContent) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                mIsUserScroll = true;
            }
        }
        return true;
    }

    /**
     * Pages when the last visible row is the last row: with 20 rows, first 12 and 8 visible, 20 <
     * 21 holds and loadMoreData runs; with first 11, 20 < 20 fails.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (mIsUserScroll) {
            if (totalItemCount < firstVisibleItem + visibleItemCount + 1) {
                if (null != mDataset) {
                    // 需要发送分页请求
                    mDataset.loadMoreData();
                }
            }
        }
    }

    /**
     * A LETTER_MSG_LIST_FINISH intent posted on EventBus forces a refresh and redraw, without the
     * sort that onResume adds.
     */
    public void onEventMainThread(Intent event) {
        String action = event.getAction();
        if (!TextUtils.isEmpty(action)
                && action.equals(Broadcast.LETTER_MSG_LIST_FINISH)) {
            mDataset.refresh(true);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ConversationEvent event) {
        if (ConversationEvent.isValid(event)) {
            switch (event.action) {
            case UPDATE:
                // 不是私聊内部消息
                if (!event.innerChange()) {
                    updateItem(event.cid);
                }
                break;
            case DELETE:
                clearNotice(event.cid);
                deleteItem(event.cid);
                break;
            case ADD:
                if (event.args instanceof Long) {
                    Long newCid = (Long) event.args;
                    updateItem(newCid);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * A null lookup result leaves the list unchanged, because the overload ignores null.
     */
    private void updateItem(Long cid) {
        ConversationResps.Conversation newConv = ConversationMgr.get(cid);
        updateItem(newConv);
    }

    /**
     * A new letter goes on top. If the former top row, now at index 1, is newer (200 against 100),
     * the list is re-sorted; if index 1 is the placeholder, it is removed. An existing row is
     * removed first and is not re-added if its type is no longer LETTER.
     */
    private void updateItem(ConversationResps.Conversation newConv) {
        if (null != newConv) {
            boolean isLetter = newConv.type.equals(ConversationDefine.EType.LETTER);
            ConversationResps.Conversation conv = mDataset.findItem(newConv.id);
            if (null == conv) {
                if (isLetter) {
                    mDataset.addItem(0, newConv);
                    Object obj = mDataset.getItem(1);
                    if (null != obj) {
                        if (obj instanceof ConversationResps.Conversation) {
                            ConversationResps.Conversation tmp = (ConversationResps.Conversation) obj;
                            if (tmp.all_active_time > newConv.all_active_time) {
                                // 如果原来的第2条，比 newConv活动时间更加新, 那么就要排序
                                mDataset.sortItem();
                            }
                        } else {
                            mDataset.remove(1);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                // 删除原来的，添加新的
                mDataset.remove(conv.position);
                if (!isLetter) {
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                // In both cases it is inserted at the top and then re-sorted, since another row may
                // still be newer (old 100, new 200) or the update is older (old 200, new 150).
                mDataset.addItem(0, newConv);
                mDataset.sortItem();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据ID删除缓存中的某一条
     *
     * @param cid
     */
    private void deleteItem(Long cid) {
        // The cache entry is deleted even when this list lacks the row; the list is redrawn only
        // if the row was found, and checkEmpty adds the placeholder if it was the last.
        ConversationMgr.delete(cid, false);
        ConversationResps.Conversation conv = mDataset.findItem(cid);
        if (null != conv) {
            mDataset.remove(conv.position);
            checkEmpty();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    /**
     * Consumes every key by returning true and does not pass any key to the superclass; only the
     * back key acts, through back().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            back();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Paired with the unregister call in onDestroy, so the onEventMainThread handlers receive
     * events for the whole life of the activity.
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    private void unRegisterReceiver() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both callbacks stop the pull and load-more indicators; success re-sorts, while failure adds
     * the placeholder if nothing has loaded.
     */
    CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {
        @Override
        public void onLoadDataSuccess(EApi baseUrl) {
            mListVwContent.stopRefresh();
            mListVwContent.stopLoadMore();
            mListVwContent.setRefreshTime("刚刚");
            mDataset.sortItem();
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
            mListVwContent.stopRefresh();
            mListVwContent.stopLoadMore();
            mListVwContent.setRefreshTime("刚刚");
            checkEmpty();
            mAdapter.notifyDataSetChanged();
        }
    };
}
