/*
 * Takes one photo with the back camera and returns the saved file's path to the caller. The camera
 * lives from onResume to onPause, while the preview surface comes and goes through the
 * SurfaceHolder callbacks. For that reason startPreview is called from both sides and waits until
 * both camera and holder exist. The shutter calls takePicture, and onPictureTaken writes the JPEG
 * to mPath and returns RESULT_OK with the path. Any other clicked view closes the activity without
 * setting a result.
 */
package com.youku.pgc.qssk.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.youku.framework.utils.Log;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudUploader;
import com.youku.pgc.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera: the back camera's preview and a shutter. The JPEG is saved to the path in extra
 * "media" (a new publish photo path without it) and that path is returned under "media".
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

	private static final String TAG = "CameraActivity";
	private static final String EXTRA_MEDIA = "media";

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private View mBtnTake;
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_activity);
		mPath = getIntent().getStringExtra(EXTRA_MEDIA);
		if (mPath == null) {
			mPath = PathUtils.getUploadMediaPath(CloudUploader.EUploadType.UPLOAD_PUBLISH_PHOTO);
		}
		((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
		mBtnTake = findViewById(R.id.imgPictureCamera);
		mBtnTake.setOnClickListener(this);
		findViewById(R.id.imgCancle).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() takes the first back-facing camera and returns null on a device
			// without one. A camera held elsewhere throws instead, and both cases close the
			// activity.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			ToastUtils.show(this, "无法打开相机");
			finish();
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		// the preview is shown upright in portrait; the JPEG is turned the same way
		params.setRotation(90);
		mCamera.setParameters(params);
		mCamera.setDisplayOrientation(90);
		// If the surface does not exist yet this returns at once, and surfaceCreated starts the
		// preview later.
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed: " + e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgPictureCamera) {
			if (mCamera != null && mHolder != null) {
				// The shutter stays disabled until the save fails or the activity finishes, so a
				// second tap cannot call takePicture while one is pending.
				mBtnTake.setEnabled(false);
				mCamera.takePicture(null, null, this);
			}
		} else {
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		File file = new File(mPath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA, mPath));
			finish();
		} catch (IOException e) {
			Log.e(TAG, "save failed: " + e);
			ToastUtils.show(this, "照片保存失败");
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			// The preview stops once a picture is taken, so it is restarted for another try.
			mBtnTake.setEnabled(true);
			startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
