/*
 * Lets the user pick one of three gender options and save the choice locally. The incoming "sex"
 * extra preselects an option and sets mGender: 1 for "男", 2 for "女", and 0 otherwise. Each row tap
 * hides all three markers, shows its own and updates mGender. Only a tap on mTvTemp saves: it
 * writes mGender with UserDatabaseApi.setUserGenderSync, posts a USER_INFO_CHANGE intent through
 * CloudDataService and closes the screen.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudservice.CloudDataService;
import com.youku.pgc.constant.Broadcast;
import com.youku.pgc.qssk.database.UserDatabaseApi;

public class UpdateUserSexActivity extends BaseActivity {
	private TextView mTvTitle;

	private String      mSexStr;

	private RelativeLayout mLinearlayoutSexO;
	private RelativeLayout mLinearlayoutSexX;
	private RelativeLayout mLinearlayoutSexBm;

	private TextView mTvUpdateSexBmChoose,mTvUpdateSexXChoose,mTvUpdateSexOChoose;

	/**
	 * Gender code to be saved: 1 for the X row, 2 for the O row, 0 for the Bm row, and 0 until
	 * something else sets it.
	 */
	private int mGender = 0;

	private ImageView mTvBack;
	
	private TextView mTvTemp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_sex);
		initData();
		initUI();
	}

	private void initData() {
		 mSexStr = getIntent().getStringExtra("sex");
	}

	private void initUI() {
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvTitle.setText("编辑资料");

		mTvUpdateSexBmChoose = (TextView) findViewById(R.id.tvUpdateSexBmChoose);
		mTvUpdateSexOChoose = (TextView) findViewById(R.id.tvUpdateSexOChoose);
		mTvUpdateSexXChoose = (TextView) findViewById(R.id.tvUpdateSexXChoose);

		mLinearlayoutSexO = (RelativeLayout) findViewById(R.id.linearlayoutSexO);
		mLinearlayoutSexBm = (RelativeLayout) findViewById(R.id.linearlayoutSexBm);
		mLinearlayoutSexX = (RelativeLayout) findViewById(R.id.linearlayoutSexX);
		mTvTemp =  (TextView) findViewById(R.id.tvTemp);
		// mTvTemp is made visible here and acts as this screen's save action.
		mTvTemp.setVisibility(View.VISIBLE);
		
		// Each row gets its own sexOnClickListener instance; the handler tells the rows apart by
		// view id.
		mLinearlayoutSexO.setOnClickListener(new sexOnClickListener());
		mLinearlayoutSexX.setOnClickListener(new sexOnClickListener());
		mLinearlayoutSexBm.setOnClickListener(new sexOnClickListener());

		// 按当前性别初始化选中项
		if (mSexStr.equals("男")) {
			mTvUpdateSexXChoose.setVisibility(View.VISIBLE);
			mGender = 1;
		}else if(mSexStr.equals("女")){
			mTvUpdateSexOChoose.setVisibility(View.VISIBLE);
			mGender = 2;
		}else if(mSexStr.equals("保密")){
			// "保密" shows its marker but leaves mGender at 0; any other text shows no marker and
			// also keeps 0.
			mTvUpdateSexBmChoose.setVisibility(View.VISIBLE);
		} 
	
		mTvTemp.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// This tap is the only place this class writes the gender; leaving the screen any
				// other way writes nothing.
				UserDatabaseApi.setUserGenderSync(mGender);
				// 通知更新个人信息
				CloudDataService.postServiceAction(new Intent(Broadcast.USER_INFO_CHANGE));
				back();
				finish();
			}
		});
	}

	/**
	 * Hides all three markers so that only the tapped row's marker is visible afterwards.
	 */
	private void initStateChoose(){
		mTvUpdateSexXChoose.setVisibility(View.INVISIBLE);
		mTvUpdateSexOChoose.setVisibility(View.INVISIBLE);
		mTvUpdateSexBmChoose.setVisibility(View.INVISIBLE);
	}
	
	class sexOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			initStateChoose();
			
			// An id other than the three rows leaves every marker hidden and mGender unchanged.
			switch (id) {
			case R.id.linearlayoutSexO:
				mTvUpdateSexOChoose.setVisibility(View.VISIBLE);
				mGender = 2;
				break;
			case R.id.linearlayoutSexX:
				mTvUpdateSexXChoose.setVisibility(View.VISIBLE);
				mGender=1;
				break;
			case R.id.linearlayoutSexBm:
				mTvUpdateSexBmChoose.setVisibility(View.VISIBLE);
				mGender=0;
				break;
			}
		}
	}
	


}
