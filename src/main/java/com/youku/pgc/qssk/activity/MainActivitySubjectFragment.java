/*
 * Shows the user's subject list, loaded by a ListSubject request through a CloudContentListView
 * and a SubjectListVwAdapter. onActivityCreated looks up the views and rebinds the listeners on
 * every call, but creates the data source only once. Taps on the title are forwarded to the host
 * MainMenuActivity. The add button opens a drop-down with entries for friends, search, subject
 * creation (offered only to users allowed to create subjects) and barcode scanning. Every onResume
 * forces a reload, and refreshData scrolls to the top and reloads after a short delay.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.community.conversation.ConversationReqs;
import com.youku.pgc.cloudapi.community.conversation.ConversationResps;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.adapter.SubjectListVwAdapter;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.chat.SubjectCreateStep1Activity;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;

public class MainActivitySubjectFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    private static final String TAG = MainActivitySubjectFragment.class.getSimpleName();
    private View mLayoutAdd;
    /**
     * Taken from getActivity in onCreate and later used as the context for the popup and for
     * starting subject creation.
     */
    protected Activity mActivity;

    /**
     * Inflated once and reused, so repeated onCreateView calls return the same tree and the views
     * found in initView do not change.
     */
    private View mChatFragment;

    public CloudContentListView mListVwContent;

    private BaseAdapter mAdapter;

    protected CloudApiDataSource mDataset;

    private ConversationResps.Conversation mClickedItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mChatFragment == null) {
            mChatFragment = inflater.inflate(R.layout.fragment_main_subject,
                    container, false);
        }

        return mChatFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Setup runs on every call; the data source and adapter are added only on the first call.
        super.onActivityCreated(savedInstanceState);
        /**
         * 初始化View
         */
        initView();

        /**
         * 初始化监听器
         */
        initLisener();

        /**
         * 初始化数据源,适配器
         */
        initAdapter();
    }

    private View tvTitleLeft;
    private View tvTitleRight;

    /**
     * 初始化view
     */
    private void initView() {
        mLayoutAdd = mChatFragment.findViewById(R.id.layoutAddGroup);
        tvTitleLeft = mChatFragment.findViewById(R.id.tvTitleLeft);
        tvTitleRight = mChatFragment.findViewById(R.id.tvTitleRight);
        mListVwContent = (CloudContentListView) mChatFragment.findViewById(R.id.listViewTpl);
    }

    /**
     * 初始化监听器
     */
    private void initLisener() {
        mLayoutAdd.setOnClickListener(this);
        tvTitleLeft.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        mListVwContent.setOnItemClickListener(this);
    }

    /**
     * 初始化数据源
     */
    private void initAdapter() {
        // Because the root view is reused, the list view found again in initView is the one that
        // already holds this data source, so adding another would duplicate it.
        if (mDataset != null) {
            return;
        }
        final ConversationReqs.ListSubject req = new ConversationReqs.ListSubject();

        mAdapter = new SubjectListVwAdapter(getActivity(), this);

        mDataset = mListVwContent.addDataSource(req,new EmptyRespObj(R.string.empty_notice_subject),mAdapter,false);

        // Starts the first load; onResume, which follows in the lifecycle, issues a second, forced
        // refresh.
        mDataset.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTitleLeft:
            case R.id.tvTitleRight: {
                // Only a MainMenuActivity host handles title taps; with any other host they do
                // nothing.
                if(getActivity() instanceof  MainMenuActivity) {
                    ((MainMenuActivity)getActivity()).onClick(v);
                }
            }break;

            case R.id.layoutAddGroup: {
                // A new popup is built on every tap and anchored under the add button.
                AddPopWindow addPopWindow = new AddPopWindow(mActivity);
                addPopWindow.showPopupWindow(mLayoutAdd);
            }break;
            default:
                break;
        }
    }
    /**
     * 下拉列表
     *
     */
    class AddPopWindow extends PopupWindow {

        private View conentView;

        @SuppressLint("InflateParams")
        public AddPopWindow(final Activity context) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent because a PopupWindow has no parent view; the lint
            // suppression above covers this.
            conentView = inflater.inflate(R.layout.popupwindow_subject, null);
            setContentView(conentView);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Focusable plus outside-touchable lets a tap outside close the popup. The transparent
            // ColorDrawable set below gives it the background that older Android versions need for
            // that outside-tap dismissal.
            setFocusable(true);
            setOutsideTouchable(true);
            update();

            ColorDrawable dw = new ColorDrawable(0);
            setBackgroundDrawable(dw);

            setAnimationStyle(R.style.AnimationPreview);

            LinearLayout relativeLayoutAddressList = (LinearLayout) conentView.findViewById(R.id.layoutAddressList);

            LinearLayout relativelayoutSearch = (LinearLayout) conentView.findViewById(R.id.relativelayoutSearch);

            LinearLayout relativeLayoutChatRoom = (LinearLayout) conentView.findViewById(R.id.relativeLayoutChatRoom);

            LinearLayout layoutBarcode = (LinearLayout) conentView.findViewById(R.id.layoutBarCode);

            // The subject-creation entry stays visible only when able_create_subject equals 1; a
            // null anywhere along the userInfo chain hides it.
            if(LocalData.userInfo == null || LocalData.userInfo.authority == null
                    || LocalData.userInfo.authority.able_create_subject == null || LocalData.userInfo.authority.able_create_subject != 1){
                relativeLayoutChatRoom.setVisibility(View.GONE);
            }

            relativeLayoutAddressList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each entry starts its screen first and then dismisses the popup.
                    startActivity(new Intent(context, FriendsMenuActivity.class));
                    dismiss();
                }
            });

            relativelayoutSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, SearchMainActivity.class));
                    dismiss();
                }
            });
            relativeLayoutChatRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectCreateStep1Activity.startMe(mActivity);
                    dismiss();
                }
            });
            layoutBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZBarCodeActivity.openActivity(MainActivitySubjectFragment.this.getActivity(),1);
                    dismiss();
                }
            });
        }
        public void showPopupWindow(View parent) {
            // Toggles the popup: shown as a drop-down at no offset below the anchor if hidden,
            // dismissed if showing.
            if (!this.isShowing()) {
                // 以下拉方式显示popupwindow
                this.showAsDropDown(parent, 0, 0);
            } else {
                this.dismiss();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initAdapter having set mDataset and mAdapter in onActivityCreated, which runs
        // before onResume. The forced refresh reloads the list on each return to this screen.
        mDataset.refresh(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void refreshData() {
        if(mListVwContent != null) {
            Log.i(TAG,"refreshData");
            // The 50 ms delay lets focus, row selection and the reload run after the current UI
            // work, moving the list to the top before onRefresh.
            mListVwContent.postDelayed(new Runnable() {
                @Override
                @TargetApi(11)
                public void run() {
                    mListVwContent.requestFocus();
                    mListVwContent.setItemChecked(0, true);
                    mListVwContent.setSelection(0);
                    mListVwContent.onRefresh();
                }
            }, 50);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
