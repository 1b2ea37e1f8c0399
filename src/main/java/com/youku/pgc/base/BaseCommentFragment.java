/*
 * Fragment base for a comment screen. It inflates a layout holding a comment ListView and a reply
 * input bar, adds a header supplied by the subclass, and fills the list through an inner adapter
 * with ten empty JSON placeholders. A global layout listener on the fragment root compares the
 * root height with the visible window frame to judge whether the soft keyboard is up; it keeps
 * mIsKeyBoardVisible in step and calls onKeyboardOpen or onKeyboardClose. Tapping a row's reply
 * text prefills a mention, scrolls the row above the input bar and toggles the keyboard, while
 * touching the list hides the keyboard. onCreateView must run first, because every view lookup
 * searches its inflated root.
 */
package com.youku.pgc.base;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.youku.framework.base.adapter.AdapterSafeCheck;
import com.youku.pgc.R;
import com.youku.pgc.qssk.tpl.ViewUserAvatar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论的BaseFragment
 */
public abstract class BaseCommentFragment extends com.youku.framework.base.activity.BaseFragment {
    private LayoutInflater mInflater;
    private ViewGroup mLayoutFragment;
    private ViewGroup mListHeader;

    private ListView mListVwCommentInfo;
    private RelativeLayout mLayoutReplyInput;
    private EditText mEdtTextInput;

    private CommentContentAdapter mCommentAdapter;

    /**
     * Keyboard gap in pixels from the previous layout pass. Each new gap is compared with it to
     * detect a sudden drop.
     */
    int mPreviousHeightDifference = 0;
    /**
     * Set both from layout measurements and by the show/hide helpers. Because toggleSoftInput
     * flips the keyboard, this flag decides which way a toggle goes.
     */
    boolean mIsKeyBoardVisible = false;

    /**
     * Kept so onDestroyView can unregister it from the root's view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    /**
     * Position of the last row whose reply text was tapped; -1 until any tap.
     */
    private int mCurrentClickPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN makes the window pan instead of resizing when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // The layout is inflated without being attached to the container. The returned root is
        // what the framework attaches and what findViewById searches.
        mLayoutFragment = (ViewGroup)inflater.inflate(R.layout.content_reply_listview, container, false);
        initView();
        initListener();
        return mLayoutFragment;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the keyboard listener before the view hierarchy goes away. The field is
        // cleared so that a second call skips this.
        if(mLayoutFragment != null && mGlobalLayoutListener != null) {
            mLayoutFragment.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
        super.onDestroyView();
    }

    private void initView() {
        mListVwCommentInfo = (ListView)findViewById(R.id.listVwReplyInfo);
        mLayoutReplyInput = (RelativeLayout)findViewById(R.id.layoutReplyInput);
        mEdtTextInput = (EditText)findViewById(R.id.edtTxtReplyInput);

        // The header is inflated with no parent from the subclass layout id. It is added before
        // initCommentListView sets the adapter.
        mListHeader = (ViewGroup)mInflater.inflate(getListHeaderResourceId(), null);
        mListVwCommentInfo.addHeaderView(mListHeader, null, true);
        initCommentListView();
    }


    public ViewGroup getListHeader(){
        return mListHeader;
    }

    private void initListener(){
        checkKeyboardHeight(mLayoutFragment);
    }

    private void initCommentListView(){
        // Each call builds a new adapter holding ten empty JSON objects. Only their count matters,
        // because getView labels rows by position and never reads the data.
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
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle clicks.
        mListVwCommentInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethods();
                return false;
            }
        });
    }

    /**
     * Climbs the parent chain from v until it reaches the view whose direct parent is the comment
     * list, which is the row view. Returns null for null input, or when the chain ends or leaves
     * the View hierarchy first.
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
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();
                // Gap between the root height and the bottom of the visible frame, roughly the
                // keyboard height while it is shown. For example, a root of 1920 and a frame
                // bottom of 1100 give 820.
                int heightDifference = screenHeight - (r.bottom);
                // A shrink of more than 50 px since the last pass counts as the keyboard closing,
                // for example 820 to 0.
                if(mPreviousHeightDifference - heightDifference > 50) {
                    mIsKeyBoardVisible = false;
                    onKeyboardClose();
                }

                mPreviousHeightDifference = heightDifference;
                // Any gap over 100 px counts as open. onKeyboardOpen fires on every such layout
                // pass, not only the first.
                if(heightDifference > 100) {
                    onKeyboardOpen();
                    mIsKeyBoardVisible = true;
                } else {
                    mIsKeyBoardVisible = false;
                }
            }
        });
    }

    /**
     * Hook for subclasses; empty here.
     */
    protected void onKeyboardClose() {

    }

    protected void onKeyboardOpen() {
        // Reacts only when the focused view has the reply input's id.
        if(getActivity().getCurrentFocus() == null || getActivity().getCurrentFocus().getId() != mEdtTextInput.getId()) {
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
        ( (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Searches the root inflated in onCreateView, so it must not be called before that.
     */
    public View findViewById(int resid){
        return mLayoutFragment.findViewById(resid);
    }


    public ListView getCommentListView(){
        return mListVwCommentInfo;
    }
    protected abstract int getListHeaderResourceId();

    /**
     * Adds another header, then rebuilds the adapter. This replaces the previous adapter and its
     * rows with a fresh set of ten placeholders.
     */
    public void setListHeaderView(View headerView, Object data, boolean isSelectable){
        mListVwCommentInfo.addHeaderView(headerView, data, isSelectable);
        initCommentListView();
    }

    /**
     * The input bar is shown and hidden by alpha only, so it keeps its layout space while
     * invisible.
     */
    private void showInputLayout(){
        mLayoutReplyInput.setAlpha(1.0f);
        mEdtTextInput.requestFocus();
    }

    private void hideInputLayout(){
        mEdtTextInput.clearFocus();
        mLayoutReplyInput.setAlpha(0.0f);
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
     * Comment row adapter built on the comment_info_item layout. Each row's reply text drives the
     * reply flow of the enclosing fragment.
     */
    private class CommentContentAdapter extends android.widget.BaseAdapter{
        private LayoutInflater mInflater;
        private List<Object> mListData = new ArrayList<>();
        /**
         * Position to the last view returned for it. With recycling, one view can sit under
         * several positions at once.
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
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            AdapterSafeCheck.checkGetItem(this, position);
            // Returns null for every position after the bounds check; the stored entries are never
            // handed out.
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
                // A new row runs its child lookups once and caches them in a ViewHolder stored as
                // the tag; recycled rows read the holder back.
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
                // A new listener is set on every bind so the click captures the row's current
                // position.
                holder.txtVwReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurrentClickPosition = position;
                        View itemView = getItemView(position);

                        if(!mIsKeyBoardVisible){
                            mEdtTextInput.setText("@用户" + position);
                            mEdtTextInput.setSelection(mEdtTextInput.getText().length());

                            // Distance from the row's bottom edge to the input bar's top, so
                            // scrolling by its negation lines the two up. Example: the input is at
                            // y 1500 and the row is at y 900 with height 200, so the delta is 400
                            // and the list scrolls by -400, moving the row bottom from 1100 to
                            // 1500.
                            int heightDelta = getLocationY(mLayoutReplyInput) - getLocationY(itemView) - itemView.getHeight();
                            mListVwCommentInfo.smoothScrollBy(-heightDelta, 10);
                            showInputLayout();
                            showInputMethods();
                        }
                        else{
                            hideInputMethods();
                        }
                    }
                });

                // Records the bound view so the click handler can find the row by position.
                mItemViewMap.put(position, convertView);
                view = convertView;
            }

            return view;
        }
    }
}
