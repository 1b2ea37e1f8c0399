/*
 * Runs the barcode scanner screen under Robolectric's camera shadow and feeds it preview frames by
 * hand. A plain caller activity starts the scanner for a result, and the test builds the scanner
 * from that intent. Reporting a surface size starts the preview, and then two frames go through
 * the camera's preview callback. The first frame is blank and must leave the screen open. The
 * second has a QR code drawn into its grey plane and must finish the screen with the encoded text
 * as its result. waitForScan polls between frames because the answer arrives through the main
 * looper.
 */
package com.youku.pgc.qssk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youku.pgc.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The plain Application class is configured, so the app's own Application class is not created for
 * this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZBarCodeActivityTest {

    /** Frames without a code keep the scanner open; a QR code comes back as the "barcode" extra of its result. */
    @Test
    public void scannedQrCodeIsTheResult() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ZBarCodeActivity.openActivity(caller, 1);
        // The intent is taken from the caller's shadow, so the scanner is built from exactly what
        // openActivity started for a result.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ZBarCodeActivity scanner = Robolectric.buildActivity(ZBarCodeActivity.class, intent).setup().get();

        // the system reports the preview's surface, which starts the preview
        CameraPreview preview = (CameraPreview) ((FrameLayout) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        // The camera is a private field of the screen, so reflection reads mCamera to reach the
        // shadow's preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // an NV21 frame: the grey Y plane, then colour
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // With every byte at 255 the grey plane is plain white with no code. A clone is sent, so
        // the same array can later take the drawn code.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame.clone());
        waitForScan(scanner);
        assertFalse(scanner.isFinishing());

        // The code covers three quarters of the shorter preview side. A 640x480 preview gives a
        // side of 360.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/page", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 in the grey plane at row y, column x. A row is
                    // size.width bytes long, so the code sits in the frame's top-left corner and
                    // the colour bytes stay untouched.
                    frame[y * size.width + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        waitForScan(scanner);
        ShadowActivity result = shadowOf(scanner);
        assertTrue(scanner.isFinishing());
        assertEquals(ZBarCodeActivity.resultCode, result.getResultCode());
        assertEquals("http://127.0.0.1/page", result.getResultIntent().getStringExtra(ZBarCodeActivity.EXTRAKEY_BARCODE));
    }

    /** Decoding runs on the scanner's worker thread; its answer comes back through the main looper. */
    private static void waitForScan(Activity scanner) throws InterruptedException {
        // Runs up to 50 rounds of 20 ms, about one second, and stops once the scanner finishes.
        // For the blank frame the loop runs the full second before the test checks that the screen
        // is still open.
        for (int i = 0; i < 50 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
