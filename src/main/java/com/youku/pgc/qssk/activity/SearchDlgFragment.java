/*
 * Full-screen dialog form of the search screen. Text typed into the input is mirrored into a
 * tappable search row, and tapping the row hides it, reveals the result area and attaches a search
 * request to the list view, which loads at once. onCreate picks a frameless style, onCreateView
 * inflates the layout, drops the title bar and wires the watcher and click listener, and onStart
 * stretches the window. keyword holds the last submitted text and is shared by initAdapter and
 * getCategory.
 */
package com.youku.pgc.qssk.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.pgc.R;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.search.SearchReqs;
import com.youku.pgc.qssk.adapter.SearchListVwAdapter;
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.ui.NoticeDialog;

public class SearchDlgFragment extends DialogFragment implements View.OnClickListener, TextWatcher  {

    /**
     * Only dismissed in closeLoading, never created in this class, which is why closeLoading
     * checks it for null.
     */
    ProgressDialog mPrgsDialog;
    ViewGroup mVwGrpSearch;
    TextView mTxtVwSearchContext;
    EditText mEdTxtSearchInput;
    int category;
    private View mRootView;
    private TextView tvTitle;
    private CloudContentListView mVmListVw;

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to the full screen width and height on each start.
        getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.search_dlg_fragment,container);
        // Removes the dialog title bar; a window feature has to be requested before the dialog's
        // content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        initListener();

        return mRootView;
    }

    /**
     * Lookups are scoped to the inflated root, so this works only after onCreateView has stored
     * mRootView.
     */
    View findViewById (int resId) {
        return mRootView.findViewById(resId);
    }

    void initView () {

        mVwGrpSearch    = (ViewGroup) findViewById(R.id.llStartSearch);
        mTxtVwSearchContext = (TextView) findViewById(R.id.txtVwSearchContext);
        mEdTxtSearchInput = (EditText) findViewById(R.id.edTxtSearchInput);
        mEdTxtSearchInput.addTextChangedListener(this);

    }

    void initListener () {
        mVwGrpSearch.setOnClickListener(this);
    }

    /**
     * Each tap calls initAdapter again, which adds a data source to the same list view.
     */
    protected void search () {

        findViewById(R.id.searchResult).setVisibility(View.VISIBLE);

        mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);
        initAdapter();

    }

    String keyword;

    private void initAdapter() {
        // Snapshot of the input at tap time; later edits do not change the request already sent.
        keyword = mEdTxtSearchInput.getText().toString();

        SearchReqs.SearchSearch se = new SearchReqs.SearchSearch();
        se.category = CommunityDefine.ESearchCategory.getSearchCategory();
        se.keyword = keyword;
        // With count 5 and load-more disabled, the list shows only what the first refresh returns.
        se.count = 5 ;
        mVmListVw.keyword = keyword;
        mVmListVw.setLoadMoreEnable(false);
        // The chained refresh starts loading straight after the data source and adapter are
        // attached.
        mVmListVw.addDataSource(se, new EmptyRespObj(R.string.order_empty_search), new SearchListVwAdapter(getActivity(), null)).refresh();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llStartSearch:
                mVwGrpSearch.setVisibility(View.GONE);
                search();
                break;
        }

    }

    // 2: user search, 16: phone number search (keyword normalized to 11 digits)
    protected int getCategory () {
        // Example: "8610000000000" is 13 chars, "86" is stripped, and the rest is 11 digits
        // starting with 1, so keyword becomes "10000000000" and 16 is returned; "12345" is under
        // 11 chars and gives 2.
        int result = 2;
        // The length floor is checked before stripping, and the stripped text must then be exactly
        // 11 digits.
        if (!TextUtils.isEmpty(keyword) && keyword.length()>=11) {
            String keyboardTmp = keyword;
            if (keyword.startsWith("+86")) {
                keyboardTmp = keyword.substring(3);
            } else if (keyword.startsWith("86")) {
                keyboardTmp = keyword.substring(2);
            }

            if (keyboardTmp.startsWith("1") && TextUtils.isDigitsOnly(keyboardTmp) && keyboardTmp.length()==11) {
                // Side effect: keyword is replaced by the bare number, so callers must read it
                // after this call.
                keyword =  keyboardTmp;
                return 16;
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

        mTxtVwSearchContext.setText(s.toString());
        // The search row appears only while the input is non-empty, so an empty string can never
        // be searched from it.
        if (s.toString().length()>0) {
            mVwGrpSearch.setVisibility(View.VISIBLE);
        }else {
            mVwGrpSearch.setVisibility(View.GONE);
        }

    }

    public void closeLoading (boolean noUser) {

        if (noUser) {
            // Posted through the search row's handler so the notice runs on the UI thread at 100
            // ms, before the progress dialog is dismissed at 200 ms.
            mVwGrpSearch.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new NoticeDialog(getActivity(),"没有这个用户");
                }
            }, 100);

        }

        mVwGrpSearch.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mPrgsDialog != null) {
                    mPrgsDialog.dismiss();
                }
            }
        }, 200);

    }

}
