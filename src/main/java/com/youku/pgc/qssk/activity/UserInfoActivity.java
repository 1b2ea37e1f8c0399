/*
 * Shows the signed-in user's profile fields and opens a separate editor screen for each row, while
 * the avatar is handled in place. initUserInfo reads everything from User, fills the views and
 * posts USER_INFO_SYNC to CloudDataService. It runs in onCreate and again in every onResume, so
 * changes made in editor screens appear on return. Tapping the avatar row starts the photo
 * selector with a save path and a 600 by 600 size. onActivityResult then takes the returned file,
 * writes a full and a compressed copy, stores both URIs and posts USER_INFO_CHANGE. All rows share
 * one click listener that switches on view id.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.utils.FileUtils;
import com.youku.framework.utils.StringUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.photoselector.ui.PhotoSelectorActivity;
import com.youku.pgc.qssk.database.UserDatabaseApi;
import com.youku.pgc.qssk.user.User;
import com.youku.pgc.utils.ImageDisplayHelper;
import com.youku.pgc.utils.PathUtils;
import com.youku.pgc.utils.SplashUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UserInfoActivity extends BaseActivity {

	private static final int NAME_REQUESTCODE = 0;
	/**
	 * Matched in onActivityResult to recognise the photo selector's result.
	 */
	private static final int IMG_REQUESTCODE = 8;
	private static final int REQUESR_CAMERA_BACK = 11;
	private static final int REQUEST_ZOOM = 12;

	/**
	 * Extra keys passed to the photo selector for the target size and the output file.
	 */
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String SAVE_PATH = "save_path";

	public static final int DEFAULT_WIDTH = 600;
	public static final int DEFAULT_HEIGHT = 600;
	private TextView tvTitle;
	private ImageView mImgAvatar;
	private RelativeLayout relativelayoutImg;
	private RelativeLayout relativelayoutPhone;
	private RelativeLayout relativelayoutPassword;
	private RelativeLayout relativelayoutSex;
	private RelativeLayout relativelayoutName;
	private RelativeLayout relativelayoutAddr;
	private RelativeLayout relativelayoutBirth;
	private RelativeLayout relativelayoutSign;
	private RelativeLayout relativelayoutBoard;
	private TextView mTvMobile;
	Handler mHandler = new Handler();

	private TextView mTvName;

	private TextView mTvGender;

	private TextView mTvSign;

	private TextView tvMySelfPhoneTitle;
	/**
	 * One listener instance serves every row; it dispatches on the clicked view's id.
	 */
	RelativeOnClickListener relativeOnClickListener = new RelativeOnClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		initUI();
		initUserInfo();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tvTitleTitle);
		tvTitle.setText("个人信息");
		relativelayoutImg = (RelativeLayout) findViewById(R.id.relativelayoutImg);
		relativelayoutName = (RelativeLayout) findViewById(R.id.relativelayoutName);
		relativelayoutPhone = (RelativeLayout) findViewById(R.id.relativelayoutPhone);
		relativelayoutPassword = (RelativeLayout) findViewById(R.id.relativelayoutPassword);
		relativelayoutSex = (RelativeLayout) findViewById(R.id.relativelayoutSex);
		relativelayoutAddr = (RelativeLayout) findViewById(R.id.relativelayoutAddr);
		relativelayoutBirth = (RelativeLayout) findViewById(R.id.relativelayoutBirth);
		relativelayoutSign = (RelativeLayout) findViewById(R.id.relativelayoutSign);
		relativelayoutBoard = (RelativeLayout) findViewById(R.id.relativelayoutBoard);

		mImgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		mTvMobile = (TextView) findViewById(R.id.tvMobile);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvGender = (TextView) findViewById(R.id.tvGender);
		mTvSign = (TextView) findViewById(R.id.tvSign);
		tvMySelfPhoneTitle = (TextView) findViewById(R.id.tvMySelfPhoneTitle);

		relativelayoutImg.setOnClickListener(relativeOnClickListener);
		relativelayoutName.setOnClickListener(relativeOnClickListener);
		relativelayoutPhone.setOnClickListener(relativeOnClickListener);
		relativelayoutPassword.setOnClickListener(relativeOnClickListener);
		relativelayoutSex.setOnClickListener(relativeOnClickListener);
		relativelayoutAddr.setOnClickListener(relativeOnClickListener);
		relativelayoutBirth.setOnClickListener(relativeOnClickListener);
		relativelayoutSign.setOnClickListener(relativeOnClickListener);
		relativelayoutBoard.setOnClickListener(relativeOnClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 calls User.doUserLogAgain for any request code, before the avatar
		// handling below.
		if (resultCode == 2) {
			User.doUserLogAgain(this);
		}
		if (requestCode == IMG_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					Intent intent = new Intent(Broadcast.USER_INFO_CHANGE);
					// The small copy's path inserts "_1" before ".png", so ".../a.png" becomes
					// ".../a_1.png"; the full image keeps the returned path.
					String bigAvatarSavePath = data.getStringExtra("avatar");
					String smallAvatarSavePath = bigAvatarSavePath.replace(".png", "_1.png");

					// The plain file path is turned into a file URI so the content resolver can
					// open it.
					Uri uri = Uri.parse("file:///" + bigAvatarSavePath);
					Bitmap bitmap;
					try {
						InputStream in = getContentResolver().openInputStream(uri);
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							// The stream is closed whether or not decoding succeeds.
							SplashUtils.closeSilently(in);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A missing file ends handling here: nothing is saved, stored or posted.
						return;
					}

					// The decoded bitmap is written back over the returned path. Because of
					// short-circuiting, the compressed copy is written to the small path only if
					// this save worked and the avatar view exists.
					boolean saveSuccess = FileUtils.saveBitmap(bitmap, bigAvatarSavePath);

					if (saveSuccess && mImgAvatar != null
							&& FileUtils.saveBitmap(FileUtils.compress(bitmap), smallAvatarSavePath)) {
						if (!smallAvatarSavePath.toUpperCase().startsWith("FILE:///")) {
							smallAvatarSavePath = "file:///" + smallAvatarSavePath;
						}
						if (!bigAvatarSavePath.toUpperCase().startsWith("FILE:///")) {
							bigAvatarSavePath = "file:///" + bigAvatarSavePath;
						}
						// Both URIs are stored together in one value as "small,big".
						UserDatabaseApi.setUserAvatarUrlSync(smallAvatarSavePath + "," + bigAvatarSavePath);
						// Removing any cached entries under these URIs makes the loader read the
						// newly written files.
						ImageLoader.getInstance().getDiskCache().remove(smallAvatarSavePath);
						ImageLoader.getInstance().getDiskCache().remove(bigAvatarSavePath);
						ImageDisplayHelper.displayImage(smallAvatarSavePath, mImgAvatar,
								ImageDisplayHelper.EImageType.TYPE_AVATAR);
						// USER_INFO_CHANGE is posted only after both copies are saved and the URIs
						// are stored.
						CloudDataService.postServiceAction(intent);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate already calls this, so on first launch it runs twice and posts USER_INFO_SYNC
		// twice.
		initUserInfo();
	}

	public void initUserInfo() {

		String name = User.getUserName();
		String avatar = User.getUserAvatarUrl();
		String sign = User.getUserSignature();
		String mobile = User.getUserMobile();
		int mGender = User.getUserGender();

		// Gender codes 0, 1 and 2 map to unset, male and female; any other value leaves the
		// previous text in place.
		if (mGender == 0) {
			mTvGender.setText(getResources().getString(R.string.gender_unset));
		} else if (mGender == 1) {
			mTvGender.setText(getResources().getString(R.string.gender_male));
		} else if (mGender == 2) {
			mTvGender.setText(getResources().getString(R.string.gender_female));
		}

		// An empty name or signature shows a placeholder string; otherwise the trimmed value is
		// shown.
		if (StringUtils.isEmpty(name)) {
			mTvName.setText(getResources().getString(R.string.user_no_nickname));
		} else {
			mTvName.setText(name.trim());
		}

		if (StringUtils.isEmpty(sign)) {
			mTvSign.setText(getResources().getString(R.string.user_no_signature));
		} else {
			mTvSign.setText(sign.trim());
		}

		// Without a phone number the row title offers binding and the password row is hidden.
		if (StringUtils.isEmpty(mobile)) {
			mTvMobile.setText("");
			tvMySelfPhoneTitle.setText(getResources().getString(R.string.mySelfTab_bindphone));
			relativelayoutPassword.setVisibility(View.GONE);
		} else {
			tvMySelfPhoneTitle.setText(getResources().getString(R.string.mySelfTab_phone));
			// mask the middle digits of the phone number
			int len = mobile.length();
			// For an 11-digit number, len - 8 is 3, so the first three and last four digits are
			// shown around "****".
			mTvMobile.setText(mobile.substring(0, len - 8) + "****" + mobile.substring(len - 4));
			relativelayoutPassword.setVisibility(View.VISIBLE);
		}
		ImageDisplayHelper.displayImage(avatar, mImgAvatar, ImageDisplayHelper.EImageType.TYPE_AVATAR);
		// Every refresh also asks the data service to sync user info.
		Intent intent = new Intent(Broadcast.USER_INFO_SYNC);
		CloudDataService.postServiceAction(intent);
	}

	class RelativeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.relativelayoutImg:
				Intent imgIntent = new Intent(UserInfoActivity.this, PhotoSelectorActivity.class);
				imgIntent.putExtra("type", 0);
				// The save path joins the publish photo directory, the user id, the current time
				// in milliseconds and ".png", giving each pick its own file name.
				imgIntent.putExtra(SAVE_PATH,
						PathUtils.getPublishPhotoDir() + User.getUserId() + System.currentTimeMillis() + ".png");
				imgIntent.putExtra(WIDTH, DEFAULT_WIDTH);
				imgIntent.putExtra(HEIGHT, DEFAULT_HEIGHT);
				imgIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The result comes back to onActivityResult under IMG_REQUESTCODE.
				startActivityForResult(imgIntent, IMG_REQUESTCODE);
				break;
			case R.id.relativelayoutName:
				// Passes the displayed text, which is the placeholder string when no name is set.
				String strName = mTvName.getText().toString();
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this, UpdataUserNameAndSignActivity.class);
				intent.putExtra("nameAndSign", strName);
				// type 0 opens the shared editor for the name; the signature row below uses type 1
				// with the same screen.
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.relativelayoutPhone:
				Intent intent1 = new Intent();
				// With no phone bound, the binding screen opens; otherwise the change screen
				// receives the current number.
				if (StringUtils.isEmpty(User.getUserMobile())) {
					intent1.setClass(UserInfoActivity.this, UpdateUserPhoneOverActivity.class);
				} else {
					intent1.setClass(UserInfoActivity.this, UpdateUserPhoneActivity.class);
					intent1.putExtra("mobile", User.getUserMobile());
				}
				startActivity(intent1);
				break;
			case R.id.relativelayoutPassword:
				Intent intent5 = new Intent(UserInfoActivity.this, PasswordResetActivity.class);
				intent5.putExtra("phone", User.getUserMobile());
				// Opens the password reset screen in modify mode with the current number.
				intent5.putExtra("modify", true);
				startActivity(intent5);
				break;
			case R.id.relativelayoutSex:
				// The sex editor receives the displayed label, not the numeric gender code.
				String strSex = mTvGender.getText().toString();
				Intent intent2 = new Intent();
				intent2.setClass(UserInfoActivity.this, UpdateUserSexActivity.class);
				intent2.putExtra("sex", strSex);
				startActivity(intent2);
				break;
			case R.id.relativelayoutAddr:
				Intent intent3 = new Intent();
				intent3.setClass(UserInfoActivity.this, UpdateUserAddrCityActivity.class);
				startActivity(intent3);
				break;
			case R.id.relativelayoutBirth:
				Intent intent4 = new Intent();
				intent4.setClass(UserInfoActivity.this, UpdateUserBirthactivity.class);
				startActivity(intent4);
				break;
			case R.id.relativelayoutSign:
				String strSign = mTvSign.getText().toString();
				Intent intent6 = new Intent();
				intent6.setClass(UserInfoActivity.this, UpdataUserNameAndSignActivity.class);
				intent6.putExtra("nameAndSign", strSign);
				intent6.putExtra("type", 1);
				startActivity(intent6);
				break;
			case R.id.relativelayoutBoard:
				Intent intent7 = new Intent();
				intent7.setClass(UserInfoActivity.this, UserBarcodeActivity.class);
				startActivity(intent7);
				break;

			}
		}

	}
}
