/*
 * Daily check-in screen showing a month calendar of past check-ins, a check-in button, and the
 * user's cached points and streak. onCreate runs initView, which sets up the views and the button,
 * and then initData, which requests the check-in history and enables the button only if today is
 * not in it. Pressing the button sends SignIn. A successful response disables the button, shows
 * the earned points in a dialog and updates the growth record in LocalData.userInfo, which this
 * screen and CheckInScoreActivity read.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.framework.ui.widget.calendar.MonthView;
import com.youku.framework.utils.TimeUtils;
import com.youku.framework.utils.ToastUtils;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.CloudApi;
import com.youku.pgc.cloudapi.base.BaseListener;
import com.youku.pgc.cloudapi.base.BaseRespArray;
import com.youku.pgc.cloudapi.base.ErrorCode;
import com.youku.pgc.cloudapi.base.JsonResponse;
import com.youku.pgc.cloudapi.community.checkin.CheckInReqs;
import com.youku.pgc.cloudapi.community.checkin.CheckInResps;
import com.youku.pgc.qssk.LocalData;
import com.youku.pgc.qssk.dialog.CheckInSuccessDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CheckInActivity extends BaseActivity {

	private MonthView mMonthView;
	private Button mBtnCheckIn;

	/**
	 * Row that opens the points history screen.
	 */
	private View mTxtVwListScore;

	private TextView mTxtVwPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_activity);
		initView();
		initData();
	}

	private void initData() {

		CheckInReqs.ListSignIn listSignIn = new CheckInReqs.ListSignIn();
		CloudApi.sendReq(listSignIn, new BaseListener() {

			@Override
			public ErrorCode OnRespData(JsonResponse jsonResponse) {
				super.OnRespData(jsonResponse);
				// A failed response returns its error code without touching the views.
				if (!jsonResponse.isSuccess()) {
					return jsonResponse.mErrorCode;
				} else if (jsonResponse.mResq instanceof BaseRespArray) {
					BaseRespArray bras = (BaseRespArray) jsonResponse.mResq;
					List<Calendar> cals = CheckInResps.getSignInCal(bras);
					// The button is enabled only when today is missing from the returned check-in
					// dates; otherwise it is disabled and labelled as done.
					if (!TimeUtils.containsToday(cals)) {
						mBtnCheckIn.setEnabled(true);
					} else {
						mBtnCheckIn.setEnabled(false);
						mBtnCheckIn.setText("已签到");
					}

					// This redraws the calendar with the current date and the returned check-in
					// dates, replacing the empty calendar drawn in initView.
					mMonthView.init(null, Calendar.getInstance(Locale.getDefault()),
							cals);

				}

				return jsonResponse.mErrorCode;
			}
		});

	}

	private void initView() {

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		
		mMonthView = (MonthView) findViewById(R.id.monthView);
		mBtnCheckIn = (Button) findViewById(R.id.btnCheckIn);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("签到送积分");

		mTxtVwListScore = findViewById(R.id.txtVwListScore);
		mTxtVwPoints = (TextView) findViewById(R.id.txtVwPoints);

		// The calendar starts empty and the button disabled until the history arrives, so a
		// check-in cannot be sent before the screen knows whether today is done.
		mMonthView.init(null, Calendar.getInstance(Locale.getDefault()), null);
		mBtnCheckIn.setEnabled(false);
		mBtnCheckIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckInReqs.SignIn signReqs = new CheckInReqs.SignIn();
				CloudApi.sendReq(signReqs, new BaseListener() {
					@Override
					public void onFailed(ErrorCode retCode) {
						super.onFailed(retCode);
						// 今天已经签到
						if (retCode.code == -1101) {
							mBtnCheckIn.setEnabled(false);
							mBtnCheckIn.setText("已签到");
						} else {
							// Any other failure code shows a toast and leaves the button enabled,
							// so the user can try again.
							ToastUtils.show("签到失败");
						}

					}

					@Override
					public ErrorCode OnRespData(JsonResponse jsonResponse) {
						if (!jsonResponse.isSuccess()) {
							return jsonResponse.mErrorCode;
						} else if (jsonResponse.mResq instanceof CheckInResps.SignInResps) {
							CheckInResps.SignInResps resqs = (CheckInResps.SignInResps) jsonResponse.mResq;
							// A non-empty cur_profit is treated as a completed check-in, and its
							// first entry's points go into the dialog; an empty list leaves the
							// button as it was.
							if (!resqs.cur_profit.isEmpty()) {
								mBtnCheckIn.setEnabled(false);
								mBtnCheckIn.setText("已签到");
								CheckInSuccessDialog.show(
										CheckInActivity.this,
										((CheckInResps.SignInResps) jsonResponse.mResq).cur_profit
												.get(0).points);
							}
							// Only a positive points value overwrites the cached total and streak.
							if (LocalData.userInfo.growth != null && resqs.points > 0) {
								LocalData.userInfo.growth.points = resqs.points;
								LocalData.userInfo.growth.continuous = resqs.continuous;
							}
						}

						// This is reached only for successful responses, since failures return
						// above. The labels show the cached values whether or not they were just
						// updated, e.g. points 120 and continuous 5 give "120分" and "连续签到5天".
						if (LocalData.userInfo.growth != null && LocalData.userInfo.growth.points > 0) {
							mTxtVwPoints.setText(String.format("%d分",
									LocalData.userInfo.growth.points));
							mMonthView.setDesc(String.format("连续签到%d天",
									LocalData.userInfo.growth.continuous));
						}

						// Unlike the history handler, this one calls the base handler only after
						// updating the views.
						return super.OnRespData(jsonResponse);
					}
				});
			}
		});

		mTxtVwListScore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CheckInActivity.this,
						CheckInScoreActivity.class));
			}
		});

		// The labels are filled only when a growth record exists with positive points; otherwise
		// they keep their layout text.
		if (LocalData.userInfo.growth != null && LocalData.userInfo.growth.points > 0) {			
			mTxtVwPoints.setText(String.format("%d分",
					LocalData.userInfo.growth.points));
			mMonthView
					.setDesc(String.format("连续签到%d天", LocalData.userInfo.growth.continuous));
		}

	}
}
