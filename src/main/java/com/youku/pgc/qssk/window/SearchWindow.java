/*
 * Full-screen search popup that switches between a hot-keyword panel, a "search for …" row and a
 * result list. afterTextChanged picks the panel: hot keywords when the input is empty, the search
 * row otherwise. search() is reached from the keyboard's search action, the search row or a
 * hot-keyword chip. It hides the other panels, fills the shared SearchSearch request and refreshes
 * the CloudApiDataSource. The data source is attached to the list view on the first search only,
 * and later searches reuse it after clearing its items. The constructor binds views in initView
 * before the listener, adapter and hot-keyword setup that depend on them.
 */
package com.youku.pgc.qssk.window;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.framework.utils.KeyboardUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.FlowLayout;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.CloudApiDataset;
import com.youku.pgc.cloudapi.base.EApi;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.search.SearchReqs;
import com.youku.pgc.qssk.adapter.SearchListVwAdapter;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.ui.NoticeDialog;
import com.youku.pgc.utils.HotWordsUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchWindow extends PopupWindow implements View.OnClickListener,
		TextWatcher {

	private Context mContext;
	private View mRootView;
	private SearchListVwAdapter mAdapter;
	EditText mEdTxtSearchInput;
	TextView mTxtVwSearchContext;
	ViewGroup mVwGrpSearch;
	String keyword;
	int category;
	FlowLayout flowLayout;
	private JSONArray hotKeywords;
	ProgressDialog mPrgsDialog;
	private View mVClearKeyword;

	public SearchWindow(Context context) {
		super(context);
		this.mContext = context;

		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = inflator.inflate(R.layout.search_dlg_fragment, null);
		setContentView(mRootView);
		setFocusable(true);
		// Same translucent black (alpha 0xb0) full-screen backdrop as the other popup windows.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		initView();
		initListener();
		initAdapter();
		initHotKeyword();
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Hides and then toggles the input method before the popup appears, both only when the
		// context is an Activity.
		if (mContext instanceof Activity) {
			KeyboardUtils.hideSoftKeyBoard((Activity) mContext);
			KeyboardUtils.toggleInputMethods((Activity) mContext);
		}
		super.showAsDropDown(anchor);
	}

	public void show(View view) {
		// Clearing the input fires afterTextChanged, which resets the window to the hot-keyword
		// panel before it is shown at the top.
		this.mEdTxtSearchInput.setText("");
		this.showAtLocation(view, Gravity.TOP, 0, 0);
		if (mContext instanceof Activity) {
			KeyboardUtils.hideSoftKeyBoard((Activity) mContext);
			KeyboardUtils.toggleInputMethods((Activity) mContext);
		}
	}

	View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	void initView() {
		mVwGrpSearch = (ViewGroup) findViewById(R.id.llStartSearch);
		mTxtVwSearchContext = (TextView) findViewById(R.id.txtVwSearchContext);
		mEdTxtSearchInput = (EditText) findViewById(R.id.edTxtSearchInput);
		mEdTxtSearchInput.addTextChangedListener(this);
		mEdTxtSearchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action starts a search. Returning false leaves the
						// editor's default handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							search();
						}
						return false;
					}
				});
		mVmListVw = (CloudContentListView) findViewById(R.id.listViewTpl);
		mVClearKeyword = findViewById(R.id.vClearKeyworkd);
		mVClearKeyword.setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	void initListener() {
		mVwGrpSearch.setOnClickListener(this);
	}

	/**
	 * Adds one inflated TextView chip per hot keyword, with 10-pixel margins on every side. Every
	 * chip gets the id R.id.flowlayout so that onClick sends chip taps to the keyword-search case.
	 * Entries that JSONArray.get cannot return are skipped.
	 */
	private void initChildViews() {
		flowLayout = (FlowLayout)findViewById(R.id.flowlayout);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
		Context ct = getContentView().getContext();
		// From here on mContext is the content view's context rather than the one passed to the
		// constructor.
		mContext = ct;
		LayoutInflater inflator = (LayoutInflater) ct
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < hotKeywords.length(); i++) {
			TextView view = (TextView) inflator.inflate(
					R.layout.item_hotsearch, null);
			view.setId(R.id.flowlayout);
			try {
				view.setText((String) hotKeywords.get(i));
			} catch (JSONException e) {
				continue;
			}
			view.setOnClickListener(this);
			flowLayout.addView(view, lp);
		}
	}

	private void initHotKeyword() {
		hotKeywords = HotWordsUtils.getHotWords();
		// A missing or empty hot-word list falls back to HotWordsUtils.howWordArray before the
		// chips are built.
		if (hotKeywords == null || hotKeywords.length() == 0) {
			hotKeywords = HotWordsUtils.howWordArray;
		}
		initChildViews();
	}

/* ********************* list部分 ****************************** */
	private CloudContentListView mVmListVw;
	private SearchReqs.SearchSearch mSearchSearch;
	private CloudApiDataSource mDataSource;
	private boolean isAddToList = false;

	private void initAdapter() {
		findViewById(R.id.searchResult).setVisibility(View.VISIBLE);
		mAdapter = new SearchListVwAdapter(mContext, null);
		mSearchSearch = new SearchReqs.SearchSearch();
		// The data source starts with no listener and shares the mSearchSearch instance that
		// search() fills, so editing that object changes the next request.
		mDataSource = new CloudApiDataSource(null, mSearchSearch,
				new EmptyRespObj(R.string.order_empty_search), false);
		mVmListVw.setAutoLoadMoreEnable(false);
	}

	protected void search() {
		// The panels switch before the keyword check, so an empty keyword leaves the empty result
		// area showing and sends no request.
		findViewById(R.id.hotSearchContainer).setVisibility(View.GONE);
		mVmListVw.setVisibility(View.VISIBLE);
		mVwGrpSearch.setVisibility(View.GONE);
		if (mContext instanceof Activity) {
			KeyboardUtils.hideSoftKeyBoard((Activity) mContext,
					mEdTxtSearchInput);
		}

		findViewById(R.id.searchResult).setVisibility(View.VISIBLE);
		keyword = mEdTxtSearchInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		mSearchSearch.category = CommunityDefine.ESearchCategory
				.getSearchCategory();
		mSearchSearch.keyword = keyword;
		// Each request asks for a count of 3.
		mSearchSearch.count = 3;
		mVmListVw.keyword = keyword;
		// The first search attaches the data source and adapter to the list view. Later searches
		// re-set the parameters, drop the old items and notify the adapter before the refresh.
		if (isAddToList == false) {
			isAddToList = true;
			mVmListVw.addDataSource(mDataSource, mAdapter);
		} else {
			mDataSource.setParam(mSearchSearch);
			mDataSource.clearListItems();
			mAdapter.notifyDataSetChanged();
		}
		mDataSource.refresh();
	}

	/* ************* 事件处理器 ****************************** */

	@Override
	public void onClick(View v) {
		// Dispatches by view id. All hot-keyword chips share R.id.flowlayout, so their tapped text
		// becomes the input and is searched immediately.
		switch (v.getId()) {
		case R.id.llStartSearch:
			search();
			break;
		case R.id.flowlayout:
			mEdTxtSearchInput.setText(((TextView) v).getText().toString());
			this.search();
			break;
		case R.id.vClearKeyworkd:
			mEdTxtSearchInput.setText("");
			break;
		case R.id.btnCancel:
			if (mContext instanceof Activity) {
				KeyboardUtils.hideSoftKeyBoard((Activity) mContext,
						mEdTxtSearchInput);
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索用户比较特殊，判断是个人用户ID还是手机号码
	 */
	protected int getCategory() {
		// Returns 16 when the keyword, after any "+86" or "86" prefix is stripped, is 11 digits
		// starting with "1", and it also rewrites keyword to the stripped digits. Otherwise it
		// returns 2. Example: "+8612345678901" is stripped to "12345678901", so the result is 16.
		// "12345" is too short and gives 2.
		int category = 2;
		if (TextUtils.isEmpty(keyword) == false) {
			if (keyword.length() >= 11) {
				String keyboardTmp = keyword;
				if (keyword.startsWith("+86")) {
					keyboardTmp = keyword.substring(3);
				} else if (keyword.startsWith("86")) {
					keyboardTmp = keyword.substring(2);
				}
				if (keyboardTmp.startsWith("1")
						&& TextUtils.isDigitsOnly(keyboardTmp)
						&& keyboardTmp.length() == 11) {
					keyword = keyboardTmp;
					category = 16;
				}
			}
		}
		return category;
	}

	/* **************** 搜索关键词监听器 ********************** */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit hides the result list, so stale results never sit under new input. The search
		// row mirrors the typed text.
		mVmListVw.setVisibility(View.GONE);
		mTxtVwSearchContext.setText(s.toString());
		if (s.toString().length() > 0) {
			findViewById(R.id.hotSearchContainer).setVisibility(View.GONE);
			mVwGrpSearch.setVisibility(View.VISIBLE);
			mVClearKeyword.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.hotSearchContainer).setVisibility(View.VISIBLE);
			mVwGrpSearch.setVisibility(View.GONE);
			mVClearKeyword.setVisibility(View.GONE);
		}
	}

	public void closeLoading(boolean userNotFound) {
		if (userNotFound) {
			// Both runnables are posted on mVwGrpSearch. The "no such user" notice appears after
			// 100 ms, and the progress dialog, if one was created, closes after 200 ms.
			mVwGrpSearch.postDelayed(new Runnable() {

				@Override
				public void run() {
					new NoticeDialog(mContext, "没有这个用户");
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

	public CloudApiDataset.DataSourceListener initLoadDataListener() {
		CloudApiDataset.DataSourceListener mDataSourceListener = new CloudApiDataset.DataSourceListener() {

			@Override
			public void onLoadDataSuccess(EApi api) {
			}

			@Override
			public void onLoadDataFailed(EApi api, CloudApiDataset.DataSourceError error) {
				// Only a NODATA failure of the SEARCH_SEARCH call shows the error notice. Other
				// failures and successes change nothing here, and the API is matched by ordinal.
				if (error.equals(CloudApiDataset.DataSourceError.NODATA)) {
					if (api.ordinal() == EApi.SEARCH_SEARCH.ordinal()) {
						findViewById(R.id.searchErrorNotice).setVisibility(
								View.VISIBLE);
					}
				}
			}
		};
		return mDataSourceListener;

	}
}
