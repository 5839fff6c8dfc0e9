/*
 * Collects a nickname and an email, checks them, and sends them with updateUserInfoRequest. It
 * then reloads the full user info into AppConfig2 before opening DriverLicenseBindActivity. The
 * chain runs submit click, then the input checks, submitUserInfo, loadUserInfo and finally the
 * next screen, and each step starts only after the previous response. Back needs two presses
 * within a second to exit the app.
 */
package com.lormemex.apps.view.accout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.bean.resp.UserInfoResponse;
import com.lormemex.apps.view.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.AppConfig2;
import unnamed.MobileApiProtocol;
import unnamed.InputValidator;
import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.ToastUtil;

/**
 * 完善资料
 */
public class ImproveUserInfoActivity extends Activity {
    private static final String TAG = LogUtil.tagFor(ImproveUserInfoActivity.class);
    private ViewHelper viewFinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_improve_userinfo);
        viewFinder = new ViewHelper(this);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        new ClickBinder(viewFinder, R.string.title_improve_userinfo);

        InputValidator.bindSubmit(viewFinder, R.id.submit_done_userinfo, R.drawable.text_btn_bg_normal,
                R.drawable.text_btn_bg_disable, null, new int[]{R.id.input_nickname, R.id.input_email});

        viewFinder.id(R.id.submit_done_userinfo).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence csNick = viewFinder.id(R.id.input_nickname).getText();
                final CharSequence csEmail = viewFinder.id(R.id.input_email).getText();
                // A failed nickname check stops before the email is looked at, so only one toast
                // is shown.
                if (!InputValidator.isValid(csNick, 1)) {
                    ToastUtil.show(0, "请输入正确昵称！");
                    return;
                }
                if (!InputValidator.check(csEmail, new InputValidator.TextChecker() {
                    @Override
                    public boolean check(String input) {
                        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                        Matcher m = p.matcher(input);
                        return m.matches();
                    }
                })) {
                    ToastUtil.show(0, "请输入正确邮箱地址！");
                    return;
                }
                submitUserInfo(csNick.toString(), csEmail.toString());
            }
        });
        final EditText editText = viewFinder.id(R.id.input_nickname).getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // 窗口显示时为获得焦点的昵称框弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void submitUserInfo(String nick, String email) {
        // The request sends key and value pairs, nikeName then email, and the response is checked
        // through the same nikeName field.
        MobileApiProtocol.updateUserInfoRequest(new Object[]{"nikeName", nick, "email", email}).setCallback(new ApiCallback<UserBaseResponse>() {
            @Override
            public void onResult(String url, UserBaseResponse object, ResponseStatus status) {
                if (MainActivity.isResponseError(object)) {
                    return;
                }
                // Success needs both values echoed back as non-empty; otherwise the user stays
                // here with an error toast.
                if (object.body != null && !TextUtils.isEmpty(object.body.nikeName) && !TextUtils.isEmpty(object.body.email)) {
                    loadUserInfo();
                } else {
                    ToastUtil.show(0, "服务器返回数据错误！");
                }
            }
        }).execute(viewFinder);
    }

    private void loadUserInfo() {
        MobileApiProtocol.userInfoRequest().setCallback(new ApiCallback<UserInfoResponse>() {
            @Override
            public void onResult(String url, UserInfoResponse object, ResponseStatus status) {
                // Only retCode 0000 with a body stores the info and moves on; any other result
                // leaves the user on this screen without a message.
                if (object != null && "0000".equals(object.retCode) && object.body != null) {
                    AppConfig2.setUserInfo(object.body);
                    startActivity(new Intent(ImproveUserInfoActivity.this,DriverLicenseBindActivity.class));
                    finish();
                }
            }
        }).execute(viewFinder);
    }


    private long lastBackPressTime = 0;

    // 一秒内按两次返回键才退出
    @Override
    public void onBackPressed() {
        // The field starts at 0, so the first press always shows the toast; a second press within
        // 1000 ms exits the app.
        if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
            Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        InitActivity.exitApp(this);
    }
}
