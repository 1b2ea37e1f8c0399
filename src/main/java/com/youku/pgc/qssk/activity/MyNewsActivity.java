/*
 * Shows a message screen whose single row, relativelayoutMyNews, opens MyLetterActivity when
 * tapped; the title text is set in code.
 */
package com.youku.pgc.qssk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;

public class MyNewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_news);
		initUI();
		
	}

	private void initUI() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("我的消息");
		RelativeLayout relativelayoutMyNews = (RelativeLayout) findViewById(R.id.relativelayoutMyNews);
		
		relativelayoutMyNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyNewsActivity.this, MyLetterActivity.class);
				startActivity(intent);
			}
		});
		
		
	}
}
