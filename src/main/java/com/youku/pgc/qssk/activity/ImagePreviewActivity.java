/*
 * Full-screen image viewer: the caller encodes a URL list and a start index with formatImages, and
 * parseIntentParams decodes that JSON with parseImages into mImageUrls and mSelectIndex. onCreate
 * adds one ImageView per URL to a ViewFlipper, in order, so a child's index equals its URL index.
 * Horizontal flings move between children, and onViewFlipperFiling copies the shown index back
 * into mSelectIndex. The "n/total" header and the save button both read mSelectIndex.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.ImageUtils;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片预览
 *
 */
public class ImagePreviewActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    /**
     * JSON keys shared by formatImages and parseImages; IMAGES is the intent extra that carries
     * the whole JSON string.
     */
    public static final String SELECT_INDEX = "si";
    public static final String ALL_URLS = "au";
    public static final String IMAGES = "imgs";

    private static final String TAG = ImagePreviewActivity.class.getSimpleName();

    private ViewFlipper mViewFlipper;
    private TextView mTxtVwHeader;
    private Button mBtnSave;

    private GestureDetector mGestureDetector;
    private LayoutInflater mInflater;
    private List<String> mImageUrls;
    /**
     * Zero-based index of the image on screen; parseImages sets it first and flings update it.
     */
    private int mSelectIndex;

    private ImageLoadingListener mEmptyImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_activity);

        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mTxtVwHeader = (TextView) findViewById(R.id.txtVwHeader);
        mBtnSave = (Button) findViewById(R.id.btnSave);

        mInflater = LayoutInflater.from(this);

        // The activity itself is the gesture listener, so onFling below receives the detected
        // swipes.
        mGestureDetector = new GestureDetector(this);
        parseIntentParams();
        // Missing, malformed or empty input closes the screen.
        if (mImageUrls == null || mImageUrls.isEmpty()) {
            finish();
        } else {
            updateTitle();
            for (int i = 0; i < mImageUrls.size(); i++) {
                ImageView imgVwItem = new ImageView(this);
                // Adding children in list order keeps child i matched to URL i, which the save
                // button and the header depend on.
                ImageDisplayHelper.displayImage(mImageUrls.get(i), imgVwItem, ImageDisplayHelper.EImageType.TYPE_NONE);

                mViewFlipper.addView(imgVwItem);
            }

            mBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is the save directory plus the current time in milliseconds plus
                    // ".jpg", so saves made at different milliseconds get different file names.
                    String newFile = PathUtils.getSavePath() + System.currentTimeMillis() + ".jpg";
                    // Saves whatever the child at mSelectIndex is currently showing.
                    if (ImageUtils.saveToAlbum(ImagePreviewActivity.this, (ImageView) mViewFlipper.getChildAt(mSelectIndex), "", newFile)) {
                        ToastUtils.show("保存成功");
                    } else {
                        ToastUtils.show("保存失败");
                    }

                }
            });

            mViewFlipper.setDisplayedChild(mSelectIndex);
        }
    }

    private void updateTitle() {
        // Converts to one-based numbering: index 2 of 5 URLs shows "3/5".
        mTxtVwHeader.setText(String.format("%d/%d", mSelectIndex + 1, mImageUrls.size()));
    }

    private void onViewFlipperFiling() {
        // Reads the index back from the flipper instead of counting, because showNext and
        // showPrevious wrap around; from the last of 5 images, showNext returns to index 0 and the
        // header shows "1/5".
        mSelectIndex = mViewFlipper.getDisplayedChild();
        updateTitle();
    }

    /**
     * 解析传递的参数
     */
    private void parseIntentParams() {
        Intent intent = getIntent();
        String imgs = intent.getStringExtra(IMAGES);
        String[] urlImgs = parseImages(imgs);
        if (urlImgs != null) {
            // The list from Arrays.asList has a fixed size and is backed by the parsed array.
            mImageUrls = Arrays.asList(urlImgs);
        }
    }

    /**
     * 格式化图片数据
     */
    public static String formatImages(List<String> urls, int selectIndex) {
        // A null list yields an object with no URL array, so parseImages later returns null and
        // the preview closes.
        if (urls == null) {
            return "{}";
        } else {
            JSONObject jsonObj = new JSONObject();
            try {
                // The result has the form {"si": index, "au": [url, ...]}, which parseImages reads
                // back.
                jsonObj.put(SELECT_INDEX, selectIndex);

                JSONArray jsonArray = new JSONArray();
                for (String url : urls) {
                    jsonArray.put(url);
                }
                jsonObj.put(ALL_URLS, jsonArray);
                return jsonObj.toString();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                return "{}";
            }
        }
    }

    /**
     * 解析图片url
     */
    public String[] parseImages(String imgs) {
        if (imgs == null) {
            return null;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(imgs);
                // Side effect: stores the start index, defaulting to 0, before the URLs are read.
                mSelectIndex = JSONUtils.getInt(jsonObj, SELECT_INDEX, 0);

                JSONArray jsonArray = JSONUtils.getJSONArray(jsonObj, ALL_URLS, null);
                if (jsonArray == null) {
                    return null;
                } else {
                    String[] urlList = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned into text with toString, so non-string entries
                        // become their JSON text.
                        urlList[i] = jsonArray.get(i).toString();
                    }
                    return urlList;
                }
            } catch (JSONException e) {
                // Malformed JSON gives null, which makes onCreate finish the screen.
                Log.e(TAG, e.getMessage());
                return null;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch stops automatic flipping for good, so only the user's flings change the image.
        mViewFlipper.stopFlipping();
        mViewFlipper.setAutoStart(false);
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Needs more than 120 pixels of horizontal travel: a swipe from x 300 to x 450 (+150)
        // shows the previous image, 300 to 150 (−150) shows the next, and 300 to 400 changes
        // nothing.
        if (e2.getX() - e1.getX() > 120) {
            Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
            Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
            mViewFlipper.setInAnimation(rInAnim);
            mViewFlipper.setOutAnimation(rOutAnim);
            mViewFlipper.showPrevious();
            onViewFlipperFiling();
        } else if (e2.getX() - e1.getX() < -120) {
            Animation lInAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
            Animation lOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
            mViewFlipper.setInAnimation(lInAnim);
            mViewFlipper.setOutAnimation(lOutAnim);
            mViewFlipper.showNext();
            onViewFlipperFiling();
        }
        // The fling counts as handled even when the travel was too short to change images.
        return true;
    }
}
