/*
 * Shows and edits the settings of one chat conversation: a grid of member avatars, plus rows for
 * the group name, your own group nickname, mute, favorite, clearing history and leaving the group.
 * The launching intent carries either a serialized conversation or a JSON list of users.
 * parseExtra turns this into mConversation or mRespArray and sets the type flags that initView,
 * the adapter's cell count and the click handlers all branch on. When a conversation exists,
 * ChatMemberListener loads the member list from CloudApi or ChatUtils, fills mRespArray and picks
 * out the current user. Each successful server edit sets mIsChange, and doSetResult then stores
 * the conversation in ConversationMgr and posts a ConversationEvent. The activity itself also
 * subscribes to these events on EventBus from onCreate until onDestroy, and uses them to refresh
 * or to leave.
 */
package com.youku.pgc.qssk.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConvMsgMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cache.RelationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationDefine;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.events.ConversationEvent;
import com.youku.pgc.qssk.activity.MainMenuActivity;
import com.youku.pgc.qssk.activity.UserHomeActivity;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;
import com.youku.pgc.qssk.ui.AlertDialogObj;
import com.youku.pgc.qssk.ui.DiscoverScrollGridView;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ContentTextUtils;
import com.youku.pgc.utils.TextFilter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the settings rows and as the item listener for the member
 * grid. onClick dispatches by view id and onItemClick by grid position.
 */
public class ChatInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    static final String TAG = ChatInfoActivity.class.getSimpleName();

    /**
     * Extra holding the conversation as a JSON object string. When it is present, parseExtra
     * ignores EXTRA_IN_MEMBERS.
     */
    public static String EXTRA_IN_CONVERSATION = "conversation";
    /**
     * Extra holding a JSON array of users. It is read only when no conversation extra exists, and
     * it is removed from the intent once read.
     */
    public static String EXTRA_IN_MEMBERS = "members";
    /**
     * Boolean extra. When true, listMembers sends the request through CloudApi behind a wait
     * dialog; otherwise it goes through ChatUtils.listMember.
     */
    public static String EXTRA_API_DATA = "api_data";

    private DiscoverScrollGridView mGridView;

    private Button mBtnExitGroup;

    private TextView mTvTitle, mTvGroupName, mTvMyGroupNick;
    private RadioButton mRadioBtnSilence, mRadioBtnAddFav;
    private RelativeLayout mRelayoutGroupName, mReLayoutGroupNick,
            mReLayoutAddFav, mReLayoutClearMsg, relativelayout2;

    Pic9Adapter mPic9Adapter;
    ConversationResps.Conversation mConversation;
    ConversationResps.Member mMyself;
    /**
     * Backing list for the grid. It holds UserBaseInfo items from the members extra or Member
     * objects from the member list response, and every reader casts entries to
     * CommunityDefine.UserBaseInfo. Action cells follow its last index.
     */
    List<BaseRespObj> mRespArray = new ArrayList<BaseRespObj>();

    /**
     * True is normal mode, where tapping an avatar opens the profile. False is delete mode, where
     * delete badges can show and tapping a member removes them.
     */
    boolean mIsAdd = true;
    /**
     * Set from the fetched member list when the current user's role is BOSS or MANAGER. It decides
     * how many action cells the grid gets.
     */
    boolean mIsCreator = false;
    boolean mIsGroup = false;
    /**
     * Dirty flag that doSetResult consumes and resets. Each successful edit sets it right before
     * calling doSetResult.
     */
    boolean mIsChange = false;
    boolean mIsLetter = false;
    boolean mIsSubject = false;
    boolean mIsApiData = false;

    /**
     * Base title text. For groups, refreshUI appends the member count in parentheses.
     */
    String mTitle = "";

    private View incDivider1;
    private View incDivider2;
    private View incDivider3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseExtra(getIntent());
        initView();
        initAdapter();
        initLisener();
        initData();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseExtra(intent);
    }

    /**
     * Resets all state first so that fields from an earlier intent do not carry over. Example: a
     * members array with a single valid user who, according to RelationMgr, is not a friend sets
     * mIsLetter. With two users, no type flag is set, so the adapter shows one add cell.
     */
    private void parseExtra(Intent intent) {
        clearData();
        mIsApiData = intent.getBooleanExtra(EXTRA_API_DATA, false);
        if (intent.hasExtra(EXTRA_IN_CONVERSATION)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_CONVERSATION);
            JSONObject obj = JSONUtils.stringToJSONObject(jsonStr, null);
            // An unparsable string gives null and ends the screen through preventInit.
            if (obj == null) {
                preventInit();
            } else {
                mConversation = new ConversationResps.Conversation().parseJSON(obj);
                // At most one of the three type flags becomes true. Any other conversation type
                // leaves all three false, and the adapter then falls through to one extra cell.
                mIsGroup = mConversation.type == ConversationDefine.EType.GROUP;
                mIsSubject = mConversation.type == ConversationDefine.EType.SUBJECT;
                mIsLetter = mConversation.type == ConversationDefine.EType.LETTER;
            }
        } else if (intent.hasExtra(EXTRA_IN_MEMBERS)) {
            String jsonStr = intent.getStringExtra(EXTRA_IN_MEMBERS);
            intent.removeExtra(EXTRA_IN_MEMBERS);
            JSONArray array = JSONUtils.parseJSONArray(jsonStr, null);
            if (array == null || array.length() < 1) {
                preventInit();
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = JSONUtils.getJSONObject(array, i, null);
                    if (obj != null) {
                        CommunityDefine.UserBaseInfo userInfo = new CommunityDefine.UserBaseInfo().parseJSON(obj);
                        // Entries without a uid or a nick are dropped. If none survive, the screen
                        // closes.
                        if (!TextUtils.isEmpty(userInfo.uid) && !TextUtils.isEmpty(userInfo.nick)) {
                            mRespArray.add(userInfo);
                        }
                    }
                }
                if (mRespArray.isEmpty()) {
                    preventInit();
                } else if (mRespArray.size() == 1) {
                    String uid = ((CommunityDefine.UserBaseInfo) mRespArray.get(0)).uid;
                    mIsLetter = !RelationMgr.isFriends(uid);
                }
            }
        } else {
            preventInit();
        }
    }

    /**
     * Shows a toast and calls back() to leave the screen.
     */
    private void preventInit() {
        ToastUtils.show("无法查看会话详情");
        back();
    }

    /**
     * mIsApiData is not reset here because parseExtra assigns it immediately afterwards.
     */
    private void clearData() {
        mConversation = null;
        mMyself = null;
        mIsAdd = true;
        mIsCreator = false;
        mIsGroup = false;
        mIsSubject = false;
        mIsChange = false;
        mIsLetter = false;
        mRespArray.clear();
    }

    /**
     * Builds the layout and shows or hides rows by conversation type. Group rows and the exit
     * button are made visible only for groups. Subject conversations hide the clear-history row,
     * relativelayout2 and the three dividers.
     */
    private void initView() {
        setContentView(R.layout.chatinfo);

        mBtnExitGroup = (Button) findViewById(R.id.btnExitGroup);
        mGridView = (DiscoverScrollGridView) findViewById(R.id.gridview);

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvGroupName = (TextView) findViewById(R.id.tvGroupName);
        mTvMyGroupNick = (TextView) findViewById(R.id.tvMyGroupNick);
        mRelayoutGroupName = (RelativeLayout) findViewById(R.id.reLayoutGroupName);
        mReLayoutGroupNick = (RelativeLayout) findViewById(R.id.reLayoutGroupNick);
        mReLayoutAddFav = (RelativeLayout) findViewById(R.id.relayoutAddFav);
        mReLayoutClearMsg = (RelativeLayout) findViewById(R.id.reLayoutClearMsg);
        relativelayout2 = (RelativeLayout) findViewById(R.id.relativelayout2);
        mRadioBtnSilence = (RadioButton) findViewById(R.id.radioBtnSilence);
        mRadioBtnAddFav = (RadioButton) findViewById(R.id.radioBtnAddFav);

        incDivider1 = findViewById(R.id.incDivider1);
        incDivider2 = findViewById(R.id.incDivider2);
        incDivider3 = findViewById(R.id.incDivider3);

        // Without a conversation (members extra), the two switches keep their layout defaults.
        if (mConversation != null) {
            mRadioBtnSilence.setChecked(mConversation.silent);
            mRadioBtnAddFav.setChecked(mConversation.favorite);
        }
        // Subjects use the conversation's own title. Other types use a fixed label chosen by
        // mIsLetter, followed by a fixed suffix. mConversation is non-null whenever mIsSubject is
        // true, because only parseExtra's conversation branch sets that flag.
        mTitle = mIsSubject ? mConversation.getTitle() : ((mIsLetter ? "私信" : "聊天") + "设置");
        mTvTitle.setText(mTitle);

        if (mIsGroup) {
            mRelayoutGroupName.setVisibility(View.VISIBLE);
            mReLayoutGroupNick.setVisibility(View.VISIBLE);
            mReLayoutAddFav.setVisibility(View.VISIBLE);
            mBtnExitGroup.setVisibility(View.VISIBLE);
        }
        if (mIsSubject) {
            mReLayoutClearMsg.setVisibility(View.GONE);
            relativelayout2.setVisibility(View.GONE);
            incDivider1.setVisibility(View.GONE);
            incDivider2.setVisibility(View.GONE);
            incDivider3.setVisibility(View.GONE);
        }
    }

    /**
     * Every settings row is routed to onClick, which switches on the view id. The grid is routed
     * to onItemClick.
     */
    private void initLisener() {
        mRelayoutGroupName.setOnClickListener(this);
        mReLayoutGroupNick.setOnClickListener(this);
        mRadioBtnSilence.setOnClickListener(this);
        mRadioBtnAddFav.setOnClickListener(this);
        mBtnExitGroup.setOnClickListener(this);
        mReLayoutClearMsg.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        mPic9Adapter = new Pic9Adapter(this);
        mGridView.setAdapter(mPic9Adapter);
    }

    /**
     * Builds a placeholder for the current user from User, with the MEMBER role. This makes
     * mMyself usable for getNick and higherPermission before the member list arrives and replaces
     * it.
     */
    private void initData() {
        if (mMyself == null) {
            mMyself = new ConversationResps.Member();
            mMyself.uid = User.getUserId();
            mMyself.nick = User.getUserName();
            mMyself.avatar = User.getUserAvatarUrl();
            mMyself.role = ConversationDefine.EMemberRole.MEMBER;
        }

        // Without a conversation, only the grid is redrawn, from the users parsed out of the
        // intent. With one, refreshUI(true) also requests the member list.
        if (mConversation == null) {
            mPic9Adapter.notifyDataSetChanged();
        } else {
            refreshUI(true);
        }
    }

    /**
     * When force is true, a member list request is sent. In both cases, the cached copy in
     * ConversationMgr (if any) replaces mConversation before the group fields are shown. Example:
     * a group with member_count 5 and base title T is shown with the title "T(5)".
     */
    private void refreshUI(boolean force) {
        if (force) {
            listMembers();
        }

        if (mConversation != null) {
            ConversationResps.Conversation conv = ConversationMgr.get(mConversation.id);
            if (conv != null) {
                mConversation = conv;
            }
            if (mIsGroup) {
                setTextVwText(mTvGroupName, mConversation.title);
                setTextVwText(mTvMyGroupNick, mMyself.getNick());
                mTvTitle.setText(mTitle + "(" + mConversation.member_count + ")");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reLayoutGroupName:
                updateGroupNameDialog();
                break;
            case R.id.reLayoutGroupNick:
                updateGroupNickDialog();
                break;
            case R.id.radioBtnSilence:
                // The switch stays unclickable until the request completes; both callbacks in
                // updateGroupSetSilent make it clickable again.
                mRadioBtnSilence.setClickable(false);
                updateGroupSetSilent();
                break;
            case R.id.radioBtnAddFav:
                // The current favorite flag decides which request is sent. Both addFavorite and
                // removeFavorite restore clickability in each of their callbacks.
                mRadioBtnAddFav.setClickable(false);
                if (mConversation.favorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.reLayoutClearMsg:
                clearMsgDialog();
                break;
            case R.id.btnExitGroup:
                exitGroupDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < mRespArray.size()) {
            final CommunityDefine.UserBaseInfo userBaseInfo = (CommunityDefine.UserBaseInfo) mRespArray.get(position);
            // In normal mode, or when the tapped member is the conversation creator, the profile
            // opens. Otherwise the tapped member is removed.
            if (mIsAdd || userBaseInfo.uid.equals(mConversation.creator)) {
                UserHomeActivity.startMe(this, userBaseInfo);
            } else {
                delMembers(userBaseInfo.uid, position, view);
            }
        } else if (position == mRespArray.size()) {
            // For subjects, the single action cell is the delete-mode toggle, which the adapter
            // draws with the delete icon, not an add button.
            if (mIsSubject && mIsCreator) {
                mIsAdd = !mIsAdd;
                mPic9Adapter.notifyDataSetChanged();
            } else {
                // Delete mode is turned off before the picker opens.
                mIsAdd = true;
                mPic9Adapter.notifyDataSetChanged();
                if (mConversation != null) {
                    ChatFriendsActivity.startMe(this, mConversation.id);
                } else {
                    // Without a conversation, the picker receives the uids of the users currently
                    // listed.
                    List<String> memberList = new ArrayList<String>();
                    for (BaseRespObj resp : mRespArray) {
                        memberList.add(((CommunityDefine.UserBaseInfo) resp).uid);
                    }
                    ChatFriendsActivity.startMe(this, memberList);
                }
            }
        } else if (position == mRespArray.size() + 1) {
            mIsAdd = !mIsAdd;
            mPic9Adapter.notifyDataSetChanged();
        }
    }

    private void updateGroupNameDialog() {
        // Opens an edit dialog prefilled with the current group name, with the cursor at the end.
        // OK trims the text and passes it to updateGroupName; Cancel only dismisses the dialog.
        final AlertDialogObj alertObj = new AlertDialogObj();
        alertObj.Init(this);
        alertObj.mContent.setVisibility(View.GONE);
        alertObj.mEditlayout.setVisibility(View.VISIBLE);
        alertObj.mTitle.setText("修改群名称");
        alertObj.mEdit.setText(mTvGroupName.getText());
        alertObj.mEdit.setSelection(mTvGroupName.length());
        alertObj.mEdit.requestFocus();
        int flagMask = 0xFFFF;
        alertObj.mEdit.setFilters(new InputFilter[] {
            new TextFilter(32, flagMask)
        });
        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertObj.mAlertDialog.dismiss();
                String text = alertObj.mEdit.getText().toString().trim();
                updateGroupName(text);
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
     * A request is sent only when the trimmed name differs from the displayed name, so an
     * unchanged name does nothing. On success, the label and the cached title fields are updated
     * and doSetResult saves and broadcasts the change. On failure, only a toast appears.
     */
    private void updateGroupName(final String newName) {
        if (!newName.equals(mTvGroupName.getText().toString())) {
            ConversationReqs.Update update = new ConversationReqs.Update();
            update.title = newName;
            update.conv_id = mConversation.id;
            CloudApi.sendReq(update, new BaseListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mTvGroupName.setText(newName);
                    mConversation.title = newName;
                    mConversation.has_title = true;
                    mIsChange = true;
                    doSetResult();
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    ToastUtils.show("修改失败");
                }
            });
        }
    }

    private void updateGroupNickDialog() {
        // Same edit dialog as for the group name, but prefilled with the user's group nickname.
        // The content text set below stays hidden because mContent is GONE.
        final AlertDialogObj alertObj = new AlertDialogObj();
        alertObj.Init(this);
        alertObj.mContent.setVisibility(View.GONE);
        alertObj.mEditlayout.setVisibility(View.VISIBLE);
        alertObj.mTitle.setText("提示");
        alertObj.mContent.setText("修改我的群昵称");
        alertObj.mEdit.setText(mTvMyGroupNick.getText());
        alertObj.mEdit.requestFocus();
        alertObj.mEdit.setSelection(mTvMyGroupNick.length());
        int flagMask = 0xFFFF;
        alertObj.mEdit.setFilters(new InputFilter[] {
            new TextFilter(32, flagMask)
        });
        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertObj.mAlertDialog.dismiss();
                String text = alertObj.mEdit.getText().toString().trim();
                updateGroupNick(text);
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
     * On success, the nickname is updated in three places: the label, the stored member through
     * Member.updateNick, and the grid entry for the current uid. Then the conversation's top
     * members are rebuilt and refreshUI(false) refreshes the header without a new member request.
     */
    private void updateGroupNick(final String newName) {
        if (!newName.equals(mTvMyGroupNick.getText().toString())) {
            ConversationReqs.UpdateMember req = new ConversationReqs.UpdateMember();
            req.conv_id = mConversation.id;
            req.memberid = User.getUserId();
            req.nick = newName;
            CloudApi.sendReq(req, new BaseListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mTvMyGroupNick.setText(newName);
                    ConversationResps.Member.updateNick(mConversation.id, User.getUserId(), newName);
                    for (BaseRespObj obj: mRespArray) {
                        CommunityDefine.UserBaseInfo info = (CommunityDefine.UserBaseInfo) obj;
                        // Stops at the first entry whose uid matches the current user.
                        if (info.uid.equals(User.getUserId())) {
                            info.nick = newName;
                            mPic9Adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    mConversation.refreshTopMember();
                    mIsChange = true;
                    refreshUI(false);
                    doSetResult();
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    ToastUtils.show("修改失败");
                }
            });
        }
    }

    private void clearMsgDialog() {
        // Confirmation dialog: only OK goes on to clearChatMsg.
        final AlertDialogObj alertObj = new AlertDialogObj();
        alertObj.Init(this);
        alertObj.mContent.setVisibility(View.VISIBLE);
        alertObj.mTitle.setText("提示");
        alertObj.mContent.setText("清空聊天记录");
        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertObj.mAlertDialog.dismiss();
                clearChatMsg();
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
     * Runs only for a conversation that has a message. The request sets the user's message_id to
     * my_msgid. On success, local messages are cleared and my_msgid becomes the message, minimum
     * and maximum id of the cached conversation and of mMyself's message_id. A CLR_MSG update
     * event is then posted.
     */
    private void clearChatMsg() {
        if (mConversation != null && mConversation.message != null) {
            ConversationReqs.UpdateMember req = new ConversationReqs.UpdateMember();
            req.memberid = User.getUserId();
            req.conv_id = mConversation.id;
            req.message_id = mConversation.my_msgid;
            CloudApi.sendReq(req, new BaseListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    ConvMsgMgr.clear(mConversation.id);
                    mMyself.message_id = mConversation.my_msgid;
                    ConvMemberMgr.add(mMyself);
                    mConversation.message_id = mConversation.my_msgid;
                    mConversation.min_msgid = mConversation.my_msgid;
                    mConversation.max_msgid = mConversation.my_msgid;
                    ConversationMgr.add(mConversation);
                    ConversationMgr.updateLastActive(mConversation.id, false);

                    ConversationEvent event = new ConversationEvent(mConversation.id);
                    event.action = ConversationEvent.EAction.UPDATE;
                    event.type = ConversationEvent.ESubType.CLR_MSG;
                    EventBus.getDefault().post(event);
                    // This path does not set mIsChange, so doSetResult only records
                    // RESULT_CANCELED. Saving and the event already happened above.
                    doSetResult();
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    ToastUtils.show("清空聊天记录失败");
                }
            });
        }
    }

    private void exitGroupDialog() {
        // Confirmation dialog: only OK goes on to selfExitGroup.
        final AlertDialogObj alertObj = new AlertDialogObj();
        alertObj.Init(this);
        alertObj.mContent.setVisibility(View.VISIBLE);
        alertObj.mEditlayout.setVisibility(View.GONE);
        alertObj.mTitle.setText("提示");
        alertObj.mContent.setText("确定退出该群");
        alertObj.mOkBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertObj.mAlertDialog.dismiss();
                selfExitGroup();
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
     * Removes the current user from the conversation. Success deletes the local record and returns
     * to the main menu; failure shows a toast.
     */
    private void selfExitGroup() {
        ConversationReqs.DelMembers req = new ConversationReqs.DelMembers();
        req.conv_id = mConversation.id;
        req.memberid = User.getUserId();
        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                doEixtGroup();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                super.onFailed(retCode);
                ToastUtils.show("退群失败");
            }
        });
    }

    /**
     * The local record is deleted before navigating away.
     */
    private void doEixtGroup() {
        // 本地删除该ID的配置
        ConversationMgr.delete(mConversation.id);
        backToChatList();
    }

    /**
     * Navigation is skipped once the activity is destroyed, since a network callback or an event
     * can arrive late. Otherwise MainMenuActivity opens with selected_tab set to 2 and this screen
     * finishes.
     */
    private void backToChatList() {
        if (!isDestroyed()) {
            startActivity(new Intent(ChatInfoActivity.this, MainMenuActivity.class)
                    .putExtra("selected_tab", 2));
            finish();
        }
    }

    /**
     * Sends the opposite of the current silent flag and flips the local flag only on success.
     * Example: silent false sends setting 1; on success silent becomes true and the switch is
     * checked. On failure, the switch is reset to the unchanged flag, which undoes the visual
     * toggle from the tap.
     */
    private void updateGroupSetSilent() {
        if (mConversation == null) {
            mRadioBtnSilence.setClickable(true);
        } else {
            ConversationReqs.UpdateMember req = new ConversationReqs.UpdateMember();
            req.memberid = User.getUserId();
            req.setting = (mConversation.silent ? 0 : 1);
            req.conv_id = mConversation.id;
            CloudApi.sendReq(req, new BaseListener() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    mConversation.silent = !mConversation.silent;
                    mRadioBtnSilence.setChecked(mConversation.silent);
                    mRadioBtnSilence.setClickable(true);
                    mIsChange = true;
                    doSetResult();
                }

                @Override
                public void onFailed(ErrorCode retCode) {
                    super.onFailed(retCode);
                    ToastUtils.show(ChatInfoActivity.this, "修改失败");
                    mRadioBtnSilence.setChecked(mConversation.silent);
                    mRadioBtnSilence.setClickable(true);
                }
            });
        }
    }

    /**
     * On failure the switch is unchecked again. On success the local favorite flag is set and
     * saved through doSetResult.
     */
    private void addFavorite() {
        ConversationReqs.AddFavorite addFav = new ConversationReqs.AddFavorite();
        addFav.conv_id = mConversation.id;
        CloudApi.sendReq(addFav, new BaseListener() {

            @Override
            public void onFailed(ErrorCode retCode) {
                ToastUtils.show(ChatInfoActivity.this, "添加到通讯录失败");
                mRadioBtnAddFav.setChecked(false);
                mRadioBtnAddFav.setClickable(true);
            }

            @Override
            public void onSuccess() {
                mRadioBtnAddFav.setChecked(true);
                mRadioBtnAddFav.setClickable(true);
                mConversation.favorite = true;
                mIsChange = true;
                doSetResult();
            }
        });
    }

    /**
     * Mirror of addFavorite. Failure re-checks the switch; success clears the favorite flag and
     * saves through doSetResult.
     */
    private void removeFavorite() {
        ConversationReqs.RemoveFavorite delFav = new ConversationReqs.RemoveFavorite();
        delFav.conv_id = mConversation.id;
        CloudApi.sendReq(delFav, new BaseListener() {

            @Override
            public void onFailed(ErrorCode retCode) {
                mRadioBtnAddFav.setChecked(true);
                mRadioBtnAddFav.setClickable(true);
                ToastUtils.show(ChatInfoActivity.this, "移出通讯录失败");
            }

            @Override
            public void onSuccess() {
                mRadioBtnAddFav.setChecked(false);
                mRadioBtnAddFav.setClickable(true);
                mConversation.favorite = false;
                mIsChange = true;
                doSetResult();
            }
        });
    }

    /**
     * Needs mConversation to be set, which is true on every call path into refreshUI(true). With
     * mIsApiData, the wait dialog opened here is closed in ChatMemberListener.onFinish.
     */
    private void listMembers() {
        ConversationReqs.ListMember listMember = new ConversationReqs.ListMember();
        listMember.conv_id = mConversation.id;
        if (mIsApiData) {
            showWaitDialog("加载数据中...", true);
            CloudApi.sendReq(listMember, new ChatMemberListener());
        } else {
            ChatUtils.listMember(listMember, new ChatMemberListener());
        }
    }

    /**
     * OnRespData converts the response array into members and fills mRespArray. onSuccess and
     * onFailed both redraw the grid. onFinish closes the wait dialog for API loads.
     */
    public class ChatMemberListener extends BaseListener {
        /**
         * Rebuilds mRespArray from scratch. The current user's entry replaces mMyself and sets
         * mIsCreator for the BOSS or MANAGER roles. That entry stays in the grid only for group
         * and subject conversations. Example: in a letter between A and the user, only A is
         * listed.
         */
        public void processMemberList(List<ConversationResps.Member> members) {
            if (members != null) {
                mRespArray.clear();
                for (ConversationResps.Member member : members) {
                    if (member.uid.equals(User.getUserId())) {
                        mMyself = member;
                        mIsCreator = mMyself.role.equals(ConversationDefine.EMemberRole.BOSS)
                                || mMyself.role.equals(ConversationDefine.EMemberRole.MANAGER);
                        if (!mConversation.type.equals(ConversationDefine.EType.GROUP)
                                && !mConversation.type.equals(ConversationDefine.EType.SUBJECT)) {
                            continue;
                        }
                    }
                    mRespArray.add(member);
                }
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            mPic9Adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed(ErrorCode retCode) {
            super.onFailed(retCode);
            mPic9Adapter.notifyDataSetChanged();
        }

        @Override
        public ErrorCode OnRespData(JsonResponse jsonResponse) {
            ErrorCode mErrorCode = null;
            // A response that is not an array passes its error code through without touching the
            // list. An empty array also leaves the previous list in place.
            if (!(jsonResponse.mResq instanceof BaseRespArray)) {
                mErrorCode = jsonResponse.mErrorCode;
            } else {
                List<ConversationResps.Member> members = new ArrayList<ConversationResps.Member>();
                for (BaseRespObj obj: ((BaseRespArray) jsonResponse.mResq).values()) {
                    members.add((ConversationResps.Member) obj);
                }
                if (!members.isEmpty()) {
                    processMemberList(members);
                }
                mErrorCode = jsonResponse.mErrorCode;
            }
            return mErrorCode;
        }

        @Override
        public void onFinish(ErrorCode retCode) {
            super.onFinish(retCode);
            if (mIsApiData) {
                closeWaitDialog();
            }
        }
    }

    /**
     * Removes one member by uid. On success, positon (the grid index captured at tap time) is used
     * to drop the entry from mRespArray.
     */
    protected void delMembers(String id, final int positon, View view) {
        final ConversationReqs.DelMembers delMembers = new ConversationReqs.DelMembers();
        delMembers.conv_id = mConversation.id;
        delMembers.memberid = id;
        CloudApi.sendReq(delMembers, new BaseListener() {
            @Override
            public void onFailed(ErrorCode retCode) {
                ToastUtils.show(ChatInfoActivity.this, "删除失败");
            }

            @Override
            public ErrorCode OnRespData(JsonResponse jsonResponse) {
                ErrorCode mErrorCode = null;
                // A response code of -144 is mapped to DEFAULT_OK, so it continues as a success.
                // Any other code passes through, and a returned Conversation is stored and read
                // back into mConversation.
                if (jsonResponse.mErrorCode.code == -144) {
                    mErrorCode = ErrorCode.DEFAULT_OK;
                } else {
                    if (jsonResponse.mResq instanceof ConversationResps.Conversation) {
                        ConversationMgr.add((ConversationResps.Conversation) jsonResponse.mResq);
                        mConversation = ConversationMgr.get(mConversation.id);
                    }
                    mErrorCode = jsonResponse.mErrorCode;
                }
                return mErrorCode;
            }

            @Override
            public void onSuccess() {
                // After the local removal, the member cache entry is deleted and refreshUI(true)
                // fetches the member list again.
                mRespArray.remove(positon);
                mPic9Adapter.notifyDataSetChanged();
                mIsChange = true;
                ConvMemberMgr.delete(delMembers.conv_id, delMembers.memberid);
                mConversation.refreshTopMember();
                refreshUI(true);
                doSetResult();
            }
        });
    }

    /**
     * Grid adapter that draws member avatars, followed by up to two action cells whose meaning
     * depends on the conversation type and the user's role.
     */
    class Pic9Adapter extends BaseAdapter {
        private Context context;

        public Pic9Adapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Extra cells: for a subject, 1 if mIsCreator else 0; for a group, 2 if mIsCreator
            // else 1; for a letter, 0; for anything else, including member-list mode without a
            // conversation, 1. Example: a group of 4 where the user is an ordinary member shows 5
            // cells, namely 4 avatars plus the add cell.
            return mRespArray.size() + (mIsSubject ? (mIsCreator ? 1 : 0)
                    : (mIsGroup ? (mIsCreator ? 2 : 1) : (mIsLetter ? 0 : 1)));
        }

        @Override
        public Object getItem(int item) {
            AdapterSafeCheck.checkGetItem(this, item);
            // Returns null for the action cell at index size, and otherwise the list entry.
            return (item == mRespArray.size() ? null : mRespArray.get(item));
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is not reused. The holder is
            // only attached as the tag.
            ViewHolder holder = new ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.chat_grid_item, parent, false);
            holder.imgGridItem = (ViewUserAvatar) view.findViewById(R.id.vwGrpVwUserAvatar);
            holder.ttVwGridItem = (TextView) view.findViewById(R.id.ttVwGridItem);
            holder.imgGridDel = (ImageView) view.findViewById(R.id.imgGridDel);
            holder.imgGridDel.setVisibility(View.GONE);

            view.setTag(holder);
            holder.positon = position;

            // First action cell: the delete icon for subject managers, matching onItemClick's
            // toggle; otherwise the add icon.
            if (position == mRespArray.size()) {
                if (mIsSubject && mIsCreator) {
                    holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_delete);
                } else {
                    holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_add);
                }
                holder.ttVwGridItem.setText("");
            } else if (position == mRespArray.size() + 1) {
                holder.imgGridItem.setBackgroundResource(R.drawable.group_gridview_delete);
                holder.ttVwGridItem.setText("");
            } else {
                final CommunityDefine.UserBaseInfo user = (CommunityDefine.UserBaseInfo) mRespArray.get(position);
                boolean canDelMember = false;
                // When a conversation exists, the cached Member supplies the display nick, which
                // is written back onto the list item, and shows whether mMyself outranks that
                // member. With no cache entry, no delete badge is shown.
                if (mConversation != null) {
                    ConversationResps.Member member = ConvMemberMgr.get(mConversation.id, user.uid);
                    if (member != null) {
                        user.nick = member.getNick();
                        canDelMember = mMyself.higherPermission(member);
                    }
                }
                holder.ttVwGridItem.setText(user.nick);
                holder.imgGridItem.updateData(user);
                // In delete mode, a member the user outranks gets the badge, and the avatar's own
                // click handler is cleared.
                if (!mIsAdd && canDelMember) {
                    holder.imgGridDel.setVisibility(View.VISIBLE);
                    holder.imgGridItem.setAvatarOnclick(null);
                }
            }
            return view;
        }

        public class ViewHolder {
            ViewUserAvatar imgGridItem;
            ImageView imgGridDel;
            TextView ttVwGridItem;
            int positon;
        }
    }

    /**
     * Consumes mIsChange. When it is set, it clears the flag, saves mConversation, posts an UPDATE
     * event for its id and leaves if the conversation is marked deleted. When it is clear, it only
     * sets RESULT_CANCELED. Because this activity is registered, the posted event also reaches its
     * own onEventMainThread, subject to that method's checks.
     */
    private void doSetResult() {
        if (mIsChange) {
            mIsChange = false;
            ConversationMgr.add(mConversation);
            ConversationEvent event = new ConversationEvent(mConversation.id);
            event.action = ConversationEvent.EAction.UPDATE;
            EventBus.getDefault().post(event);
            if ((mConversation.isDeleted())) {
                back();
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Hides the view for empty text instead of showing it blank. Non-empty text is shown through
     * ContentTextUtils.
     */
    public void setTextVwText(TextView textVwText, String text) {
        if (!StringUtils.isEmpty(text)) {
            textVwText.setVisibility(View.VISIBLE);
            ContentTextUtils.setTxtVwText(text, textVwText);
        } else {
            textVwText.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ConversationEvent. Only valid events
     * for the displayed conversation are handled, so member-list mode without a conversation
     * ignores all events.
     */
    public void onEventMainThread(ConversationEvent event) {
        if (!ConversationEvent.isValid(event)) {
            return;
        }

        if (mConversation == null) {
            return;
        }
        if (!mConversation.id.equals(event.cid)) {
            return;
        }
        switch (event.action) {
            case UPDATE:
                // Inner changes only redraw the grid. Other updates fetch the members again and
                // refresh the header.
                if (event.innerChange()) {
                    mPic9Adapter.notifyDataSetChanged();
                } else {
                    refreshUI(true);
                }
                break;
            case KICKOUT:
                // When the user is kicked out, notices are cleared and the screen closes through
                // back(). A DELETE instead returns to the main menu through backToChatList.
                mConversation.clearNotice();
                back();
                break;
            case DELETE:
                mConversation.clearNotice();
                backToChatList();
                break;
            case ADD:
                if (event.args instanceof Long) {
                    Long count = (Long)(event.args);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paired with unRegisterReceiver in onDestroy, so events are not delivered to the activity
     * after it is destroyed.
     */
    private void registerReceiver() {
        EventBus.getDefault().register(this);
    }

    private void unRegisterReceiver() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The conversation is serialized with toJSON, and parseExtra parses it back into a new
     * Conversation.
     */
    public static void startMe(Activity activity, ConversationResps.Conversation conversation, boolean isAPiData) {
        Intent intent = new Intent(activity, ChatInfoActivity.class);
        intent.putExtra(ChatInfoActivity.EXTRA_IN_CONVERSATION, conversation.toJSON().toString());
        intent.putExtra(ChatInfoActivity.EXTRA_API_DATA, isAPiData);
        activity.startActivity(intent);
    }

    public static void startMe(Activity activity, List<ConversationResps.Member> members, boolean isAPiData) {
        // Does nothing for a null activity or list. The list is serialized with
        // members.toString(), and parseExtra reads that string back as a JSON array.
        if (activity == null || members == null) {
            return;
        }
        Intent intent = new Intent(activity, ChatInfoActivity.class);
        intent.putExtra(ChatInfoActivity.EXTRA_IN_MEMBERS, members.toString());
        intent.putExtra(ChatInfoActivity.EXTRA_API_DATA, isAPiData);
        activity.startActivity(intent);
    }
}
