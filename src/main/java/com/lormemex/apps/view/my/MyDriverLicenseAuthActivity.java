/*
 * Takes a photo of the driver's license and uploads it. imagePath is the state shared between the
 * photo dialog and the buttons. Taking a photo clears it and disables upload. A successful pick
 * sets it, previews the image and enables upload. The preview and upload buttons act only on a
 * path whose file exists. uploadLicense sends the file and closes the screen once the server
 * returns an image value.
 */
package com.lormemex.apps.view.my;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.DriverLicenseImageResponse;
import com.lormemex.apps.view.CommonImgZoomActivity;
import com.lormemex.apps.view.MainActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import unnamed.ApiCallback;
import unnamed.ClickBinder;
import unnamed.ImageUtils;
import unnamed.LoadingDialog2;
import unnamed.LogUtil;
import unnamed.MobileApiProtocol;
import unnamed.PhotoPickDialog;
import unnamed.ResponseStatus;
import unnamed.ToastUtil;
import unnamed.ViewHelper;

public class MyDriverLicenseAuthActivity extends FragmentActivity {

	private static final String logTag = LogUtil
			.tagFor(MyDriverLicenseAuthActivity.class);

	private ViewHelper views;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_driver_license_auth);
		this.views = new ViewHelper(this);
		// formView is stored before initViews so it is ready when the take-photo handler passes it
		// to PhotoPickDialog.
		formView = views.find(R.id.license_auth_form).getView();
		initViews(savedInstanceState);
	}

	/**
	 * Absolute path of the last picked photo; null until a pick succeeds, and reset on every
	 * take-photo tap.
	 */
	private String imagePath;

	View formView;

	private void initViews(Bundle savedInstanceState) {
		// The extra defaults to false; the manager screen's update button sets it to true, which
		// selects the update title instead of the authentication one.
		boolean isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		new ClickBinder(views, isUpdate?R.string.title_driver_license_update:R.string.title_driver_license_auth).setLeftButton(R.drawable.ic_title_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		//    初始化ImageLoader 
		
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 拍照按钮
		views.find(R.id.license_take_photo)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The old path is dropped and upload disabled before the dialog opens, so a
					// cancelled or failed pick leaves nothing to upload.
					imagePath = null;
					// 禁用上传按钮
					views.find(R.id.license_upload).enabled(false);
					PhotoPickDialog pickDialog = new PhotoPickDialog(MyDriverLicenseAuthActivity.this
							, formView
							, new PhotoPickDialog.Listener() {
								@Override
								public void onPicked(final File file) {
									// Only a file that exists is accepted; otherwise imagePath
									// stays null and upload stays disabled.
									if(file.exists()){
										Log.i(logTag, "图片 " + file.getAbsolutePath());
										// 保存图片地址
										imagePath = file.getAbsolutePath();
										int[] imageSize = ImageUtils.getImageSize(file.getAbsolutePath());
										Log.i(logTag, "尺寸：" + imageSize[0] + "x" + imageSize[1]);
										ImageLoader.getInstance().displayImage(
												Uri.fromFile(file).toString()
												, views.find(R.id.license_auth_image)
												.getImageView());
										Log.e(logTag, "onResult: >>>>>>>>>>>>>");
										// 启用上传按钮
										views.find(R.id.license_upload).enabled(true);
									}
								}

								// Multi-file picks are ignored; only the single-file callback sets
								// a photo.
								@Override
								public void onPicked(File[] imageFiles) {
								}

								@Override
								public void onCancel() {
									// Cancelling resets the preview to the default license image;
									// imagePath was already cleared when the dialog opened.
									views.find(R.id.license_auth_image).image(
											R.drawable.license_image_default);
								}
							});
					// The picked photo is limited to 2048 by 1920; prepare is called before show,
					// which anchors the dialog at the bottom.
					pickDialog.setMaxWidth(2048);
					pickDialog.setMaxHeight(1920);
					pickDialog.prepare();
					pickDialog.show(Gravity.BOTTOM, 0, 0, 0L);
				}
			});

		views.find(R.id.license_auth_image)
		.clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(imagePath)
						&& new File(imagePath).exists()) {
					CommonImgZoomActivity.start(MyDriverLicenseAuthActivity.this,
							"file://" + imagePath);
				}
			}
		});

		views.find(R.id.license_upload)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The path and file are checked again at upload time; failing either shows
						// a toast asking for a photo first.
						if (imagePath != null && new File(imagePath).exists()) {
							uploadLicense(imagePath);
						} else {
							ToastUtil.show(Toast.LENGTH_SHORT, "请先拍照驾驶证照片！");
						}

					}
				});
	}
	private void uploadLicense(String path){
		// A loading dialog labelled as uploading is shown while the request runs.
		final LoadingDialog2 loadingDialog = LoadingDialog2.show(
				this,	"上传中", false);
		MobileApiProtocol.updateDriverLicenseRequest(0L,path)
	        		    .setCallback(new ApiCallback<DriverLicenseImageResponse>() {
							@Override
							public void onResult(String url,
									DriverLicenseImageResponse response,
									ResponseStatus rs) {
								// The dialog is cancelled first so it closes on every outcome,
								// including an error reply that returns silently below.
								loadingDialog.cancel();
				                if (MainActivity.isResponseError(response)) {
				                    return;
				                }else{
				                	// Success requires a body with a non-empty image value; only
				                	// then does the screen close.
				                	if (null!=response.body && !TextUtils.isEmpty(response.body.image)) {
				                    	ToastUtil.show(Toast.LENGTH_SHORT, "上传驾照成功！");
				                    	MyDriverLicenseAuthActivity.this.finish();
				                    }else{
					                    // 0 is the value of Toast.LENGTH_SHORT, so this shows the
					                    // same short toast as the others.
					                    ToastUtil.show(0, "上传驾照失败！");
				                    }
				                }	
							}
	        		    })
	        .execute(views);
    }
}
