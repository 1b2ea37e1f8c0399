/*
 * Shows a swipeable full-screen gallery of image URLs and saves the current image to the album on
 * request. Callers start it through openActivity, which packs the URL lists and start index into
 * one JSON string extra; onCreate parses that string back into mImageUrls and mCurrentIndex, then
 * binds the pager. Page changes keep mCurrentIndex and the "n/total" header in sync. A tap on a
 * page closes the screen, and a long press opens a one-item dialog that shares the save path with
 * the save button.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.ui.PhotoPreview;
import com.youku.pgc.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片查看
 */
public class ImageShowActivity extends Activity implements ViewPager.OnPageChangeListener
{
	private static final String TAG = ImageShowActivity.class.getSimpleName();
	/**
	 * Short JSON keys for the packed extra: selected index, thumbnail URL array and full-size URL
	 * array. IMAGES is the intent extra that carries the whole JSON string.
	 */
	public final static String SELECT_INDEX = "si";
	public final static String SMALL_URLS = "su";
	public final static String ALL_URLS = "au";
	public final static String IMAGES = "imgs";

    ViewGroup layoutHeader;
    private Button mBtnSave;
    private List<String> mThumbUrls, mImageUrls;
	protected int mCurrentIndex;

    private ViewPager mViewPager;
    /**
     * One PhotoPreview per URL. Each page is tagged with its Integer position, and saveImgToAlbum
     * relies on that tag to find the visible page.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Returns zero while no URLs have been parsed, so the pager shows nothing instead of
            // failing.
            return mImageUrls == null ? 0 : mImageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Uses the application context and starts loading the full-size URL for this position
            // right after the view is attached to the container.
            PhotoPreview contentView = new PhotoPreview(getApplicationContext());
            contentView.setTag(position);
            container.addView(contentView);
            contentView.loadImage(mImageUrls.get(position));
            contentView.setOnClickListener(mItemOnClickListener);
            contentView.setOnLongClickListener(mItemOnLongClickListener);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key object.
            return view == object;
        }
    };
    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the viewer with a fade-out and no enter animation, matching the fade-in
            // applied in onCreate.
            finish();
            overridePendingTransition(0, R.anim.fade_out);
        }
    };

    private View.OnLongClickListener mItemOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            showMyDialog();
            return true;
        }
    };
    private TextView mTxtVwHeader;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_preview_activity);
        
        mTxtVwHeader = (TextView) findViewById(R.id.txtVwTitle);
        layoutHeader = (ViewGroup) findViewById(R.id.layoutHeader);
        mViewPager = (ViewPager) findViewById(R.id.imgViewPage);
        mBtnSave = (Button) findViewById(R.id.btnSave);

		parseIntentParams();

		// An absent, malformed or empty image list ends the activity at once, so the later steps
		// can assume at least one URL.
		if (mImageUrls == null || mImageUrls.isEmpty())
		{
			finish();
			return;
		}
		// The header is updated before the adapter is bound. Both steps use the mCurrentIndex that
		// parseIntentParams already set from the "si" key.
		updatePercent();
		bindData();
		mViewPager.setOnPageChangeListener(this);
		setEventHandler();
		overridePendingTransition(R.anim.fade_in, 0);
	}

	private void setEventHandler()
	{
		mBtnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                saveImgToAlbum();
			}
		});
	}

    /**
     * Prefers the original downloaded bytes: if the image loader's disk cache holds a non-empty
     * file for the current URL, that file is copied and keeps a .gif extension for GIF URLs.
     * Otherwise it falls back to saving whatever the current PhotoPreview is rendering, always as
     * .jpg. Each outcome reports success or failure with a toast.
     */
    private void saveImgToAlbum() {
        String desc = getString(R.string.phote_view_desc);

        // The child-count check returns early when the pager holds no page views.
        if (mImageUrls == null || mCurrentIndex < 0
                || mCurrentIndex >= mImageUrls.size()
                || mViewPager.getChildCount() == 0) {
            ToastUtils.show(R.string.phote_view_param_error);
            return;
        }
        String imgUrl = mImageUrls.get(mCurrentIndex);
        if (ImageLoader.getInstance().getDiskCache() != null && ImageLoader.getInstance().getDiskCache().get(imgUrl) != null) {
            File imageFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
                // The file name is the save directory plus the current millisecond timestamp, so
                // repeated saves do not overwrite each other.
                String newFile = PathUtils.getSavePath() + System.currentTimeMillis() + (ImageUtils.isGifUrl(imgUrl) ? ".gif" : ".jpg");
                if (ImageUtils.saveToAlbum(this, imageFile, desc, newFile)) {
                    ToastUtils.show(R.string.phote_view_success);
                } else
                    ToastUtils.show(R.string.phote_view_failed);
                return;
            }
        }
        int current = mViewPager.getCurrentItem();
        // Each page view is tagged with its position, so the lookup finds the page being shown.
        View target = mViewPager.findViewWithTag(current);
        String newFile = PathUtils.getSavePath() + System.currentTimeMillis() + ".jpg";
        if (target instanceof PhotoPreview) {
            if (ImageUtils.saveToAlbum(this, ((PhotoPreview) target).getContentView(), desc, newFile)) {
                ToastUtils.show(R.string.phote_view_success);
            } else
                ToastUtils.show(R.string.phote_view_failed);
        } else {
            ToastUtils.show(R.string.phote_view_failed);
        }
    }

	private void parseIntentParams()
	{
		// The JSON is parsed twice, once per key. Each parseImages call resets mCurrentIndex from
		// "si", so both passes end with the same index. Thumbnails are read only when the
		// full-size list exists.
		Intent intent = getIntent();
		// parse img url
		String[] imgs = parseImages(intent.getStringExtra(IMAGES), ALL_URLS);
		if (imgs != null)
		{
			// Arrays.asList returns a fixed-size list backed by the parsed array.
			mImageUrls = Arrays.asList(imgs);
			imgs = parseImages(intent.getStringExtra(IMAGES), SMALL_URLS);
			if (imgs != null)
				mThumbUrls = Arrays.asList(imgs);
		}
	}

	/**
	 * activity的统一调用入口
	 * 
	 * @param context
	 * @param imgUrls
	 * @param currIndex
	 */
	public static void openActivity(Context context, List<String> imgUrls, int currIndex)
	{
		openActivity(context, imgUrls, null, currIndex);
	}

	/**
	 * activity的统一调用入口
	 * 
	 * @param context
	 * @param imgUrl
	 * @param smallImgUrl
	 * @param currIndex
	 */
	public static void openActivity(Context context, String imgUrl, String smallImgUrl, int currIndex)
	{
		// The single-image form wraps both URLs in one-element lists and passes the requested
		// index through unchanged.
		if (context == null || imgUrl == null)
			return;
		List<String> imgUrls = new ArrayList<String>();
		List<String> smallImgUrls = new ArrayList<String>();
		imgUrls.add(imgUrl);
		smallImgUrls.add(smallImgUrl);
		Intent intent = new Intent(context, ImageShowActivity.class);
		String params = formatImages(imgUrls, smallImgUrls, currIndex);
		intent.putExtra(IMAGES, params);
		// NEW_TASK lets callers start the viewer from a non-Activity context such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * activity的统一调用入口
	 * 
	 * @param context
	 * @param imgUrls
	 * @param smallImgUrls
	 * @param currIndex
	 */
	public static void openActivity(Context context, List<String> imgUrls, List<String> smallImgUrls, int currIndex)
	{
		if (context == null || imgUrls == null)
			return;
		Intent intent = new Intent(context, ImageShowActivity.class);
		String params = formatImages(imgUrls, smallImgUrls, currIndex);
		intent.putExtra(IMAGES, params);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 将图片url列表转成json 格式
	 * 
	 * @param imgUrls
	 * @param currIndex
	 * @return
	 */
	public static String formatImages(List<String> imgUrls, int currIndex)
	{
		return formatImages(imgUrls, null, currIndex);
	}

	/**
	 * 将图片url列表转成json 格式
	 * 
	 * @param imgUrls
	 * @param smallImgUrls
	 * @param currIndex
	 * @return
	 */
	public static String formatImages(List<String> imgUrls, List<String> smallImgUrls, int currIndex)
	{
		if (imgUrls == null)
			return "{}";
		JSONObject params = new JSONObject();
		try
		{
			params.put(SELECT_INDEX, currIndex);
			JSONArray imgs = new JSONArray();
			for (String url : imgUrls)
			{
				imgs.put(url);
			}
			JSONArray smallImgs = new JSONArray();
			if (smallImgUrls != null)
				for (String url : smallImgUrls)
				{
					smallImgs.put(url);
				}
			params.put(ALL_URLS, imgs);
			params.put(SMALL_URLS, smallImgs);
			return params.toString();
		} catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
		return "{}";
	}

	/**
	 * 从json对象中解析出图片列表
	 * 
	 * @param jsonImgs
	 * @param keys
	 * @return
	 */
	public String[] parseImages(String jsonImgs, String keys)
	{
		if (jsonImgs == null || keys == null)
			return null;
		try
		{
			JSONObject allObj = new JSONObject(jsonImgs);
			mCurrentIndex = JSONUtils.getInt(allObj, "si", 0);
			JSONArray jsonArray = JSONUtils.getJSONArray(allObj, keys, null);
			if (jsonArray == null)
				return null;
			String[] imgs = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++)
			{
				imgs[i] = jsonArray.get(i).toString();
			}
			return imgs;
		} catch (JSONException e)
		{
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * 绑定数据
	 */
	protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        // Setting the current item after the adapter is attached is what opens the pager on the
        // image the caller asked for.
        mViewPager.setCurrentItem(mCurrentIndex);
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	@Override
	public void onPageSelected(int pageIdx)
	{
		// Keeps mCurrentIndex equal to the visible page, since saveImgToAlbum reads it to choose
		// the URL.
		mCurrentIndex = pageIdx;
		updatePercent();
	}


	/**
	 * 更新进度显示
	 */
	protected void updatePercent()
	{
		// With a single image the whole header is hidden. Otherwise the header shows a 1-based
		// position: index 1 of 3 evaluates 1 + 1 = 2 before string concatenation, giving "2/3".
		if (mImageUrls.size() <= 1) {
			layoutHeader.setVisibility(View.GONE);
		}else{
			mTxtVwHeader.setText(mCurrentIndex + 1 + "/" + mImageUrls.size());
		}
	}
	
	private void showMyDialog() {   
	     // The dialog is shown before its window content is replaced. The custom layout is set on
	     // the dialog's own window, and the view lookups run against that window.
	     final AlertDialog dlg = new AlertDialog.Builder(this).create();  
	     dlg.setCanceledOnTouchOutside(true);
	     dlg.show();
	     Window window = dlg.getWindow();  
	     // 使用window.setContentView,替换整个对话框窗口的内容  
	     window.setContentView(R.layout.dlg_alert_opt5);  
	     TextView tvDel = (TextView)window.findViewById(R.id.tv_content1);   
	     tvDel.setText("保存到相册");
	    

	     tvDel.setOnClickListener(new View.OnClickListener() {    
	            @Override   
	            public void onClick(View v) {
					saveImgToAlbum();
	            	// Saving runs before the dialog is dismissed, and each result is reported by a
	            	// toast from saveImgToAlbum.
	            	dlg.dismiss();   
	            	
	            }   
	        });   
	    dlg.setCanceledOnTouchOutside(true);
	 }
	 
}
