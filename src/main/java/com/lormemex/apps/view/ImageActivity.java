/*
 * Full-screen image viewer: onCreate reads the "url" extra, hands it to the Universal Image Loader
 * singleton to load into image_full, and finishes the activity when that image is tapped.
 */
package com.lormemex.apps.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormemex.apps.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.ViewHelper;

/**
 * 全屏看图，点击关闭。
 */
public class ImageActivity extends Activity {

	/**
	 * The extra key "url" must match the key onCreate reads, so subclasses and callers have to use
	 * it too.
	 */
	public static void start(Activity activity, String url) {
		activity.startActivity(new Intent(activity, ImageActivity.class).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		ViewHelper viewHelper = new ViewHelper(this);
		// The same ViewHelper looks up image_full twice, once for the ImageView the loader fills
		// and once to attach the close-on-tap listener.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), viewHelper.id(R.id.image_full).getImageView());
		viewHelper.id(R.id.image_full).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
