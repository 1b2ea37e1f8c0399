/*
 * Shows a profile screen inside its host activity as a fixed list of entries, most of which open
 * another screen when tapped. The view is inflated once and kept, and the list, click handlers and
 * adapter are set up only on the first onActivityCreated. Each onResume asks LocalData for user
 * info and redraws the list when cached or fetched data arrives. The info entry opens a dialog
 * that starts a photo picker writing to a temporary path. The picker's result comes back as an
 * ActivityResultEvent, and on success the file is stored as the home background and a user-info
 * change is announced.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.base.activity.BaseEventFragment;
import com.youku.framework.events.ActivityResultEvent;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.events.UserInfoChangeEvent;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.adapter.MeListVwAdapter;
import com.youku.pgc.qssk.database.UserDatabaseApi;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.PathUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MeActivityFragment extends BaseEventFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "MeActivityFragment";

    protected CommunityDefine.UserBaseInfo userBaseInfo;
    protected CommunityDefine.UserInfo userInfo;

    protected Activity mActivity;
    private View mVmFragment;
    private ListView mListView;
    ArrayList<CmsResps.MeListItem> mList;
    MeListVwAdapter mAdapter;

    private View mLayoutAfter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in mVmFragment, so a recreated view reuses the same tree. It
        // is not attached to the container here (false), because the returned view is added for
        // the fragment.
        if (mVmFragment == null) {
            mVmFragment = inflater.inflate(R.layout.fragment_main_me, container, false);
        }
        Log.i(TAG, "onCreateView");
        return mVmFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");

        // mActivity doubles as an "already initialised" flag, so listeners and the adapter are set
        // only once per fragment instance. The order matters: initView must find the list and
        // layout before initListener and initAdapter use them.
        if (mActivity == null) {
            Log.i(TAG, "Activity");
            mActivity = getActivity();
            initView();
            initListener();
            initAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void initView() {
        // The list is looked up through the activity's view hierarchy rather than mVmFragment, so
        // it must already be attached when onActivityCreated runs.
        mListView = (ListView) getActivity().findViewById(R.id.listVwMe);
        mLayoutAfter = mVmFragment.findViewById(R.id.layoutAfter);

    }

    private void initListener() {
        mLayoutAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),
                        UserBarcodeActivity.class));
            }
        });
    }


    private void initAdapter() {
        // There are eleven entries, and the dividers are entries too, so click positions count
        // them; for example, position 2 is ME_NEWS and position 10 is ME_SETTING.
        mList = new ArrayList<>();
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_INFO));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_DIVIDER_AREA));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_NEWS));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_DIVIDER_LINE));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_PUBLISH));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_DIVIDER_LINE));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_FAVORITE));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_DIVIDER_LINE));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_CHECK_IN));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_DIVIDER_SETTING_AREA));
        mList.add(new CmsResps.MeListItem(CommunityDefine.EMeType.ME_SETTING));
        mAdapter = new MeListVwAdapter(getActivity(), mList, null);
        mListView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mList directly. Divider types fall through to default, so tapping
        // them does nothing.
        CmsResps.MeListItem data = mList.get(position);
        switch (data.type) {
            case ME_INFO:
                showMyDialog();
                break;
            case ME_NEWS:
                startActivity(new Intent(getActivity(), MyMessageActivity3.class));
                break;
            case ME_PUBLISH:
                startActivity(new Intent(getActivity(), UserHomeActivity.class));
                break;
            case ME_FAVORITE:
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case ME_SETTING:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case ME_CHECK_IN:
                startActivity(new Intent(getActivity(), CheckInActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Before initAdapter has run, only a log line is written. The listener callbacks pass no data;
     * each only makes the adapter redraw.
     */
    public void refreshData() {
        if (mAdapter == null) {
            Log.i(TAG, "refreshData null");
        }
        else {
            LocalData.requestUserInfo(new LocalData.LoadDataListener() {
                @Override
                public void onCacheDataLoaded() {
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onApiDataLoaded() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * This is the output file the picker is asked to write. It is set when the change-background
     * option is tapped and checked for existence in onPhotoSelectResult.
     */
    private String mTmpBackgroundPath;
    public static final int SELECT_BACKGROUND = 1;

    private void showMyDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setCanceledOnTouchOutside(true);
        // show() runs before the window content is replaced, so the custom layout overrides the
        // content the dialog builds when shown.
        dlg.show();
        Window window = dlg.getWindow();
        // Replace the whole dialog window content with the custom layout
        window.setContentView(R.layout.dlg_alert_opt5);
        TextView tvContent1 = (TextView) window.findViewById(R.id.tv_content1);
        tvContent1.setText(R.string.menu_user_background_change);

        tvContent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is the photo dir + user id + current millis + ".png"; for example, id
                // "42" at time 1000 gives dir + "421000.png", so each pick targets a new file.
                mTmpBackgroundPath = PathUtils.getPublishPhotoDir() + User.getUserId()
                        + System.currentTimeMillis() + ".png";
                // The 3 passed here is the same value onPhotoSelectResult accepts as the action.
                // The width and height come from the home-background dimensions.
                PhotoSelectorActivity.startMeForResult(getActivity(), SELECT_BACKGROUND,
                        null, 3,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.user_home_background_width),
                        getResources().getDimensionPixelSize(R.dimen.user_home_background_height),
                        mTmpBackgroundPath);
                dlg.dismiss();
            }
        });

        dlg.setCanceledOnTouchOutside(true);
    }


    /**
     * Following EventBus's naming rule, onEventMainThread is delivered on the main thread, so the
     * UI and dialog code it reaches runs there.
     */
    public void onEventMainThread(ActivityResultEvent event) {
        onPhotoSelectResult(event.action, event.result, event.data);
    }


    public void onPhotoSelectResult(int action, int resultCode, Intent data) {

        // Any other action is ignored, so results meant for other pickers pass through untouched.
        if (action == 3) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Nothing is stored unless the result carries extras and the picker actually
                    // wrote mTmpBackgroundPath.
                    if (data != null && data.getExtras() != null) {
                        Intent intent = new Intent(Broadcast.USER_INFO_CHANGE);
                        if (FileUtils.isFileExist(mTmpBackgroundPath)) {
                            String tmpBackground = "file:///" + mTmpBackgroundPath;
                            UserDatabaseApi.setUserHomeBackgroundUrlSync
                                    (tmpBackground);
                            ImageLoader.getInstance().getDiskCache().remove
                                    (tmpBackground);
                            // The change is announced twice: as a service action with the
                            // USER_INFO_CHANGE broadcast, and as an EventBus event for in-app
                            // subscribers.
                            CloudDataService.postServiceAction(intent);
                            EventBus.getDefault().post(new UserInfoChangeEvent());
                        }
                    }
                    break;
                case 2:
                    // Permission failure: ask the user to log in again
                    User.doUserLogAgain(getActivity());
                    break;
                default:
                    break;
            }
        }
    }

}
