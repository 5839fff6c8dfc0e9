/*
 * Lets the user recommend a friend picked from the phone's contacts. On create it fetches a
 * recommendation description from the server behind a loading view that offers retry on failure.
 * Tapping the contact row opens the system contact picker. onActivityResult then reads the
 * contact's mobile numbers through readContactPhones and normalizePhone, and asks for confirmation
 * with a plain dialog for one number or a radio-button chooser for several. The confirmed number
 * goes to recommendFriend, which opens MyRecommendFriendSuccessActivity on success; the radioGroup
 * field links buildPhoneChooser, which fills it, to the confirm button, which reads it.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.RecommendDescResponse;
import com.lormemex.apps.bean.resp.RecommendResponse;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.CommonDialog;
import unnamed.LogUtil;
import unnamed.MobileAccountProtocol;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyRecommendFriendActivity extends Activity 
{
	private static final String TAG = LogUtil.tagFor(MyRecommendFriendActivity.class);
	/**
	 * Holds the most recently built confirm dialog; it is replaced on each contact pick.
	 */
	private Dialog dialog;
	LoadingDialog loadingDialog;
	RadioGroup radioGroup;

	private ViewHelper viewFinder;
	private int contactIndex = 0;
	/**
	 * Index into the picked contact's number list; it is reset to 0 for each pick and set from the
	 * checked radio button on confirm.
	 */
	private int selectedRadioId = 0;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend_friend);

        viewFinder = new ViewHelper(this);
        
        initViews(savedInstanceState);        
    }

	private void initViews(Bundle savedInstanceState) {
		ClickBinder headerUtils = new ClickBinder(viewFinder, R.string.title_header_my_recommend_friend)
		.setLeftButton(R.drawable.title_back, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When opened after a payment (extra pay_success true), the header also gets a text button
		// that sets RESULT_OK before finishing. The caller can thus tell it apart from the plain
		// back button, which finishes with no result.
		boolean isFromPay = getIntent().getBooleanExtra("pay_success", false);
		if(isFromPay){
			headerUtils.setLeftText("返回首页", new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		loadingDialog = (LoadingDialog)viewFinder.find(R.id.loading_container).getView();
		// The loading view stays up until the request succeeds; errors swap it for a retry button.
		loadingDialog.showLoading();
		loadRecommendDesc();
		
		viewFinder.find(R.id.recommend_by_contact).setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent(
						Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// Request code 1 is the one onActivityResult checks for the picked contact.
				startActivityForResult(intent, 1);
			}});
	}

	private void loadRecommendDesc(){
		MobileAccountProtocol.recommendDescRequest().setCallback(new ApiCallback<RecommendDescResponse>() {
			@Override
			public void onResult(String requestUrl, RecommendDescResponse object,ResponseStatus status) {
				if (MainActivity.isResponseError(object)) {
					loadingDialog.showRetry(new LoadingDialog.OnRetryListener(){
						@Override
						public void onRetry() {
							// Retry calls this method again, so each attempt sends a new request
							// with a fresh callback.
							loadRecommendDesc();
						}		
					});
				}
				else{
					loadingDialog.hideLoading();
					if (object != null && object.body!=null) {
						viewFinder.find(R.id.recommend_title).setText(object.body.recommendDesc);
					}
					else{
						ToastUtil.show(0, "服务器返回数据错误！");
					}
				}
			}
		}).execute(viewFinder);
	}
	private void recommendFriend(final String name, final String phone){
		MobileApiProtocol.recommendUserRequest(phone).setCallback(new ApiCallback<RecommendResponse>() {
			@Override
			public void onResult(String requestUrl, RecommendResponse object,ResponseStatus status) {
				if (MainActivity.isResponseError(object, false)) {
					// Code 2001 gets its own popup showing the server message, or a default
					// already-registered text when that message is empty. Any other error,
					// including a null response, is passed to the one-argument isResponseError.
					if(object==null || object.retCode==null || !object.retCode.equals("2001")){
						MainActivity.isResponseError(object);
					}
					else{
						final CommonDialog popup = new CommonDialog(MyRecommendFriendActivity.this);		
						popup.show(	TextUtils.isEmpty(object.retMsg) ? "该用户已注册" : object.retMsg, 
								null, null, 
								"好",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popup.dismiss();
									}
								});
					}
				}
				else{
					// Only a response with a body counts as success; it opens the success screen
					// with the contact's name and number, while an empty body shows a data-error
					// toast.
					if (object != null && object.body!=null) {
						MyRecommendFriendSuccessActivity.start(MyRecommendFriendActivity.this, name, phone);
					}
					else{
						ToastUtil.show(0, "服务器返回数据错误！");
					}
				}
			}
		}).execute(viewFinder);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				//得到联系人名字和手机号码
				final ContactPhoneInfo phoneInfo = readContactPhones(cursor);
				//回收游标。
				if(!cursor.isClosed() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// The picked-contact cursor is closed here only below Ice Cream Sandwich.
					cursor.close();
				}
				// A contact with no number that passes the 11-digit check ends here with a toast
				// and no dialog.
				if(phoneInfo==null || phoneInfo.phones==null || phoneInfo.phones.size()==0){
					ToastUtil.show(0, "号码为空！");
					return;
				}

				String title = "推荐TOGO";
				AlertDialog.Builder builder = new AlertDialog.Builder(MyRecommendFriendActivity.this);
				builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info);
				
				// Since the empty case returned above, exactly one of the two branches below
				// builds the dialog.
				selectedRadioId = 0;
				if(phoneInfo.phones.size()==1){//单号码
					final String content = String.format("是否立刻推荐给 %s ？\n 号码：%s", phoneInfo.name, phoneInfo.phones.get(0));
					dialog = builder.setMessage(content)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								recommendFriend(phoneInfo.name, phoneInfo.phones.get(0));
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", null)
						.create();			    
				}
				else if(phoneInfo.phones.size()>1){
					final String content = String.format("是否立刻推荐给 %s ？\n 选择号码：", phoneInfo.name);
     							
					final String[] items = new String[phoneInfo.phones.size()];
					for(int i=0;i<items.length;i++){
						items[i] = phoneInfo.phones.get(i);
					}
					// With several numbers, the chooser view labels each radio button with one
					// number.
					builder.setView(buildPhoneChooser(content, phoneInfo.phones));
					dialog = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Radio button ids equal list positions, as set in
									// buildPhoneChooser, so the checked id is used as the index.
									// With three numbers, checking the second gives id 1 and
									// phones.get(1).
									selectedRadioId = radioGroup.getCheckedRadioButtonId();
									recommendFriend(phoneInfo.name, phoneInfo.phones.get(selectedRadioId));
									dialog.dismiss();
								}
					})
					.setNegativeButton("取消", null)
					.create();				    
				}
				if(dialog!=null){
					dialog.show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Inflates the chooser layout, sets the prompt and adds one radio button per number with id i.
	 * It also stores the group in radioGroup for the confirm handler. Checking id 0 preselects the
	 * first number, so the confirm button finds a checked button even if the user changes nothing.
	 */
	private View buildPhoneChooser(String content, List<String> phones){
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.phone_chooser_view, null);
		TextView text = (TextView)layout.findViewById(R.id.phone_chooser_message);
		text.setText(content);
		radioGroup = (RadioGroup) layout.findViewById(R.id.phone_radioGroup);
		for (int i = 0; i < phones.size(); i++) {
			RadioButton radio = new RadioButton(this);
			radio.setText(phones.get(i));
			radio.setId(i);
			radioGroup.addView(radio);
		}
		radioGroup.check(0);
		return layout;
	}

	/** 读取联系人界面的姓名号码,返回选择的联系人. */
	private ContactPhoneInfo readContactPhones(final Cursor cursor) {
		// Only the first row of the picked cursor is read. If that contact has a phone, its Phone
		// rows are queried by contact id and each number is normalized; only results of 11 digits
		// starting with 1 are kept. The first kept number creates the info with that row's display
		// name, and later ones are appended without merging duplicates. Returns null when the
		// cursor is empty, the contact has no phone or no number qualifies.
		ContactPhoneInfo phoneInfo = null;
		int phone_type = -1;
		//将自动游标移至第一位
		if (cursor.moveToFirst()) {
			int phoneColum = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int hasPhone = cursor.getInt(phoneColum);
			
			if (hasPhone > 0) {
				//取得联系人ID
				int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
				String contactId = cursor.getString(idColumn);

				final Cursor phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + contactId, null, null);
				
				if (phones != null) {
					if (phones.moveToFirst()) {
						while(!phones.isAfterLast()){//(已遍历完该联系人的最后一个索引). 
		
							int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
							int nameindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		
							phone_type = phones.getInt(typeindex);
							String phone = phones.getString(index);
							String name = phones.getString(nameindex);
							String number = normalizePhone(phone);
							
							Log.i(TAG, "getContactPhone: type="+phone_type+" name="+name+" phone="+phone+" --> "+number);
							// For example, "+86 139 1234 5678" normalizes to 13912345678 and
							// passes, while a 7-digit number stays 7 digits and is skipped.
							if(number != null && number.length() == 11 && number.startsWith("1")){
								if(phoneInfo==null){
									phoneInfo = new ContactPhoneInfo(name, number);
								}
								else{
									phoneInfo.phones.add(number);
								}
							}
							phones.moveToNext();//下移到下一个索引,
						}
					}
					// This cursor comes from a plain query, so it is closed here on every version.
					if(!phones.isClosed()){
						phones.close();
					}
				}
				
			}
		}
		return phoneInfo;
	}

	/**
	 * Walks the bytes from the end, keeping only '0' to '9' and packing them right-aligned in
	 * outs, where j counts the digits kept. It then returns the last 11 digits, or all of them
	 * when there are fewer. For "+86 139-1234-5678" the digits are 8613912345678 (13), giving
	 * 13912345678; for "12-34" it returns 1234.
	 */
	private String normalizePhone(String phone) {
		byte[] bytes = phone.getBytes();
		byte[] outs = new byte[bytes.length];
		int j = 0;
		for(int i=bytes.length-1;i>=0;i--){
			if(bytes[i]>'9' || bytes[i]<'0') continue;
			outs[bytes.length-1-j] = bytes[i];
			j++;
		}
		String newPhone;
		if(j<11){
			newPhone = new String(outs, bytes.length-j, j);
		}
		else{
			newPhone = new String(outs, bytes.length-11, 11);
		}
		return newPhone;
	}
	
	/**
	 * Name and numbers of one picked contact; the constructor starts the list with one number, so
	 * it is never empty.
	 */
	class ContactPhoneInfo{
		public String name;
		public List<String> phones;
		public ContactPhoneInfo(String name,String phone){
			this.name = name;
			phones = new ArrayList();
			phones.add(phone);
		}
	}
}
