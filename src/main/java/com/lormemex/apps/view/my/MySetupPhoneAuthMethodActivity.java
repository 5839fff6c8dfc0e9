/*
 * Phone-number change screen. Both buttons first validate the new number with phone(); send-code
 * requests an SMS for it, and submit also needs a non-empty code before calling
 * changeMobileRequest. On success the cached AppConfig2.userInfo gets the new number, from the
 * response or else the typed one, and is passed back through setUserInfo before the screen closes.
 * Each request shows its own loading dialog, closed when its response arrives.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.ChangeMobileResponse;
import com.lormemex.apps.bean.resp.VerifiCodeInfoResponse;
import com.lormemex.apps.view.MainActivity;

import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.LoadingDialog2;
import unnamed.MobileAccountProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

/**
 * 更换手机号：向新手机号发送短信验证码，验证后更换
 */
public class MySetupPhoneAuthMethodActivity extends Activity {
	private ViewHelper viewFinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setup_phone);
		viewFinder = new ViewHelper(this);
		initViews();
	}

	private void initViews() {
		new ClickBinder(viewFinder, "更换手机号").setLeftButton(R.drawable.title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewFinder.find(R.id.phone_send_code).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phone();
				if (phone != null) {
					sendCode(phone);
				}
			}
		});
		viewFinder.find(R.id.phone_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Number is validated again at submit, since it may have been edited after the
				// code was sent.
				String phone = phone();
				if (phone == null) {
					return;
				}
				String code = viewFinder.find(R.id.phone_code).getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					ToastUtil.show(0, "请输入验证码");
					return;
				}
				changeMobile(phone, code);
			}
		});
	}

	/** 输入的新手机号，不正确时提示并返回 null */
	private String phone() {
		String phone = viewFinder.find(R.id.phone_new).getText().toString().trim();
		// Must be 1 followed by exactly ten digits after trimming: "13800138000" passes, while
		// "23800138000" and "1380013800" fail.
		if (!phone.matches("1\\d{10}")) {
			ToastUtil.show(0, "请输入正确的手机号");
			return null;
		}
		return phone;
	}

	private void sendCode(String phone) {
		// Local and final so the callback can close it; it closes on every response.
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在发送", false);
		MobileAccountProtocol.changeMobileCodeRequest(phone).setCallback(new ApiCallback<VerifiCodeInfoResponse>() {
			@Override
			public void onResult(String url, VerifiCodeInfoResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				// Success only shows a toast; the user then types the code and submits.
				if (!MainActivity.isResponseError(object)) {
					ToastUtil.show(0, "验证码已发送");
				}
			}
		}).execute(viewFinder);
	}

	private void changeMobile(final String phone, String code) {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交", false);
		MobileAccountProtocol.changeMobileRequest(phone, code).setCallback(new ApiCallback<ChangeMobileResponse>() {
			@Override
			public void onResult(String url, ChangeMobileResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					// With no cached user info the update is skipped, yet the success toast and
					// finish still run.
					if (AppConfig2.userInfo != null) {
						// Prefers the server's mobileNo when the body has a non-empty one, else
						// the number that was sent; e.g. a null body stores the typed phone.
						AppConfig2.userInfo.mobileNo = object.body != null && !TextUtils.isEmpty(object.body.mobileNo) ? object.body.mobileNo : phone;
						// The edited object goes back through setUserInfo, the same call
						// LoginActivity makes with fresh info.
						AppConfig2.setUserInfo(AppConfig2.userInfo);
					}
					ToastUtil.show(0, "手机号更换成功");
					finish();
				}
			}
		}).execute(viewFinder);
	}
}
