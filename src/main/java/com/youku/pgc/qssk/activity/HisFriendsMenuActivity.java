/*
 * Shows another user's subscriptions and followers as two swipeable tabs. initData builds the two
 * list fragments, initUI wires the tab views and the ViewPager, and parseExtra passes the user id
 * to both fragments and selects the requested tab. Tab clicks and page swipes both end up setting
 * TABPAGER and the highlight through initTabStatus, so the selected tab and the shown page stay in
 * step. The order in onCreate matters, because parseExtra needs both the fragments and the tab
 * views to exist.
 */
package com.youku.pgc.qssk.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.youku.framework.base.activity.BaseActivity;
import com.youku.pgc.R;
import com.youku.pgc.cloudapi.community.relation.RelationReqs;

import java.util.ArrayList;
import java.util.List;

/**
 * 他的朋友界面
 * 
 *
 */
public class HisFriendsMenuActivity extends BaseActivity {
	public static final String EXTRA_IN_USERINFO = "user_info";
	public static final String EXTRA_IN_SELECTED_TAB = "selected_tab";
	
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Index of the current page: 0 is subscriptions and 1 is followers, matching the order of
	 * fragmentList.
	 */
	private int TABPAGER = 0;
	
	private ViewPager viewPagerFriendsMenu;
	
	private TextView tvSubscribe;
	private TextView tvFollowers;
	private RadioButton radioBtnSubscribe;
	private RadioButton radioBtnFollowers;
	private LinearLayout tabLinearlayout0;
	private LinearLayout tabLinearlayout1;
	
	private TextView tvTitle;
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_friends_tab_activity);
		
		initData();
		initUI();
		// Must come after initData and initUI, because it casts fragmentList entries and clicks
		// tvSubscribe or tvFollowers.
		parseExtra(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to the running screen can switch the user and the tab without
		// recreating the activity.
		parseExtra(intent);
	}

	/**
	 * View.callOnClick needs API 15, which is what this target level covers.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void parseExtra(Intent intent) {
		// Both extras are required; if either is missing the intent is ignored.
		if(intent.hasExtra(EXTRA_IN_SELECTED_TAB) && intent.hasExtra(EXTRA_IN_USERINFO)) {
			int selectedTab = intent.getIntExtra(EXTRA_IN_SELECTED_TAB, 0);
			// Removing the tab extra means a second parse of this same Intent object fails the
			// hasExtra check and changes nothing.
			intent.removeExtra(EXTRA_IN_SELECTED_TAB);
			
			String uid = intent.getStringExtra(EXTRA_IN_USERINFO);
			if(!TextUtils.isEmpty(uid)) {
				((FriendsActivityFragment)fragmentList.get(0)).setUid(uid);
				((FriendsActivityFragment)fragmentList.get(1)).setUid(uid);
				// Only 0 selects subscriptions; 1 or any other value, such as 5, selects
				// followers.
				switch (selectedTab) {
				case 0:
					// The simulated click runs tabOnClickListener, which sets TABPAGER and moves
					// the ViewPager.
					tvSubscribe.callOnClick();
					break;

				default:
					tvFollowers.callOnClick();
					break;
				}
			}
		}
	}

	private void initData() {
		FriendsActivityFragment subscribeFragment =new FriendsActivityFragment(RelationReqs.RELATION_TYPE.SUBSCRIBE);
		FriendsActivityFragment followFragment =new FriendsActivityFragment(RelationReqs.RELATION_TYPE.FOLLOWER);
		
		// Clearing first keeps the list at exactly two fragments if this runs again.
		fragmentList.clear();
		fragmentList.add(subscribeFragment);
		fragmentList.add(followFragment);
	}
	
	private void initUI() {
		viewPagerFriendsMenu = (ViewPager) findViewById(R.id.viewPagerFriendsMenu);
	
		tabLinearlayout0 = (LinearLayout)findViewById(R.id.layoutSubscribe);
		tabLinearlayout1 = (LinearLayout)findViewById(R.id.layoutFollowers);
		
		tvSubscribe = (TextView)findViewById(R.id.tvSubscribe);
		tvFollowers = (TextView)findViewById(R.id.tvFollowers);
		
		radioBtnSubscribe = (RadioButton)findViewById(R.id.radioBtnSubscribe);
		radioBtnFollowers = (RadioButton)findViewById(R.id.radioBtnFollowers);
		
		tvTitle = (TextView)findViewById(R.id.txtVwTitle);
		
		// Each tab has three tappable views (radio button, label and row layout), and all six
		// share the same handling.
		tvSubscribe.setOnClickListener(new tabOnClickListener());
		tvFollowers.setOnClickListener(new tabOnClickListener());
		radioBtnSubscribe.setOnClickListener(new tabOnClickListener());
		radioBtnFollowers.setOnClickListener(new tabOnClickListener());
		tabLinearlayout0.setOnClickListener(new tabOnClickListener());
		tabLinearlayout1.setOnClickListener(new tabOnClickListener());
		
		tvTitle.setText("Ta的朋友");

		FragmentManager fragmentManager = getSupportFragmentManager();
		
		MenuAdapter adapter = new MenuAdapter(fragmentManager,fragmentList);
		viewPagerFriendsMenu.setAdapter(adapter);
		viewPagerFriendsMenu.setOnPageChangeListener(new menuPageChangeListener());
	}
	
	private class menuPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps TABPAGER and the highlight in line when the user swipes instead of tapping.
			TABPAGER = position;
			changeTabStatus(TABPAGER);
		}

	}

	class MenuAdapter extends FragmentPagerAdapter{

		private List<Fragment> fragments;
		
		public MenuAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			// Keeps the activity's own list object, so the page count is the two fragments added
			// in initData.
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	
	}
	
	class tabOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Resets both tabs before marking one, so exactly one appears selected.
			initTabStatus();
			int id = v.getId();
			if (id == R.id.radioBtnSubscribe || id == R.id.tvSubscribe || id == R.id.layoutSubscribe) {
				radioBtnSubscribe.setChecked(true);
				tvSubscribe.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = 0;
			} else if (id == R.id.radioBtnFollowers || id == R.id.tvFollowers || id == R.id.layoutFollowers) {
				radioBtnFollowers.setChecked(true);
				tvFollowers.setTextColor(getResources().getColor(R.color.text_press));
				TABPAGER = 1;
			}
			// When the page actually changes, the ViewPager also reports onPageSelected, which
			// repeats the same highlight through changeTabStatus.
			viewPagerFriendsMenu.setCurrentItem(TABPAGER);
		}
	}
	
	private void initTabStatus() {
		tvSubscribe.setTextColor(getResources().getColor(R.color.text_normal));
		tvFollowers.setTextColor(getResources().getColor(R.color.text_normal));
		radioBtnFollowers.setChecked(false);
		radioBtnSubscribe.setChecked(false);
	}
	
	private void changeTabStatus(int Position) {
		initTabStatus();
		// Positions other than 0 or 1 leave both tabs unmarked after the reset.
		if(Position==0) {
			radioBtnSubscribe.setChecked(true);
			tvSubscribe.setTextColor(this.getResources().getColor(R.color.text_press));
		}
		if(Position==1) {
			radioBtnFollowers.setChecked(true);
			tvFollowers.setTextColor(this.getResources().getColor(R.color.text_press));
		}
	}
}
