/*
 * Settings screen: entry to account settings, a feedback box sent with feedbackRequest and cleared
 * on success, the support number from AppConfig2.customTel shown and opened in the dialer, the
 * version name, and logout. Logout clears the in-memory and stored token and the user info, posts
 * LoginOutEvent, opens LoginActivity and closes this screen, all without a server call.
 */
package com.lormemex.apps.view.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.Response;
import com.lormemex.apps.event.LoginOutEvent;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.accout.LoginActivity;
import com.lormemex.apps.view.my.MySetupAccoutActivity;

import de.greenrobot.event.EventBus;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 设置：账户设置、意见反馈、客服电话、版本、退出登录
 */
public class SetupActivity extends Activity {
	private ViewHelper viewFinder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		viewFinder = new ViewHelper(this);
		initViews();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "设置").setLeftButton(R.drawable.btn_back_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewFinder.find(R.id.setup_account).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SetupActivity.this, MySetupAccoutActivity.class));
			}
		});
		viewFinder.find(R.id.setup_feedback_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = viewFinder.find(R.id.setup_feedback).getText().toString().trim();
				// Text is trimmed first, so whitespace-only feedback is rejected.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.show(Toast.LENGTH_SHORT, "请输入您的意见");
				} else {
					sendFeedback(content);
				}
			}
		});
		viewFinder.find(R.id.setup_custom_tel).text(AppConfig2.customTel);
		viewFinder.find(R.id.setup_custom_tel_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty or null number does nothing; ACTION_DIAL opens the dialer with the
				// number filled in rather than placing the call.
				if (!TextUtils.isEmpty(AppConfig2.customTel)) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig2.customTel)));
				}
			}
		});
		viewFinder.find(R.id.setup_version).text(AppConfig2.versionName);
		viewFinder.find(R.id.setup_logout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void sendFeedback(String content) {
		// Local and final so the callback can close it; it closes on every response.
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交", false);
		MobileApiProtocol.feedbackRequest(content).setCallback(new ApiCallback<Response>() {
			@Override
			public void onResult(String url, Response object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					ToastUtil.show(Toast.LENGTH_SHORT, "感谢您的反馈");
					// Box is cleared only on success, so text from a failed send can be resent.
					viewFinder.find(R.id.setup_feedback).text("");
				}
			}
		}).execute(viewFinder);
	}

	/** 退出登录：清除登录信息，下次启动进入登录页 */
	private void logout() {
		// Blanks the token in memory and in the same "common"/"token" pref that LoginActivity
		// writes on login.
		AppConfig2.token = "";
		PrefsStore.putString("common", "token", "");
		AppConfig2.setUserInfo(null);
		// Posted after the local login state is already cleared, so subscribers see the logged-out
		// state.
		EventBus.getDefault().post(new LoginOutEvent());
		// LoginActivity's back handling exits the whole app, so from there the user can't return
		// to logged-in screens.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
