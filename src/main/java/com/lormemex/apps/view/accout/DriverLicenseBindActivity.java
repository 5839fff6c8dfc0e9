/*
 * Lets the user pick a driver licence photo, preview and zoom it, and upload it, then moves on to
 * CreditAuthActivity. Tapping the pick button clears imagePath and disables submit;
 * PhotoPickDialog's single-file callback stores the path, enables submit again and shows the
 * image. Submit sends the file through updateDriverLicenseRequest, and only a response body with a
 * non-empty image moves on. Skip goes straight to CreditAuthActivity, and back needs two presses
 * within a second to exit the app.
 */
package com.lormemex.apps.view.accout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lormemex.apps.InitActivity;
import com.lormemex.apps.R;
import com.lormemex.apps.bean.resp.DriverLicenseImageResponse;
import com.lormemex.apps.view.CommonImgZoomActivity;
import com.lormemex.apps.view.MainActivity;

import java.io.File;

import unnamed.ViewHelper;
import unnamed.ApiCallback;
import unnamed.ResponseStatus;
import unnamed.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.PhotoPickDialog;
import unnamed.MobileApiProtocol;
import unnamed.ClickBinder;
import unnamed.ImageUtils;
import unnamed.LogUtil;
import unnamed.CommonDialog;
import unnamed.LoadingDialog2;
import unnamed.ImageLoader3;
import unnamed.ToastUtil;

/**
 * 绑定驾照
 */
public class DriverLicenseBindActivity extends FragmentActivity {
    private static final String TAG = LogUtil.tagFor(DriverLicenseBindActivity.class);
    private ViewHelper viewFinder;
    /**
     * Looked up once in onCreate and handed to every PhotoPickDialog created by the pick button.
     */
    View photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_license_bind);
        viewFinder = new ViewHelper(this);
        photoView = viewFinder.id(R.id.takephoto_lay).getView();
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        new ClickBinder(viewFinder, R.string.title_driver_license_auth).setRightButton(R.string.skip, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DriverLicenseBindActivity.this, CreditAuthActivity.class));
                finish();
            }
        });
        // Sets up the shared ImageLoader with default settings before the picked file is shown
        // with displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        placeholder = ImageLoader3.buildOptions(R.drawable.ic_my_head_default);

        viewFinder.id(R.id.photo_upload_btn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the path and disabling submit first means a stale photo cannot be
                // uploaded or zoomed while a new one is being picked.
                imagePath = null;
                viewFinder.id(R.id.upload_submit).enabled(false);
                PhotoPickDialog pickDialog = new PhotoPickDialog(DriverLicenseBindActivity.this, photoView, new PhotoPickDialog.Listener() {
                    @Override
                    public void onPicked(File file) {
                        // If the picked file is missing, the early return leaves submit disabled
                        // and the preview unchanged.
                        if (file.exists()) {
                            Log.i(TAG, "图片 " + file.getAbsolutePath());
                            // The size is only logged; it does not affect whether the photo is
                            // accepted.
                            int[] wh = ImageUtils.getImageSize(file.getAbsolutePath());
                            Log.i(TAG, "尺寸：" + wh[0] + "x" + wh[1]);

                            imagePath = file.getAbsolutePath();
                            viewFinder.id(R.id.upload_submit).enabled(true);
                        } else {
                            return;
                        }
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), viewFinder.id(R.id.drivinglicense_img).getImageView());
                    }

                    @Override
                    public void onPicked(File[] files) {

                    }

                    @Override
                    public void onCancel() {
                        // Cancelling resets the preview to the default image, while imagePath
                        // remains null from the tap.
                        viewFinder.id(R.id.drivinglicense_img).image(R.drawable.ic_my_head_default);
                    }
                });
                // The picker is limited to 2048 by 1920 before prepare and show are called.
                pickDialog.setMaxWidth(2048);
                pickDialog.setMaxHeight(1920);
                pickDialog.prepare();
                pickDialog.show(Gravity.BOTTOM, 0, 0, 0);
            }
        });


        viewFinder.id(R.id.drivinglicense_img).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(imagePath)) {
                    if (new File(imagePath).exists()) {
                        CommonImgZoomActivity.start(DriverLicenseBindActivity.this,"file://" + imagePath);
                    }
                }
            }
        });

        viewFinder.id(R.id.upload_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Existence is checked again at submit, because the file could have been removed
                // after it was picked.
                if (imagePath != null && new File(imagePath).exists()) {
                    uploadImage(imagePath);
                } else {
                    new CommonDialog(DriverLicenseBindActivity.this, null).show("请上传您的驾驶证照片", "好", null);
                }
            }
        });
    }

    ImageOptions placeholder;
    LoadingDialog2 loadingDialog;
    private String imagePath;

    private void uploadImage(String imagePath) {
        loadingDialog = LoadingDialog2.show(this, "上传中", false);
        MobileApiProtocol.updateDriverLicenseRequest(0, imagePath).setCallback(new ApiCallback<DriverLicenseImageResponse>() {
            @Override
            public void onResult(String url, DriverLicenseImageResponse result, ResponseStatus status) {
                loadingDialog.cancel();
                if (MainActivity.isResponseError(result)) {
                    return;
                }
                // A body without an image path counts as a failed upload and keeps the user on
                // this screen.
                if (result.body != null && !TextUtils.isEmpty(result.body.image)) {
                    Intent intent = new Intent(DriverLicenseBindActivity.this, CreditAuthActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(0, "上传驾照失败！");
                }
            }
        }).execute(viewFinder);

    }

    private long lastBackPressTime = 0;

    // 一秒内按两次返回键才退出
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
            Toast.makeText(this, "再点击一次退出程序！", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
            return;
        }
        InitActivity.exitApp(this);
    }
}
