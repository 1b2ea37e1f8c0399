/*
 * Shows a swipeable, auto-advancing banner of cover images, built once from the first JSON object
 * passed to updateData. updateUIByData copies each element's "cover" and "title" into two parallel
 * lists, and imgData turns them into indicator dots, one ImageView per cover and a ViewPager
 * adapter. The adapter reports a near-endless page count and maps each position to a view by its
 * remainder, so the pager wraps around. A Handler runnable moves the pager every 2 seconds;
 * onPageSelected feeds the reached position back into the shared currentItem counter and refreshes
 * the dots and title. Attach and detach restart or stop that runnable.
 */
package com.youku.pgc.qssk.view.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.base.BaseView;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.activity.ContentDetailActivity;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页面水平滑动图片展示控件
 *
 */
public class DiscoverHorizontalPagerView extends BaseView implements
        ViewPager.OnPageChangeListener {
    /**
     * Rebuilt in imgData from the element array, which it keeps for click lookups.
     */
    private MyAdapter adapter = null;
    private Context mContext = null;
    private View mRootView;

    private TextView tvPagerCont = null;

    /**
     * Titles, index-aligned with imgList: both are appended in the same step for each element.
     */
    private List<String> contList;

    private List<String> imgList;

    /**
     * 图片滑动的ViewPager
     */
    private ViewPager viewpagerFindTabImg = null;
    /**
     * 指示点容器
     */
    private ViewGroup linelayoutPointGroup = null;
    /**
     * 当前滑动到的位置
     */
    private int currentItem = -1;
    /**
     * True while the user drags the pager and false once it settles, as set in
     * onPageScrollStateChanged.
     */
    boolean nowAction = false;
    /**
     * Runs the autoplay runnable on the thread that created this view.
     */
    private Handler mHandler = new Handler();
    private Runnable mAutoPlay;
    /**
     * One view per cover, in imgList order; a page position modulo this length picks the view.
     */
    private ImageView[] mImageViews;
    /**
     * Second set of views used only with exactly two images, so neighbouring pages never share
     * one view.
     */
    private ImageView[] mSpareViews;

    /**
     * Sized to the image count; its length sizes mImageViews.
     */
    private int[] imgIdArray;

    /**
     * Indicator dots, one per image, in the same order as the covers.
     */
    private ImageView[] tips;

    /**
     * Raw "elements" array, handed to the adapter so a click can find the element's "mu_data".
     */
    private JSONArray array = null;

    /**
     * Cleared after the first successful build, so later updateData calls leave the banner as it
     * is.
     */
    private boolean isFirst = true;

    public DiscoverHorizontalPagerView(Context context) {
        super(context);
    }

    @Override
    public void inflater(Context context) {
        // Creates both lists here, so clean() and the loops in updateUIByData always have lists to
        // work on.
        this.mContext = context;
        mRootView = LayoutInflater.from(context).inflate(
                R.layout.discover_horizontalpager, this);
        imgList = new ArrayList<String>();
        contList = new ArrayList<String>();
    }

    @Override
    protected void initView() {
        super.initView();
        viewpagerFindTabImg = (ViewPager) mRootView.findViewById(R.id.viewpagerFindTabImg);
        linelayoutPointGroup = (ViewGroup) mRootView.findViewById(R.id.layoutIndicator);
        tvPagerCont = (TextView) mRootView.findViewById(R.id.txtTitle);
    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        // Only a JSONObject builds the banner, and only on the first such call.
        if (data instanceof JSONObject && isFirst) {
            updateUIByData((JSONObject) data);
            isFirst = false;
        }
    }

    private void updateUIByData(JSONObject datas) {
        clean();
        // A missing "elements" key gives an empty array, so zero images, zero dots and a page
        // count of 0.
        array = JSONUtils.getJSONArray(datas, "elements", new JSONArray());
        for (int i = 0; i < array.length(); i++) {
            // An element that is not an object is logged and skipped, so it adds neither a cover
            // nor a title.
            try {
                JSONObject obj = array.getJSONObject(i);
                imgList.add(JSONUtils.getString(obj, "cover", ""));
                contList.add(JSONUtils.getString(obj, "title", "热门视频"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        imgData();

    }

    private void clean() {
        if (!imgList.isEmpty()) {
            imgList.clear();
        }
        if (!contList.isEmpty()) {
            contList.clear();
        }
    }

    private void imgData() {
        imgIdArray = new int[imgList.size()];
        // 将点点加入到ViewGroup中
        tips = new ImageView[imgList.size()];
        // Dot 0 starts focused to match the first cover, which is the page shown first.
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView
                    .setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.bg_firsttab_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.bg_firsttab_unfocused);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            linelayoutPointGroup.addView(imageView, layoutParams);
        }

        mImageViews = new ImageView[imgIdArray.length];

        // 将图片装载到数组中
        for (int i = 0; i < imgList.size(); i++) {
            // An empty cover URL falls back to the app icon as background instead of loading an
            // image.
            ImageView imageView = new ImageView(mContext);
            if (!StringUtils.isEmpty(imgList.get(i))) {
                String mImgPath = imgList.get(i).toString();
                ImageDisplayHelper.displayImage(mImgPath, imageView, ImageDisplayHelper.EImageType.TYPE_DISCOVER);
            } else
                imageView.setBackgroundResource(R.drawable.app_icon);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageViews[i] = imageView;
        }
        // With two images the pages on both sides of the current one map to the same view, because
        // (p-1)%2 equals (p+1)%2. A second set lets those neighbours be separate views. With any
        // other count this stays null.
        mSpareViews = null;
        if (mImageViews.length == 2) {
            mSpareViews = new ImageView[] {newCoverView(imgList.get(0)), newCoverView(imgList.get(1))};
        }

        // 设置Adapter
        adapter = new MyAdapter(mContext, array);
        viewpagerFindTabImg.setAdapter(adapter);

        viewpagerFindTabImg.setOnPageChangeListener(this);

        // 自动轮播图片
        if (mImageViews.length > 1) {

            // Starts far from 0 so the user can swipe backward for a long way. With 3 images this
            // is page 300; 300 % 3 = 0, so the first cover shows.
            viewpagerFindTabImg.setCurrentItem(mImageViews.length * 100, false);
            mAutoPlay = new Runnable() {
                @Override
                public void run() {
                    // Schedules the next tick before moving, so the loop keeps going every 2
                    // seconds until the callbacks are removed.
                    mHandler.postDelayed(this, 2000);
                    viewpagerFindTabImg.setCurrentItem(currentItem);
                    // onPageSelected sets currentItem to the page reached. After a move the
                    // counter therefore sits one past the shown page, and a user swipe restarts
                    // the count from the swiped page.
                    currentItem++;
                }
            };
            mHandler.postDelayed(mAutoPlay, 2000);

        } else {
            // With one image the dot and title are set directly. With none, onPageSelected is
            // skipped, because it takes the position modulo the image count, which would divide by
            // zero.
            viewpagerFindTabImg.setCurrentItem(0);
            if (mImageViews.length == 1) {
                onPageSelected(0);
            }
        }

        // 绑定触屏事件，阻止父控件拦截滑动
        viewpagerFindTabImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asks the parent on every touch not to intercept, so a scrolling container cannot
                // take the horizontal swipe. Returning false still lets the ViewPager handle the
                // event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * Builds a cover view the same way as the main loop in imgData: it loads the URL, or shows the
     * app icon when the URL is empty.
     */
    private ImageView newCoverView(String path) {
        ImageView imageView = new ImageView(mContext);
        if (!StringUtils.isEmpty(path)) {
            ImageDisplayHelper.displayImage(path, imageView, ImageDisplayHelper.EImageType.TYPE_DISCOVER);
        } else
            imageView.setBackgroundResource(R.drawable.app_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Autoplay exists only when there is more than one image. Removing before posting keeps
        // one pending tick after repeated attaches.
        if (mAutoPlay != null) {
            mHandler.removeCallbacks(mAutoPlay);
            mHandler.postDelayed(mAutoPlay, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so the Handler no longer drives the pager after this view leaves the
        // window.
        if (mAutoPlay != null) {
            mHandler.removeCallbacks(mAutoPlay);
        }
        super.onDetachedFromWindow();
    }

    // ////////////////////////////////////////PageAdapter适配器//////////////////////////////////
    public class MyAdapter extends PagerAdapter {

        /**
         * Used to start the detail activity on click.
         */
        private Context context;
        private JSONArray array;//点击跳转时取数据用

        public MyAdapter(Context context, JSONArray array) {
            this.context = context;
            this.array = array;
        }

        @Override
        public int getCount() {
            // With no images the pager has no pages. Otherwise the count is Integer.MAX_VALUE,
            // which makes scrolling practically endless.
            if (mImageViews.length == 0) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(View container, int position) {

            View view;
            if (position % mImageViews.length < 0) {
                view = mImageViews[mImageViews.length + position];
            } else {
                // The remainder picks the cover: with 3 images, position 301 shows view 1.
                view = mImageViews[position % mImageViews.length];
                // For two images, positions come in blocks of 2, and every odd-numbered block uses
                // the spare set. Position 201 (block 100) gets main view 1 and 203 (block 101)
                // gets spare view 1, so neighbours differ.
                if (mSpareViews != null && (position / mImageViews.length) % 2 == 1) {
                    view = mSpareViews[position % mImageViews.length];
                }
            }
            // Captured so the click handler knows which element this page shows.
            final int positions = position;
            // A view can have only one parent, and a reused view may still sit in the pager from
            // an earlier position.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            ((ViewPager) container).addView(view);
            // 点击跳转
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks do nothing until a page has been selected at least once.
                    if (currentItem != -1) {
                        if (0 != mImageViews.length) {
                            try {
                                // The element is chosen by the same remainder as the view. Its
                                // "mu_data" defaults to null when absent.
                                JSONObject obj = array.getJSONObject(positions % mImageViews.length);

                                JSONObject mu_data = JSONUtils.getJSONObject(obj, "mu_data", null);

                                String type = JSONUtils.getString(mu_data, "type", "4");

                                Intent intent = null;

                                intent = ContentDetailActivity.getIntent(context, mu_data);

                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
            });
            return view;
        }
    }

    // ***********************************OnPageChangeListener***************************//

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the position for autoplay, then focuses the dot and title for position modulo the
        // image count.
        currentItem = position;
        setImageBackground(position % mImageViews.length);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            nowAction = false;
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            nowAction = true;
        }

    }

    private void setImageBackground(int selectItems) {
        // Only the dot at selectItems is focused, and the title comes from contList at the same
        // index.
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.bg_firsttab_focused);

                // 切换对应的图片文字
                tvPagerCont.setText(contList.get(i));

            } else {
                tips[i].setBackgroundResource(R.drawable.bg_firsttab_unfocused);

            }
        }
    }
}
