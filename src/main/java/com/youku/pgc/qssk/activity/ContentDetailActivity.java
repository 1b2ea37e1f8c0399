/*
 * Shows one community content item, either as a video player with a comment list or as a single
 * teletext view. The item reaches the screen through openActivity/getIntent, as a message id or as
 * a serialized JSON object. onCreate wires the views, then parseExtras draws at once from embedded
 * JSON when there is any, and also fetches the item by id to refresh it. processMuData chooses
 * between the video DTO and the teletext DTO. initFragment adds the matching fragments once,
 * guarded by mIsInitFragment. For video items, a rotation switches between a full-screen player
 * (landscape) and the cached layout with header and comments (portrait).
 */
package com.youku.pgc.qssk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.cloudcommunity.ApiFunction;
import com.youku.pgc.cloudapi.cloudcommunity.BaseMuDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityTeletextDto;
import com.youku.pgc.cloudapi.cloudcommunity.CommunityVideoDto;
import com.youku.pgc.cloudapi.cloudcommunity.SimpleJsonResponse;
import com.youku.pgc.cloudapi.community.CommunityDefine;
import com.youku.pgc.qssk.fragment.ContentDetailComment;
import com.youku.pgc.qssk.fragment.ContentTeletextComment;
import com.youku.pgc.qssk.fragment.ContentVideoPlayer;
import com.youku.pgc.qssk.media.BaseVideoActivity;

import org.json.JSONObject;

public class ContentDetailActivity extends BaseVideoActivity {

    private static final String TAG = ContentDetailActivity.class.getSimpleName();
    /**
     * The content container's original layout params, captured in initView before any rotation.
     * Portrait restores them after landscape has replaced them with MATCH_PARENT params.
     */
    private RelativeLayout.LayoutParams mCacheLayoutParams;
    private ContentDetailComment mDetailCommentFragment;
    private ContentVideoPlayer mVideoPlayerFragment;

    private ContentTeletextComment mContentTeletextComment;

    private BaseMuDto mBaseDto;
    private CommunityVideoDto mVideoDto;
    private CommunityTeletextDto mTeletextDto;

    private ViewGroup mLayoutCommentInfo;
    private ViewGroup mLayoutContent; // add fragment
    private ViewGroup mLayoutHeader;
    private View mProBarLoading;
    private View mCommentControllerView;
    /**
     * Set the first time fragments are added. Later initFragment calls, from the network response
     * after embedded data or from reload taps, then add no duplicates.
     */
    boolean mIsInitFragment = false;

    private TextView mTxtVwError;
    private View mLayoutError;
    public static final String MSG_ID = "msgId";
    public static final String MSG_DATA = "msgData";

    /**
     * Launch timestamp set only by openActivity and used only for the timing log in onCreate. A
     * launch built from getIntent directly logs against whatever value was stored before.
     */
    private static long start;
    /**
     * getIntent always returns a new Intent here, so the null check always passes.
     */
    public static void openActivity(Context context, String msgId) {
        Intent intnet = getIntent(context, msgId);
        if (intnet != null)  {
            start = System.currentTimeMillis();
            context.startActivity(intnet);
        }
    }
    public static void openActivity(Context context, JSONObject dto) {
        Intent intnet = getIntent(context, dto);
        if (intnet != null)  {
            start = System.currentTimeMillis();
            context.startActivity(intnet);
        }
    }

    public static Intent getIntent(Context context, String msgId) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.putExtra(MSG_ID, msgId);
        // FLAG_ACTIVITY_NEW_TASK allows the start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getIntent(Context context, JSONObject dto) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        // The JSON is embedded only when its string form is under 51,200 characters (50 * 1024). A
        // larger or null object leaves the intent with neither extra, so parseExtras finds no id,
        // shows the error toast and finishes.
        if (dto != null && dto.toString().length() < 50 * 1024) {
            intent.putExtra(MSG_DATA, dto.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_detail_activity);

        // Views must be bound before parseExtras, because it and its callbacks toggle the error
        // page and the spinner.
        initView();
        parseExtras();
        Log.d(TAG, "onCreate use time " + (System.currentTimeMillis() - start) + " ms");
    }

    private void parseExtras() {
        // When this yields null (no MSG_DATA extra), the id comes from the MSG_ID extra instead.
        JSONObject dtoJson = JSONUtils.parseJSONObjct(getIntent().getStringExtra(MSG_DATA), null);
        String msgId = null;
        if (dtoJson != null) {
            BaseMuDto baseDto = BaseMuDto.getInstance(dtoJson);
            msgId = baseDto.id;
            // Embedded data is rendered at once, and the request below still runs to refresh it
            // from the server.
            if (processMuData(dtoJson)) {
                initFragment();
            }
        } else {
            msgId = getIntent().getStringExtra(MSG_ID);
        }

        if (msgId == null) {
            ToastUtils.show("详情内容数据错误");
            finish();
        } else {
            // onStart shows the spinner and onFailed shows the error page, but only while nothing
            // is displayed yet (mBaseDto null). Content shown from embedded JSON therefore stays
            // visible on a slow or failed fetch.
            ApiFunction.messageFeGetWithView(msgId, new ApiFunction.Callback() {

                @Override
                public void onSuccess(SimpleJsonResponse response) {
                    if (onMsgReturn(response)) {
                        // The response can arrive after the activity has closed, and adding
                        // fragments then must be avoided.
                        if (!isDestroyed()) {
                            initFragment();
                        }
                    } else if (mBaseDto == null) {
                        showErrorPage(true);
                    }
                    if (mProBarLoading != null) {
                        mProBarLoading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(int errCode) {
                    if (mBaseDto == null) {
                        showErrorPage(true);
                    }
                }

                @Override
                public void onStart() {
                    if (mBaseDto == null) {
                        showErrorPage(false);
                    }
                }
            });
        }
    }

    /**
     * true shows the error panel and hides the spinner; false is the loading state: the panel
     * hidden and the spinner shown.
     */
    private void showErrorPage(boolean isError) {
        if (isError) {
            mLayoutError.setVisibility(View.VISIBLE);
            mProBarLoading.setVisibility(View.GONE);
        } else {
            mLayoutError.setVisibility(View.GONE);
            mProBarLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回数据处理
     */
    private boolean onMsgReturn(Object data) {
        // Accepts a SimpleJsonResponse (its data payload) or a raw JSON string. Any other input
        // leaves dataObj null, so processMuData returns false.
        Object dataObj = null;
        if (data instanceof SimpleJsonResponse) {
            SimpleJsonResponse sjResponse = (SimpleJsonResponse) data;
            dataObj = sjResponse.getData();
        } else if (data instanceof String) {
            dataObj = JSONUtils.parseJSONObjct(((String) data), null);
        }
        return processMuData(dataObj);
    }

    /**
     * Returns true only for a JSONObject. It sets mBaseDto and one DTO: a video item that is not
     * transmitted goes to mVideoDto, and anything else, including a transmitted video, goes to
     * mTeletextDto. The other DTO field keeps its earlier value.
     */
    private boolean processMuData(Object dataObj) {
        boolean hasData = false;
        if (dataObj instanceof JSONObject) {
            mBaseDto = BaseMuDto.getInstance((JSONObject) dataObj);

            if (CommunityDefine.EContentType.TYPE_VIDEO.equals(mBaseDto.type) && !mBaseDto.is_transmit) {
                mVideoDto = CommunityVideoDto.getInstance((JSONObject) dataObj);
            } else {
                mTeletextDto = CommunityTeletextDto.getInstance((JSONObject) dataObj);
            }

            hasData = true;
        }

        return hasData;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mLayoutHeader = (ViewGroup) findViewById(R.id.layoutHeader);
        mLayoutContent = (ViewGroup) findViewById(R.id.layoutContent);
        mLayoutCommentInfo = (ViewGroup) findViewById(R.id.layoutCommentInfo);
        // Cached before any orientation change, so portrait can restore it.
        mCacheLayoutParams = (RelativeLayout.LayoutParams) mLayoutContent.getLayoutParams();
        mProBarLoading = findViewById(R.id.progLoading);
        mCommentControllerView = findViewById(R.id.commentControllerView);
        mLayoutError = findViewById(R.id.layoutError);
        mTxtVwError = (TextView) findViewById(R.id.txtVwError);
        mLayoutError.setVisibility(View.GONE);
        mLayoutError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the error page reruns the whole intent parse and the fetch.
                parseExtras(); // reload
            }
        });
    }



    /**
     * Does nothing until a DTO exists. An invalid status shows the status error text instead of
     * content. Otherwise it clears the error and loading states on every call, and adds fragments
     * only once, preferring video when mVideoDto is set.
     */
    private void initFragment() {
        if (mVideoDto != null || mTeletextDto != null) {
            if (!mBaseDto.status.isValid()) {
                mTxtVwError.setText(R.string.content_status_error);
                showErrorPage(true);
            } else {
                mLayoutError.setVisibility(View.GONE);
                mProBarLoading.setVisibility(View.GONE);
                if (mIsInitFragment) {
                    return;
                }
                mIsInitFragment = true;
                if (mVideoDto != null) {
                    initVideoFragment();
                } else {
                    initTeletextFragment();
                }
            }
        }
    }

    private void initVideoFragment() {
        setIsVideo(true);
        mVideoPlayerFragment = ContentVideoPlayer.getInstance(mVideoDto);
        mDetailCommentFragment = ContentDetailComment.getInstance(mVideoDto);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // The player goes into the content container and the comments into the separate comment
        // area, which landscape hides.
        tr.add(R.id.layoutContent, mVideoPlayerFragment);
        tr.add(R.id.layoutCommentInfo, mDetailCommentFragment);
        tr.commit();
    }

    private void initTeletextFragment() {
        mContentTeletextComment = ContentTeletextComment.getInstance(mTeletextDto);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        // Teletext uses only the content container; the comment area is left empty.
        tr.add(R.id.layoutContent, mContentTeletextComment);
        tr.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only video pages react to rotation, and the layout change runs before the superclass
        // handler.
        if (mVideoDto != null) {
            videoConfigOrientation(newConfig.orientation);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any orientation other than landscape or portrait changes no layout, but still hides the
     * keyboard below.
     */
    private void videoConfigOrientation(final int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutContent
                    .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            mLayoutHeader.setVisibility(View.GONE);
            mLayoutCommentInfo.setVisibility(View.GONE);
            mCommentControllerView.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutContent.setLayoutParams(mCacheLayoutParams);
            mLayoutHeader.setVisibility(View.VISIBLE);
            mLayoutCommentInfo.setVisibility(View.VISIBLE);
            mCommentControllerView.setVisibility(View.VISIBLE);
        }

        // Hides the soft keyboard after a rotation, but only when the method manager is active and
        // a view has focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

}
