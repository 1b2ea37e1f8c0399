/*
 * Main search screen. Text typed into the input is mirrored into a tappable row, and tapping it
 * runs search1, which fills one reusable SearchSearch request for the user and phone categories
 * and loads results through one CloudApiDataSource. initAdapter creates the adapter, request and
 * data source once in onCreate. search1 attaches them to the list on the first search; later
 * searches reset the request, clear the old rows and refresh. Each text change hides the results
 * until the next tap, while search, getCategory, isMobileNO and closeLoading form a separate path
 * that uses a progress dialog.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ViewUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.search.SearchReqs;
import com.youku.pgc.cloudapi.search.SearchResps;
import com.youku.pgc.qssk.adapter.SearchListVwAdapter;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.ui.NoticeDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMainActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    public String TAG = "SearchMainActivity";

    ViewGroup mSearchResult;
    ProgressDialog mPrgsDialog;
    ViewGroup mVwGrpSearch;
    TextView mTxtVwSearchContext;
    EditText mEdTxtSearchInput;
    /**
     * Set to 2 by search and forwarded to SearchResultActivity.
     */
    int category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_main);


        // initView must come first: initAdapter calls into mVmListVw and initListener needs
        // mVwGrpSearch.
        initView();
        initAdapter();
        initListener();
    }

    void initView () {
        mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);
        mVwGrpSearch    = (ViewGroup) findViewById(R.id.llStartSearch);
        mSearchResult   = (ViewGroup) findViewById(R.id.searchResult);
        mTxtVwSearchContext = (TextView) findViewById(R.id.txtVwSearchContext);
        mEdTxtSearchInput = (EditText) findViewById(R.id.edTxtSearchInput);
        mEdTxtSearchInput.addTextChangedListener(this);
    }

    void initListener () {
        mVwGrpSearch.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llStartSearch:
                mVwGrpSearch.setVisibility(View.GONE);
                search1();
                break;
        }

    }

    private CloudApiDataSource mDataSource;
    private SearchReqs.SearchSearch mSearchSearch;
    private CloudContentListView mVmListVw;
    private SearchListVwAdapter mAdapter;
    /**
     * False until the data source and adapter are attached to the list view; the attach happens
     * only once per activity.
     */
    private boolean isAddToList = false;
    protected void search1 () {

        mVmListVw.setVisibility(View.VISIBLE);
        mVwGrpSearch.setVisibility(View.GONE);

        if(this instanceof Activity)
            KeyboardUtils.hideSoftKeyBoard(this, mEdTxtSearchInput);

        findViewById(R.id.searchResult).setVisibility(View.VISIBLE);

        // An empty input leaves the list as it was and sends nothing.
        keyword = mEdTxtSearchInput.getText().toString();
        if(!TextUtils.isEmpty(keyword)){
            // Both category codes are sent in one string, formatted with %d and joined by a comma.
            mSearchSearch.category = String.format("%d,%d",CommunityDefine.ESearchCategory.USER.code,
                    CommunityDefine.ESearchCategory.PHONE.code);
            mSearchSearch.keyword = keyword;
            mSearchSearch.count = 5;
            mVmListVw.keyword = keyword;

            // The first search attaches source and adapter; attaching again would add a second
            // source to the list.
            if(isAddToList == false) {
                isAddToList = true;
                mVmListVw.addDataSource(mDataSource, mAdapter);
            }
            else {
                // The shared request is set on the source again, and the previous keyword's rows
                // are dropped and the adapter notified, so stale results are not kept.
                mDataSource.setParam(mSearchSearch);
                mDataSource.clearListItems();
                mAdapter.notifyDataSetChanged();
            }

            // Both branches end in one refresh that loads results for the current keyword.
            mDataSource.refresh();
        }
    }

    private void initAdapter() {

        findViewById(R.id.searchResult).setVisibility(View.VISIBLE);

        mAdapter = new SearchListVwAdapter(this, null);
        mSearchSearch = new SearchReqs.SearchSearch();
        // The source holds mSearchSearch itself, so later edits in search1 change the request it
        // sends.
        mDataSource = new CloudApiDataSource(null, mSearchSearch,
                new EmptyRespObj(R.string.order_empty_search), false);
        mVmListVw.setAutoLoadMoreEnable(false);
    }

    String keyword;
    /**
     * Only one request runs at a time: while the progress dialog is showing, further calls do
     * nothing. The dialog is created on first use and reused.
     */
    protected void search () {

        keyword = mEdTxtSearchInput.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            if (mPrgsDialog == null) {
                mPrgsDialog = ViewUtils.getHoloProgressDialog(this);
            }

            if (!mPrgsDialog.isShowing()) {
                mPrgsDialog.setMessage("正在查找联系人...");
                mPrgsDialog.show();

                category = 2;
                SearchReqs.SearchSearch req = new SearchReqs.SearchSearch();

                req.keyword = keyword;
                CloudApi.sendReq(req, new BaseListener() {
                    @Override
                    public void onFailed(ErrorCode retCode) {
                        super.onFailed(retCode);
                        // Any failure closes loading; a no-data failure also shows the notice.
                        closeLoading(ErrorCode.isNoData(retCode));
                    }

                    @Override
                    public ErrorCode OnRespData(JsonResponse jsonResponse) {
                        // A mobile match wins: its first entry opens that user's home page.
                        // Otherwise any user hit opens the result list, and no hit closes loading
                        // with the notice.
                        SearchResps.SearchSearchResp resp = (SearchResps.SearchSearchResp) jsonResponse.mResq;

                        if (resp.mobile.values().size() > 0) {
                            CommunityDefine.UserBaseInfo userBaseInfo = (CommunityDefine.UserBaseInfo) resp.mobile.values().get(0);
                            UserHomeActivity.startMe(SearchMainActivity.this, userBaseInfo);
                            closeLoading(false);
                        } else if (resp.user.values().size() > 0) {
                            SearchResultActivity.startMe(SearchMainActivity.this, keyword, category, "");
                            closeLoading(false);
                        } else {
                            closeLoading(true);
                        }
                        return jsonResponse.mErrorCode;
                    }
                });
            }

        }
    }

    // 2: user search, 16: phone number search (keyword normalized to 11 digits)
    protected int getCategory () {

        // Example: "+8610000000000" is 14 chars; "+86" is removed, leaving 11 digits that start
        // with 1, so keyword becomes "10000000000" and 16 is returned.
        int result = 2;

        if (!TextUtils.isEmpty(keyword) && keyword.length()>=11) {

            String keyboardTmp = keyword;
            if (keyword.startsWith("+86")) {
                keyboardTmp = keyword.substring(3);
            } else if (keyword.startsWith("86")) {
                keyboardTmp = keyword.substring(2);
            }

            if (keyboardTmp.startsWith("1") && TextUtils.isDigitsOnly(keyboardTmp) && keyboardTmp.length()==11) {
                keyword =  keyboardTmp;
                return 16;
            }

        }
        return result;
    }

    /**
     * Returns the number without its country prefix, or null for empty or non-matching input. A
     * match is 11, 13 or 14 chars long, and the length decides the cut: 13 drops "86", 14 drops
     * "+86".
     */
    public String isMobileNO(String mobiles) {

        String result      = null;

        if (TextUtils.isEmpty(mobiles)) {
            return null;
        }

        // The pattern allows an optional "+86" or "86" followed by 1 and ten more digits; it is
        // compiled again on each call.
        Pattern  p = Pattern.compile("^((\\+86)|(86))?1\\d{10}$");
        Matcher m = p.matcher(mobiles);

        if (m.matches()) {
            if (mobiles.length()==11) {
                result = mobiles;
            }else if (mobiles.length()==13){
                result = mobiles.substring(2);
            }else if (mobiles.length()==14){
                result = mobiles.substring(3);
            }
        }

        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the current results until the row is tapped again.
        mSearchResult.setVisibility(View.GONE);
        mVmListVw.setVisibility(View.GONE);

        mTxtVwSearchContext.setText(s.toString());
        if (s.toString().length()>0) {
            mVwGrpSearch.setVisibility(View.VISIBLE);
        }else {
            mVwGrpSearch.setVisibility(View.GONE);
        }

    }

    /**
     * Both steps go through the row view's handler, so they run on the UI thread: the notice after
     * 100 ms and the dismissal after 200 ms.
     */
    public void closeLoading (boolean noUser) {

        if (noUser) {
            mVwGrpSearch.postDelayed(new Runnable() {
                @Override
                public void run() {


                    new NoticeDialog(SearchMainActivity.this,"没有这个用户");
                }
            }, 100);

        }

        mVwGrpSearch.postDelayed(new Runnable() {
            @Override
            public void run() {

                // search creates mPrgsDialog before sending, so it is set when closeLoading comes
                // from that path.
                mPrgsDialog.dismiss();
            }
        }, 200);

    }

}
