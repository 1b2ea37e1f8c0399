/*
 * Shows hot videos from the module's "elements" array in up to two rows of two, starting at an
 * index kept in the module JSON under "_start_". The "change" button moves "_start_" to the end of
 * the current window and redraws. When fewer than two elements remain, showVideos wraps to 0 and
 * writes that back. A third row holds the "more" and "change" buttons, shown per the "show_more"
 * and "refresh" flags. A click on a video reads "_start_" again to find its element, so
 * mModuleData is state shared by all three steps.
 */
package com.youku.pgc.qssk.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.cms.CmsResps;
import com.youku.pgc.qssk.activity.MoreListActivity;
import com.youku.pgc.qssk.view.HotVideoView;
import com.youku.pgc.utils.ContentTextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现页，热门视频
 */
public class DiscoverHotVideoView extends BaseView implements View.OnClickListener {

private static final int DEFAULT_VIDEO_COUNT = 4;

/**
 * Two videos per row.
 */
private static final int DEFAULT_PER_LINE = DEFAULT_VIDEO_COUNT / 2;

	private HotVideoView mVideo1;
	private HotVideoView mVideo2;
	private HotVideoView mVideo3;
	private HotVideoView mVideo4;
	private ViewGroup mMoreVideo;
	private ViewGroup mChangeVideo;
	private ViewGroup mDivider;

    private View mLayoutLevel1;
    private View mLayoutLevel2;
    private View mLayoutLevel3;

	/**
	 * Mutated in place: showVideos and changeVideo write "_start_", and jumpDetail reads it.
	 */
	private JSONObject mModuleData;

	/**
	 * Index just past the last element shown; changeVideo uses it as the next start.
	 */
	private int mEnd;

	public DiscoverHotVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoverHotVideoView(Context context) {
		super(context);
	}

	@Override
	public void inflater(Context context) {
		LayoutInflater.from(context).inflate(R.layout.discover_hot_video, this);
	}

	@Override
	public void initView() {
		super.initView();
		mVideo1 = (HotVideoView) findViewById(R.id.video1);
		mVideo2 = (HotVideoView) findViewById(R.id.video2);
		mVideo3 = (HotVideoView) findViewById(R.id.video3);
		mVideo4 = (HotVideoView) findViewById(R.id.video4);
		mMoreVideo = (ViewGroup) findViewById(R.id.moreVideo);
		mChangeVideo = (ViewGroup) findViewById(R.id.changeVideo);
		mDivider = (ViewGroup) findViewById(R.id.divider);
        mLayoutLevel1 = findViewById(R.id.layoutLevel1);
        mLayoutLevel2 = findViewById(R.id.layoutLevel2);
        mLayoutLevel3 = findViewById(R.id.layoutLevel3);
		mVideo1.setOnClickListener(this);
		mVideo2.setOnClickListener(this);
		mVideo3.setOnClickListener(this);
		mVideo4.setOnClickListener(this);
		mMoreVideo.setOnClickListener(this);
		mChangeVideo.setOnClickListener(this);
	}

	@Override
	public void updateData(Object data) {
		super.updateData(data);
		if (data instanceof JSONObject) {
			updateBaseUIByData((JSONObject) data);
        } else if (data instanceof CmsResps.FeItem) {
        	CmsResps.FeItem item = (CmsResps.FeItem) data;
			updateBaseUIByData(item.data);
        }
	}

	private void updateBaseUIByData(JSONObject data) {
        mModuleData = data;
        mEnd = showVideos();
	}

    @Override
    public void onClick(View v) {
        // Video slots 1 to 4 map to offsets 0 to 3 from the current "_start_".
        switch (v.getId()) {
            case (R.id.video1) : {
                jumpDetail(0);
                break;
            }
            case (R.id.video2) : {
                jumpDetail(1);
                break;
            }
            case (R.id.video3) : {
                jumpDetail(2);
                break;
            }
            case (R.id.video4) : {
                jumpDetail(3);
                break;
            }
            case (R.id.moreVideo) : {
                MoreListActivity.openActivity(getContext(), mModuleData);
                break;
            }
            case (R.id.changeVideo) : {
                changeVideo();
                break;
            }
        }
    }

    /**
     * The divider is shared with displayMore. showVideos calls this second, so this value wins:
     * with show_more true and refresh false the divider ends up GONE.
     */
    private void displayRefresh(boolean isShow) {
        if (isShow) {
            mDivider.setVisibility(View.VISIBLE);
            mChangeVideo.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
            mChangeVideo.setVisibility(View.GONE);
        }
    }

    private void displayMore(boolean isShow) {
        if (isShow) {
            mDivider.setVisibility(View.VISIBLE);
            mMoreVideo.setVisibility(View.VISIBLE);
        } else {
            mDivider.setVisibility(View.GONE);
            mMoreVideo.setVisibility(View.GONE);
        }
    }

    private void displayAll(boolean isShow) {
        if (isShow) {
            mLayoutLevel1.setVisibility(View.VISIBLE);
            mLayoutLevel2.setVisibility(View.VISIBLE);
            mLayoutLevel3.setVisibility(View.VISIBLE);
        } else {
            mLayoutLevel1.setVisibility(View.VISIBLE);
            mLayoutLevel2.setVisibility(View.VISIBLE);
            mLayoutLevel3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the end of the window shown. With 7 elements and _start_ 4, left is 3, so row 1
     * shows 4 and 5, row 2 hides and the end is 6. A change then makes start 6 and left 1, which
     * wraps to 0: elements 0 to 3 show and the end is 4.
     */
    private int showVideos() {
        int end = 0;
        JSONArray elems = JSONUtils.getJSONArray(mModuleData, "elements", new JSONArray());
        boolean showMore = JSONUtils.getBoolean(mModuleData, "show_more", false);
        boolean refresh = JSONUtils.getBoolean(mModuleData, "refresh", false);

        // The button row appears if either flag is set; each button then shows only if its own
        // flag is true.
        if (showMore || refresh) {
            mLayoutLevel3.setVisibility(View.VISIBLE);
            displayMore(showMore);
            displayRefresh(refresh);
        } else {
            mLayoutLevel3.setVisibility(View.GONE);
        }

        // Fewer than two elements hide both video rows and leave end at 0.
        if (elems.length() < DEFAULT_PER_LINE) {
            mLayoutLevel1.setVisibility(View.GONE);
            mLayoutLevel2.setVisibility(View.GONE);
        } else {
            int start = JSONUtils.getInt(mModuleData, "_start_", 0);
            int left = elems.length() - start;
            if (left < DEFAULT_PER_LINE) {
                start = 0;
                left = elems.length();
                // keep the stored start in step with what is shown, jumpDetail reads it
                try {
                    mModuleData.put("_start_", start);
                } catch (Exception e) {
                }
            }
            mLayoutLevel1.setVisibility(View.VISIBLE);
            mVideo1.updateData(elems.optJSONObject(start));
            mVideo2.updateData(elems.optJSONObject(start+1));
            // Fewer than four remaining fill only the first row.
            if (left < DEFAULT_VIDEO_COUNT) {
                mLayoutLevel2.setVisibility(View.GONE);
                end = start + DEFAULT_PER_LINE;
            } else {
                mLayoutLevel2.setVisibility(View.VISIBLE);
                mVideo3.updateData(elems.optJSONObject(start+2));
                mVideo4.updateData(elems.optJSONObject(start+3));
                end = start + DEFAULT_VIDEO_COUNT;
            }
        }

        return end;
    }

    private void changeVideo() {
        try {
            // The next window starts where the current one ended. showVideos resets the start to 0
            // if too few elements remain.
            mModuleData.put("_start_", mEnd);
        } catch (Exception e) {
        }
        mEnd = showVideos();
    }

    private void jumpDetail(int position) {
        JSONArray elems = JSONUtils.getJSONArray(mModuleData, "elements", new JSONArray());
        // optJSONObject gives null past the array's end, and then nothing opens. The detail screen
        // also opens only when the view's context is an Activity.
        JSONObject data = elems.optJSONObject(JSONUtils.getInt(mModuleData, "_start_", 0) + position);
        if (data != null && mmContext instanceof Activity) {
            ContentTextUtils.jumpDetail((Activity) mmContext, data);
        }
    }

}
