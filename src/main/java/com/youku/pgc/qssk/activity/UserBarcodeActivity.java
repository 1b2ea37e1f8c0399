/*
 * Shows the signed-in user's profile card together with a QR code for that user. initUI fills both
 * avatar views, the name, the signature and the title from User. onCreate then encodes the
 * barcode_user_prefix string followed by User.getUserId() and places the result in mImgBarcode.
 */
package com.youku.pgc.qssk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ImageDisplayHelper;

import java.util.Hashtable;

/**
 * 我的二维码
 */
public class UserBarcodeActivity extends BaseActivity {
	
	private ImageView mImgBarcode;
	private TextView mTvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myself_barcode);
		initUI();

		// initUI must run first, because createQtImg draws into mImgBarcode, which initUI looks
		// up.
		createQtImg(getString(R.string.barcode_user_prefix) + User.getUserId());
	}
	
	private void initUI() {
		ImageView img = (ImageView) findViewById(R.id.imgTY);
		ImageView img2 = (ImageView) findViewById(R.id.imgTY2);
		ImageDisplayHelper.displayImage(User.getUserAvatarUrl(),
				img,ImageDisplayHelper.EImageType.TYPE_AVATAR);
		ImageDisplayHelper.displayImage(User.getUserAvatarUrl(),
				img2,ImageDisplayHelper.EImageType.TYPE_AVATAR);
		
		TextView tvBoardName = (TextView) findViewById(R.id.tvBoardName);
		tvBoardName.setText(User.getUserName());
		
		TextView tvUserSign = (TextView) findViewById(R.id.tvUserSign);
		tvUserSign.setText(User.getUserSignature());
		
		mImgBarcode = (ImageView) findViewById(R.id.imgBarcode);
		
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("我的二维码");
	}
	
	/**
	 * Size in pixels of both the encoded matrix and the bitmap built from it.
	 */
	private int QR_WIDTH = 400;
	private int QR_HEIGHT = 400;
	private void createQtImg(String str){
		try{
			// Empty text skips encoding and leaves the image view as the layout set it.
			if (!StringUtils.isEmpty(str)) {
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				// Tells the encoder to write the text's characters as UTF-8.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置字符编码

				BitMatrix matrix = new QRCodeWriter().encode(str,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				// Row-major buffer with one int per pixel: the pixel at x = 5, y = 2 goes to index
				// 2 * 400 + 5 = 805.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						// Set matrix modules become opaque black and all others opaque white.
						if (matrix.get(x, y)) {
							pixels[y * QR_WIDTH + x] = 0xff000000;
						} else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				// The stride equals the width because the buffer has no padding between rows.
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH,
						QR_HEIGHT);
				
				mImgBarcode.setImageBitmap(bitmap);
			}
		}catch (Exception e) {
			// Any encoding or bitmap error is only logged, and no QR image is shown.
			e.printStackTrace();
		}
	}
}
