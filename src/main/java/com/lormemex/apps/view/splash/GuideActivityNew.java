/*
 * Pages through three guide images with a caption under the pager that follows the selected page.
 * The page marked as last is flagged to its fragment. onGuideFinished clears the first-launch flag
 * that AdsActivity checks, then leaves through nextIntent. nextIntent is shared with AdsActivity:
 * it rebuilds the logged-in check from the token and the cached user JSON and returns an intent
 * for either the map or the login screen.
 */
package com.lormemex.apps.view.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.LoginActivity;

import unnamed.AppConfig2;
import unnamed.GuideImageFragment;
import unnamed.PrefsStore;
import unnamed.ViewHelper;

/**
 * 首次启动引导页，最后一页点击“立即体验”进入。
 */
public class GuideActivityNew extends FragmentActivity {
	/**
	 * Page count comes from this array, and the pager position indexes GUIDE_TEXTS directly, so
	 * both arrays must keep the same length.
	 */
	private static final int[] GUIDE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
	private static final String[] GUIDE_TEXTS = {"地图上查看附近的车辆和网点", "预约车辆，手机开锁即刻出发", "停入网点还车，手机支付"};
	private ViewHelper viewHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewHelper = new ViewHelper(this);
		// The caption is set by hand for page 0 because onPageSelected is not called for the
		// initial page.
		viewHelper.id(R.id.guide_text).text(GUIDE_TEXTS[0]);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only the page at index length - 1 (index 2 here) gets true, so only that
				// fragment acts as the final page.
				return GuideImageFragment.newInstance(GuideActivityNew.this, GUIDE_IMAGES[position], position == GUIDE_IMAGES.length - 1);
			}

			@Override
			public int getCount() {
				return GUIDE_IMAGES.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewHelper.id(R.id.guide_text).text(GUIDE_TEXTS[position]);
			}
		});
	}

	/**
	 * 引导结束：不再显示引导，进入登录（已登录则进入地图）。
	 */
	public void onGuideFinished() {
		// The flag is written before leaving, so the next AdsActivity start skips the guide.
		PrefsStore.putBoolean("isFristEnter", "isFristEnter", false);
		startActivity(nextIntent(this));
		finish();
	}

	/**
	 * 有Token和完整的用户信息（昵称、邮箱）则进入地图，否则登录。
	 */
	static Intent nextIntent(Context context) {
		// The same preference that AppConfig2.setUserInfo writes; an empty string means no user is
		// cached.
		String userinfo = PrefsStore.getString("common", "userinfo", "");
		UserInfo userInfo = TextUtils.isEmpty(userinfo) ? null : new Gson().fromJson(userinfo, UserInfo.class);
		// All four conditions must hold. For example, a token plus cached user info with an empty
		// email still goes to LoginActivity.
		boolean loggedIn = !TextUtils.isEmpty(AppConfig2.token) && userInfo != null
				&& !TextUtils.isEmpty(userInfo.nikeName) && !TextUtils.isEmpty(userInfo.email);
		return new Intent(context, loggedIn ? MainActivity.class : LoginActivity.class);
	}
}
