/*
 * Shows one guide image, fitted to the screen width, and can also show a start button with a
 * pulsing wave behind it that ends the guide in the host activity. newInstance puts the image
 * resource and the button flag in the arguments. onCreate reads them back, and onCreateView
 * inflates the layout and builds the views. onResume and onPause start and stop the wave only when
 * the flag is set, because the wave view and animation exist only once initWave has run inside
 * setupViews.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.lormemex.apps.view.splash.GuideActivityNew;
import com.lormemex.apps.R;

public class GuideImageFragment extends Fragment {

	private static final String TAG = LogUtil.tagFor(GuideImageFragment.class);

	private int imgId;
	private boolean showBtn;
	private View rootView;
	private ViewHelper helper;

	private View waveView;
	private AnimationSet waveAnimation;

	/**
	 * @param imgId     imgResId of ImageView
	 */
	public static Fragment newInstance(Context context, int imgId) {
		return newInstance(context, imgId, false);
	}

	/**
	 * @param imgId     imgResId of ImageView
	 * @param showBtn   whether to show the start button
	 */
	public static Fragment newInstance(Context context, int imgId, boolean showBtn) {
		GuideImageFragment fragment = new GuideImageFragment();
		Bundle args = new Bundle();
		args.putInt("imgId", imgId);
		args.putBoolean("showBtn", showBtn);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments imgId becomes 0, which setupViews treats as no image, so the ImageView
		// keeps its layout defaults.
		imgId = getArguments() != null ? getArguments().getInt("imgId") : 0;
		showBtn = getArguments() != null ? getArguments().getBoolean("showBtn", false) : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guide_image, container, false);
		helper = new ViewHelper(getActivity(), rootView);
		setupViews(savedInstanceState);
		return rootView;
	}


	@Override
	public void onResume() {
		// The showBtn guard matters because waveView is assigned only in initWave; on a page
		// without the button it stays null.
		if (showBtn)
			startWave();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (showBtn)
			stopWave();
		super.onPause();
	}

	/**
	 * inJustDecodeBounds decodes only the header, so no pixels are allocated; outWidth and
	 * outHeight hold the resource's size.
	 */
	private void adjustImageHeight() {
		BitmapFactory.Options opts = new BitmapFactory.Options();// 获取缩放后的bitmap的宽高的缩放因子
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), imgId, opts);

		int width = opts.outWidth;
		int height = opts.outHeight;
		// Compares aspect ratios by cross-multiplying, with no division. For a 1080x1920 screen
		// and a 1080x1500 image, 1920*1080 > 1080*1500, so h = 1080*1500/1080 = 1500 and the view
		// shrinks to that height. An image relatively taller than the screen keeps the layout
		// height.
		if (AppConfig2.screenHeight * width > AppConfig2.screenWidth * height) {
			int h = AppConfig2.screenWidth * height / width;
			ViewGroup.LayoutParams lp = helper.find(R.id.img).getView().getLayoutParams();
			lp.height = h;
			helper.find(R.id.img).getView().setLayoutParams(lp);
		}
	}

	private void setupViews(Bundle savedInstanceState) {
		// The height is adjusted before the image is set, and only for a positive id, since a 0
		// resource cannot be decoded.
		if (imgId > 0) {
			adjustImageHeight();
			helper.find(R.id.img).image(imgId);
		}

		if (showBtn) {
			helper.find(R.id.wave).show();
			// The click casts the host to GuideActivityNew, so a fragment created with showBtn
			// must live in that activity or the cast throws.
			helper.find(R.id.iconFrame).show().setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GuideActivityNew)getActivity()).onGuideFinished();
				}
			});
			initWave();
		} else {
			helper.find(R.id.wave).hide();
			helper.find(R.id.iconFrame).hide();
		}
	}

	private void initWave() {
		waveView = rootView.findViewById(R.id.wave);
		waveAnimation = createWaveAnimation();
	}

	/**
	 * Scales about the view centre from 1x to 2.3x while fading alpha from 1.0 to 0.1, both over
	 * 1800 ms and repeating forever. It runs until stopWave clears it. The true argument makes
	 * both animations share the set's interpolator.
	 */
	private AnimationSet createWaveAnimation() {
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 2.3f, 1.0f, 2.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
		aa.setDuration(1800);
		aa.setRepeatCount(Animation.INFINITE);
		as.addAnimation(sa);
		as.addAnimation(aa);
		return as;
	}

	private void startWave() {
		Log.i(TAG, "mWave1 startAnimation " + System.currentTimeMillis());
		waveView.startAnimation(waveAnimation);
	}

	private void stopWave() {
		waveView.clearAnimation();
	}
}
