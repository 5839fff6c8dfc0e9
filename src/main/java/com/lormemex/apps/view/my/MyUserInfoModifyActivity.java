/*
 * Edits one profile field, chosen by the integer "type" extra. The type sets the length limit and
 * the server key: 1 "nikeName", 2 "signature", 3 "email". Pressing the confirm button rejects
 * empty or too-long input. Unchanged text just closes the screen; any other text goes to the
 * server. On success the new value is returned to the caller as "data" with RESULT_OK.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.UserBaseResponse;
import com.lormemex.apps.view.MainActivity;

import unnamed.MobileApiProtocol;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.InputValidator;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.ClickBinder;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyUserInfoModifyActivity extends Activity {
	private static final String TAG = LogUtil.tagFor(MyUserInfoModifyActivity.class);
	private ViewHelper viewFinder;

	private int type;
	/**
	 * The original value from the intent, compared against the input so unchanged text closes the
	 * screen without a request.
	 */
	private String content;

	public static void start(Activity context, String title, String content, int type, int... reqCodes) {
		Intent starter = new Intent(context, MyUserInfoModifyActivity.class);
		starter.putExtra("title", title);
		starter.putExtra("content", content);
		starter.putExtra("type", type);
		if (reqCodes != null && reqCodes.length > 0) {
			context.startActivityForResult(starter, reqCodes[0]);
		} else {
			context.startActivity(starter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_userinfo_modify);
		viewFinder = new ViewHelper(this);
		initViews(savedInstanceState);
	}

	private void initViews(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra("title");
		// Defaults to 1 when the extra is missing, giving the 12-character limit.
		type = getIntent().getIntExtra("type", 1); // user info field type

		new ClickBinder(viewFinder, title)
		    .setLeftButton(R.drawable.actionbar_btn_back, new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    finish();
			    }
		    }).setRightText("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence cs = viewFinder.id(R.id.input).getText();
				if (cs.length() == 0) {
					ToastUtil.show(0, "输入为空！");
				} else {
					int maxlen = getMaxLength();
					// getMaxLength is always positive. For type 1, 13 characters would trigger
					// this toast, although the LengthFilter below normally stops typing past 12.
					if (maxlen > 0 && cs.length() > maxlen) {
						ToastUtil.show(0, "输入太长，超过" + maxlen + "位！");
					} else {
						// A null original means any non-empty input is submitted. Finishing on
						// equal text sets no result, so the caller gets Activity's default
						// RESULT_CANCELED.
						if (content == null || !content.equals(cs.toString())) {
							submit(cs.toString());
						} else { // the same content
							finish();
						}
					}
				}
			}
		});

		InputFilter[] filters = new InputFilter[1];
		// Stops typing beyond the type's limit, e.g. 40 characters for a signature.
		filters[0] = new InputFilter.LengthFilter(getMaxLength());
		viewFinder.id(R.id.input).getEditText().setFilters(filters);

		content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			viewFinder.id(R.id.input).text(content);
		} else if (type == 2) {
			viewFinder.id(R.id.input).getTextView().setHint("请输入签名");
		}

		// The checker passed here accepts type 3 input only when InputValidator.isValidEmail
		// agrees, and any other type whenever the text is non-empty.
		InputValidator.bind(viewFinder, R.id.toast,
		    R.string.input_empty_toast_hint_error,
		    R.string.input_error_toast_hint_error, new InputValidator.Checker() {
			    @Override
			    public boolean check(ViewHelper aq, int viewId) {
				    boolean checked = false;
				    switch (type) {
				        case 3:
					        checked = InputValidator.isValidEmail(aq.id(viewId).getText().toString());
					        break;
				        default:
					        checked = !TextUtils.isEmpty(aq.id(viewId).getText());
					        break;
				    }
				    return checked;
			    }
		    }, new int[]{R.id.input});
	}

	/**
	 * Maps type to maximum length: 1→12, 2→40, 3→63, any other value→127.
	 */
	private int getMaxLength() {
		int length;

		switch (type) {
		    case 1:
			    length = 12;
			    break;
		    case 2:
			    length = 40;
			    break;
		    case 3:
			    length = 63;
			    break;
		    default:
			    length = 127;
			    break;
		}

		return length;
	}

	private void submit(final String val) {
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "正在提交", false);
		String key = "";
		switch (type) {
		    case 1:
			    key = "nikeName";
			    break;
		    case 2:
			    key = "signature";
			    break;
		    case 3:
			    key = "email";
			    break;
			default:
		}

		// The field is sent as a key/value pair. On success the submitted string, not server data,
		// is returned to the caller.
		MobileApiProtocol.updateUserInfoRequest(new Object[]{key, val}).setCallback(new ApiCallback<UserBaseResponse>() {
			@Override
			public void onResult(String url, UserBaseResponse object, ResponseStatus status) {
				loadingDialog.cancel();
				if (!MainActivity.isResponseError(object)) {
					if (object.body != null) {
						ToastUtil.show(0, "用户信息修改成功");
						setResult(Activity.RESULT_OK, new Intent().putExtra("data", val));
						finish();
					} else {
						ToastUtil.show(0, "服务器返回数据错误！");
					}
				}
			}
		}).execute(viewFinder);
	}
}
