/*
 * Discover tab: a paged CMS item list with pull-to-refresh, entry points for QR scanning, messages
 * and search, and a check-in dialog shown at most once a day. initView(v) wires the click
 * listeners and builds the data chain: a FeItemList request for the discover page feeds a
 * CloudApiDataset, which is wrapped in a BaseCloudDataSource and shared by the list view and the
 * adapter. The dataset listener stops the list's refresh and load-more indicators and redraws the
 * adapter. After inflation, a posted task checks the stored pop time and the login state, fetches
 * the sign-in days, and shows the dialog when today is not among them.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.activity.BaseFragment;
import com.youku.framework.db.StatisDatabaseHelper;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.TimeUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.base.LoadMoreListView;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.Config;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.checkin.CheckInReqs;
import com.youku.pgc.cloudapi.community.checkin.CheckInResps;
import com.youku.pgc.cloudapi.community.cms.CmsReqs;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.dialog.CheckInDialog;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.qssk.window.SearchWindow;

import java.util.Calendar;
import java.util.List;

public class DiscoverActivityFragment extends BaseFragment implements DropDownListView.IXListViewListener {

    private LoadMoreListView mListVwDiscover;
    private BaseCloudDataSource mDiscoverDataSource;
    private View mLayoutBefore;
    private View mLayoutAfter;
    private View mTopView;

    private BaseAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.discover_tab_fragment, container, false);
        initView(v);
        // Deferred through the view's message queue, so the check-in request starts after the view
        // has been returned to the framework.
        v.post(new Runnable() {
            @Override
            public void run() {
                long lastTime = User.getLastCheckInPopTime();
                // A stored time later than now is skipped, as is a time that falls today, and
                // logged-out users are skipped. Example: last pop yesterday evening, user logged
                // in → request sent; last pop this morning → nothing.
                if (lastTime <= System.currentTimeMillis()
                        && !TimeUtils.isToday(lastTime)
                        && User.isUserLogin()) {
                    CheckInReqs.ListSignIn listSignIn = new CheckInReqs.ListSignIn();
                    CloudApi.sendReq(listSignIn, new BaseListener() {
                        @Override
                        public ErrorCode OnRespData(JsonResponse jsonResponse) {
                            super.OnRespData(jsonResponse);
                            // Cached answers are ignored, so only fresh server data decides
                            // whether the dialog appears.
                            if (jsonResponse.mIsFromCache) {
                                return jsonResponse.mErrorCode;
                            }
                            if (!jsonResponse.isSuccess() || !(jsonResponse.mResq instanceof BaseRespArray)) {
                                return jsonResponse.mErrorCode;
                            }

                            List<Calendar> selectDays = CheckInResps.getSignInCal((BaseRespArray)jsonResponse.mResq);
                            // Already signed in today: no dialog, and the pop time is not updated,
                            // so the check runs again next time the view is built.
                            if (TimeUtils.containsToday(selectDays)) {
                                return jsonResponse.mErrorCode;
                            }
                            CheckInDialog.show(DiscoverActivityFragment.this.getActivity(), selectDays);
                            // Recorded only after the dialog is shown; that stored time limits the
                            // dialog to once per day.
                            User.setLastCheckInPopTime(System.currentTimeMillis());
                            return jsonResponse.mErrorCode;
                        }
                    });
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View v) {
        mLayoutBefore = v.findViewById(R.id.layoutBefore);
        mLayoutAfter = v.findViewById(R.id.layoutAfter);
        mListVwDiscover = (LoadMoreListView) v.findViewById(R.id.listVwDiscover);
        mTopView = v.findViewById(R.id.topView);

        mListVwDiscover.setVerticalScrollBarEnabled(false);
        mListVwDiscover.setXListViewListener(this);
        mListVwDiscover.setPullLoadEnable(true);
        mListVwDiscover.setIsFooterReady(true);
        mListVwDiscover.setDivider(null);
        // The retry control reloads through the same data source the list is bound to.
        mListVwDiscover.setOnRetryListener(new DropDownListView.OnRetryLister() {
            @Override
            public void onRetry() {
                if (mDiscoverDataSource != null) {
                    mDiscoverDataSource.loadData();
                }
            }
        });

        mLayoutBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic is counted before the scanner opens.
                StatisDatabaseHelper.incStaticValue("1_qrcode", 1);
                ZBarCodeActivity.openActivity(getActivity(), 1);
            }
        });
        mLayoutAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisDatabaseHelper.incStaticValue("1_msg", 1);
                // The message statistic is counted even when login is required and the user is
                // sent to log in instead.
                if (!User.checkAndLoginIn()) {
                    return;
                }
                Intent in = new Intent(DiscoverActivityFragment.this.getActivity(),
                        MyMessageActivity3.class);
                startActivity(in);
            }
        });

        // Keeps the list's loading indicators in step with the dataset's load results.
        CloudApiDataset.DataSourceListener dataSourceListener = new CloudApiDataset.DataSourceListener() {

            @Override
            public void onLoadMore(EApi eAPI) {
                mListVwDiscover.startLoadMore();
            }

            @Override
            public void onLoadDataSuccess(EApi eAPI) {
                mListVwDiscover.stopRefresh();
                mListVwDiscover.stopLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadDataFailed(EApi eAPI, CloudApiDataset.DataSourceError error) {
                mListVwDiscover.stopRefresh();
                // Refresh is stopped in every failure case. An empty or exhausted result shows the
                // no-more-data state, while other errors end load-more with false.
                if (error == CloudApiDataset.DataSourceError.NODATA
                        || error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR) {
                    mListVwDiscover.setNoMoreData(true);
                } else {
                    mListVwDiscover.stopLoadMore(false);
                }
            }
        };

        CloudApiDataset dataset =
                new CloudApiDataset(dataSourceListener, new CmsReqs.FeItemList().setName(Config.PAGE_DISCOVER));
        mDiscoverDataSource = new BaseCloudDataSource(dataset);
        // The list is bound to the data source before the adapter is attached and the first
        // refresh starts.
        mListVwDiscover.bindDataSource(mDiscoverDataSource);
        mListVwDiscover.setHeaderDividersEnabled(false);
        mAdapter = new BaseAdapter(getActivity(), mDiscoverDataSource);
        mListVwDiscover.setAdapter(mAdapter);
        // The first load starts as soon as the view is built.
        mDiscoverDataSource.refresh();
        // Focus on the search area and a click on it both open the search window, anchored below
        // the top view.
        v.findViewById(R.id.layoutSearch).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    performSearch(mTopView);
                }
            }
        });
        v.findViewById(R.id.layoutSearch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch(mTopView);
            }
        });

    }

    void performSearch(View v) {
        StatisDatabaseHelper.incStaticValue("1_search", 1);
        SearchWindow sw = new SearchWindow(getActivity());
        sw.showAsDropDown(v);
    }

    /**
     * Pull-to-refresh delegates to the data source's refresh.
     */
    @Override
    public void onRefresh() {
        mDiscoverDataSource.refresh();
    }

    /**
     * Left empty: paging progress reaches the list through the dataset listener's onLoadMore
     * instead.
     */
    @Override
    public void onLoadMore() {
    }
}
