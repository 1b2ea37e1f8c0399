/*
 * Shows a list of image URLs full screen in a popup, one swipeable PhotoPreview per page, with an
 * optional "current/total" header and a save button. Callers hand a list or a single URL to
 * showImages. It stores the list and start index, refreshes the header, attaches the adapter and
 * shows the popup over the Activity's decor view. Page swipes keep mCurrentIndex in step through
 * onPageSelected, and saveImgToAlbum reads that index. Saving copies the file from ImageLoader's
 * disk cache when there is one, and otherwise saves the content of the page on screen. Tapping a
 * page dismisses the window, and a long press opens a dialog whose one option also saves.
 */
package com.youku.pgc.qssk.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.utils.DisplayUtil;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.KeyboardUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.ui.PhotoPreview;
import com.youku.pgc.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageShowWindow extends PopupWindow implements ViewPager.OnPageChangeListener{

    private static final String TAG = ImageShowWindow.class.getSimpleName();
    /**
     * 顶部标题
     */
    private TextView mTxtVwHeader;
    /**
     * 中间区域主体内容
     */
    private ViewPager mViewPager;
    /**
     * 全图列表
     */
    private List<String> mImageUrls;
    /**
     * 当前阅览index
     */
    protected int mCurrentIndex;
    /**
     * 缩略图列表
     */
    private List<String> mThumbUrls;
    
    /**
     * Inflates the layout into mRootView before initView runs, because the local findViewById
     * searches only inside mRootView.
     */
    public ImageShowWindow(Context context) {
        super(context);
        mContext = context;
        
        LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflator.inflate(R.layout.image_preview_activity, null);
        setContentView(mRootView);
        setFocusable(true);
        // ARGB colour with alpha 0xb0 (176 of 255) over black, so the screen behind shows through
        // dimmed.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }


    /**
     * When false, the header stays hidden and updatePercent returns at once, so the header is
     * never shown again later.
     */
    private boolean showPercent = true;
    ViewGroup layoutHeader;

    /**
     * Delegates to the one-argument constructor first, so layoutHeader is already bound when it is
     * hidden here.
     */
    public ImageShowWindow(Context context,boolean showPercent) {
        this(context);
        this.showPercent = showPercent;
        if(!showPercent){
            layoutHeader.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mTxtVwHeader = (TextView) findViewById(R.id.txtVwTitle);
        layoutHeader = (ViewGroup) findViewById(R.id.layoutHeader);
        mViewPager = (ViewPager) findViewById(R.id.imgViewPage);
        mBtnSave = (Button)findViewById(R.id.btnSave);
        
        mViewPager.setOnPageChangeListener(this);
        // Pushes the header down by the status bar height so it sits below the status bar. The
        // cast needs the header's parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)layoutHeader.getLayoutParams();
        layoutParams.topMargin=DisplayUtil.getStatusHeight(); 
        layoutHeader.setLayoutParams(layoutParams);
        
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                saveImgToAlbum();
                
            }
        });
        
    }

    /**
     * Lookup limited to the popup's own inflated layout. It is valid only after mRootView is
     * assigned in the constructor.
     */
    View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void saveImgToAlbum() {
        final String desc = mContext.getResources().getString(R.string.phote_view_desc);
        // The index must lie inside the URL list and the pager must have pages. For example, with
        // 3 URLs and mCurrentIndex 3 it shows the parameter-error toast and saves nothing.
        if(mImageUrls == null || mCurrentIndex < 0 || mCurrentIndex >= mImageUrls.size()
                || mViewPager.getChildCount() == 0){
             ToastUtils.show(R.string.phote_view_param_error);
             return;
        }
        final String imgUrl = mImageUrls.get(mCurrentIndex);
        // The preferred path copies the cached original file. The new name is the save path plus
        // the current milliseconds, with ".gif" when ImageUtils.isGifUrl says so and ".jpg"
        // otherwise.
        if(ImageLoader.getInstance().getDiskCache()!=null
                &&ImageLoader.getInstance().getDiskCache().get(imgUrl)!=null){
            File imageFile = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if(imageFile!=null&&imageFile.exists()){
                if(imageFile.length()>0){
                    String newFile = PathUtils.getSavePath()
                            +String.valueOf(System.currentTimeMillis())
                            +(ImageUtils.isGifUrl(imgUrl)?".gif":".jpg");
                    boolean saveSuccess = ImageUtils.saveToAlbum(mContext, imageFile, desc, newFile);
                    if(saveSuccess){
                        ToastUtils.show(R.string.phote_view_success);
                    }else{
                        ToastUtils.show(R.string.phote_view_failed);
                    }
                    // Returns after the cached attempt whether it succeeded or not. The fallback
                    // below runs only when no non-empty cache file exists.
                    return;
                }
            }
        }

        // The fallback finds the visible page through the pager's own current item and always
        // writes a ".jpg" name, because it saves the displayed content view rather than the
        // original file.
        int index = mViewPager.getCurrentItem();
        // Only pages near the current one exist as children. Each page is tagged with its
        // position, so the current page is looked up by that tag.
        View view = mViewPager.findViewWithTag(index);
        final String newFile = PathUtils.getSavePath()
                +String.valueOf(System.currentTimeMillis())
                +".jpg";
        if(view instanceof PhotoPreview){
            PhotoPreview preview = (PhotoPreview) view;
            boolean saveSuccess = ImageUtils.saveToAlbum(mContext, preview.getContentView(), desc, newFile);
            if(saveSuccess){
                ToastUtils.show(R.string.phote_view_success);
            }else{
                ToastUtils.show(R.string.phote_view_failed);
            }
        }else{
            // Fails when no page carries that tag or the view is not a PhotoPreview.
            ToastUtils.show(R.string.phote_view_failed);
        }
    }


    /**
     * 展示多张图片
     * 
     * @param imageUrls - 大图列表
     * @param index - 当前图片index
     */
    public void showImages(List<String> imageUrls, int index) {
        // Passes null thumbnails and otherwise behaves like the three-argument overload.
        this.showImages(imageUrls, null, index);
    }

    /**
     * 展示多张图片
     * 
     * @param imageUrls - 大图列表
     * @param thumbUrls - 缩略图列表
     * @param index - 当前图片index
     */
    public void showImages(List<String> imageUrls, List<String> thumbUrls, int index) {
        // A null list is ignored and the window is not shown. The index is stored as given,
        // without a range check.
        if (imageUrls == null) {
            return;
        }

        mImageUrls = imageUrls;
        mThumbUrls = thumbUrls;
        mCurrentIndex = index;

        // updatePercent reads mImageUrls.size(), so the fields must be assigned first. It runs
        // before display so the first frame shows the right "n/total".
        updatePercent();
        bindData();
        // The popup is only shown for an Activity context, after the soft keyboard is hidden. With
        // any other context the data is bound but nothing appears.
        if(mContext instanceof Activity){
            View topView = ((Activity) mContext).getWindow().getDecorView();
            KeyboardUtils.hideSoftKeyBoard((Activity) mContext);//隐藏键盘.
            showAtLocation(topView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 展示单张图片
     * 
     * @param imgUrl
     * @param thumbUrl
     * @param index
     */
    public void showImages(String imgUrl, String thumbUrl, int index) {
        // Wraps one URL into one-element lists, and the thumbnail list stays empty when thumbUrl
        // is null. With one image, updatePercent hides the header.
        if (imgUrl == null) {
            return;
        }

        List<String> imgUrls = new ArrayList<String>();
        List<String> thumbUrls = new ArrayList<String>();

        imgUrls.add(imgUrl);
        if(thumbUrl!=null){
            thumbUrls.add(thumbUrl);
        }
        showImages(imgUrls, thumbUrls, index);
    }

    /**
     * Setting the adapter again on every showImages call makes the pager re-read getCount for the
     * new list. setCurrentItem then jumps to the requested page.
     */
    protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * Each page is a new PhotoPreview built on the application context and tagged with its
     * position, which is what saveImgToAlbum's findViewWithTag looks for. It loads the full-size
     * URL, not a thumbnail.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return (mImageUrls == null) ? 0 : mImageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoPreview photoPreview = new PhotoPreview(mContext.getApplicationContext());
            photoPreview.setTag(position);
            container.addView(photoPreview);
            photoPreview.loadImage(mImageUrls.get(position));
            photoPreview.setOnClickListener(mItemOnClickListener);
            photoPreview.setOnLongClickListener(mItemOnLongClickListener);
            return photoPreview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the view itself, so the object is the view to remove, and
            // isViewFromObject can compare by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

    };

    /**
     * A single tap on any page closes the whole window.
     */
    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ImageShowWindow.this.dismiss();
        }
    };
    /**
     * Returning true consumes the long press, so the click listener does not also fire and dismiss
     * the window.
     */
    private View.OnLongClickListener mItemOnLongClickListener = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            showMyDialog();
            return true;
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeping mCurrentIndex current lets the header and saveImgToAlbum's range check refer to
        // the page on screen.
        mCurrentIndex = position;

        updatePercent();
    }

    protected void updatePercent() {
        if(!showPercent){
            return;
        }
        // For a single image the header is hidden, and it is shown again for several images. With 3
        // images at index 1 the text is "2/3".
        if (mImageUrls.size() <=1) {
            layoutHeader.setVisibility(View.GONE);
        } else {
            layoutHeader.setVisibility(View.VISIBLE);
            mTxtVwHeader.setText((mCurrentIndex + 1) + "/" + mImageUrls.size());
        }
    }

    private final Context mContext;

    private final View mRootView;
    private Button mBtnSave;

    private void showMyDialog() {

        // The custom layout is set on the window after show(), and it replaces the dialog's
        // default content. The single option saves the current image and then closes the dialog.
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dlg_alert_opt5);
        TextView tvDel = ((TextView) window.findViewById(R.id.tv_content1));
        tvDel.setText("保存到相册");
        tvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImgToAlbum();
                dlg.dismiss();
            }
        });

        dlg.setCanceledOnTouchOutside(true);

    }

}
