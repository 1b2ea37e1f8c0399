/*
 * Checks that the user and chat-room QR cards encode the expected app URIs, that scanning them
 * with the in-app scanner opens the matching home screen, and that any other scanned text only
 * raises a prompt. decode reads a card's bitmap back with ZXing. scan opens the scanner activity
 * that the main screen started, sizes its preview, turns the card into a grey NV21 frame, pushes
 * it through the shadow camera's preview callback, and waits for the scanner to finish. The card
 * tests show a card, decode it, then give the same ImageView to scan.
 */
package com.youku.pgc.qssk.activity;

import static com.youku.pgc.cloudapi.CloudApiTest.idleUntil;
import static com.youku.pgc.qssk.activity.CheckInTest.awaitDialogView;
import static com.youku.pgc.qssk.activity.CheckInTest.openApp;
import static com.youku.pgc.qssk.activity.LoginTest.click;
import static com.youku.pgc.qssk.activity.LoginTest.logInThroughOutsidePage;
import static com.youku.pgc.qssk.activity.LoginTest.next;
import static com.youku.pgc.qssk.activity.LoginTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.youku.pgc.R;
import com.youku.pgc.qssk.barcode.CameraPreview;
import com.youku.pgc.qssk.barcode.ZBarCodeActivity;
import com.youku.pgc.qssk.chat.SubjectHomeActivity;
import com.youku.pgc.qssk.user.User;

import java.util.Arrays;
import java.util.concurrent.Callable;

import localserver.LocalServerTestRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** My QR card, a chat room's QR card, and scanning them (or any other code) from the app. */
@RunWith(LocalServerTestRunner.class)
public class QrCodeTest {

    @After
    public void tearDown() {
        User.setUserTokenStatus(0);
    }

    /** The code a card's image shows, read as a scanner reads it. */
    static String decode(ImageView image) throws Exception {
        // The card's drawable must be a BitmapDrawable, or the cast fails.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance of the ARGB pixels into black and white; decode
        // throws if it finds no QR code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Opens the scanner that the screen started and holds the card's image in front of the camera. */
    static void scan(MainMenuActivity main, ImageView card) throws Exception {
        // The scanner was started for a result, so its intent is taken from the result-request
        // queue.
        final ZBarCodeActivity scanner = open(shadowOf(main).getNextStartedActivityForResult().intent);
        CameraPreview preview = (CameraPreview) ((FrameLayout) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
        // A surfaceChanged call of 480 x 640 makes the preview set up the camera, so its preview
        // size can be read next.
        preview.surfaceChanged(preview.getHolder(), 0, 480, 640);
        // The scanner's camera is held in a private field, read here through reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: the grey Y plane of the card, then colour
        Bitmap bitmap = ((BitmapDrawable) card.getDrawable()).getBitmap();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Starting with every byte at 255 gives a white luma background and fills the chroma bytes
        // after it.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < Math.min(bitmap.getHeight(), size.height); y++) {
            for (int x = 0; x < Math.min(bitmap.getWidth(), size.width); x++) {
                // Only exactly opaque black pixels become luma 0, and the card is cropped to the
                // preview size; a 640 x 480 preview gives a 460800-byte frame whose first 307200
                // bytes are luma.
                frame[y * size.width + x] = (byte) (bitmap.getPixel(x, y) == 0xff000000 ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scanner finishes itself once it has decoded a frame and handled the result.
                return scanner.isFinishing();
            }
        });
    }

    @Test
    public void myCardFromMeIsScannedFromDiscoverToMyHome() throws Exception {
        logInThroughOutsidePage("misc-qr-user");
        MainMenuActivity main = openApp();
        click(main.findViewById(R.id.layoutMySelf));
        // Fragment 4 is the page opened by the "me" tab; its layoutAfter row opens the user's
        // card.
        click(main.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.layoutAfter));
        UserBarcodeActivity card = open(next(main));
        ImageView code = (ImageView) card.findViewById(R.id.imgBarcode);
        assertEquals("upgc://user/" + User.getUserId(), decode(code));

        click(main.findViewById(R.id.layoutBefore)); // the discover page's scanner
        scan(main, code);
        Intent home = next(main);
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The user home receives the user as a JSON string extra, whose uid must be the scanned
        // id.
        assertEquals(User.getUserId(), new JSONObject(home.getStringExtra(UserHomeActivity.BASE_USER)).getString("uid"));
    }

    @Test
    public void roomCardFromTheRoomHomeIsScannedToTheRoomHome() throws Exception {
        String token = SearchTest.user("misc-qr-room", "房主");
        long id = SearchTest.room(token, "扫码聊天室");
        logInThroughOutsidePage("misc-qr-room");
        MainMenuActivity main = openApp();
        SubjectHomeActivity room = open(SubjectHomeActivity.makeIntent(main, id, true));
        final ListView rows = (ListView) room.findViewById(R.id.listVwGroupInfo);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The room's info rows load asynchronously; the wait needs more than four rows
                // before searching them.
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 4;
            }
        });
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Clicks each row whose private type field reads BARCODE; a null view is enough for
            // the list's item click listener.
            if ("BARCODE".equals(String.valueOf((Object) ReflectionHelpers.getField(rows.getAdapter().getItem(i), "type")))) {
                rows.performItemClick(null, i, i);
            }
        }
        GroupBarcodeActivity card = open(next(room));
        ImageView code = (ImageView) card.findViewById(R.id.imgBarcode);
        assertEquals("#扫码聊天室#", ((TextView) card.findViewById(R.id.tvBoardName)).getText().toString());
        assertEquals("upgc://group/3/" + id, decode(code));

        // Fragment 3's add-group button opens a popup that holds the scanner entry.
        click(main.getSupportFragmentManager().getFragments().get(3).getView().findViewById(R.id.layoutAddGroup));
        click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.layoutBarCode)); // the scanner of the rooms page's "+"
        scan(main, code);
        Intent home = next(main);
        assertEquals(SubjectHomeActivity.class.getName(), home.getComponent().getClassName());
        // The room home receives the scanned room id as the long extra "id".
        assertEquals(id, home.getLongExtra("id", 0));
    }

    @Test
    public void otherScannedTextAsksBeforeOpeningIt() throws Exception {
        MainMenuActivity main = openApp();
        // a code that is neither card: a link, from the scanner the app started
        ImageView link = new ImageView(main);
        // A 300 x 300 ZXing matrix of a plain link, so the scanned text matches neither card
        // format.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("http://127.0.0.1/page", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules become exactly 0xff000000, the only value that scan turns into black
                // luma; all other pixels are white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        link.setImageBitmap(bitmap);
        click(main.findViewById(R.id.layoutBefore));
        scan(main, link);
        // The dialog shows the scanned link and waits for the user instead of opening it.
        assertEquals("http://127.0.0.1/page", ((TextView) awaitDialogView(R.id.txtVwDesc)).getText().toString());
        // nothing opened after the scanner: the link waits for the user
        assertEquals(ZBarCodeActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
