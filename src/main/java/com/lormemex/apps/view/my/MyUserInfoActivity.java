/*
 * Shows and edits the profile held in the static AppConfig2.userInfo: avatar, nickname and
 * signature. Tapping the avatar opens a PhotoPickDialog; a picked file is previewed at once
 * through Universal Image Loader and then uploaded. Tapping nickname or signature starts
 * MyUserInfoModifyActivity with the values 1 or 2. onActivityResult then writes the returned
 * "data" extra into AppConfig2.userInfo, stores it with setUserInfo and rebinds the views. The
 * views are filled from AppConfig2.userInfo as it stands when the screen opens and after each
 * edit.
 */
package com.lormemex.apps.view.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.UserBase;
import com.lormemex.apps.bean.UserInfo;
import com.lormemex.apps.bean.resp.UserImageUploadResponse;
import com.lormemex.apps.view.MainActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import unnamed.ApiCallback;
import unnamed.AppConfig2;
import unnamed.ClickBinder;
import unnamed.ImageLoader3;
import unnamed.ImageOptions;
import unnamed.PhotoPickDialog;
import unnamed.ImageUrlBuilder;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyUserInfoActivity extends FragmentActivity {
    private static final String logTag = LogUtil.tagFor(MyUserInfoActivity.class);

    View rootView;
    private ViewHelper query;
    private ImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_user_info_activity);
        query = new ViewHelper(this);
        // Looked up before initViews because the photo-pick dialog built there receives it.
        rootView = query.find(R.id.rootView).get();
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        new ClickBinder(query, R.string.title_my_user_info).setLeftButton(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUserInfoActivity.this.finish();
            }
        });
        // Initialises the global ImageLoader with default settings, which the preview in onPicked
        // relies on through ImageLoader.getInstance().
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        imageOptions = ImageLoader3.buildOptions(R.drawable.head);
        bindUserInfo(AppConfig2.userInfo);
        query.find(R.id.user_head_layout).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.i(logTag, "ImagePickerDialog show");
                    PhotoPickDialog pickDialog = new PhotoPickDialog(MyUserInfoActivity.this, rootView, new PhotoPickDialog.Listener() {
                        @Override
                        public void onPicked(File file) {
                            // Only an existing file is previewed and uploaded. The preview uses
                            // the local file URI, so it appears before, and whatever the result
                            // of, the upload.
                            if (file.exists()) {
                                Log.i(logTag, "图片 " + file.getAbsolutePath());
                                ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), query.find(R.id.imageView).getImageView());
                                uploadAvatar(file.getAbsolutePath());
                            }

                        }

                        @Override
                        public void onPicked(File[] files) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    // prepare is called before the 1024 by 720 size limits are set, and then the
                    // dialog is shown at the bottom of the screen.
                    pickDialog.prepare();
                    pickDialog.setMaxWidth(1024);
                    pickDialog.setMaxHeight(720);
                    pickDialog.show(Gravity.BOTTOM, 0, 0, 0L);
                }
            }
        );

        query.find(R.id.nickNameLayout).clicked(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserBase user = currentUser();
                        // With no stored user the editor starts from an empty string. Signature
                        // passes 2 where nickname passes 1, the same numbers onActivityResult
                        // switches on.
                        MyUserInfoModifyActivity.start(MyUserInfoActivity.this, "昵称", user != null ? user.nikeName : "", 1, 1);
                    }
                }
        );
		
		query.find(R.id.signatureLayout).clicked(
			    new View.OnClickListener() {
				
                    @Override
                    public void onClick(View view) {
                        UserBase user = currentUser();
                        MyUserInfoModifyActivity.start(MyUserInfoActivity.this, "签名", user != null ? user.signature : "", 2, 2);
                    }
                });
    }

    /**
     * A null user leaves every view untouched. Empty fields get defaults: the head drawable for a
     * missing photo, and the placeholder 请填写 for nickname or signature.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.photo)) {
                String url = ImageUrlBuilder.build(10, false, userInfo.photo);
                ImageLoader3.display(query.find(R.id.imageView), url, imageOptions);
            } else {
                query.find(R.id.imageView).image(R.drawable.head);
            }

            if (!TextUtils.isEmpty(userInfo.nikeName)) {
                query.find(R.id.tvNickName).text(userInfo.nikeName);
            } else {
                query.find(R.id.tvNickName).text("请填写");
            }

            if (!TextUtils.isEmpty(userInfo.signature)) {
                query.find(R.id.tvSingn).text(userInfo.signature);
            } else {
                query.find(R.id.tvSingn).text("请填写");
            }
        }
    }

    /**
     * Returns the stored profile as a UserBase, or null when none is stored.
     */
    private UserBase currentUser() {
        return AppConfig2.userInfo != null ? AppConfig2.userInfo : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied, and only when a profile is stored; other request
        // codes fall through. The new value is saved through setUserInfo before rebinding, so the
        // views show what was stored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
				case 1:
					if (AppConfig2.userInfo != null) {
						AppConfig2.userInfo.nikeName = data.getStringExtra("data");
						AppConfig2.setUserInfo(AppConfig2.userInfo);
						bindUserInfo(AppConfig2.userInfo);
					}
					break;
				case 2:
					if (AppConfig2.userInfo != null) {
						AppConfig2.userInfo.signature = data.getStringExtra("data");
						AppConfig2.setUserInfo(AppConfig2.userInfo);
						bindUserInfo(AppConfig2.userInfo);
					}
					break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatar(String fileName) {
		// The progress dialog is cancelled as soon as any result arrives. Only success shows a
		// toast; this method shows nothing on failure.
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(this, "上传中", false);
        MobileApiProtocol.updateUserImageRequest(fileName).setCallback(new ApiCallback<UserImageUploadResponse>() {
            @Override
            public void onResult(String url, UserImageUploadResponse object, ResponseStatus status) {
				loadingDialog.cancel();
                if (!MainActivity.isResponseError(object)) {
                    ToastUtil.show(0, "用户头像上传成功");
                }
            }
        }).execute(query);
    }

}
