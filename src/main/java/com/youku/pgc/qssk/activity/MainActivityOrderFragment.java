/*
 * Shows a list of relation-timeline items from a cloud request, driven by a CloudContentListView
 * with an OrderListVwAdapter that sends its button clicks back to this fragment. View lookup and
 * data-source setup run once per instance, inside onActivityCreated, and are guarded by mActivity
 * still being null. A follow click marks the item subscribed at once and records the uid in the
 * ORDER_FOLLOW_TEMP cache, then sends a create request and undoes both if the request fails. The
 * menu button opens a dialog that drops the item locally and reports the user as uninteresting.
 * refreshData clears the temporary follow cache and the order notice, then scrolls to the top and
 * reloads.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.base.BaseAdapter;
import com.youku.pgc.cache.CacheMgr;
import com.youku.pgc.cache.ECacheList;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.community.CommunityResps;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;
import com.youku.pgc.notice.OrderNotice;
import com.youku.pgc.qssk.adapter.OrderListVwAdapter;
import com.youku.pgc.qssk.datasource.CloudApiDataSource;
import com.youku.pgc.qssk.tpl.CloudContentListView;
import com.youku.pgc.qssk.user.User;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(11)
public class MainActivityOrderFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "OrderFragment";

    /**
     * Besides holding the host, this doubles as a first-run flag: it is only assigned in
     * onActivityCreated, so initView, initLisener and initAdapter run once per fragment instance.
     */
    protected Activity mActivity;

    /**
     * Kept across view recreation; onCreateView inflates only while it is null, so later calls
     * hand back the same view tree and the list view found in initView stays valid.
     */
    private View mVmFragment;

    private CloudContentListView mVmListVw;
    CloudApiDataSource dataSource;
    BaseAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mVmFragment == null) {
            mVmFragment = inflater.inflate(R.layout.fragment_main_order,
                    container, false);
        }
        Log.i(TAG, "onCreateView");
        return mVmFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Forces the visible hint to true before the check below, so the refresh there depends
        // only on the list view's visibility.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            mActivity = getActivity();
            initView();
            initLisener();
            initAdapter();
        }
        // A reload is started only while the list view is not visible, for example when the layout
        // first shows it hidden.
        if(getUserVisibleHint() && mVmListVw.getVisibility() != View.VISIBLE) {
            refreshData();
        }
        Log.i(TAG, "onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mVmListVw = (CloudContentListView) mVmFragment.findViewById(R.id.listViewTpl);
    }

    /**
     * 初始化监听器
     */
    private void initLisener() {

    }

    /**
     * 初始化数据源
     */
    private void initAdapter() {
        RelationReqs.RelationTimeline timeline = new RelationReqs.RelationTimeline();
        // Passing this fragment as the click listener routes the adapter's follow and menu buttons
        // to onClick, with the item position carried in each button's tag.
        adapter = new OrderListVwAdapter(getActivity(), this);
        dataSource = mVmListVw.addDataSource(timeline,new EmptyRespObj(R.string.order_empty_notice_order),adapter,false);
        // Paired with the unregister call in onDestroy.
        mVmListVw.registerContentDeleteReceiver(getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFollow:         //关注
                if(User.checkAndLoginIn()) {
                    // Precondition: the adapter must have tagged the button with an Integer
                    // position into dataSource; the cast fails on any other tag.
                    int postion = (Integer) v.getTag();
                    Object item = dataSource.getItem(postion);
                    if (item != null && item instanceof CommunityResps.Message) {
                        final CommunityResps.Message message = (CommunityResps.Message) item;
                        if (message != null && message.user != null) {
                            // Optimistic update: the item shows as followed before the server
                            // answers, and onFailed reverses this.
                            message.subscribe = true;
                            // The temporary cache maps uid to 1 for follows made since the last
                            // refreshData, which deletes it. It is only written when a cache
                            // object already exists; nothing here creates one.
                            JSONObject cache = CacheMgr.get(ECacheList.ORDER_FOLLOW_TEMP, JSONObject.class);
                            if (cache != null) {
                                try {
                                    cache.put(message.user.uid, 1);
                                    CacheMgr.put(ECacheList.ORDER_FOLLOW_TEMP, cache);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Redraws immediately so the button reflects the optimistic state.
                            adapter.notifyDataSetChanged();

                            RelationReqs.RelationCreate req = new RelationReqs.RelationCreate();
                            req.friend_uid_array.add(message.user.uid);
                            CloudApi.sendReq(req, new BaseListener() {
                                @Override
                                public void onSuccess() {
                                    ToastUtils.show(getActivity(), "关注成功");
                                }

                                @Override
                                public void onFailed(ErrorCode retCode) {
                                    // A -1205 result takes the success path, so nothing is rolled
                                    // back and the same toast as on success is shown.
                                    if (retCode.code == -1205) {
                                        onSuccess();
                                    } else {
                                        ToastUtils.show(getActivity(), "关注失败");
                                        // Rollback reverses, in the same order, the three steps
                                        // taken before the request: the subscribe flag, the cache
                                        // entry and the redraw.
                                        message.subscribe = false;
                                        JSONObject cache = CacheMgr.get(ECacheList.ORDER_FOLLOW_TEMP, JSONObject.class);
                                        if (cache != null) {
                                            cache.remove(message.user.uid);
                                            CacheMgr.put(ECacheList.ORDER_FOLLOW_TEMP, cache);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.imgVwMenu:
                showMyDialog(v);
                break;
            default:
                break;
        }
    }

    public void refreshData() {
        // Clearing the temporary follow map first means the freshly loaded list becomes the only
        // source of follow state.
        CacheMgr.delete(ECacheList.ORDER_FOLLOW_TEMP);
        OrderNotice.clearNotice();
        if(mVmListVw != null) {
            Log.i(TAG,"refreshData");
            // Posted with a 50 ms delay on the list view's queue, so focus, selection and reload
            // run after the current UI work has finished.
            mVmListVw.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVmListVw.requestFocus();
                    mVmListVw.setItemChecked(0, true);
                    // Checking and selecting row 0 moves the list back to the top before onRefresh
                    // reloads it.
                    mVmListVw.setSelection(0);
                    mVmListVw.onRefresh();
                }
            }, 50);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVmListVw.unregisterContentDeleteReceiver(getActivity());
    }

    private void showMyDialog(View menu) {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        // A tap outside the dialog dismisses it, with no action taken.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        final Window window = dlg.getWindow();
        // 设置显示视图
        window.setContentView(R.layout.dlg_order);

        // The menu view's tag carries the item position, which is read when the option is tapped
        // rather than when the dialog opens.
        final View v = menu;
        window.findViewById(R.id.tv_content2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dlg.cancel();
                if(User.checkAndLoginIn()) {
                    int pos = (int) v.getTag();
                    Object obj = dataSource.getItem(pos);
                    if (obj != null && obj instanceof CommunityResps.Message) {
                        CommunityResps.Message msg = (CommunityResps.Message) obj;
                        dataSource.remove(pos);
                        dataSource.remove(pos);
                        // The request uses the message captured before removal, so it still has
                        // the item's user.
                        doNotLikeorder(msg);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    private void doNotLikeorder(final CommunityResps.Message message){
        // A request is sent only for a message with a user and a non-empty uid; anything else
        // produces a toast and no network call.
        if(message != null && message.user != null && !TextUtils.isEmpty(message.user.uid)){
            RelationReqs.RelationUninteresting req = new RelationReqs.RelationUninteresting();
            req.target_uid = message.user.uid;
            CloudApi.sendReq(req, new BaseListener() {
                @Override
                public void onFailed(ErrorCode retCode) {
                    // Only failure is handled; success is silent, because the item was already
                    // removed locally.
                    super.onFailed(retCode);
                    ToastUtils.show(getActivity(), "失败");
                }
            });

        }else{
            ToastUtils.show(getActivity(), "无效数据");
        }
    }

}
