/*
 * Shows one paged list of users related to a given uid, with the relation type fixed at
 * construction, backed by a RelationDatasource. The request is built in a constructor or rebuilt
 * from saved state, but the data source and adapter are only created in onActivityCreated, once
 * the list view exists. Pull-to-refresh, scrolling to the end and the retry footer drive the data
 * source, whose listener callbacks update the list indicators and notify the adapter. An EventBus
 * subscription held from onCreate to onDestroy refreshes the list when a relation-change Intent is
 * posted.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.cloudservice.CloudDataApi;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.adapter.FriendListAdapter;
import com.youku.pgc.qssk.datasource.RelationDatasource;
import com.youku.pgc.qssk.user.User;

import de.greenrobot.event.EventBus;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FriendsActivityFragment extends ListFragment implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DropDownListView.IXListViewListener,AbsListView.OnScrollListener {
    private static final String TAG = FriendsActivityFragment.class.getSimpleName();
    public DropDownListView mListVwContent;
    protected Activity mActivity;
    protected RelationDatasource mDataset;
    /**
     * Receives data-source outcomes: success stops both refresh and load-more indicators and
     * redraws the adapter; a NODATA or NOMORE_DATA_ERROR failure marks the list as exhausted,
     * while any other failure calls stopLoadMore(false) instead.
     */
    CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {

        @Override
        public void onLoadMore(EApi baseUrl) {
            mListVwContent.startLoadMore();

        }

        @Override
        public void onLoadDataSuccess(EApi baseUrl) {
            mListVwContent.stopRefresh();
            mListVwContent.stopLoadMore();
            mListVwContent.setRefreshTime("刚刚");
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
            mListVwContent.stopRefresh();
            if (error == CloudApiDataset.DataSourceError.NODATA ||
                    error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR) {
                mListVwContent.setNoMoreData(true);
            } else {
                mListVwContent.stopLoadMore(false);
            }

        }

    };
    private FriendListAdapter mAdapter;
    private View mVmFragment;
    private RelationReqs.Friends mRelationReq;
    private CommunityResps.RelationUser mClickedItem;

    private RelationReqs.RELATION_TYPE mRelationType;

    /**
     * Changes whose relations are listed by editing the shared request; if the data source already
     * exists it gets the updated request and a forced refresh, otherwise initAdapter picks the uid
     * up later from mRelationReq.
     */
    public void setUid(String uid){
        this.mRelationReq.uid = uid;
        if(this.mDataset != null){
            this.mDataset.setParam(this.mRelationReq);
            this.mDataset.refresh(true);
        }
    }

    /**
     * Public no-arg constructor, kept so the framework can recreate the fragment; onCreate then
     * restores the relation type and uid from the saved state.
     */
    public FriendsActivityFragment() {
        mRelationReq = new RelationReqs.Friends(mRelationType);
    }

    public FriendsActivityFragment(RelationReqs.RELATION_TYPE type) {

        mRelationType = type;

        mRelationReq = new RelationReqs.Friends(mRelationType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mRelationType = (RelationReqs.RELATION_TYPE) savedInstanceState.getSerializable("relation_type");
            mRelationReq = new RelationReqs.Friends(mRelationType);
            mRelationReq.uid = savedInstanceState.getString("uid");
        }
        // Paired with the unregister in onDestroy, so events reach the fragment for its whole
        // lifetime, not only while it is resumed.
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("relation_type", mRelationType);
        outState.putString("uid", mRelationReq.uid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a later call returns the same view instead
        // of inflating again; the plain View below is only a fallback when inflation yields null.
        if (mVmFragment == null) {
            mVmFragment = inflater.inflate(R.layout.friends_tab_fragment, container, false);
        }
        if (mVmFragment == null) {
            mVmFragment = new View(inflater.getContext() );
        }
        return mVmFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the list view must be looked up before listeners are attached, and the
        // adapter step comes last because it creates mDataset and starts the first load.
        mActivity = getActivity();
        initView();
        initLisener();
        initAdapter();
    }

    private void initView() {
        mListVwContent = (DropDownListView) getListView();
        mListVwContent.setPullRefreshEnable(true);
        mListVwContent.setPullLoadEnable(true);
        mListVwContent.setIsFooterReady(true);
    }

    private void initLisener() {
        mListVwContent.setXListViewListener(this);
        mListVwContent.setOnScrollListener(this);
        mListVwContent.setOnItemClickListener(this);
        mListVwContent.setOnItemLongClickListener(this);
        mListVwContent.setOnRetryListener(new DropDownListView.OnRetryLister() {
            @Override
            public void onRetry() {
                if(mDataset != null){
                    mDataset.loadMoreData();
                }
            }
        });
    }

    private void initAdapter() {
        // hasFollow is true when the list belongs to the signed-in user: no request, an empty uid,
        // or a uid equal to User.getUserId(); for example uid "42" viewed by user "42" gives true,
        // viewed by user "7" gives false.
        boolean hasFollow = false;//self
        if(mRelationReq == null || TextUtils.isEmpty(mRelationReq.uid) || mRelationReq.uid.equals(User.getUserId())){
            hasFollow = true;
        }
        mDataset = new RelationDatasource(mDataSourceListener, mRelationReq, hasFollow);
        mAdapter = new FriendListAdapter(mActivity, mDataset);
        setListAdapter(mAdapter);
        mDataset.refresh();
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        mDataset.refresh(true);

        // Only for the signed-in user's own lists (empty uid or own id) is the subscription data
        // also flushed.
        if (TextUtils.isEmpty(mRelationReq.uid) || mRelationReq.uid.equals(User.getUserId())) {
            CloudDataApi.flushSubscribes(true);
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The list position is shifted down by one before lookup, so position 1 reads dataset item
    	// 0; the instanceof check skips anything that is not a RelationUser.
    	Object obj = mDataset.getItem(position - 1);
		if (obj instanceof CommunityResps.RelationUser) {
			CommunityResps.RelationUser data = (CommunityResps.RelationUser) mDataset.getItem(position - 1);
			if (data != null) {
				UserHomeActivity.startMe(mActivity, data);
			}
		}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more once the last item is visible: with 20 items, first 12 and 8 visible, 20 < 21
        // so more is requested; an empty list (0 < 0+0+1) also requests more.
        if(totalItemCount < (firstVisibleItem+visibleItemCount+1)) {
            mDataset.loadMoreData();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private void registerReceiver(){
        EventBus.getDefault().register(this);
    }

    private void unRegisterReceiver(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers posted Intent objects here on the main thread; only a non-empty
     * RELATION_CHANGE action forces a refresh, and other actions are ignored.
     */
    public void onEventMainThread(Intent intent) {
        final String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            if(action.equals(Broadcast.RELATION_CHANGE)){
                mDataset.refresh(true);
            }
        }
    }
}
