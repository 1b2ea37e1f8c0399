package com.youku.pgc.qssk.media;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.framework.utils.Log;

import java.io.IOException;
import java.util.List;

/**
 * Camera side of the short-video recorder. It shows the camera preview on the screen's
 * SurfaceView and, while running, hands each preview frame to the MediaEncodeMuxer: the centre of
 * the frame, cut to the video size, in NV12. Flash modes: 0 the camera has no flash, 1 auto, 2 off,
 * 3 on.
 */
public class MediaVideoRecorder implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "MediaVideoRecorder";

	private static final int STOPPED = 0;
	private static final int RUNNING = 1;
	private static final int PAUSED = 2;

	private static final String[] FLASH_MODES = { null, Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH };

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mVideoWidth = 480;
	private int mVideoHeight = 480;
	private int mFlashMode;
	private MediaEncodeMuxer mEncodeMuxer;
	private volatile int mState = STOPPED;

	public MediaVideoRecorder(SurfaceView surfaceView) {
		surfaceView.getHolder().addCallback(this);
	}

	public void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	/** The video size, made to fit the camera's preview once the camera is open. */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void setEncodeMuxer(MediaEncodeMuxer encodeMuxer) {
		mEncodeMuxer = encodeMuxer;
		encodeMuxer.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
	}

	public void start() {
		mState = RUNNING;
	}

	public void pause() {
		if (mState == RUNNING) {
			mState = PAUSED;
		}
	}

	public void stop() {
		mState = STOPPED;
	}

	public boolean isRunning() {
		return mState == RUNNING;
	}

	public boolean isStopped() {
		return mState == STOPPED;
	}

	public void release() {
		mState = STOPPED;
		closeCamera();
	}

	public int getFlashMode() {
		return mFlashMode;
	}

	/** Steps auto, off, on, auto... Nothing happens on a camera without flash. */
	public void controlCameraFlash() {
		if (mFlashMode == 0 || mCamera == null) {
			return;
		}
		mFlashMode = mFlashMode == 3 ? 1 : mFlashMode + 1;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(FLASH_MODES[mFlashMode]);
		mCamera.setParameters(params);
	}

	/** Turns to the other camera, when there is one. */
	public void controlCameraSwitch() {
		if (Camera.getNumberOfCameras() < 2) {
			return;
		}
		closeCamera();
		mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		openCamera();
	}

	private void openCamera() {
		if (mHolder == null || mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open(mCameraId);
			Camera.Parameters params = mCamera.getParameters();
			// the smallest preview that holds the video, else the camera's own
			Camera.Size best = null;
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();
			for (int i = 0; sizes != null && i < sizes.size(); i++) {
				Camera.Size size = sizes.get(i);
				if (size.width >= mVideoWidth && size.height >= mVideoHeight
						&& (best == null || size.width * size.height < best.width * best.height)) {
					best = size;
				}
			}
			if (best == null) {
				best = params.getPreviewSize();
			}
			mPreviewWidth = best.width;
			mPreviewHeight = best.height;
			// even sizes keep the colour samples whole
			mVideoWidth = Math.min(mVideoWidth, mPreviewWidth) & ~1;
			mVideoHeight = Math.min(mVideoHeight, mPreviewHeight) & ~1;
			params.setPreviewSize(mPreviewWidth, mPreviewHeight);
			params.setPreviewFormat(ImageFormat.NV21);
			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				mFlashMode = 2;
				params.setFlashMode(FLASH_MODES[mFlashMode]);
			} else {
				mFlashMode = 0;
			}
			mCamera.setParameters(params);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed: " + e);
			closeCamera();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera unavailable: " + e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mState == RUNNING && mEncodeMuxer != null && data != null
				&& data.length >= mPreviewWidth * mPreviewHeight * 3 / 2) {
			mEncodeMuxer.sendVideoToEncoder(crop(data), mEncodeMuxer.getPresentationTimeUs());
		}
	}

	/** The centre of an NV21 frame at the video size, as NV12 (U before V), the encoder's input. */
	private byte[] crop(byte[] nv21) {
		byte[] out = new byte[mVideoWidth * mVideoHeight * 3 / 2];
		int left = ((mPreviewWidth - mVideoWidth) / 2) & ~1;
		int top = ((mPreviewHeight - mVideoHeight) / 2) & ~1;
		for (int y = 0; y < mVideoHeight; y++) {
			System.arraycopy(nv21, (top + y) * mPreviewWidth + left, out, y * mVideoWidth, mVideoWidth);
		}
		int chroma = mPreviewWidth * mPreviewHeight;
		int outChroma = mVideoWidth * mVideoHeight;
		for (int y = 0; y < mVideoHeight / 2; y++) {
			int from = chroma + (top / 2 + y) * mPreviewWidth + left;
			int to = outChroma + y * mVideoWidth;
			for (int x = 0; x < mVideoWidth; x += 2) {
				out[to + x] = nv21[from + x + 1];
				out[to + x + 1] = nv21[from + x];
			}
		}
		return out;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
		mHolder = null;
	}
}
