/*
 * Lets the user pick friends to add to a group chat, or to start a chat with. parseExtra fills
 * mExists with uids that are already members; those rows are shown checked and disabled. The
 * friends list is loaded page by page through RelationDatasource. Checking a row records the uid
 * in mStatusMap and the user in mSelected, and adds an avatar thumbnail whose count mTotal appears
 * on the confirm label. On confirm, an existing conversation gets an AddMembers request, and
 * otherwise either a one-to-one chat opens or a Create request is sent. Successful responses are
 * cached in ConversationMgr and ConvMemberMgr before ChatActivity opens and this screen closes.
 */
package com.youku.pgc.qssk.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.BaseAdapterHelper;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cache.ConvMemberMgr;
import com.youku.pgc.cache.ConversationMgr;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.framework.base.adapter.QuickAdapter;
import com.youku.pgc.qssk.datasource.RelationDatasource;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class ChatFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        DropDownListView.IXListViewListener ,AbsListView.OnScrollListener{

    private DropDownListView mListviewFriends;
    QuickAdapter<BaseRespObj> mAdapter;
    private RelationReqs.Friends mRelationReq;
    protected RelationDatasource mDataset;


    private LinearLayout mMenuLinerLayout;
    private ImageView mImgVwBack;
    private int mTotal = 0;
    private TextView mTvCount;
    /**
     * Only the presence of a key marks a uid as selected; the Boolean value is never read.
     */
    private Map<String, Boolean> mStatusMap = new HashMap<>();

    private Set<String> mExists = new LinkedHashSet<>();
    private Set<CommunityResps.RelationUser> mSelected = new LinkedHashSet<>();

    static final String TAG = ChatFriendsActivity.class.getSimpleName();

    /**
     * Holds a JSON array of uids, as built by the List overload of startMe.
     */
    public static String EXTRA_IN_MEMBERS = "members";
    public static String EXTRA_IN_MESSAGE = "message";

    public final static String EXTRA_IN_CONV_ID = "conv_id";

    private ConversationResps.Conversation mConversation;
    private boolean mIsNewConv;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, ChatFriendsActivity.class);
        context.startActivity(intent);
    }

    /**
     * parseExtra closes the screen when the id is below 1 or the conversation is not in
     * ConversationMgr.
     */
    public static void startMe(Context context,Long cid){
        Intent intent = new Intent(context, ChatFriendsActivity.class);
        intent.putExtra(EXTRA_IN_CONV_ID, cid);
        context.startActivity(intent);
    }

    public static void startMe(Context context,List<String> existUids){
        Intent intent = new Intent(context, ChatFriendsActivity.class);
        JSONArray array = new JSONArray(existUids);
        intent.putExtra(EXTRA_IN_MEMBERS, array.toString());
        context.startActivity(intent);
    }

    public static void startMe(Context context, ConversationResps.Message msg){
        Intent intent = new Intent(context, ChatFriendsActivity.class);
        intent.putExtra(EXTRA_IN_MEMBERS, msg.toJSON().toString());
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_friends_listview);
        mRelationReq = new RelationReqs.Friends(RelationReqs.RELATION_TYPE.FRIENDS);
        initUI();
        initAdapter();
        initListener();
        // Extras are parsed after the adapter exists but before initData, so mExists is filled
        // before the first rows are bound.
        parseExtra(getIntent());
        initData();
    }

    private void parseExtra(Intent intent) {
        if(intent != null){
            if(intent.hasExtra(EXTRA_IN_CONV_ID)){
                // A missing id reads as 0, which takes the preventInit path.
                Long cid = intent.getLongExtra(EXTRA_IN_CONV_ID, 0l);
                if(cid < 1){
                    preventInit();
                }else {
                    mConversation = ConversationMgr.get(cid);
                    if(mConversation == null){
                        preventInit();
                    }else {
                        // page through the cached members until no more are returned
                        Long sid = null;
                        // Pages of up to 50 cached members are read, each page starting after the
                        // id of the last member of the previous one. The loop ends only when
                        // ConvMemberMgr.list returns null.
                        while (true) {
                            List<ConversationResps.Member> members = ConvMemberMgr.list(cid, sid, null, 50);
                            if(members == null){
                                break;
                            }
                            for(ConversationResps.Member member:members){
                                mExists.add(member.uid);
                            }
                            sid = members.get(members.size() - 1).id;
                        }

                    }
                }
            }else if(intent.hasExtra(EXTRA_IN_MEMBERS)){
                JSONArray membersA = JSONUtils.parseJSONArray(intent.getStringExtra(EXTRA_IN_MEMBERS),new JSONArray());
                for(int j=0;j<membersA.length();j++){
                    // Each array element is added as an existing uid, so its row renders checked
                    // and disabled.
                    mExists.add(JSONUtils.getArrayString(membersA,j,""));
                }
            }
        }
    }

    private void initUI() {
        mImgVwBack = (ImageView) findViewById(R.id.left_image);
        ((TextView) findViewById(R.id.tvTitle)).setText("添加群成员");
        // tvTemp is the confirm button, and its label also shows how many friends are selected.
        mTvCount = (TextView) findViewById(R.id.tvTemp);
        mTvCount.setVisibility(View.VISIBLE);
        mTvCount.setText("确定");

        mImgVwBack.setOnClickListener(this);
        mTvCount.setOnClickListener(this);
        mMenuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
        mListviewFriends = (DropDownListView) findViewById(R.id.listview_friends);
        // A pull refresh calls onRefresh, and the footer retry calls loadMoreData.
        mListviewFriends.setPullRefreshEnable(true);
        mListviewFriends.setIsFooterReady(true);
    }

    private void initListener() {
        mListviewFriends.setXListViewListener(this);
        mListviewFriends.setOnScrollListener(this);
        mListviewFriends.setOnItemClickListener(this);
        mListviewFriends.setOnRetryListener(new DropDownListView.OnRetryLister() {
            @Override
            public void onRetry() {
                if (mDataset != null) {
                    mDataset.loadMoreData();
                }
            }
        });
    }

    private void preventInit() {
        // Shows a toast and leaves through back().
        ToastUtils.show("无法查看设置");
        back();
    }
    private void initData() {
        mDataset.refresh(true);
    }

    private void initAdapter() {
        mRelationReq.uid = null;
        mDataset = new RelationDatasource(mDataSourceListener, mRelationReq, true);
        // The adapter is built on the dataset's own list, so loads only need notifyDataSetChanged
        // to show up.
        mAdapter = new QuickAdapter<BaseRespObj>(this, R.layout.chatfriends_item, mDataset.getData()) {
            @Override
            protected void convert(BaseAdapterHelper helper, BaseRespObj item) {
                // Items of any other type are left as the recycled view had them.
                if (!(item instanceof CommunityResps.RelationUser)) {
                    return;
                }
                final CommunityResps.RelationUser mUserdetail = (CommunityResps.RelationUser) item;
                helper.setText(R.id.tvFriendsName, mUserdetail.nick);
                final ImageView imgVwAvatar = helper.getView(R.id.imgFriends);
                ImageDisplayHelper.displayImage(mUserdetail.avatar, imgVwAvatar,
                        ImageDisplayHelper.EImageType.TYPE_AVATAR);
                // The listener is cleared before setChecked. Otherwise the listener left from a
                // recycled row would fire and change the selection of a different user.
                helper.setOnCheckedChangeListener(R.id.checkboxFriends, null);

                if (mExists.contains(mUserdetail.uid)) {
                    helper.setChecked(R.id.checkboxFriends, true);
                    helper.setEnabled(R.id.checkboxFriends, false);
                } else {
                    // For other friends the box mirrors mStatusMap, so selections survive
                    // scrolling and view reuse.
                    helper.setChecked(R.id.checkboxFriends, mStatusMap.containsKey(mUserdetail.uid));
                    helper.setEnabled(R.id.checkboxFriends, true);
                }

                helper.setOnCheckedChangeListener(R.id.checkboxFriends, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Example: checking uid a when it is absent stores it, adds a thumbnail,
                        // raises mTotal to 1 and sets the label to the confirm text with (1).
                        // Unchecking removes all three. A check for a uid that is already present
                        // changes nothing.
                        boolean oldChecked = mStatusMap.containsKey(mUserdetail.uid);
                        if (isChecked && !oldChecked) {
                            mStatusMap.put(mUserdetail.uid, isChecked);
                            // The thumbnail copies whatever drawable the row's avatar shows at
                            // that moment; null falls back to the default avatar in
                            // showCheckImage.
                            showCheckImage(imgVwAvatar.getDrawable(), mUserdetail.uid);
                            mSelected.add(mUserdetail);
                        } else if (oldChecked) {
                            mStatusMap.remove(mUserdetail.uid);
                            deleteImage(mUserdetail.uid);
                            mSelected.remove(mUserdetail);
                        }

                        // mTotal is kept by showCheckImage and deleteImage; at 0 the label drops
                        // the count.
                        if (mTotal > 0) {
                            mTvCount.setText("确定" + "(" + mTotal + ")");
                        } else {
                            mTvCount.setText("确定");
                        }

                    }
                });

            }

            @Override
            protected void setListener(BaseAdapterHelper helper) {

            }
        };
        mListviewFriends.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent resultIntent = new Intent();
        switch (v.getId()) {
            case R.id.left_image:

                // The back arrow returns RESULT_CANCELED and closes.
                setResult(RESULT_CANCELED, resultIntent);
                back();
                break;
            case R.id.tvTemp:
                if(mSelected.size() != 0){
                    // Confirm stays disabled while a request is in flight; the onFailed handlers
                    // enable it again.
                    mTvCount.setEnabled(false);
                    processNewMember();
                }
                break;
        }
    }

    private void processNewMember() {
        if(mSelected.size() != 0) {
            if (mConversation != null) {
                addMember();
            } else {
                // Example: with no existing members and one friend selected, startChat opens a
                // direct chat with that friend. Two selections, or a launch with a member list,
                // lead to createConversation instead.
                if(mSelected.size() == 1 && mExists.size() < 1){
                    startChat();
                }else {
                    createConversation();
                }
            }
        }
    }

    private void startChat() {
        // Opens by conversation id when one exists, otherwise with the first selected user; the
        // screen then closes.
        if(mConversation != null){
            ChatActivity.startMe(this, mConversation.id);
        }else {
            ChatActivity.startMe(this, mSelected.iterator().next());
        }
        back();
    }

    private void addMember(){
        ConversationReqs.AddMembers req = new ConversationReqs.AddMembers();
        req.conv_id=mConversation.id;
        // Every selected uid is sent in a single request.
        for(CommunityResps.RelationUser rUser:mSelected){
            req.member_array.add(rUser.uid);
        }

        CloudApi.sendReq(req, new BaseListener() {
            @Override
            public ErrorCode OnRespData(JsonResponse jsonResponse) {
                ErrorCode retCode;
                // The server returns a conversation, which is cached. If its id differs from the
                // current one, mIsNewConv is set and onSuccess opens that chat; otherwise the
                // screen only closes. mConversation is re-read from the cache so it refers to the
                // stored object.
                if(jsonResponse.mResq instanceof ConversationResps.Conversation){
                    ConversationResps.Conversation conv = (ConversationResps.Conversation) jsonResponse.mResq;
                    ConversationMgr.add(conv);
                    ConvMemberMgr.addAll(conv.member_array);
                    mIsNewConv = !conv.id.equals(mConversation.id);
                    mConversation = ConversationMgr.get(conv.id);
                    retCode = ErrorCode.DEFAULT_OK;
                }else {
                    // Any other response passes the server's error code through.
                    retCode = jsonResponse.mErrorCode;
                }
                return retCode;
            }

            @Override
            public void onSuccess() {
                // Updates the cached conversation's top members after the additions.
                mConversation.refreshTopMember();
                if(mIsNewConv){
                    startChat();
                }
                back();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                ToastUtils.show("添加失败");
                mTvCount.setEnabled(true);
            }
        });
    }
    private void createConversation(){
        ConversationReqs.Create req = new ConversationReqs.Create();
        // The member list starts with the current user, then any existing uids, then each selected
        // friend.
        req.member_array.add(User.getUserId());
        if(mExists.size() > 0){
            req.member_array.addAll(mExists);
        }
        for(CommunityResps.RelationUser rUser:mSelected){
            req.member_array.add(rUser.uid);
        }

        CloudApi.sendReq(req,new BaseListener(){
            @Override
            public ErrorCode OnRespData(JsonResponse jsonResponse) {
                if(jsonResponse.mResq instanceof ConversationResps.Conversation){
                    // The new conversation is stored in mConversation, so startChat in onSuccess
                    // opens it by id.
                    mConversation = (ConversationResps.Conversation) jsonResponse.mResq;
                    ConversationMgr.add(mConversation);
                    ConvMemberMgr.addAll(mConversation.member_array);
                }
                return jsonResponse.mErrorCode;
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                startChat();
                back();
            }

            @Override
            public void onFailed(ErrorCode retCode) {
                mTvCount.setEnabled(true);
                ToastUtils.show("添加失败");
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCheckImage(Drawable drawable, String uid) {
        // The thumbnail is tagged with the uid so deleteImage can find it again with
        // findViewWithTag.
        LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(R.layout.item_chatroom_header_item, null);
        ImageView mImgSearch = (ImageView) view.findViewById(R.id.iv_avatar);
        // setLayoutDirection needs API 17, which is why the method carries the TargetApi
        // annotation.
        menuLinerLayoutParames.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        menuLinerLayoutParames.gravity = Gravity.CENTER_VERTICAL;
        view.setTag(uid);
        if(drawable == null){
            mImgSearch.setImageResource(R.drawable.default_useravatar);
        } else{
            mImgSearch.setImageDrawable(drawable);
        }

        mMenuLinerLayout.addView(view, menuLinerLayoutParames);
        // mTotal counts the thumbnails currently in the strip.
        mTotal++;

    }

    private void deleteImage(String uid) {

        View view = mMenuLinerLayout.findViewWithTag(uid);
        mMenuLinerLayout.removeView(view);
        mTotal--;
    }

    @Override
    public void onRefresh() {
        // The list is emptied before reloading, so a pull refresh rebuilds it from the first page.
        mDataset.clearListItems();
        mDataset.refresh(true);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Loads more once the last item is on screen. Example: first visible 10 with 8 visible
        // gives 18 shown; a total of 18 is below 19 and loads, while a total of 20 does not.
        if(totalItemCount < (firstVisibleItem+visibleItemCount+1)) {
            mDataset.loadMoreData();
        }

    }


    CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {

        @Override
        public void onLoadMore(EApi baseUrl) {
            mListviewFriends.startLoadMore();

        }

        @Override
        public void onLoadDataSuccess(EApi baseUrl) {
            // Both refresh and load-more indicators are stopped, because this listener handles
            // both kinds of load.
            mListviewFriends.stopRefresh();
            mListviewFriends.stopLoadMore();
            mListviewFriends.setRefreshTime("刚刚");

            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
            mListviewFriends.stopRefresh();
            mListviewFriends.stopLoadMore();

            // No data or no more data marks the end of the list; any other error stops load-more
            // with false.
            if(error == CloudApiDataset.DataSourceError.NODATA || error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR){
                mListviewFriends.setNoMoreData(true);
            }else {
                mListviewFriends.stopLoadMore(false);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row toggles its checkbox, which runs the checked-change listener; disabled
        // boxes for existing members are left alone.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxFriends);
        if(checkBox.isEnabled()) {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
