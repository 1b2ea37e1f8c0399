/*
 * Activity base for a content page with a title header, a comment ListView and a reply input bar,
 * all taken from content_base_activity. onCreate sets the layout, finds the views, and adds the
 * subclass list header only when its layout id is positive. It fills the list with ten empty
 * placeholders and attaches a layout listener that infers keyboard state from the visible window
 * frame. Tapping a row's reply text prefills a mention, scrolls the row above the input bar and
 * toggles the keyboard; when the keyboard closes while the input has focus, the bar is hidden.
 * setItemVisable empties or restores the rows and hides or shows the input bar together.
 */
package com.youku.pgc.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.R;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseContentActivity extends BaseActivity {
    private LayoutInflater mInflater;
    private RelativeLayout mLayoutHeader;
    private TextView mTxtVwTitle;
    private ViewGroup mListHeader;

    private ListView mListVwCommentInfo;
    private RelativeLayout mLayoutInput;
    private EditText mEdtTextInput;

    private CommentContentAdapter mCommentAdapter;

    /**
     * Keyboard gap in pixels from the previous layout pass, used to spot a sudden drop.
     */
    int mPreviousHeightDifference = 0;
    /**
     * Updated by the layout listener and by the show/hide helpers. It decides whether
     * toggleSoftInput is expected to hide or to show.
     */
    boolean mIsKeyBoardVisible = false;

    /**
     * Position of the last tapped reply row; -1 until any tap.
     */
    private int mCurrentClickPosition = -1;

    /**
     * While false, the adapter reports zero rows, so the list empties without losing its data.
     */
    private boolean mItemVisable = true;
    /**
     * Shows or hides the title bar. Does nothing if called before onCreate has found it.
     */
    public void setHeaderVisable(boolean visable){
        if(mLayoutHeader != null) {
            mLayoutHeader.setVisibility(visable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView, since every view lookup depends on it.
        setContentView(R.layout.content_base_activity);
        initView();
        initListener();
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void initView() {
        mInflater = LayoutInflater.from(this);
        mLayoutHeader = (RelativeLayout)super.findViewById(R.id.layoutHeader);
        mTxtVwTitle = (TextView) mLayoutHeader.findViewById(R.id.txtVwTitle);

        mListVwCommentInfo = (ListView)findViewById(R.id.listVwReplyInfo);
        mLayoutInput = (RelativeLayout)findViewById(R.id.layoutReplyInput);
        mEdtTextInput = (EditText)findViewById(R.id.edtTxtReplyInput);

        // A non-positive id means no list header, and getListHeader then returns null.
        if(getListHeaderResourceId() > 0) {
            mListHeader = (ViewGroup) mInflater.inflate(getListHeaderResourceId(), null);
            mListVwCommentInfo.addHeaderView(mListHeader, null, true);
        }

        initCommentListView();
    }


    public ViewGroup getListHeader(){
        return mListHeader;
    }

    private void initListener(){
        // The first child of the content frame is the root inflated from content_base_activity, so
        // the listener measures the whole page.
        ViewGroup mainView = (ViewGroup)super.findViewById(android.R.id.content);
        checkKeyboardHeight(mainView.getChildAt(0));
    }

    private void initCommentListView(){
        // Builds a new adapter with ten empty JSON objects. Rows show only their position, so the
        // objects act purely as a count.
        mCommentAdapter = new CommentContentAdapter(mInflater);
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());
        mCommentAdapter.addItem(new JSONObject());

        mListVwCommentInfo.setAdapter(mCommentAdapter);
        mListVwCommentInfo.setFastScrollEnabled(false);
        mListVwCommentInfo.setDivider(null);
        mListVwCommentInfo.setItemsCanFocus(false);
        mListVwCommentInfo.setFocusable(true);
        mListVwCommentInfo.setFocusableInTouchMode(true);
        // Any touch on the list hides the keyboard. Returning false leaves scrolling and clicks to
        // the list.
        mListVwCommentInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethods();
                return false;
            }
        });
    }

    /**
     * Walks up from v to the view whose direct parent is the comment list, which is the row
     * itself. Returns null for null input, or when the parent chain ends or stops being a View
     * first.
     */
    private View getItemView(View v) {
        if(v != null) {
            while(true) {
                ViewParent parent = v.getParent();

                if(parent == null) {
                    return null;
                }

                if(parent instanceof ListView && mListVwCommentInfo == parent) {
                    return v;
                }

                if(!(parent instanceof View)) {
                    return null;
                }

                v = (View)parent;
            }
        }

        return null;
    }

    /**
     * 根据键盘显示和隐藏,监听位置的变化,随后修改相关UI界面参数
     */
    private void checkKeyboardHeight(final View parentLayout) {
        // This listener is not stored or removed, so it stays registered as long as the view tree
        // lives.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();
                // Root height minus the visible frame bottom, about the keyboard height when it is
                // shown. For example, 1920 - 1100 = 820.
                int heightDifference = screenHeight - (r.bottom);
                // A shrink of more than 50 px from the previous pass is read as the keyboard
                // closing, for example 820 to 0.
                if(mPreviousHeightDifference - heightDifference > 50) {
                    mIsKeyBoardVisible = false;
                    onKeyboardClose();
                }

                mPreviousHeightDifference = heightDifference;
                // A gap over 100 px counts as open, and onKeyboardOpen runs on every such pass.
                if(heightDifference > 100) {
                    onKeyboardOpen();
                    mIsKeyBoardVisible = true;
                } else {
                    mIsKeyBoardVisible = false;
                }
            }
        });
    }

    protected void onKeyboardClose() {
        // Hides the input bar only if the reply field still held focus when the keyboard went
        // away.
        if(getCurrentFocus() != null && getCurrentFocus().getId() == mEdtTextInput.getId()) {
            hideInputLayout();
        }
    }

    protected void onKeyboardOpen() {
        // Returns unless the focused view has the reply input's id.
        if(getCurrentFocus() == null || getCurrentFocus().getId() != mEdtTextInput.getId()) {
            return;
        }

        if(mCommentAdapter == null) {
            return;
        }
    }

    /**
     * Toggles only while the flag says the keyboard is shown, so the flip hides it.
     */
    private void hideInputMethods(){
        if(mIsKeyBoardVisible){
            mIsKeyBoardVisible = false;
            toggleInputMethods();
        }
    }

    /**
     * Toggles only while the flag says the keyboard is hidden, so the flip shows it.
     */
    private void showInputMethods(){
        if(!mIsKeyBoardVisible){
            mIsKeyBoardVisible = true;
            toggleInputMethods();
        }
    }

    /**
     * 切换显示输入法
     */
    private void toggleInputMethods(){
        ( (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public ListView getCommentListView(){
        return mListVwCommentInfo;
    }
    protected abstract int getListHeaderResourceId();

    /**
     * The title view is found in onCreate, so this must come after it.
     */
    public void setHeaderTitle(int resId) {
        mTxtVwTitle.setText(resId);
    }

    public void setHeaderTitle(CharSequence str) {
        mTxtVwTitle.setText(str);
    }

    /**
     * Visibility is done by alpha only, so the bar keeps its space in the layout.
     */
    private void showInputLayout(){
        mLayoutInput.setAlpha(1.0f);
        mEdtTextInput.requestFocus();
    }

    private void hideInputLayout(){
        mEdtTextInput.clearFocus();
        mLayoutInput.setAlpha(0.0f);
    }

    /**
     * Returns the top edge of the view in window coordinates.
     */
    private int getLocationY(View view){
        int[] position = new int[2];
        view.getLocationInWindow(position);
        return position[1];
    }

    private static class ViewHolder{
        ViewUserAvatar imgVwAvatar;
        TextView txtVwUserName;
        TextView txtVwCommentInfo;
        TextView txtVwPublishTime;
        TextView txtVwPublishFrom;
        ListView listVwReplyInfo;
        TextView txtVwReply;
    }

    /**
     * Row adapter for comment_info_item. Its row count also honours the activity's item-visibility
     * flag.
     */
    private class CommentContentAdapter extends android.widget.BaseAdapter{
        private LayoutInflater mInflater;
        private List<Object> mListData = new ArrayList<>();
        /**
         * Position to the last view bound for it. A recycled view can be stored under several
         * positions at once.
         */
        private HashMap<Integer, View> mItemViewMap = new HashMap<>(10);

        public CommentContentAdapter(LayoutInflater inflater){
            mInflater = inflater;
        }

        public void addItem(Object object){
            mListData.add(object);
        }

        public void addItemAll(List<Object> list){
            mListData.addAll(list);
        }

        public void remove(Object object){
            mListData.remove(object);
        }

        public void remove(int position){
            mListData.remove(position);
        }

        public void removeAll(List<Object> list){
            mListData.removeAll(list);
        }

        public void clear(){
            mListData.clear();
        }

        public View getItemView(int position){
            return mItemViewMap.containsKey(position) ? mItemViewMap.get(position) : null;
        }

        @Override
        public int getCount() {
            // Reports zero rows while items are hidden. The data stays and comes back once
            // setItemVisable(true) triggers a refresh.
            return mItemVisable ? mListData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            AdapterSafeCheck.checkGetItem(this, position);
            // Null for every position once the bounds check passes; the list entries are never
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if(mInflater != null){
                ViewHolder holder;
                // A new row performs its lookups once and keeps them in a ViewHolder tag; recycled
                // rows reuse the holder.
                if(convertView == null){
                    convertView = mInflater.inflate(R.layout.comment_info_item, null);
                    holder = new ViewHolder();
                    holder.imgVwAvatar = (ViewUserAvatar)convertView.findViewById(R.id.vwGrpVwUserAvatar);
                    holder.txtVwUserName = (TextView)convertView.findViewById(R.id.txtVwUserName);
                    holder.txtVwCommentInfo = (TextView)convertView.findViewById(R.id.txtVwReplyInfo);
                    holder.txtVwPublishTime = (TextView)convertView.findViewById(R.id.txtVwPublishTime);
                    holder.txtVwPublishFrom = (TextView)convertView.findViewById(R.id.txtVwPublishFrom);
                    holder.listVwReplyInfo = (ListView)convertView.findViewById(R.id.listVwReplyInfo);
                    holder.txtVwReply = (TextView)convertView.findViewById(R.id.txtVwReply);
                    convertView.setTag(holder);
                } else{
                    holder = (ViewHolder)convertView.getTag();
                }

                holder.txtVwUserName.setText("用户" + position);
                // Rebinding sets a fresh listener so the click uses this row's current position.
                holder.txtVwReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentClickPosition = position;
                        View itemView = getItemView(position);

                        if(!mIsKeyBoardVisible){
                            mEdtTextInput.setText("@用户" + position);
                            mEdtTextInput.setSelection(mEdtTextInput.getText().length());

                            // Gap between the row's bottom and the input bar's top. Example: the
                            // input is at y 1500 and the row is at y 900 with height 200, so the
                            // delta is 400 and scrolling by -400 brings the row bottom from 1100
                            // down to 1500.
                            int heightDelta = getLocationY(mLayoutInput) - getLocationY(itemView) - itemView.getHeight();
                            mListVwCommentInfo.smoothScrollBy(-heightDelta, 10);
                            showInputLayout();
                            showInputMethods();
                        }
                        else{
                            hideInputMethods();
                        }
                    }
                });

                // Stores the bound view so the click handler can look the row up by position.
                mItemViewMap.put(position, convertView);
                view = convertView;
            }

            return view;
        }
    }

    /**
     * notifyDataSetChanged makes the list re-read getCount under the new flag. The input bar is
     * removed from layout with GONE rather than faded with alpha.
     */
    public void setItemVisable(boolean visible){
        mItemVisable = visible;
        mCommentAdapter.notifyDataSetChanged();
        mLayoutInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
