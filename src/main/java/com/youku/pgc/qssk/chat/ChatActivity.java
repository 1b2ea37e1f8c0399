/*
 * Runs a single chat screen. parseExtra works out which conversation to show from the launching
 * intent: a cached id, conversation JSON, message JSON, or user JSON. Older messages are paged in
 * through ChatUtils into mLists, and new ones arrive from broadcasts and EventBus events. Each
 * outgoing text, photo, video or audio message is shown at once under a local order number kept in
 * mSendingMsg. Media is uploaded first, then ChatUtils sends it, and the results come back on
 * mHandler, which sets each row's state. When only a user is known, sends wait as drafts until a
 * conversation is created and are then resent.
 */
package com.youku.pgc.qssk.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.emoticons.EmoticonsRelativeLayout;
import com.youku.emoticons.EmoticonsUtils;
import com.youku.emoticons.adpater.MediasAdapter;
import com.youku.emoticons.bean.MediaBean;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.ui.widget.view.MessagePrivateListView;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.NetWorkUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudservice.CloudNotifyService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.PublishVideoActivity;
import com.youku.pgc.qssk.adapter.ChatAdapter;
import com.youku.pgc.qssk.dialog.ShareConfirmDialog;
import com.youku.pgc.qssk.media.AudioRecorder;
import com.youku.pgc.qssk.tpl.ViewAudioPlayer;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.TextFilter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the emoticon/input bar, the drop-down list, plain clicks and the media
 * picker panel, so all of those callbacks land on this activity.
 */
public class ChatActivity extends BaseActivity implements EmoticonsRelativeLayout.KeyBoardBarViewListener, DropDownListView.IXListViewListener, View.OnClickListener, MediasAdapter.MediaClickListener {

    /**
     * Intent extra keys read by parseExtra; each carries a JSON string, except EXTRA_IN_CONV_ID,
     * which holds a long.
     */
    public static String EXTRA_IN_CONVERSATION = "conversation";
    public static String EXTRA_IN_MESSAGE = "message";
    public static String EXTRA_IN_USERINFO = "user_info";
    public static String EXTRA_IN_RELATION_USER = "relation_user";
    public static String EXTRA_IN_MESSAGE_ATTACH = "msg_attach";

    public static final String EXTRA_IN_CONV_ID = "conv_id";

    /**
     * Request codes that onActivityResult dispatches on: chat settings, the photo picker and the
     * video recorder.
     */
    private static final int REQCODE_SETTINGS = 1;
    private static final int REQCODE_PHOTO = 2;
    private static final int REQCODE_VIDEO = 3;

    private ConversationResps.Conversation mConversation;
    private CommunityResps.RelationUser mRelationUser;
    private CommunityDefine.UserBaseInfo mUserInfo;
    private ConversationResps.Message mMessage;
    /**
     * One paging request reused for every load: initData sets conv_id, refreshUI resets max_msgid
     * to Long.MAX_VALUE, and processMsgList moves max_msgid back to the last id of each page.
     */
    private ConversationReqs.ListMessage mReq;
    /**
     * Length of the last recording as set by voiceStop; sendAudio is only called when it is at
     * least 1.
     */
    int audioDur;
    /**
     * File path chosen by voiceStart for the current recording and handed to sendAudio when
     * recording finishes.
     */
    String audioPath;

    /**
     * Fade duration of a notice and the delay parseAddMemberContent uses before showing queued
     * notices.
     */
    private static final int DEFAULT_NOTICE_SHOW_TIME = 3000;

    private MessagePrivateListView mChatListView = null;
    private ChatAdapter mAdapter;
    private EmoticonsRelativeLayout mEmotionLayout;
    private TextView mNotice;

    /**
     * Rows shown by ChatAdapter, oldest first; the adapter holds this same list, so every change
     * is followed by notifyDataSetChanged.
     */
    private List<ConversationResps.Message> mLists = new ArrayList<ConversationResps.Message>();

    private View mLayoutGroup;
    private View mLayoutSound;
    private View mImgVwSound;
    private EditText mEditTxt;
    private ImageView mImgVwBackground, mImgVwFace, mImgVwMedia;
    private RelativeLayout mRLInput;
    private Button mBtnSend;
    private TextView tvChatName;

    /**
     * In-flight messages keyed by their local order; processSendMsg matches send results by that
     * key, and processAddConv resends the entries still in DRAFT state once a conversation exists.
     */
    private Map<Integer, ConversationResps.Message> mSendingMsg;
    /**
     * Server ids of messages sent successfully, added in processSendMsg.
     */
    private Set<Long> mSendedMsgIds;
    /**
     * Ids already taken in from page loads or notifications; processMsgNotify uses it to skip a
     * message it has already seen.
     */
    private Set<Long> mReceivedMsgIds;

    private String mUserId;
    /**
     * Counter for local order numbers; the send paths pre-increment it, so the first text sent
     * gets order 2.
     */
    private int mSid = 1;
    /**
     * Trimmed text of the input box, kept up to date by textWacther; onPause compares it with the
     * stored draft.
     */
    private String mDraftText = "";

    protected KeyboardUtils.KeyboardState mKeyboardState;

    RelativeLayout mRelativeLayout;

    private ViewGroup mRootView;

    private View mLayoutNormal;

    /**
     * Number of rows prepended by the last processMsgList; onSuccess uses it to keep the list
     * position.
     */
    private int mDelta = 0;
    /**
     * Set when the server reports the end of history; it stops pullUnRead from asking again until
     * addMsgList clears it.
     */
    private boolean mNoMoreData = false;
    /**
     * True while initData's load is running, so a second initData call does nothing; both listener
     * outcomes reset it.
     */
    private boolean mDataPulling = false;

    /**
     * Single listener shared by the first load, older-page loads and addMsgList, so they all go
     * through the same insertion and positioning code.
     */
    private ChatMsgListener msgListener = new ChatMsgListener();

    private AlphaAnimation animation;

    /**
     * Notice texts waiting to fade in one after another; noticeRunnable takes them off the queue
     * on the main thread.
     */
    private BlockingQueue<String> noticeQueue = new LinkedBlockingQueue<String>();
    /**
     * True from the first queued notice until an animation ends with the queue empty; while it is
     * set, processMsgNotify only enqueues.
     */
    private volatile boolean noticeIsShowing = false;
    /**
     * True while a fade runs, so noticeRunnable does not start a second fade over it.
     */
    private volatile boolean animationIsShowing = false;

    /**
     * True once refreshUI has applied a chat background, because mLastBackGround is only assigned
     * there.
     */
    public boolean hasBackground() {
        return !TextUtils.isEmpty(mLastBackGround);
    }

    public ConversationResps.Conversation getConversation() {
        return mConversation;
    }

    private ViewGroup getRootView() {
        return (ViewGroup) this.findViewById(android.R.id.content);
    }

    /**
     * Opens by id; parseExtra only accepts an id of 1 or more that is present in the
     * ConversationMgr cache, otherwise the screen closes.
     */
    public static void startMe(Context c, Long cid) {
        Intent i = new Intent(c, ChatActivity.class);
        i.putExtra(EXTRA_IN_CONV_ID, cid);

        c.startActivity(i);
    }

    /**
     * Passes the whole conversation as JSON, so it can open even if the conversation is not
     * cached.
     */
    public static void startMe(Context c, ConversationResps.Conversation conv) {
        Intent i = new Intent(c, ChatActivity.class);
        i.putExtra(EXTRA_IN_CONVERSATION, conv.toJSON().toString());
        c.startActivity(i);
    }

    /**
     * Opens with a message to share; a non-empty attach is share-item JSON that processExtraMsg
     * turns into a confirm dialog.
     */
    public static void startMe(Context ctx, ConversationResps.Message msg, String attach) {
        Intent i = new Intent(ctx, ChatActivity.class);
        i.putExtra(EXTRA_IN_MESSAGE, msg.toJSON().toString());
        if (null != attach && !TextUtils.isEmpty(attach)) {
            i.putExtra(EXTRA_IN_MESSAGE_ATTACH, attach);
        }
        ctx.startActivity(i);
    }

    public static void startMe(Context ctx, ConversationResps.Message msg) {
        startMe(ctx, msg, null);
    }

    /**
     * Opens a chat with a user; parseExtra looks up or later creates the conversation by uid.
     */
    public static void startMe(Context ctx, CommunityDefine.UserBaseInfo userInfo) {
        Intent i = new Intent(ctx, ChatActivity.class);
        i.putExtra(EXTRA_IN_USERINFO, userInfo.toJSON().toString());
        ctx.startActivity(i);
    }

    /**
     * Same as the user-info variant; the relation user's JSON is parsed as UserBaseInfo.
     */
    public static void startMe(Context ctx, CommunityResps.RelationUser rUser) {
        Intent i = new Intent(ctx, ChatActivity.class);
        i.putExtra(EXTRA_IN_RELATION_USER, rUser.toJSON().toString());
        ctx.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mRootView = this.getRootView();
        // The containers are created before parseExtra, because parseExtra calls clearData, which
        // clears them.
        mSendingMsg = new Hashtable<Integer, ConversationResps.Message>();
        mSendedMsgIds = new HashSet<Long>();
        mReceivedMsgIds = new HashSet<Long>();
        mReq = new ConversationReqs.ListMessage();
        // Page size for each message list request.
        mReq.count = 40;

        // Views must exist before initAdapter binds the list and before parseExtra writes a draft
        // into the input box.
        initView();
        initAdapter();
        parseExtra(this.getIntent());
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message that is playing, so audio does not continue behind another
        // screen.
        ViewAudioPlayer.stopAll();
        hideInputLayout();

        // Writes the draft back only when it changed. Example: draft "" and input "hi" store "hi"
        // with my_active_time set to now; clearing the input later sets my_active_time back to
        // all_active_time.
        if (null != mConversation) {
            if (mConversation.draft == null) mConversation.draft = "";
            if (!mDraftText.equals(mConversation.draft)) {
                mConversation.draft = mDraftText;
                if (!TextUtils.isEmpty(mDraftText)) {
                    mConversation.my_active_time = TimeUtils.getCurrentTime();
                }
                else {
                    mConversation.my_active_time = mConversation.all_active_time;
                }

                // Caches the conversation and posts an UPDATE event, so other screens listing
                // conversations see the new draft.
                ConversationMgr.add(mConversation);
                ConversationEvent event = new ConversationEvent(mConversation.id);
                event.action = ConversationEvent.EAction.UPDATE;
                EventBus.getDefault().post(event);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending sends are kept while the screen is paused, so their results and the drafts
        // waiting for a new conversation still arrive; they are forgotten only here.
        mSendingMsg.clear();
        mSendedMsgIds.clear();
        // Unregisters the broadcast receiver and EventBus subscription set up by registerReceiver
        // in onCreate.
        unRegisterReceiver();
        ViewAudioPlayer.stopAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for a new target; parseExtra starts by clearing all state from
        // the previous chat.
        this.parseExtra(intent);
    }

    /**
     * Checks the extras in a fixed order (id, conversation, message, user info, relation user);
     * the first one present decides the path, and an intent with none of them closes the screen.
     */
    private void parseExtra(Intent intent) {
        this.clearData();
        if (intent.hasExtra(EXTRA_IN_CONV_ID)) {
            // A missing id reads as 0, which fails the cid < 1 check below.
            Long cid = intent.getLongExtra(EXTRA_IN_CONV_ID, 0);
            if (cid < 1) {
                preventInit();
                return;
            }
            // Only a conversation already in the cache can be opened by id.
            this.mConversation = ConversationMgr.get(cid);
            if (null == mConversation) {
                preventInit();
                return;
            }
            // Restores a saved draft into the input, with the cursor at the end and the send
            // button enabled.
            if (null != mConversation.draft && !TextUtils.isEmpty(mConversation.draft)) {
                mEditTxt.setText(mConversation.draft);
                mEditTxt.setSelection(mEditTxt.length());
                mBtnSend.setEnabled(true);
            }
            refreshUI(true);
        }
        else if (intent.hasExtra(EXTRA_IN_CONVERSATION)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_CONVERSATION);
            // The extra is removed once read, so this intent no longer carries it.
            intent.removeExtra(EXTRA_IN_CONVERSATION);

            JSONObject obj = JSONUtils.stringToJSONObject(jsonStr, null);
            if (null == obj) {
                preventInit();
                return;
            }

            // A parsed conversation needs an id of 1 or more to be used.
            this.mConversation = new ConversationResps.Conversation().parseJSON(obj);
            if (this.mConversation.id < 1) {
                preventInit();
                return;
            }

            if (!TextUtils.isEmpty(mConversation.draft)) {
                mEditTxt.setText(mConversation.draft);
                mEditTxt.setSelection(mEditTxt.length());
                mBtnSend.setEnabled(true);
            }
            this.refreshUI(true);

        }
        else if (intent.hasExtra(EXTRA_IN_MESSAGE)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_MESSAGE);
            intent.removeExtra(EXTRA_IN_MESSAGE);

            JSONObject obj = JSONUtils.stringToJSONObject(jsonStr, null);

            if (null != obj) {
                // The message to share; after validation it waits in mMessage until the share
                // dialog is confirmed.
                this.mMessage = new ConversationResps.Message().parseJSON(obj);
                if (!this.mMessage.isValid()) {
                    this.preventInit();
                    return;
                }

                // A share attachment is only handled when it is present and non-empty.
                String extraArgv = intent.getStringExtra(EXTRA_IN_MESSAGE_ATTACH);
                if (null != extraArgv && !TextUtils.isEmpty(extraArgv)) {
                    this.processExtraMsg(extraArgv);
                }

                // The conversation is fetched asynchronously by the message's cid; processGetConv
                // receives it on mHandler, stores it and loads the messages.
                ChatUtils.getConversation(mMessage.cid, this.mHandler);
            }
        }
        else if (intent.hasExtra(EXTRA_IN_USERINFO)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_USERINFO);
            intent.removeExtra(EXTRA_IN_USERINFO);

            JSONObject obj = JSONUtils.stringToJSONObject(jsonStr, null);

            if (null != obj) {
                this.mUserInfo = new CommunityDefine.UserBaseInfo().parseJSON(obj);
                // Both uid and nick are required; the nick serves as the title until a
                // conversation arrives.
                if (TextUtils.isEmpty(mUserInfo.uid) || TextUtils.isEmpty(mUserInfo.nick)) {
                    preventInit();
                    return;
                }
                // Looks up the conversation with this user; the result comes back through mHandler
                // as GET_CONVERSATION.
                ChatUtils.getConversation(mUserInfo.uid, this.mHandler);
            }
            // Shows the user's nick as the title without loading messages, since there is no
            // conversation yet.
            this.refreshUI(false);

        }
        else if (intent.hasExtra(EXTRA_IN_RELATION_USER)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_RELATION_USER);
            intent.removeExtra(EXTRA_IN_RELATION_USER);

            JSONObject obj = JSONUtils.stringToJSONObject(jsonStr, null);

            if (null != obj) {
                this.mUserInfo = new CommunityDefine.UserBaseInfo().parseJSON(obj);
                if (TextUtils.isEmpty(mUserInfo.uid) || TextUtils.isEmpty(mUserInfo.nick)) {
                    preventInit();
                    return;
                }
                ChatUtils.getConversation(mUserInfo.uid, this.mHandler);
            }
            this.refreshUI(false);
        }
        else {
            this.preventInit();
            return;
        }
        // Only the id and conversation branches set mConversation before this point, because
        // clearData nulled it and the other branches fill it asynchronously.
        if (null != mConversation) {
            // The mute control stays visible only for subject conversations.
            if (!mConversation.isSubject()) {
                mLayoutSound.setVisibility(View.INVISIBLE);
            }
            // An enabled sound icon means notifications are not silenced.
            mImgVwSound.setEnabled(this.mConversation.silent ? false : true);
        }
    }

    /**
     * Parses the attach JSON, falling back to an empty object. USER and MESSAGE shares show a
     * confirm dialog, and every other type is ignored.
     */
    private void processExtraMsg(String extraArgv) {
        ConversationResps.ShareItem shareItem = new ConversationResps.ShareItem().parseJSON(JSONUtils.parseJSONObjct(extraArgv, new JSONObject()));
        switch (shareItem.type) {
            case USER:
            case MESSAGE:
                // On confirm, the shared message is sent into this chat. If the dialog returned
                // non-empty text, that text is then sent as a second, plain TEXT message.
                ShareConfirmDialog.showShareDialog(this, shareItem, new ShareConfirmDialog.NoticeButtonOnClickListener() {

                    @Override
                    public void onClick(AlertDialog dlg, View view, String attach) {
                        dlg.dismiss();

                        ChatActivity.this.mMessage.order = mSid++;
                        ChatActivity.this.mSendingMsg.put(mMessage.order, mMessage);
                        ChatActivity.this.mLists.add(mMessage);

                        mAdapter.notifyDataSetChanged();
                        ChatActivity.this.sendMessage(mMessage);

                        if (null != attach && !TextUtils.isEmpty(attach)) {
                            // The copy is made through a JSON round trip, so the text message is a
                            // separate object with its own order and map entry.
                            ConversationResps.Message message = new ConversationResps.Message().parseJSON(mMessage.toJSON());
                            message.type = ConversationDefine.EMessageType.TEXT;
                            message.content = attach;
                            message.order = mSid++;

                            ChatActivity.this.mSendingMsg.put(message.order, message);
                            ChatActivity.this.mLists.add(message);

                            mAdapter.notifyDataSetChanged();
                            ChatActivity.this.sendMessage(message);
                        }

                    }
                }, new ShareConfirmDialog.NoticeButtonOnClickListener() {

                    // Cancelling the share closes the chat screen.
                    @Override
                    public void onClick(AlertDialog dlg, View view, String attach) {
                        dlg.dismiss();
                        ChatActivity.this.finish();
                    }
                });
            default:
                break;
        }
    }

    /**
     * Shared exit for every case where no chat can be determined: it shows a toast and finishes
     * the activity.
     */
    private void preventInit() {
        ToastUtils.show("无法开启聊天");
        this.finish();
    }

    private ChatInfoReceiver mChatInfoReceiver;

    /**
     * Listens for conversation and letter notifications and for logout broadcasts; EventBus
     * registration routes posted events to the onEventMainThread methods.
     */
    private void registerReceiver() {
        mChatInfoReceiver = new ChatInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CloudNotifyService.SEND_ACTION_CONVERSATION);
        intentFilter.addAction(CloudNotifyService.SEND_ACTION_LETTER);
        intentFilter.addAction(Broadcast.USER_LOGOUT);
        this.registerReceiver(mChatInfoReceiver, intentFilter);
        // Registration happens once in onCreate and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void unRegisterReceiver() {
        // The null check covers the case where registerReceiver never ran.
        if (null != mChatInfoReceiver) this.unregisterReceiver(mChatInfoReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resets everything tied to the current chat, including paging, before parseExtra reads a new
     * target.
     */
    private void clearData() {
        mSendingMsg.clear();
        mSendedMsgIds.clear();
        mReceivedMsgIds.clear();
        mConversation = null;
        mUserInfo = null;
        mMessage = null;
        mReq.onReset();
        mDelta = 0;
        mNoMoreData = false;
        mLists.clear();
    }

    /**
     * Does nothing when there is no conversation or a load is already running.
     */
    private void initData() {
        // mDataPulling is cleared again by ChatMsgListener's onSuccess or onFailed.
        if (null != mConversation && !mDataPulling) {
            this.clearNotice();
            // Setting the flag before the async call stops a second initData from overlapping this
            // load.
            mDataPulling = true;
            mAdapter.setConversation(mConversation);
            mChatListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            mChatListView.setSelection(0);
            mLayoutNormal.setVisibility(View.VISIBLE);

            // The request targets this conversation; max_msgid has already been reset by
            // refreshUI.
            mReq.conv_id = mConversation.id;
            ChatUtils.listMessageAsync(mReq, msgListener);
        }
    }

    /**
     * Clears the conversation's unread notice; it is called on resume, on load and when events
     * arrive.
     */
    protected void clearNotice() {
        if (null != mConversation) mConversation.clearNotice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.clearNotice();
    }

    private void initView() {
        setContentView(R.layout.chat);

        // All view setup runs inside one try block, so an exception part way through leaves the
        // later views unset.
        try {
            // With no logged-in user this starts the login flow, and mUserId becomes "0".
            this.getUserInfo(false);

            mKeyboardState = KeyboardUtils.createKeyboardState(mRootView, null);
            mLayoutGroup = findViewById(R.id.layoutGroup);
            // Subject conversations open their home screen instead; other chats open
            // ChatInfoActivity for a result, which onActivityResult feeds back into parseExtra.
            mLayoutGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisDatabaseHelper.incStaticValue("chat_group", 1);

                    Intent intent = new Intent(ChatActivity.this, ChatInfoActivity.class);
                    if (null != mConversation) {
                        if (mConversation.type.equals(ConversationDefine.EType.SUBJECT)) {
                            SubjectHomeActivity.startMe(ChatActivity.this, mConversation.id, false);
                            return;
                        }
                        intent.putExtra(ChatInfoActivity.EXTRA_IN_CONVERSATION, mConversation.toJSON().toString());
                    }
                    else if (null != mUserInfo) {
                        // Wraps the single user's JSON in brackets so it reads as a one-member
                        // array.
                        intent.putExtra(ChatInfoActivity.EXTRA_IN_MEMBERS, "[" + mUserInfo.toJSON().toString() + "]");
                    }
                    else {
                        return;
                    }
                    // Nothing opens when neither a conversation nor a user is known, because of
                    // the early return above.
                    ChatActivity.this.startActivityForResult(intent, REQCODE_SETTINGS);
                }
            });

            mLayoutSound = findViewById(R.id.layoutSound);
            mImgVwSound = findViewById(R.id.imgVwSound);
            // Tapping the sound area toggles mute through doSubjectSilent.
            mLayoutSound.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSubjectSilent();
                }
            });

            tvChatName = (TextView) findViewById(R.id.tvChatName);

            mChatListView = (MessagePrivateListView) findViewById(R.id.demo_listview);
            mRelativeLayout = (RelativeLayout) findViewById(R.id.demo_layout_list);
            mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    hideInputLayout();
                }
            });
            // A touch on the list closes the keyboards; it returns false so scrolling and item
            // clicks still work.
            mChatListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    hideInputLayout();
                    return false;
                }
            });

            mChatListView.setPreLoadNum(20);
            mRelativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hideInputLayout();
                }
            });

            mEmotionLayout = (EmoticonsRelativeLayout) this.findViewById(R.id.emotionLayout); // 表情总布局

            // 获取部件
            mRLInput = (RelativeLayout) findViewById(R.id.rLInputDefault);
            mImgVwFace = (ImageView) findViewById(R.id.imgVwFaceDefault);
            mImgVwMedia = (ImageView) findViewById(R.id.imgVwMediaDefault);
            mBtnSend = (Button) findViewById(R.id.btnSendDefault);
            mEditTxt = (EditText) findViewById(R.id.editTxtDefault);
            mImgVwBackground = (ImageView) this.findViewById(R.id.imgVwBackground);

            // 数据builder
            mEmotionLayout.setBuilder(EmoticonsUtils.getSimpleBuilder(this));
            mEmotionLayout.setInputLayoutGone(false);
            mEmotionLayout.setMediaVisibility(true);
            // 设置监听
            mEmotionLayout.setOnKeyBoardBarViewListener(this);
            mEmotionLayout.setMediaClickListener(this);
            mEmotionLayout.setAudioMaxDur(30);
            mLayoutNormal = findViewById(R.id.layoutNormal);
            // Tapping the input scrolls to the newest row.
            mEditTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatListView.setSelection(mLists.size() - 1);
                }
            });

            // The keyboard shows a Send action key.
            mEditTxt.setImeOptions(EditorInfo.IME_ACTION_SEND);
            mEditTxt.addTextChangedListener(textWacther);
            // The 512 limit here matches the length check made on send.
            mEditTxt.setFilters(new InputFilter[] { new TextFilter(512) });

            mBtnSend = (Button) this.findViewById(R.id.btnSendDefault);
            mBtnSend.setEnabled(false);
            // The button's send path mirrors the media paths: add the message to mSendingMsg and
            // mLists, redraw, then call sendMessage.
            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a conversation, a deleted one blocks sending. With only a user known,
                    // the message goes ahead and sendMessage keeps it as a draft.
                    if (null != mConversation && !checkCanSend()) return;
                    if (!NetWorkUtils.hasInternet(ChatActivity.this)) {
                        ToastUtils.show("网络连接失败，请检查网络连接状态");
                    }
                    else if (TextUtils.isEmpty(mDraftText)) {
                        ToastUtils.show("输入内容无效");
                    }
                    else if (mDraftText.length() > 512) {
                        ToastUtils.show("输入内容大于字数限制，请重新编辑");
                    }
                    else {
                        // The message is built locally with the current user's name, avatar and
                        // the current time, so the row can show before the server replies.
                        ConversationResps.Message msg = new ConversationResps.Message();
                        msg.content = mDraftText;
                        msg.nick = User.getUserName();
                        msg.user_info.nick = User.getUserName();
                        msg.user_info.avatar = User.getUserAvatarUrl();
                        msg.uid = User.getUserId();
                        msg.create_time = TimeUtils.getCurrentTime();
                        msg.type = ConversationDefine.EMessageType.TEXT;
                        // Pre-incrementing gives each outgoing message a unique order, which is
                        // its key in mSendingMsg.
                        msg.order = ++mSid;

                        ChatActivity.this.mSendingMsg.put(mSid, msg);
                        ChatActivity.this.mLists.add(msg);
                        mAdapter.notifyDataSetChanged();
                        sendMessage(msg);

                        // Clearing the text fires textWacther, which also empties mDraftText; the
                        // explicit resets keep the state in step regardless.
                        mEditTxt.setText(null);
                        mBtnSend.setEnabled(false);
                        mDraftText = "";
                        // The stored draft is cleared and cached, so it is not restored on the
                        // next open.
                        if (null != mConversation && !TextUtils.isEmpty(mConversation.draft)) {
                            mConversation.draft = null;
                            ConversationMgr.add(mConversation);
                        }
                    }
                }
            });

            // 通知部件
            mNotice = (TextView) this.findViewById(R.id.txtVwNotice);
            mNotice.setVisibility(View.GONE);
            // Fades from fully opaque to transparent over DEFAULT_NOTICE_SHOW_TIME milliseconds.
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(DEFAULT_NOTICE_SHOW_TIME);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                    animationIsShowing = true;
                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }

                // When a fade ends, the next queued notice is posted, or, if the queue is empty,
                // the notice chain is marked idle.
                @Override
                public void onAnimationEnd(Animation anim) {
                    mNotice.setVisibility(View.GONE);
                    animationIsShowing = false;
                    // Posting rather than calling directly lets the animation callback return
                    // before the next fade starts.
                    if (noticeQueue.isEmpty() == false) {
                        mHandler.postDelayed(noticeRunnable, 0);
                    }
                    else {
                        noticeIsShowing = false;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles mute optimistically: the flag, the icon and the cache change before the request, and
     * onFailed flips all three back and shows a toast.
     */
    private void doSubjectSilent() {
        if (null != mConversation) {
            StatisDatabaseHelper.incStaticValue("chat_silent", 1);

            ConversationReqs.UpdateMember req = new ConversationReqs.UpdateMember();
            req.memberid = User.getUserId();
            // Setting 1 is sent when the chat is becoming silent. Example: silent false sends 1,
            // then silent becomes true and the icon is disabled.
            req.setting = this.mConversation.silent ? 0 : 1;
            req.conv_id = this.mConversation.id;
            this.mConversation.silent = !this.mConversation.silent;
            this.mImgVwSound.setEnabled(this.mConversation.silent ? false : true);
            ConversationMgr.add(this.mConversation);
            CloudApi.sendReq(req, new BaseListener() {

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    // Restores the previous mute state after a failed request.
                    ChatActivity.this.mConversation.silent = !ChatActivity.this.mConversation.silent;
                    ChatActivity.this.mImgVwSound.setEnabled(ChatActivity.this.mConversation.silent ? false : true);
                    ConversationMgr.add(ChatActivity.this.mConversation);
                    ToastUtils.show(ChatActivity.this, "修改失败");
                }

                @Override
                public void onFinish(ErrorCode retCode) {
                    super.onFinish(retCode);
                }
            });
        }
    }

    /**
     * Creates a thumbnail of the recorded video; if that fails, the method returns and no row is
     * added.
     */
    protected void sendVideo(String photoSavePath, int duration) {
        String thumbnailPath = PathUtils.generateUploadThumbPath(photoSavePath, true);

        // The thumbnail path is derived from the video path, so both files sit together for
        // upload.
        boolean thumbUploadVideo = CloudUploader.thumbUploadVideo(photoSavePath, thumbnailPath);

        if (!thumbUploadVideo) return;
        ConversationResps.Message msg = new ConversationResps.Message();
        // jsonContent holds local paths [thumbnail, video]; sendMedia replaces them with download
        // URLs once the upload succeeds.
        msg.jsonContent.put(thumbnailPath);
        msg.jsonContent.put(photoSavePath);
        msg.nick = User.getUserName();
        msg.user_info.nick = User.getUserName();
        msg.user_info.avatar = User.getUserAvatarUrl();
        msg.uid = User.getUserId();
        msg.create_time = TimeUtils.getCurrentTime();
        msg.type = ConversationDefine.EMessageType.VIDEO;
        msg.order = ++mSid;
        msg.state = ChatUtils.ELocalState.SENDING.ordinal();

        mSendingMsg.put(mSid, msg);
        mLists.add(msg);
        mAdapter.notifyDataSetChanged();
        sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_VIDEO, 0);
    }

    /**
     * Audio has no thumbnail, so the path is stored twice to keep the same [first, second] layout
     * as the other media, followed by the duration.
     */
    protected void sendAudio(String path, int dur) {
        ConversationResps.Message msg = new ConversationResps.Message();

        // sendMedia uploads only index 0 for audio; index 2 holds dur, which resendMessage reads
        // back.
        msg.jsonContent.put(path);
        msg.jsonContent.put(path);
        msg.jsonContent.put(dur);

        msg.nick = User.getUserName();
        msg.user_info.nick = User.getUserName();
        msg.user_info.avatar = User.getUserAvatarUrl();
        msg.uid = User.getUserId();
        msg.create_time = TimeUtils.getCurrentTime();
        msg.type = ConversationDefine.EMessageType.AUDIO;
        msg.order = ++mSid;
        msg.state = ChatUtils.ELocalState.SENDING.ordinal();

        mSendingMsg.put(mSid, msg);
        mLists.add(msg);
        mAdapter.notifyDataSetChanged();

        sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO, dur);
    }

    /**
     * Copies or compresses the photo to an upload path, then makes a thumbnail. Either step
     * failing returns without adding a row.
     */
    protected void sendPhoto(String photoPath) {
        final boolean isGifUrl = ImageUtils.isGifUrl(photoPath);
        // A GIF source keeps a .gif extension on its upload copy.
        String photoSavePath = PathUtils.getUploadMediaPath(photoPath, CloudUploader.EUploadType.UPLOAD_CHAT_PHOTO, isGifUrl ? ".gif" : null);
        // The original path is left unchanged; only the copy at photoSavePath is uploaded.
        boolean compressUploadPhoto = CloudUploader.compressUploadPhoto(photoPath, photoSavePath);
        if (!compressUploadPhoto) return;

        String thumbnailPath = PathUtils.generateUploadThumbPath(photoSavePath, true);

        boolean thumbUploadPhoto = isGifUrl ? CloudUploader.thumbUploadPhoto(photoSavePath, thumbnailPath, true) : CloudUploader.thumbUploadPhoto(photoSavePath, thumbnailPath, true);

        if (!thumbUploadPhoto) return;

        ConversationResps.Message msg = new ConversationResps.Message();
        msg.jsonContent.put(thumbnailPath);
        msg.jsonContent.put(photoSavePath);
        msg.nick = User.getUserName();
        msg.user_info.nick = User.getUserName();
        msg.user_info.avatar = User.getUserAvatarUrl();
        msg.uid = User.getUserId();
        msg.create_time = TimeUtils.getCurrentTime();
        msg.type = ConversationDefine.EMessageType.IMAGE;
        msg.order = ++mSid;
        msg.state = ChatUtils.ELocalState.SENDING.ordinal();

        mSendingMsg.put(mSid, msg);
        mLists.add(msg);
        mAdapter.notifyDataSetChanged();

        sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_PHOTO, 0);
    }

    /**
     * Uploads the message's files in the background and sends the message only after every file is
     * uploaded. resendMessage calls this again for media that never finished uploading.
     */
    public void sendMedia(final ConversationResps.Message msg, final CloudUploader.EUploadType type, final int dur) {
        CloudUploader.UploadSet uploadset = new CloudUploader.UploadSet();

        // Index 0 is the thumbnail for photos and video, or the audio file itself.
        String file1 = JSONUtils.getArrayString(msg.jsonContent, 0, "");

        // Audio uploads a single file with the audio type.
        if (type == CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO) {
            uploadset.addFile(file1, type);
        }
        else {
            String file2 = JSONUtils.getArrayString(msg.jsonContent, 1, "");
            // The thumbnail is uploaded as a photo only when it differs from the main file, so two
            // identical paths produce a single upload.
            if (!file1.equals(file2)) uploadset.addFile(file1, CloudUploader.EUploadType.UPLOAD_CHAT_PHOTO);

            uploadset.addFile(file2, type);
        }

        CloudUploader mUploader = new CloudUploader(uploadset);

        mUploader.setListener(new CloudUploader.UploadListener() {

            @Override
            public void onStart(CloudUploader.UploadData data) {
            }

            @Override
            public void onSuccess(CloudUploader.UploadData data) {
                // Rebuilds jsonContent from download URLs: [url0, url1] for two files, or [url0,
                // url0] for one. Audio also gets its duration appended, e.g. [url, url, 12].
                CloudUploader.UploadSet uploadset = (CloudUploader.UploadSet) data;

                JSONArray array = new JSONArray();

                // Index 0 of the upload set is the first file added, which is the thumbnail
                // whenever there are two.
                array.put(uploadset.getFile(0).getDownLoadUrl());
                if (uploadset.getSize() >= 2)
                    array.put(uploadset.getFile(1).getDownLoadUrl());
                else array.put(uploadset.getFile(0).getDownLoadUrl());

                // A duration of 0 or less is not stored, so photo and video arrays keep two
                // entries.
                if (dur > 0) array.put(dur);

                msg.content = array.toString();
                msg.jsonContent = array;
                msg.isUploaded = true;

                // isUploaded above tells resendMessage to skip uploading again; the upload data is
                // also saved to cache.
                data.saveToCache();
                // Loads the uploaded image once into the image cache, using the GIF thumbnail type
                // for GIF URLs and the 160 photo type otherwise, so the row can show it.
                if (type != CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO) {
                    String imageUrl = uploadset.getFile(0).getDownLoadUrl();
                    if (ImageUtils.isGifUrl(imageUrl)) {
                        ImageDisplayHelper.loadImageSync(imageUrl, null, null, ImageDisplayHelper.EImageType.TYPE_GIF_THUMB);
                    }
                    else {
                        ImageDisplayHelper.loadImageSync(imageUrl, null, null, ImageDisplayHelper.EImageType.TYPE_PHOTO_160);
                    }
                }
            }

            @Override
            public boolean onFailed(CloudUploader.UploadData data) {
                // tryTimes is compared and then increased, so this returns false for counts 0 to 2
                // and true once the count reaches 3.
                return data.tryTimes++ >= 3;
            }

            @Override
            public void onAllDone(int success, int fail) {
                // The message is sent only when every file uploaded. Otherwise its row fails as a
                // failed send does, on the UI thread, and can be resent.
                if (fail == 0) {
                    ChatActivity.this.sendMessage(msg);
                }
                else {
                    mHandler.obtainMessage(ChatUtils.EChatAction.SEND_MSG.ordinal(), ChatUtils.ELocalState.FAILER.ordinal(), 0, msg).sendToTarget();
                }
            }

        }).start();
    }

    /**
     * Moves the row to the end under a fresh order. Because the old order key is removed first, a
     * late result for the earlier attempt no longer matches anything in mSendingMsg.
     */
    public void resendMessage(ConversationResps.Message msg) {
        if (null != msg) {
            // The message is removed and added back so it appears as the newest row.
            this.mLists.remove(msg);
            this.mSendingMsg.remove(msg.order);
            msg.order = ++mSid;
            this.mSendingMsg.put(msg.order, msg);
            msg.state = ChatUtils.ELocalState.SENDING.ordinal();
            this.mLists.add(msg);
            mAdapter.notifyDataSetChanged();
            // Media whose upload failed is uploaded again before it is sent.
            if (!msg.isUploaded && ConversationDefine.EMessageType.AUDIO.equals(msg.type)) {
                this.sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO, JSONUtils.getArrayInt(msg.jsonContent, 2, 0));
            }
            else if (!msg.isUploaded && ConversationDefine.EMessageType.VIDEO.equals(msg.type)) {
                this.sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_VIDEO, 0);
            }
            else if (!msg.isUploaded && ConversationDefine.EMessageType.IMAGE.equals(msg.type)) {
                this.sendMedia(msg, CloudUploader.EUploadType.UPLOAD_CHAT_PHOTO, 0);
            }
            else {
                this.sendMessage(msg);
            }
        }
    }

    /**
     * With a conversation, the message gets the cid and SENDING state and goes to ChatUtils, and
     * the result returns on mHandler as SEND_MSG. Without one, it stays DRAFT while a conversation
     * is created for the user.
     */
    public void sendMessage(ConversationResps.Message msg) {
        // Sends require a conversation id of 1 or more; a user-only chat takes the draft path.
        if (null != mConversation && mConversation.id > 0) {
            if (this.checkCanSend()) {
                msg.cid = this.mConversation.id;
                msg.state = ChatUtils.ELocalState.SENDING.ordinal();
                ChatUtils.sendMessage(mConversation.id, msg, this.mHandler);
            }
        }
        else if (null != mUserInfo && !TextUtils.isEmpty(mUserInfo.uid)) {
            // processAddConv later resends every entry still marked DRAFT once the new
            // conversation arrives.
            msg.state = ChatUtils.ELocalState.DRAFT.ordinal();
            ChatUtils.addConversation(mUserInfo.uid, this.mHandler);
        }
    }

    /**
     * Returns false when there is no conversation. For a deleted conversation it also picks a
     * toast: "left" if the current user is no longer a cached member, "dissolved" otherwise.
     */
    private boolean checkCanSend() {
        if (null != mConversation) {
            // The toast wording names either a chat room (subject) or a group chat.
            if (this.mConversation.isDeleted()) {
                String type = "";
                if (mConversation.isSubject()) type = "聊天室";
                else type = "群聊";
                if (null == ConvMemberMgr.get(this.mConversation.id, User.getUserId())) {
                    ToastUtils.show("您已退出" + type + "，不能聊天哦");
                }
                else {
                    ToastUtils.show(type + "已解散，不能聊天哦");
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when no conversation is loaded.
     */
    public Long getCid() {
        return mConversation != null ? mConversation.id : 0;
    }

    /**
     * Closes both the emoticon panel and the system keyboard.
     */
    public void hideInputLayout() {
        mEmotionLayout.closeEmKeyBoard();
        mEmotionLayout.closeSoftKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results are ignored.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case REQCODE_SETTINGS:
                    this.parseExtra(data);
                    break;
                case REQCODE_PHOTO:
                    // Only the first selected photo is sent; the picker is opened for exactly one.
                    sendPhoto(((PhotoModel) ((List) data.getExtras().getSerializable("media")).get(0)).getOriginalPath());
                    break;
                case REQCODE_VIDEO:
                    // The video extra is a path string, and the duration is read from the
                    // "duration" extra.
                    sendVideo((String) data.getExtras().get("media"), data.getExtras().getInt("duration"));
                    break;
            }
        }
    }

    /**
     * With initData true, the rows are cleared and paging restarts from the newest message. The
     * title, background, group button and media panel are then set from the current conversation,
     * or from the user when no conversation exists.
     */
    private void refreshUI(boolean initData) {
        if (initData) {
            this.mLists.clear();
            this.mAdapter.notifyDataSetChanged();
            // Long.MAX_VALUE as max_msgid makes the first page start from the newest messages.
            this.mReq.max_msgid = Long.MAX_VALUE;
            this.initData();
        }

        String title = "聊天";
        if (null != mConversation) {
            // The background applies only to subject conversations, and only when it differs from
            // the one last applied, so repeated refreshes do not reload it.
            if (!TextUtils.isEmpty(mConversation.chat_bg) && mConversation.isSubject() && !mConversation.chat_bg.equals(mLastBackGround)) {
                mLastBackGround = mConversation.chat_bg;
                try {
                    // A value starting with '#' is parsed as a color; a bad color string throws
                    // and is caught below.
                    if (mConversation.chat_bg.startsWith("#")) {
                        mEmotionLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mConversation.chat_bg)));
                    }
                    else {
                        // Image backgrounds are shown in the background view, and once decoded,
                        // the same image is also set behind the emoticon layout.
                        ImageDisplayHelper.displayImage(mConversation.chat_bg, mImgVwBackground, null);
                        ImageDisplayHelper.loadImage(mConversation.chat_bg, null, null, ImageDisplayHelper.EImageType.TYPE_NONE2, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                mEmotionLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            title = mConversation.getTitle();
            // Group titles get the member count, e.g. "Team" with 5 members becomes "Team(5)".
            if (mConversation.type.equals(ConversationDefine.EType.GROUP)) {
                title += "(" + this.mConversation.member_count + ")";
            }
            if (mConversation.isDeleted()) {
                mLayoutGroup.setVisibility(View.GONE);
            }
            else {
                mLayoutGroup.setVisibility(View.VISIBLE);
            }

            // The media panel is hidden for LETTER conversations.
            mEmotionLayout.setMediaVisibility(!mConversation.type.equals(ConversationDefine.EType.LETTER) ? true : false);
        }
        else if (null != mUserInfo) {
            title = mUserInfo.nick;
        }

        tvChatName.setText(title);
    }

    @Override
    public void back() {
        this.hideInputLayout();
        super.back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back is routed through back(), so the input panels close before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Handles both the async first load and the older-page loads. OnRespData takes in the page
     * before the success callback runs, so onSuccess can place the list using mDelta.
     */
    public class ChatMsgListener extends BaseListener {

        @Override
        public ErrorCode OnRespData(JsonResponse jsonResponse) {
            ErrorCode mErrorCode;

            if (!(jsonResponse.mResq instanceof ConversationResps.MessageListReturn)) {
                mErrorCode = jsonResponse.mErrorCode;
            }
            else {
                ConversationResps.MessageListReturn resps = (ConversationResps.MessageListReturn) jsonResponse.mResq;
                List<ConversationResps.Message> msgList = resps.messages;
                this.processMsgList(msgList);
                mErrorCode = jsonResponse.mErrorCode;
            }

            return mErrorCode;
        }

        @Override
        public void onFailed(ErrorCode retCode) {
            super.onFailed(retCode);
            // A failed load also ends the loading state, so the next initData or pull can run.
            mDataPulling = false;
            mLayoutNormal.setVisibility(View.GONE);
            mChatListView.setScrollbarFadingEnabled(true);

            // -102: no more messages to load
            if (retCode.code != -102) {
                ToastUtils.show("数据加载失败,请查看网络或其它情况");
            }
            else {
                mNoMoreData = true;
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();

            mDataPulling = false;
            mLayoutNormal.setVisibility(View.GONE);

            mChatListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

            // If every row came from this page (first load), the view jumps to the newest row.
            // Otherwise it offsets by the number of rows prepended, e.g. 40 new rows with
            // getLastVisiblePos() at 3 selects 43.
            if (mDelta == mLists.size()) {
                mChatListView.setSelection(mDelta - 1);
            }
            else {
                mChatListView.setSelection(mDelta + mChatListView.getLastVisiblePos());
            }

        }

        /**
         * Inserts each shown message at the front, so the last entry of the response ends up as
         * the top row.
         */
        public void processMsgList(List<ConversationResps.Message> msgList) {
            ConversationResps.Message msg;
            mDelta = 0;
            for (int i = 0; i < msgList.size(); i++) {
                msg = msgList.get(i);
                // Every id is recorded, including messages that are not shown, so notifications
                // repeating them are skipped.
                mReceivedMsgIds.add(msg.id);

                if (msg.isNeedShow()) {
                    // Adding at index 0 pushes existing rows down; mDelta counts these insertions
                    // for positioning.
                    mLists.add(0, msg);
                    mDelta++;
                }
            }

            // The next page continues from the last id received; an empty page leaves max_msgid as
            // it was.
            if (!msgList.isEmpty()) {
                mReq.max_msgid = msgList.get(msgList.size() - 1).id;
            }
        }
    }

    /**
     * Skips the CONV_MSG_LIST_FINISH action for the open conversation; of the remaining actions,
     * only conversation and letter notifications reach processMsgNotify.
     */
    public class ChatInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When no conversation is open, the first check is already true, so notifications
            // still reach processMsgNotify, which then ignores them.
            if (null == mConversation || !intent.getAction().equals(Broadcast.CONV_MSG_LIST_FINISH + mConversation.id)) {
                if (intent.getAction().equals(CloudNotifyService.SEND_ACTION_CONVERSATION) || intent.getAction().equals(CloudNotifyService.SEND_ACTION_LETTER)) {
                    ChatActivity.this.processMsgNotify(intent);
                }
            }
        }
    }

    /**
     * Returns whether a user is logged in. With no user id it stores "0" and starts login unless
     * isForceLogin is true.
     */
    private boolean getUserInfo(boolean isForceLogin) {
        mUserId = User.getUserId();
        if (StringUtils.isEmpty(mUserId)) {
            mUserId = "0";
            if (!isForceLogin) {
                User.doUserLogin();
            }

            return false;
        }
        else {
            mUserId = User.getUserId();
            return true;
        }
    }

    private void initAdapter() {
        // mConversation is still null here during onCreate; initData sets the adapter's
        // conversation once one is known.
        mAdapter = new ChatAdapter(this, mConversation, mLists);

        mChatListView.setAdapter(mAdapter);
        // Pulling at the top loads the next older page synchronously through listMessage, unless
        // the end was already reached.
        mChatListView.setPullUnReadListener(new MessagePrivateListView.PullUnReadListener() {
            @Override
            public void pullUnRead() {
                if (!mNoMoreData) {
                    ChatUtils.listMessage(mReq, msgListener);
                }
            }

            @Override
            public void hideInputMethod() {
                hideInputLayout();
            }
        });
    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {
    }

    @Override
    public void OnSendBtnClick(Editable msg) {

    }

    /**
     * DONE stops recording and sends it if at least one second long. CANCEL stops without a
     * callback, and TOO_SHORT stops after 1000 ms, also without a callback.
     */
    @Override
    public void OnVoiceStateChage(EmoticonsRelativeLayout.EVoiceState state) {
        Log.i("voice11", state.name());
        switch (state) {
            case VOICE_RECORD_START:
                this.voiceStart();
                break;
            case VOICE_RECORD_CANCLE:
                this.voiceStop(false);
                break;
            case VOICE_RECORD_DONE:
                this.voiceStop(true);

                // audioDur was just set by voiceStop, so a recording that truncates to 0 is
                // dropped.
                if (audioDur >= 1) this.sendAudio(audioPath, audioDur);

                break;
            case VOICE_TOO_SHORT:
                this.mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ChatActivity.this.voiceStop(false);
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Milliseconds between volume updates while recording.
     */
    private static final int AMPLITUDE_INTERVAL = 300;
    AudioRecorder mAudioRecorder;

    /**
     * The recorder is created once and reused; a new file path is chosen only when it is not
     * already recording.
     */
    protected void voiceStart() {
        Log.i("voice11", "voiceStart ");
        if (this.mAudioRecorder == null) {
            this.mAudioRecorder = new AudioRecorder();
        }

        if (!this.mAudioRecorder.isRecording()) {
            audioPath = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_CHAT_AUDIO);
            this.mAudioRecorder.start(audioPath);
            this.mEmotionLayout.onVoiceStart();
            // Starts the volume polling loop that voiceStop cancels.
            this.mHandler.postDelayed(mAmplitudeTask, AMPLITUDE_INTERVAL);
        }
    }

    /**
     * Must follow voiceStart, which creates the recorder this method locks on.
     */
    protected void voiceStop(boolean isCallback) {
        Log.i("voice11", "voiceStop ");
        this.mHandler.removeCallbacks(mAmplitudeTask);

        // The recorder is locked while it is checked, stopped and measured.
        synchronized (mAudioRecorder) {
            if (this.mAudioRecorder.isRecording()) {
                this.mAudioRecorder.stop();

                // getDuration() divided by 1000 and truncated, e.g. 1800 gives 1 and 900 gives 0.
                audioDur = (int) (this.mAudioRecorder.getDuration() / 1000f);

                if (isCallback) {
                    this.mEmotionLayout.onVoiceStop(audioDur);
                }
            }
        }
    }

    /**
     * Reposts itself every AMPLITUDE_INTERVAL while recording and feeds the volume meter; it ends
     * on its own when recording stops or when voiceStop removes it.
     */
    public Runnable mAmplitudeTask = new Runnable() {
        @Override
        public void run() {
            if (mAudioRecorder.isRecording()) {
                Double amp = mAudioRecorder.getAmplitude();
                Log.i("voice11", "mAmplitudeTask " + amp);
                mEmotionLayout.setVolume(amp.intValue());
                mHandler.postDelayed(mAmplitudeTask, AMPLITUDE_INTERVAL);
            }
        }
    };

    /**
     * Shows the next queued notice when no fade is running; empty texts are polled and dropped.
     */
    Runnable noticeRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on mHandler's thread, the same one as the animation callbacks that clear this
            // flag.
            if (!animationIsShowing) {
                String text = noticeQueue.poll();
                if (!StringUtils.isEmpty(text)) {
                    animationIsShowing = true;
                    mNotice.setText(text);
                    mNotice.setVisibility(View.VISIBLE);
                    mNotice.setAnimation(animation);
                    mNotice.startAnimation(animation);
                }
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View view) {
        hideInputLayout();
    }

    /**
     * Blocked when sending is not allowed. Media id 0 opens the photo picker for one photo, and id
     * 1 opens the video recorder with a fresh upload path; results come back through
     * onActivityResult.
     */
    @Override
    public void OnMediaClickListener(View v, MediaBean mediaBean) {
        if (!checkCanSend()) return;
        // Ids are shifted by one, so case 1 means id 0.
        switch (mediaBean.getId() + 1) {
            case 1:
                // 照片
                PhotoSelectorActivity.startMeForResult(this, REQCODE_PHOTO, null, 1, 1);
                break;
            case 2:
                // 视频
                PublishVideoActivity.startMeForResult(this, REQCODE_VIDEO, PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_CHAT_VIDEO), 4 / 3f);
                break;
        }
    }

    String mLastBackGround = "";
    /**
     * Keeps mDraftText and the send button in step with the input box.
     */
    final TextWatcher textWacther = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty input enables the button, even whitespace only, while mDraftText
            // stores the trimmed text.
            if (s.length() <= 0) {
                mDraftText = "";
                mBtnSend.setEnabled(false);
            }
            else {
                mDraftText = s.toString().trim();
                mBtnSend.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void onEventMainThread(Intent intent) {
        String action = intent.getAction();
        if (null != mConversation && !TextUtils.isEmpty(action)) {
            if (action.equals(Broadcast.CONV_MSG_LIST_FINISH + mConversation.id)) {
            }
        }
    }

    /**
     * Acts only on valid events for the open conversation, and reloads the conversation from the
     * cache first so every branch sees its latest fields.
     */
    public void onEventMainThread(ConversationEvent event) {
        if (ConversationEvent.isValid(event) && null != mConversation && mConversation.id.equals(event.cid)) {
            mConversation = ConversationMgr.get(mConversation.id);
            switch (event.action) {
                case KICKOUT:
                    this.refreshUI(false);
                    this.clearNotice();
                    break;
                case UPDATE:
                    // Inner changes only need a redraw of the rows.
                    if (event.innerChange()) {
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    // A CLR_MSG update reloads the message list from scratch; other updates only
                    // refresh the header.
                    this.refreshUI(ConversationEvent.ESubType.CLR_MSG.equals(event.type));
                    // Nick and avatar changes affect the rows, so they are redrawn.
                    if (ConversationEvent.ESubType.CHG_NICK.equals(event.type) || ConversationEvent.ESubType.CHG_AVATAR.equals(event.type)) {
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                    break;
                case DELETE:
                    this.clearNotice();
                    this.back();
                case INTERNAL:
                    if (ConversationEvent.ESubType.DEL_MSG.equals(event.type) && null != event.args) {
                        this.mLists.remove(event.args);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // The event carries a list of messages, which are inserted the same way a loaded
                // page is.
                case ADD:
                    @SuppressWarnings("unchecked")
                    List<ConversationResps.Message> msgList = (List<ConversationResps.Message>) event.args;
                    this.addMsgList(msgList);
                    this.clearNotice();
                    break;
                case SUBJECT:
                    this.refreshUI(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reuses the paging path: the rows are inserted at the front and positioned by onSuccess. A
     * non-empty list also clears mNoMoreData.
     */
    private void addMsgList(List<ConversationResps.Message> msgList) {
        if (null != msgList && msgList.size() != 0) {
            mNoMoreData = false;
        }
        msgListener.processMsgList(msgList);
        msgListener.onSuccess();
    }

    /**
     * Only notifications for the open conversation with cid and data extras are handled.
     */
    private void processMsgNotify(Intent intent) {
        if ((null != mConversation && mConversation.id >= 1) &&
                (intent.hasExtra("cid") && intent.hasExtra("data"))) {
            Long cid = intent.getLongExtra("cid", 0);
            if (cid >= 1 && cid.equals(mConversation.id)) {
                String chatJson = intent.getStringExtra("data");

                ConversationResps.Message message = new ConversationResps.Message();
                // Parses the data JSON, falling back to an empty object.
                message.parseJSON(JSONUtils.stringToJSONObject(chatJson, new JSONObject()));

                // Takes the message only if it is unseen, has a uid, and was sent by someone else.
                // The current user's own messages are let through only when they are notify
                // messages, since own sends are already shown locally.
                if (!mReceivedMsgIds.contains(message.id)
                        && !TextUtils.isEmpty(message.uid) &&
                        (!message.uid.equals(User.getUserId()) || message.isNotify())
                        )
                {
                    // The row count is taken before adding, so the check below can tell whether
                    // the user was viewing the bottom.
                    int oldCount = this.mLists.size();
                    this.mReceivedMsgIds.add(message.id);

                    // In subjects, join messages also queue a fading notice; the chain starts only
                    // when none is running.
                    if (message.type == ConversationDefine.EMessageType.ADD_MEMBER) {
                        if (mConversation.isSubject()) {
                            String notice = message.parseMsgContent();
                            this.noticeQueue.add(notice);

                            if (!noticeIsShowing) {
                                noticeIsShowing = true;
                                mHandler.postDelayed(noticeRunnable, 0);
                            }
                        }
                    }

                    // Appends the row and updates the conversation's latest message and active
                    // time.
                    if (message.isNeedShow()) {
                        this.mLists.add(message);
                        this.mConversation.message = message;
                        this.mConversation.all_active_time = message.create_time;
                        this.mAdapter.notifyDataSetChanged();

                        // Auto-scrolls only if the last old row was visible. Example: 10 rows and
                        // last visible position 9 scrolls; position 5 leaves the view still.
                        if (this.mChatListView.getLastVisiblePosition() >= oldCount - 1) {
                            mChatListView.setSelection(this.mLists.size());
                        }
                    }
                }
                else {
                    // A skipped duplicate or own message still updates the conversation's activity
                    // time.
                    this.mConversation.all_active_time = message.create_time;
                }
            }
        }
    }

    /**
     * Exposes the result handler, which other classes can use to post chat results to this screen.
     */
    public Handler getHandle() {
        return this.mHandler;
    }

    /**
     * Receives ChatUtils results on the thread that created the activity: what is an EChatAction
     * ordinal, arg1 a state ordinal, and obj a message or conversation.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Any result ends the loading indicator.
            mLayoutNormal.setVisibility(View.GONE);

            // Out-of-range codes are not dispatched; the list is still redrawn.
            if (msg.what >= 0 && msg.what < ChatUtils.EChatAction.values().length) {
                ChatUtils.EChatAction act = ChatUtils.EChatAction.values()[msg.what];
                switch (act) {
                    case SEND_MSG:
                        processSendMsg(msg);
                        break;
                    case ADD_CONVERSATION:
                        processAddConv(msg);
                        break;
                    case GET_CONVERSATION:
                        processGetConv(msg);
                    default:
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
            else
                mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Matches the result to the in-flight message by order. A result whose order is no longer in
     * the map, such as one from an earlier attempt before a resend, is ignored.
     */
    private void processSendMsg(android.os.Message msg) {
        ChatUtils.ELocalState state = ChatUtils.ELocalState.toEnum(msg.arg1);
        // The state is copied onto the local row so the adapter can show sending, sent or failed.
        if (null != mSendingMsg && msg.obj != null) {
            ConversationResps.Message retMsg = (ConversationResps.Message) msg.obj;
            Integer sid = retMsg.order;
            ConversationResps.Message sendMsg = this.mSendingMsg.get(sid);
            // SUCCESS, FAILER and DROP each remove the entry, so only messages still pending stay
            // in the map.
            if (null != sendMsg && sendMsg.order == retMsg.order) {
                sendMsg.state = state.ordinal();
                switch (state) {
                    // On success the local row takes the server's id and time, and the
                    // conversation's latest message is updated.
                    case SUCCESS:
                        sendMsg.create_time = retMsg.create_time;
                        sendMsg.id = retMsg.id;

                        this.mSendingMsg.remove(sid);
                        this.mConversation.message = retMsg;
                        this.mSendedMsgIds.add(retMsg.id);
                        break;
                    case FAILER:
                        this.mSendingMsg.remove(sid);
                        break;
                    case DROP:
                        this.mSendingMsg.remove(sid);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * SUCCESS adopts the created conversation, and DROP closes the screen.
     */
    private void processAddConv(android.os.Message msg) {
        ChatUtils.EAddConvState state = ChatUtils.EAddConvState.values()[msg.arg1];
        boolean isSucced = false;
        switch (state) {
            case SUCCESS:
                this.mConversation = (ConversationResps.Conversation) msg.obj;
                isSucced = true;
                break;
            case DROP:
                this.preventInit();
        }

        // With the conversation now set, sendMessage takes the normal path for each DRAFT message.
        if (isSucced && this.mSendingMsg != null && !mSendingMsg.isEmpty()) {
            for (ConversationResps.Message message : this.mSendingMsg.values()) {
                if (message.state == ChatUtils.ELocalState.DRAFT.ordinal()) {
                    this.sendMessage(message);
                }
            }
        }
    }

    /**
     * SUCCESS stores the conversation and loads its messages, and DROP closes the screen.
     */
    private void processGetConv(android.os.Message msg) {
        ChatUtils.EGetConvState state = ChatUtils.EGetConvState.values()[msg.arg1];
        switch (state) {
            case SUCCESS:
                mConversation = (ConversationResps.Conversation) msg.obj;
                this.refreshUI(true);
                break;
            case DROP:
                this.preventInit();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the view for empty text; otherwise it shows it and fills it through ContentTextUtils.
     */
    public void setTextVwText(TextView textVwText, String text) {
        if (!StringUtils.isEmpty(text)) {
            textVwText.setVisibility(View.VISIBLE);
            ContentTextUtils.setTxtVwText(text, textVwText);
        }
        else {
            textVwText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the main menu on tab 2 and the chat on top of it in one call, so going back from the
     * chat lands on the main menu.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void startMe(Activity c, ConversationResps.Conversation conv) {
        Intent[] intent = new Intent[2];
        intent[0] = new Intent(c, MainMenuActivity.class);
        intent[0].putExtra("selected_tab", 2);
        intent[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent[1] = new Intent(c, ChatActivity.class);
        intent[1].putExtra(EXTRA_IN_CONVERSATION, conv.toJSON().toString());
        intent[1].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.startActivities(intent);
    }

    /**
     * Builds a join notice from message JSON; the content field holds a member array. In subjects
     * the first member is the one who joined, and it is called "you" when the message uid is the
     * current user.
     */
    public void parseAddMemberContent(String chatJson) {
        String content = JSONUtils.getString(chatJson, "content", "");
        String uid = JSONUtils.getString(chatJson, "uid", "");
        String notice = "";
        String groupType = "";
        if (ConversationDefine.EType.SUBJECT.equals(mConversation.type)) {
            groupType = "聊天室";
        }
        else {
            groupType = "群聊";
        }

        // Unparsable content becomes an empty array, so no member object is found.
        JSONArray members = JSONUtils.parseJSONArray(content, new JSONArray());

        if (mConversation.isSubject()) {
            JSONObject obj = JSONUtils.getJSONObject(members, 0, null);
            if (null != obj) {
                ConversationResps.Member user = new ConversationResps.Member().parseJSON(obj);
                String operator = "";
                // The actor is the current user when the message's uid matches theirs.
                if (User.getUserId().equals(uid)) {
                    operator = "你";
                }
                else operator = user.getNick();

                // A "kick" object means the join pushed someone out; the wording changes depending
                // on whether the kicked uid is the current user.
                if (obj.optJSONObject("kick") == null) {
                    notice = operator + "加入了" + groupType;
                }
                else {
                    JSONObject kick = JSONUtils.getJSONObject(obj, "kick", new JSONObject());
                    String kickUid = JSONUtils.getString(JSONUtils.getJSONObject(kick, "content", new JSONObject()), "uid", "");
                    // The kicked uid is read from kick.content.uid, with empty fallbacks at each
                    // level.
                    if (kickUid.equals(User.getUserId())) {
                        notice = operator + "加入了" + groupType + ",并将你挤出会话啦";
                    }
                    else {
                        notice = operator + "加入了" + groupType + ",并将潜水太深的小伙伴挤出会话啦";
                    }

                }

                noticeQueue.add(notice);
            }
        }
        noticeQueue.add(notice);
        // Displaying the queued notice starts after DEFAULT_NOTICE_SHOW_TIME milliseconds.
        mHandler.postDelayed(noticeRunnable, DEFAULT_NOTICE_SHOW_TIME);
    }
}
