/*
 * SMS-code login screen. The user enters an 11-character phone number and requests a code, which
 * disables the button and starts a countdown, then submits phone and code. login stores the
 * returned token in AppConfig2 and the "common" prefs, then chains loadUserInfo, which sets
 * needRefresh, posts LoginFinishedEvent and routes to profile completion or the main screen. The
 * loading dialog opened by login is shared with loadUserInfo, which closes it on success. Back
 * must be pressed twice within a second, and then exits the whole app.
 */
package com.lormemex.apps.view.accout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.bean.resp.VerifiCodeInfoResponse;
import com.lormemex.apps.event.LoginFinishedEvent;
import com.lormemex.apps.view.MainActivity;

import de.greenrobot.event.EventBus;
import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.PrefsStore;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 短信验证码登录
 */
public class LoginActivity extends Activity {
	private static final String TAG = LogUtil.tagFor(LoginActivity.class);
	// 登录成功后主页需要重新初始化
	public static boolean needRefresh = false;
	private ViewHelper viewFinder;
	/**
	 * Set only after a code request succeeds; onDestroy cancels it so ticks stop updating views of
	 * a destroyed activity.
	 */
	private CountDownTimer countDown;
	/**
	 * Kept in a field because it stays open across two requests: login closes it on failure,
	 * loadUserInfo closes it otherwise.
	 */
	private LoadingDialog2 loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		viewFinder = new ViewHelper(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (countDown != null) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "登录");
		// Optional "phone" extra prefills the number field; without it the field keeps its layout
		// content.
		String phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			viewFinder.id(R.id.login_phone).text(phone);
		}
		viewFinder.id(R.id.login_get_code).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPhone shows its own toast on bad input, so a null here just stops.
				String phone = getPhone();
				if (phone != null) {
					requestCode(phone);
				}
			}
		});
		viewFinder.id(R.id.login_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = getPhone();
				String code = viewFinder.id(R.id.login_code).getText().toString().trim();
				// Phone is checked before the code, so with both fields bad only the phone toast
				// appears.
				if (phone == null) {
					return;
				}
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(0, "请输入验证码！");
					return;
				}
				login(phone, code);
			}
		});
	}

	// 手机号为11位，否则提示并返回null
	private String getPhone() {
		String phone = viewFinder.id(R.id.login_phone).getText().toString().trim();
		// Length is measured after trim, so surrounding spaces don't count toward the 11.
		if (phone.length() != 11) {
			ToastUtil.show(0, "请输入正确的手机号！");
			return null;
		}
		return phone;
	}

	private void requestCode(String phone) {
		// Disabled before the request so repeated taps can't send a second SMS; re-enabled only on
		// an error response or when the countdown finishes.
		viewFinder.id(R.id.login_get_code).enabled(false);
		MobileApiProtocol.verifyCodeRequest(phone).setCallback(new ApiCallback<VerifiCodeInfoResponse>() {
			@Override
			public void onResult(String url, VerifiCodeInfoResponse object, ResponseStatus status) {
				// On an error response the button comes back at once and no timer starts.
				if (MainActivity.isResponseError(object)) {
					viewFinder.id(R.id.login_get_code).enabled(true);
					return;
				}
				ToastUtil.show(0, "验证码已发送");
				// Counts down AppConfig2.smsWaitTime milliseconds in 1 s ticks; integer division
				// shows whole seconds left, e.g. 59500 ms remaining shows as 59.
				countDown = new CountDownTimer(AppConfig2.smsWaitTime, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						viewFinder.id(R.id.login_get_code).text("重新获取(" + millisUntilFinished / 1000 + ")");
					}

					@Override
					public void onFinish() {
						viewFinder.id(R.id.login_get_code).text("获取验证码").enabled(true);
					}
				}.start();
			}
		}).execute(viewFinder);
	}

	private void login(String phone, String code) {
		loadingDialog = LoadingDialog2.show(this, "登录中", false);
		MobileApiProtocol.loginRequest(phone, code).setCallback(new ApiCallback<UserBaseResponse>() {
			@Override
			public void onResult(String url, UserBaseResponse object, ResponseStatus status) {
				// Failure is an error response, a missing body or an empty token; the checks
				// short-circuit left to right, so body is read only after isResponseError returns
				// false.
				if (MainActivity.isResponseError(object) || object.body == null || TextUtils.isEmpty(object.body.token)) {
					loadingDialog.cancel();
					return;
				}
				// Token goes both to AppConfig2 and to the "common"/"token" pref;
				// SetupActivity.logout blanks the same two places.
				AppConfig2.token = object.body.token;
				PrefsStore.putString("common", "token", object.body.token);
				// Chained only after the token is saved; the loading dialog stays up until this
				// second response arrives.
				loadUserInfo();
			}
		}).execute(viewFinder);
	}

	private void loadUserInfo() {
		MobileApiProtocol.userInfoRequest().setCallback(new ApiCallback<UserInfoResponse>() {
			@Override
			public void onResult(String url, UserInfoResponse object, ResponseStatus status) {
				// Closed before the checks so it goes away on both success and failure.
				loadingDialog.cancel();
				if (MainActivity.isResponseError(object) || object.body == null) {
					return;
				}
				Log.i(TAG, "登录成功 " + object.body.mobileNo);
				AppConfig2.setUserInfo(object.body);
				needRefresh = true;
				EventBus.getDefault().post(new LoginFinishedEvent());
				// Missing nickname or email sends the user to ImproveUserInfoActivity; otherwise
				// MainActivity is started only when its isActive flag is false. Either way this
				// screen finishes.
				if (TextUtils.isEmpty(object.body.nikeName) || TextUtils.isEmpty(object.body.email)) {
					startActivity(new Intent(LoginActivity.this, ImproveUserInfoActivity.class));
				} else if (!MainActivity.isActive) {
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				}
				finish();
			}
		}).execute(viewFinder);
	}

	/**
	 * Time of the last back press that showed the hint; starting at 0 means the first press always
	 * hints.
	 */
	private long lastBackPressTime = 0;

	// 一秒内按两次返回键才退出
	@Override
	public void onBackPressed() {
		// E.g. presses at t and t+800 ms exit the app; at t and t+1500 ms the second press only
		// shows the hint again and restarts the one-second window.
		if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
			Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
			return;
		}
		InitActivity.exitApp(this);
	}
}
