/*
 * Lets the user pick photos from device albums, either several at once (type 1) or a single one
 * that is then sent to the system crop screen. Photo lists arrive from PhotoSelectorDomain through
 * reccentListener and album names through albumListener; choosing an album in the side list
 * reloads the grid through the same photo listener. The selection is kept twice, as PhotoModel
 * objects in selected and as paths in selected1, and the check callback updates both along with
 * the preview and confirm labels. Results go back through setResult, and a crop result is also
 * posted on EventBus with the caller's hash code.
 */
package com.youku.pgc.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.events.ActivityResultEvent;
import com.youku.framework.utils.JSONUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.photoselector.domain.PhotoSelectorDomain;
import com.youku.pgc.photoselector.model.AlbumModel;
import com.youku.pgc.photoselector.model.PhotoModel;
import com.youku.pgc.photoselector.util.AnimationUtil;
import com.youku.pgc.photoselector.util.CommonUtils;
import com.youku.pgc.utils.PathUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class PhotoSelectorActivity extends BaseActivity implements PhotoItem.onItemClickListener, PhotoItem.onPhotoItemCheckedListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Display name of the all-photos album; the album label is compared with it to decide whether
	 * the grid starts with the camera cell.
	 */
	public static final String RECCENT_PHOTO = "所有照片";
	private static final int REQUEST_CAMERA = 10;
	private static final int REQUESR_CAMERA_BACK = 11;
	private static final int REQUEST_ZOOM = 12;
	private static final int REQUEST_SELECT = 13;
	
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String TYPE = "type";
	public static final String SELECTED = "selected";
	public static final String HASH = "hash";
	public static final String MAX = "max";
	public static final String SAVE_PATH = "save_path";
	/**
	 * Value of the TYPE extra: 1 means multi-select, where camera shots return at once; any other
	 * value leads to cropping.
	 */
	private int action;
	/**
	 * The launching activity's hashCode, echoed in the ActivityResultEvent so receivers can tell
	 * which caller it belongs to.
	 */
	private int hash;
	/**
	 * Selection limit; 0, the default when the extra is missing, means onCheckedChanged applies no
	 * limit.
	 */
	private int max;
	private int mWidth;
	private int mHeight;
	private String mSavePath;
	private SharedPreferences mSp;
	/**
	 * Ordered selection returned under "media"; it is seeded from the SELECTED extra with models
	 * built from paths alone.
	 */
	private ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
	/**
	 * The same selection as paths, used to restore check marks whenever a photo list is loaded.
	 */
	private Set<String> selected1 = new HashSet<String>();
	
	private PhotoSelectorDomain photoSelectorDomain;

	private TextView btnOk, tvAlbum, tvPreview,tvTitle;
	private GridView gvPhotos;
	private ListView lvAblum;
	private RelativeLayout layoutAlbum;

	private PhotoSelectorAdapter photoAdapter;
	private AlbumAdapter albumAdapter;
	/**
	 * Target file of the last camera request; it is saved in onSaveInstanceState so it survives
	 * the activity being recreated while the camera is open.
	 */
	String photoPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photoselector);
		
		parseExtras();
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photo_path");
		}
		mSp = PreferenceManager.getDefaultSharedPreferences(this);
		photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());

		tvTitle = (TextView) findViewById(R.id.tv_title_lh);
		gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
		lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
		btnOk = (TextView) findViewById(R.id.btn_right_lh);
		tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
		tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
		layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);

		btnOk.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvPreview.setOnClickListener(this);
		
		// Runs before any photo is loaded so the confirm button already shows the count of
		// preselected photos.
		updateBtnOk();

		photoAdapter = new PhotoSelectorAdapter(getApplicationContext(), new ArrayList<PhotoModel>(), CommonUtils.getWidthPixels(this), this, this, this,action);
		gvPhotos.setAdapter(photoAdapter);
		albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
		lvAblum.setAdapter(albumAdapter);
		lvAblum.setOnItemClickListener(this);
		
		findViewById(R.id.bv_back_lh).setOnClickListener(this);

		// Starts loading the all-photos grid and the album list.
		photoSelectorDomain.getReccent(reccentListener);
		photoSelectorDomain.updateAlbum(albumListener);
	}
	
	/**
	 * Reads the extras written by startMeForResult; missing ints default to 0, and SELECTED is a
	 * JSON array of path strings.
	 */
	public void parseExtras() {
		Intent intent = getIntent();
		if(intent != null) {
			action = intent.getIntExtra(TYPE, 0);
			hash = intent.getIntExtra(HASH, 0);
			max = intent.getIntExtra(MAX, 0);
			mWidth = intent.getIntExtra(WIDTH, 0);
			mHeight = intent.getIntExtra(HEIGHT, 0);
			mSavePath = intent.getStringExtra(SAVE_PATH);
			JSONArray jsonArray = JSONUtils.parseJSONArray(intent.getStringExtra(SELECTED), null);
			if(jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				for(int i=0; i<len; i++){
					// Each path goes into both the set and the list so the two agree from the
					// start.
					selected1.add(jsonArray.optString(i));
					selected.add(new PhotoModel(jsonArray.optString(i)));
				}
			}
		}
	}

	public interface OnLocalAlbumListener {
		public void onAlbumLoaded(List<AlbumModel> albumList);
	}

	public interface OnLocalReccentListener {
		public void onPhotoLoaded(List<PhotoModel> photoList);
	}

	private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {
		@Override
		public void onAlbumLoaded(List<AlbumModel> albumList) {
			albumAdapter.update(albumList);
		}
	};

	private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {
		@Override
		public void onPhotoLoaded(List<PhotoModel> photoList) {
			 if (tvAlbum.getText().equals(RECCENT_PHOTO)){ 
				 // An empty PhotoModel at index 0 stands for the camera cell.
				 photoList.add(0, new PhotoModel()); 
			 } 
			 if (selected1!=null && selected1.size()>0) {
				 // Each loaded model is checked exactly when its path is in selected1, so check
				 // marks survive switching albums.
				 for(PhotoModel mdl:photoList) {
					 mdl.setChecked(selected1.contains(mdl.getOriginalPath()));
				 }
				}
			photoAdapter.update(photoList);
			gvPhotos.smoothScrollToPosition(0);
			reset();
		}
	};

	@Override
	public void onClick(View v) {


		if (v.getId() == R.id.btn_right_lh) {
			onSelectOk();
		} else if (v.getId() == R.id.tv_album_ar) {
			album();
		} else if (v.getId() == R.id.tv_preview_ar) {
			onPreview();
		} else if (v.getId() == R.id.tv_camera_vc) {
			takePicture();
		} else if (v.getId() == R.id.bv_back_lh) {
			finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", photoPath);
	}

	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, so each shot gets its own file.
		photoPath = PathUtils.getPublishPhotoDir() + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				// In multi-select mode the new shot is appended to the current selection and
				// everything is returned at once, skipping the crop.
				if(action == 1) {
					PhotoModel model = new PhotoModel();
					model.setOriginalPath(photoPath);
					selected.add(model);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("media", selected);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
					return;
				}
				File file = new File(photoPath);
				zoomPicture(Uri.fromFile(file));
				break;
			case REQUEST_ZOOM:
				// The crop result gets the type and save path added, is returned as the activity
				// result and is also posted with the caller's hash for listeners on EventBus.
				data.putExtra("type", action);
				data.putExtra("avatar", mSavePath);
				setResult(RESULT_OK, data);
				EventBus.getDefault().post(new ActivityResultEvent(RESULT_OK, action, hash, data));
				finish();
				break;
			}
		}
	}
	
	/**
	 * 裁剪
	 * @param uri
	 */
	public void zoomPicture(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			// Missing or non-positive sizes fall back to 80 pixels.
			mWidth = mWidth <= 0 ? 80 : mWidth;
			mHeight = mHeight > 0 ? mHeight : 80;
			int scale_max = 800;
			// The longer side is capped at 800 while keeping the ratio: 1600x900 becomes 800x450,
			// and 1000x1000 takes the else branch and becomes 800x800. The capped values are
			// written back to the fields, so later crops start from them.
			if(mWidth > mHeight) {
				if(mWidth > scale_max) {
					mHeight = (int) ((double)scale_max / mWidth * mHeight);
					mWidth = scale_max;
				}
			} else {
				if(mHeight > scale_max) {
					mWidth = (int) ((double)scale_max / mHeight * mWidth);
					mHeight = scale_max;
				}
			}
			intent.setDataAndType(uri, "image/*").putExtra("crop", "true").putExtra("aspectX", mWidth).putExtra("aspectY", mHeight).putExtra("outputX", mWidth)
					.putExtra("outputY", mHeight).putExtra("scale", true).putExtra("scaleUpIfNeeded", true).putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			// Without a save path the cropped bitmap comes back inside the result intent; with one
			// it is written to that file.
			if(mSavePath == null)
				intent.putExtra("return-data", true);
			else {
				intent.putExtra("return-data", false);
				intent.putExtra("output", Uri.parse("file:///"+mSavePath));
			}
			
			startActivityForResult(intent, REQUEST_ZOOM);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(PhotoSelectorActivity.this, "无法裁剪图片");
		}
	}

	/**
	 * Returns the selection under "media" together with TYPE, then closes.
	 */
	private void onSelectOk() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("media", selected);
		intent.putExtras(bundle);
		intent.putExtra(TYPE, action);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * The preview gets only the selected photos, under "photos", unlike onItemClick, which passes
	 * a position and an album name.
	 */
	private void onPreview() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", selected);
		CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
	}

	private void album() {
		if (layoutAlbum.getVisibility() == View.GONE) {
			popAlbum();
		} else {
			hideAlbum();
		}
	}

	private void popAlbum() {
		layoutAlbum.setVisibility(View.VISIBLE);
		AnimationUtil animation = new AnimationUtil(getApplicationContext(), R.anim.translate_up_current).setLinearInterpolator();
		animation.startAnimation(layoutAlbum);
	}

	private void hideAlbum() {
		AnimationUtil animation = new AnimationUtil(getApplicationContext(), R.anim.translate_down).setLinearInterpolator();
		animation.startAnimation(layoutAlbum);
		layoutAlbum.setVisibility(View.GONE);
	}

	/**
	 * With no selection the preview button is disabled; with 3 photos it reads 预览(3).
	 */
	private void reset() {
		if (selected.isEmpty()) {
			tvPreview.setEnabled(false);
			tvPreview.setText("预览");
		} else {
			tvPreview.setEnabled(true);
			tvPreview.setText("预览" + "(" + selected.size() + ")");
		}
	}

	@Override
	public void onItemClick(int position, PhotoModel model) {
		// In type 1 a tap opens the preview at that photo; otherwise the photo goes straight to
		// cropping.
		if(action == 1) {
			Bundle bundle = new Bundle();
			// the "all photos" list starts with the camera item
			if(tvAlbum.getText().toString().equals(RECCENT_PHOTO)){
				// Tapping grid position 5 previews photo index 4.
				bundle.putInt("position", position-1);
			}else{
				bundle.putInt("position", position);
			}
			
			bundle.putString("album", tvAlbum.getText().toString());
			CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
		} else {
			String path = "file://"+model.getOriginalPath();
			Uri pUri = Uri.parse(path);
			zoomPicture(pUri);
		}
	}

	@Override
	public boolean onCheckedChanged(PhotoModel model, CompoundButton buttonView, boolean isChecked) {
		if (isChecked && max>0 && selected.size() >= max) {
			ToastUtils.show(PhotoSelectorActivity.this, "最多只能选" + max + "张");
			return false;
		}
		if (isChecked) {
			selected.add(model);
			tvPreview.setEnabled(true);
			selected1.add(model.getOriginalPath());
		} else {
			selected1.remove(model.getOriginalPath());
			// The unchecked model may not match a stored entry, since entries seeded in
			// parseExtras are separate objects, so when indexOf finds none, the first entry with
			// the same original path is removed.
			if (selected.indexOf(model)==-1) {
				for (PhotoModel mdl:selected) {
					if (mdl.getOriginalPath().equals(model.getOriginalPath())) {
						selected.remove(mdl);
						break;
					}
				}
			}else{
				selected.remove(model);
			}
		}
		reset();
		updateBtnOk();
		return isChecked;
	}
	
	private void updateBtnOk() {
		if (selected.size()==0) {
			btnOk.setEnabled(false);
			btnOk.setTextColor(getResources().getColor(R.color.red_btn_disable));
		}
		else{
			btnOk.setEnabled(true);
			btnOk.setTextColor(getResources().getColor(R.color.white));
		}
		// Shows count over limit, e.g. 确定(2/9); with no limit it shows /0.
		btnOk.setText("确定" + "(" + Integer.toString(selected.size())+"/"+Integer.toString(max)+")");
	}

	@Override
	public void onBackPressed() {
		// Back closes the open album panel before leaving the screen.
		if(layoutAlbum.getVisibility() == View.VISIBLE) {
			hideAlbum();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlbumModel model = (AlbumModel) parent.getItemAtPosition(position);
		// Only the tapped album stays checked.
		for (int i = 0; i < parent.getCount(); i++) {
			AlbumModel m = (AlbumModel) parent.getItemAtPosition(i);
			if (i == position) {
				m.setCheck(true);
			} else {
				m.setCheck(false);
			}
		}
		albumAdapter.notifyDataSetChanged();

		hideAlbum();

		// The label is set before reloading because reccentListener reads tvAlbum to decide about
		// the camera cell.
		tvAlbum.setText(model.getName());
		tvTitle.setText(model.getName());
		if (model.getName().equals(RECCENT_PHOTO)) {
			photoSelectorDomain.getReccent(reccentListener);
		} else {
			// Named albums load through the same photo listener, so their check marks are restored
			// too.
			photoSelectorDomain.getAlbum(model.getName(), reccentListener);
		}
	}
	
	public static void startMeForResult(Activity c, int requestCode, List<String> selected,int type, int max) {
		// Defaults to an 80x80 crop with no save path.
		startMeForResult(c, requestCode, selected, type, max, 80, 80, null);
	}
	
	public static void startMeForResult(Activity c, int requestCode, List<String> selected,int type, int max, int width, int height) {
		startMeForResult(c, requestCode, selected, type, max, width, height, null);
	}

	public static void startMeForResult(Activity c, int requestCode, List<String> selected,int type, int max, int width, int height, String savePath) {
		Intent i = new Intent(c, PhotoSelectorActivity.class);
		i.putExtra(TYPE, type);
		// The caller's hashCode is sent as HASH and comes back in the EventBus event.
		i.putExtra(HASH, c.hashCode());
		i.putExtra(MAX, max);
		i.putExtra(WIDTH, width);
		i.putExtra(HEIGHT, height);
		if(savePath != null)
			i.putExtra(SAVE_PATH, savePath);
		if(selected != null && selected.size() > 0)
			i.putExtra(SELECTED, new JSONArray(selected).toString());
		c.startActivityForResult(i, requestCode);
	}
}
