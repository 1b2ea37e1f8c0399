/*
 * Shows the items of one content module in a pull-to-refresh list. openActivity passes the module
 * JSON as a string extra, and onCreate reads its title and module_id. onCreate then sets up the
 * title bar and list, binds a cloud data source for that module, and starts the first refresh.
 * Load outcomes come back through a listener that stops the list's refresh and load-more
 * indicators and redraws the adapter on success.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.ui.widget.view.DropDownListView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.base.LoadMoreListView;
import com.youku.pgc.cloudapi.base.BaseCloudDataSource;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.cms.CmsReqs;

import org.json.JSONObject;

public class MoreListActivity extends BaseActivity implements DropDownListView
        .IXListViewListener {

    public static final String MORE_INFO = "more";

    private BaseCloudDataSource mDiscoverDataSource;
    private LoadMoreListView mListVwVertical;

    private BaseAdapter mAdapter;

    private String mModuleId;
    private String mHeadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_list_activity);
        parseExtras();

        initView();
        initAdapter();
    }

    public static void openActivity(Context context, JSONObject moduleData) {
        // Nothing happens unless the context is an Activity and moduleData is non-null; the module
        // JSON travels as text under MORE_INFO.
        if (context instanceof Activity && moduleData != null) {
            Intent intent = new Intent(context, MoreListActivity.class);
            intent.putExtra(MORE_INFO, moduleData.toString());
            context.startActivity(intent);
        }
    }
    /**
     * A missing extra or unparseable JSON calls finish(), while missing keys default to "".
     * finish() does not stop onCreate, so initView and initAdapter still run afterwards with null
     * title and module id.
     */
    private void parseExtras() {
        String moreInfo = getIntent().getStringExtra(MORE_INFO);
        if (moreInfo != null) {
            JSONObject jMoreInfo = JSONUtils.parseJSONObjct(moreInfo, null);
            if (jMoreInfo != null) {
                mHeadTitle = JSONUtils.getString(jMoreInfo, "title", "");
                mModuleId = JSONUtils.getString(jMoreInfo, "module_id", "");
                return;
            }
        }
        finish();
    }

    private void initView() {

        LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
        layoutTitle.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(mHeadTitle);

        mListVwVertical = (LoadMoreListView) findViewById(R.id.listviewDropDown);
        mListVwVertical.setXListViewListener(this);
        mListVwVertical.setIsFooterReady(true);
        mListVwVertical.setOnRetryListener(new DropDownListView.OnRetryLister() {
            @Override
            public void onRetry() {
                // A retry calls loadData() on the existing source rather than refresh(); the null
                // check covers retries before initAdapter has run.
                if (mDiscoverDataSource != null) {
                    mDiscoverDataSource.loadData();
                }
            }
        });
        mListVwVertical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap is forwarded to the row view's own click handling, so each item view
                // decides what opening it does.
                view.performClick();
            }
        });
        mListVwVertical.setVerticalScrollBarEnabled(false);
    }

    private void initAdapter() {
        CloudApiDataset.DataSourceListener dataSourceListener = new CloudApiDataset
                .DataSourceListener() {
            @Override
            public void onLoadDataFailed(EApi baseUrl, CloudApiDataset.DataSourceError error) {
                // The refresh indicator is stopped on every failure. NODATA and NOMORE_DATA_ERROR
                // mark the end of the list, while any other error stops load-more with false.
                mListVwVertical.stopRefresh();
                if (error == CloudApiDataset.DataSourceError.NODATA || error == CloudApiDataset.DataSourceError.NOMORE_DATA_ERROR) {
                    mListVwVertical.setNoMoreData(true);
                } else {
                    mListVwVertical.stopLoadMore(false);
                }
            }

            @Override
            public void onLoadDataSuccess(EApi baseUrl) {
                mListVwVertical.stopRefresh();
                mListVwVertical.stopLoadMore();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMore(EApi baseUrl) {
                mListVwVertical.startLoadMore();
            }
        };
        // The request fetches the module's item list for mModuleId. The list and adapter share one
        // data source, and refresh() at the end starts the first load.
        CloudApiDataset dataset = new CloudApiDataset(dataSourceListener,  new CmsReqs.ModuleItemList()
                .setModId(mModuleId));
        mDiscoverDataSource = new BaseCloudDataSource(dataset);
        mListVwVertical.bindDataSource(mDiscoverDataSource);
        mAdapter = new BaseAdapter(this, mDiscoverDataSource);
        mListVwVertical.setAdapter(mAdapter);
        mDiscoverDataSource.refresh();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads from the start; the guard covers calls made before the data
        // source exists.
        if (mDiscoverDataSource != null) {
            mDiscoverDataSource.refresh();
        }
    }

    @Override
    public void onLoadMore() {

    }
}
