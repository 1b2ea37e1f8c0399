/*
 * Shows search results for a keyword and a numeric category handed over by startMe. onCreate binds
 * the list and title, then reads the extras. It finishes the screen when either required key is
 * missing or the keyword is empty. It then builds one SearchSearch request from the extras and
 * lets the list view load it.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.search.SearchReqs;
import com.youku.pgc.qssk.adapter.SearchListVwAdapter;
import com.youku.pgc.qssk.tpl.CloudContentOneListView;

/**
 * 搜索结果列表
 */

public class SearchResultActivity extends BaseActivity {


    /**
     * 列表
     */
    private CloudContentOneListView mVmListVw;
    /**
     * TAG
     */
    private static final String TAG = "NoticeSystemNoticeActivity";
    private TextView tvTitle;

    /**
     * Extra keys shared by startMe and parseIntent; changing one side without the other breaks the
     * handover.
     */
    public static String EXTRA_KEYWORD = "keyboard";
    public static String EXTRA_DATA = "data";
    public static String EXTRA_CATEGORY = "category";

    int category;
    String keyword;
    String data;
    SearchReqs.SearchSearch searchSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
        // parseIntent must run before initAdapter, which reads category and keyword. finish() does
        // not stop onCreate, so initAdapter still runs after an early finish.
        parseIntent();
        initLisener();
        initAdapter();
    }

    void parseIntent () {

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra(EXTRA_CATEGORY) && intent.hasExtra(EXTRA_KEYWORD)) {

            // The key is known to be present here; 0 is only the fallback getIntExtra requires.
            category = intent.getIntExtra(EXTRA_CATEGORY,0);
            keyword = intent.getStringExtra(EXTRA_KEYWORD);
            // EXTRA_DATA is not required by the check above and may be null.
            data = intent.getStringExtra(EXTRA_DATA);


            if (TextUtils.isEmpty(keyword)) {
                finish();
            }

        }else {
            finish();
        }

    }

    private void initView() {
        mVmListVw = (CloudContentOneListView) findViewById(R.id.listViewTpl);
        tvTitle = (TextView) findViewById(R.id.tvTitleTitle);
        // The title view is optional in the layout, so a missing one is skipped.
        if(tvTitle != null)
            tvTitle.setText("搜索结果");

    }

    private void initLisener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 加载本页数据
     */
    public void refreshData() {
        // Does nothing before initView has bound the list.
        if (mVmListVw != null) {
            mVmListVw.onRefresh();
        }
    }



    private void initAdapter() {
        searchSearch = new SearchReqs.SearchSearch();
        // The category goes on the wire as its decimal string, so 2 becomes "2".
        searchSearch.category = String.valueOf(category);
        searchSearch.keyword = keyword;
        mVmListVw.addDataSource(searchSearch, new EmptyRespObj(R.string.order_empty_search), new SearchListVwAdapter(this, null)).refresh();
    }

    /**
     * Writes exactly the extras parseIntent requires; an empty keyword will make the result screen
     * finish itself.
     */
    public static void startMe (Activity activity, String keyword, int category, String data) {

        Intent intent = new Intent(activity, SearchResultActivity.class);

        intent.putExtra(EXTRA_CATEGORY,category);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_DATA, data);

        activity.startActivity(intent);
    }
}
