/*
 * Scans a barcode with the camera and returns the decoded text to the caller. onCreate opens the
 * camera, applies CameraConfigurationManager settings, builds a ZBar ImageScanner and attaches a
 * CameraPreview that receives previewCb and autoFocusCB. Each preview frame is decoded on a single
 * worker thread, and the first symbol found is sent to mHandler as SCAN_SUCC. The handler stops
 * the preview and calls succBack, which sets the activity result, posts an ActivityResultEvent on
 * EventBus and finishes. onDestroy releases the camera and shuts down the worker.
 */
package com.youku.pgc.qssk.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.youku.framework.barcode.camera.CameraConfigurationManager;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.events.ActivityResultEvent;
import com.youku.framework.utils.Log;
import com.youku.pgc.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarCodeActivity extends BaseActivity {

    public static final String EXTRAKEY_BITMAP = "bitmap";
    public static final String EXTRAKEY_BARCODE = "barcode";
    static final int SCAN_SUCC = 1;

    ImageScanner mScanner;
    private Camera mCamera;
    private ViewfinderView2 mFinderView;
    private Handler mAutoFocusHandler;

    private CameraPreview mPreview;
    private CameraConfigurationManager configManager;

    private ExecutorService mThreadPoolExecutor;
    private boolean barcodeScanned = false;
    private boolean mPreviewing = true;

    private int mAction;
    private int mHash;

    /**
     * The action doubles as the request code, and the caller's hashCode travels with it so
     * EventBus subscribers can tell which caller a result belongs to. A null activity starts
     * nothing.
     */
    public static void openActivity(Activity activity, int action) {
        if(activity != null) {
            Intent intent = new Intent(activity, ZBarCodeActivity.class);
            intent.putExtra("action", action);
            intent.putExtra("hash", activity.hashCode());
            activity.startActivityForResult(intent, action);
        }
    }

    public void parseExtras() {
        Intent intent = getIntent();
        if(intent != null) {
            // Both values default to 0 when the extra is missing.
            mAction = intent.getIntExtra("action", 0);
            mHash = intent.getIntExtra("hash", 0);
        }
    }

    static {
        // Runs once when the class is first initialized, before any instance's onCreate.
        System.loadLibrary("iconv");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One worker thread means frames are decoded one at a time, in the order they are
        // submitted.
        mThreadPoolExecutor = Executors.newFixedThreadPool(1);

        setContentView(R.layout.zbarcode_activity);

        parseExtras();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mFinderView = (ViewfinderView2) findViewById(R.id.finderView);
        mAutoFocusHandler = new Handler();

        mCamera = getCameraInstance();

        // If the camera could not be opened, the activity closes without setting a result.
        if (mCamera == null) {
            finish();
            return;
        }

        configManager = new CameraConfigurationManager(this);
        configManager.initFromCameraParameters(mCamera);
        configManager.setDesiredCameraParameters(mCamera);

        mPreviewing = true;

        mScanner = new ImageScanner();
        // Symbol type 0 applies the setting to every symbology; a density of 3 makes ZBar scan
        // every third row and column instead of every one.
        mScanner.setConfig(0, Config.X_DENSITY, 3);
        mScanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
        preview.addView(mPreview);

    }

    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseCamera clears the preview callback before release, so no more frames reach
        // previewCb, and it clears mPreviewing so doAutoFocus stops re-arming.
        releaseCamera();
        mThreadPoolExecutor.shutdown();
        mThreadPoolExecutor = null;
    }


    /**
     * Camera.open() with no argument opens the first back-facing camera; any exception, such as a
     * camera in use, is swallowed and null is returned.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {

        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mPreviewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Runs on the thread that created the activity, so stopping the camera and finishing happen
     * there rather than on the decode worker.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN_SUCC:

                    // Messages whose payload is not a String are ignored.
                    if (msg.obj instanceof String) {

                        mPreviewing = false;
                        if (mCamera != null) {
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();
                        }
                        succBack((String) (msg.obj));
                    }
                    break;
            }
        }

    };

    private void succBack(String resultString) {
        // Several SCAN_SUCC messages can be queued before the preview stops; this flag lets only
        // the first one report resultCode 1212 and finish.
        if (!barcodeScanned) {
            barcodeScanned = true;
            resultBack(resultString, resultCode);
        }
    }

    /**
     * Reports an empty barcode with resultFailCode 1213.
     */
    private void failBack(){
        resultBack("", resultFailCode);
    }

    private void resultBack(String barCode, int result){

        Bundle bundle = new Bundle();
        bundle.putString(EXTRAKEY_BARCODE, barCode);

        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);

        // The result is delivered twice: through setResult for onActivityResult, and as an event
        // carrying mAction and mHash for EventBus subscribers.
        setResult(result, mIntent);
        EventBus.getDefault().post(new ActivityResultEvent(result,mAction,mHash, mIntent));
        finish();
    }

    /**
     * With autoFocusCB this forms a loop: each completed focus posts this runnable one second
     * later, and it asks for focus again only while previewing.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (mPreviewing) mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        // This flag belongs to the callback instance and is read by both the preview thread and
        // the worker.
        boolean isScanning = false;

        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (!isScanning) {
                Camera.Parameters parameters = camera.getParameters();
                // The preview size is read on the preview thread for each frame and captured for
                // the worker task.
                final Camera.Size size = parameters.getPreviewSize();

                mThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!isScanning) {
                            isScanning = true;

                            // Y800 describes 8-bit greyscale data of width*height bytes; in an
                            // NV21 frame those leading bytes are the luminance plane.
                            Image barcode = new Image(size.width, size.height, "Y800");
                            mFinderView.getScanImageRect(size.width, size.height);

                            barcode.setData(data);

                            // scanImage returns the number of symbols found, so 0 means this frame
                            // had none.
                            int result = mScanner.scanImage(barcode);

                            if (result != 0) {
                                // Results are read on the worker and forwarded to mHandler, which
                                // stops the preview and finishes on the UI thread.
                                SymbolSet syms = mScanner.getResults();
                                // only the first decoded symbol is reported
                                for (Symbol sym : syms) {
                                    Log.d(ZBarCodeActivity.class.getSimpleName(), sym.getData() );

                                    Message msg = Message.obtain();
                                    msg.what = SCAN_SUCC;
                                    msg.obj = sym.getData();
                                    mHandler.sendMessage(msg);
                                    break;
                                }
                            }

                            // Cleared so the next submitted frame can be decoded.
                            isScanning = false;
                        }
                    }
                });

                isScanning = false;
            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Waits 1000 ms before the next focus request, whether or not this focus succeeded.
            mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    /**
     * These codes are passed to setResult and to the ActivityResultEvent.
     */
    public static final int resultCode = 1212;
    public static final int resultFailCode = 1213;


}
