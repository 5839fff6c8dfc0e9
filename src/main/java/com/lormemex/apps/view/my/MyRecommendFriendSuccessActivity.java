/*
 * Confirms a recommendation by showing the friend's name and partly hidden number, read from the
 * extras set by start. It offers two ways to send the shared invitation text. The SMS button opens
 * an SMS app addressed to that number with the text prefilled. The WeChat button sends the same
 * text as a chat message through the WeChat SDK, and both the back button and the right-hand done
 * text just close the screen.
 */
package com.lormemex.apps.view.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lormemex.apps.R;

import unnamed.ClickBinder;
import unnamed.LogUtil;
import unnamed.ViewHelper;

public class MyRecommendFriendSuccessActivity extends Activity 
{
	private static final String TAG = LogUtil.tagFor(MyRecommendFriendSuccessActivity.class);
	
    private ViewHelper viewFinder;
    
    private String name;
    private String phone;
    /**
     * Invitation message used by both the SMS and WeChat shares.
     */
    private String shareText = "我把一个宝贵的TOGO自由共享车邀请名额给你了，赶快访问 http://a.app.qq.com/o/simple.jsp?pkgname=com.lormemex.apps 安装TOGO APP吧。";
  
    /**
     * A null name or phone is left out of the intent; the screen then reads null and shows an
     * empty string for a missing number.
     */
    public static void start(final Context context, String name, String phone){
		Intent intent = new Intent(context, MyRecommendFriendSuccessActivity.class);
		if(name!=null){
			intent.putExtra("name", name);
		}
		if(phone!=null){
			intent.putExtra("phone", phone);
		}
		context.startActivity(intent);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recommend_friend_success);

        viewFinder = new ViewHelper(this);
        
        initViews(savedInstanceState);        
    }

	private void initViews(Bundle savedInstanceState) {
		new ClickBinder(viewFinder, "提交成功")
		.setLeftButton(R.drawable.title_back, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		})
		.setRightText("完成", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}} );
		
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		
		StringBuilder sb = new StringBuilder();
		if(!TextUtils.isEmpty(name)){
			sb.append(name).append(" ");
		}
		sb.append(maskPhone(phone));

		viewFinder.find(R.id.success_desc).setText(sb.toString());
		viewFinder.find(R.id.sms_btn).setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto URI hands the message to an SMS app, and sms_body
				// prefills the text for the user to send.
				Intent intent = new Intent();           
		        intent.setAction(Intent.ACTION_SENDTO);   
		        intent.setData(Uri.parse("smsto:"+phone));  
		        intent.putExtra("sms_body", shareText);  
		        startActivity(intent);             
			}});
		viewFinder.find(R.id.wechat_btn).setClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any exception from the SDK calls is caught and printed, so a failed share leaves
				// the screen as it was.
				try {
		            final String content = shareText;
		            if (content != null && content.length() != 0) {
		                // 通过WXAPIFactory工厂，获取IWXAPI的实例
		            	IWXAPI api = WXAPIFactory.createWXAPI(MyRecommendFriendSuccessActivity.this, "YOUR_WECHAT_APP_ID");
		                // 初始化一个WXTextObject对象
		                WXTextObject textObj = new WXTextObject();
		                textObj.text = content;										                

		                // 用WXTextObject对象初始化一个WXMediaMessage对象
		                WXMediaMessage msg = new WXMediaMessage();
		                msg.mediaObject = textObj;
		                msg.description = content;

		                // 构造一个Req
		                SendMessageToWX.Req req = new SendMessageToWX.Req();

		                req.transaction = buildTransactionId("text");
		                req.message = msg;
		                // WXSceneSession sends the message to a chat rather than to the timeline.
		                req.scene = SendMessageToWX.Req.WXSceneSession;

		                // 调用api接口发送数据到微信
		                api.sendReq(req);
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			}});
	}

	/**
	 * Appends the current millisecond time to the type, so "text" gives "text" followed by the
	 * millisecond count; a null type yields the time alone.
	 */
	private String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Counts positions from the right: the last four characters and everything from the ninth from
	 * the end onward are kept, while positions five to eight from the end become 'x'. For
	 * 13912345678 this gives 139xxxx5678, and a 6-character "123456" becomes xx3456. Null or empty
	 * gives "".
	 */
	private String maskPhone(String phone){
		String desc;
		if(phone == null || phone.length()==0){
			desc = "";
		}
		else{
			byte[] bytes = phone.getBytes();
			byte[] tobytes = new byte[bytes.length];
			for(int i=tobytes.length-1,j=0;i>=0;i--,j++){
				if((j<=3 || j>=8)){
					tobytes[i] = bytes[i];
				}
				else{
					tobytes[i] = 'x';
				}
			}
			desc = new String(tobytes);
		}
		return desc;
	}

}
