/*
 * Builds a message menu with a single entry row for letters; initAccess fills a row layout with an
 * icon and a title and makes a tap start the given activity class.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;

public class MyMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewGroup mVwGrpLetter;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_activity);
		initUI();
		initLisener();
	}

	private void initUI() {
		mTvTitle = (TextView)findViewById(R.id.tvTitle);
		mTvTitle.setText(R.string.strMyMsgTitle);
		mVwGrpLetter = (ViewGroup)findViewById(R.id.inAcess1);
	}

	private void initLisener() {
		initAccess(mVwGrpLetter, R.drawable.msg_letter,
				R.string.strMyLetters, MyLetterActivity.class);

	}

	/**
	 * group must contain the imgIcon1 and ttVwAcess1 views; cal is final so the anonymous click
	 * listener can capture it and launch that class.
	 */
	void initAccess(ViewGroup group, int imgRid, int strRid,
			final Class<?> cal) {
		ImageView imgIcon = (ImageView) group.findViewById(R.id.imgIcon1);
		imgIcon.setImageResource(imgRid);

		TextView ttVwTitle = (TextView) group.findViewById(R.id.ttVwAcess1);
		ttVwTitle.setText(strRid);

		group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageActivity.this, cal);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
