package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lormemex.apps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 选取照片：底部弹出“拍照 / 从相册选择 / 取消”，拍照（请求码 200）或相册（201）取得的图片
 * 缩到 setMaxWidth/setMaxHeight 以内，存为缓存目录下的 jpg 文件交给 Listener。
 * 结果由挂在页面上的无界面 Fragment 接收，页面无需转发 onActivityResult。
 */
public class PhotoPickDialog {
	private static final String TAG = LogUtil.tagFor(PhotoPickDialog.class);
	public static final int REQUEST_CAMERA = 200;
	public static final int REQUEST_GALLERY = 201;

	public interface Listener {
		void onPicked(File file);

		void onPicked(File[] files);

		void onCancel();
	}

	private final Activity activity;
	private final View anchor;
	private final Listener listener;
	private int maxWidth;
	private int maxHeight;
	private PopupWindow popupWindow;
	private Uri cameraUri;

	public PhotoPickDialog(Activity activity, View anchor, Listener listener) {
		this.activity = activity;
		this.anchor = anchor;
		this.listener = listener;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/** 生成弹出菜单 */
	public void prepare() {
		// Must run before show(), which otherwise hits a null popupWindow.
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_photo_pick, null);
		view.findViewById(R.id.pick_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The camera writes into this empty MediaStore entry; onResult deletes it if
				// nothing was taken.
				cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startForResult(intent, REQUEST_CAMERA);
			}
		});
		view.findViewById(R.id.pick_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startForResult(intent, REQUEST_GALLERY);
			}
		});
		view.findViewById(R.id.pick_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				listener.onCancel();
			}
		});
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
	}

	/** delay 毫秒后在 anchor 所在窗口的 gravity 位置弹出 */
	public void show(final int gravity, final int x, final int y, long delay) {
		anchor.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAtLocation(anchor, gravity, x, y);
			}
		}, delay);
	}

	private void startForResult(Intent intent, int requestCode) {
		ResultFragment fragment = new ResultFragment();
		fragment.dialog = this;
		activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		// Runs the add now, because the fragment must be attached before startActivityForResult or
		// that call throws.
		activity.getFragmentManager().executePendingTransactions();
		fragment.startActivityForResult(intent, requestCode);
	}

	void onResult(int requestCode, int resultCode, Intent data) {
		// With EXTRA_OUTPUT the camera image is read from cameraUri, not from data.
		Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : (data != null ? data.getData() : null);
		// A result other than OK or a missing uri is treated as cancel.
		File file = resultCode == Activity.RESULT_OK && uri != null ? saveScaled(uri) : null;
		if (file != null) {
			listener.onPicked(file);
		} else {
			// 拍照取消或读不出：删掉为拍照预先建的空条目
			if (requestCode == REQUEST_CAMERA && cameraUri != null) {
				activity.getContentResolver().delete(cameraUri, null, null);
			}
			listener.onCancel();
		}
	}

	/** 读取图片，缩到最大宽高以内，存为 jpg */
	private File saveScaled(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass reads only the size and uses up the stream, so the image is opened again
			// for decoding.
			try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int w = options.outWidth, h = options.outHeight;
			float scale = 1f;
			// scale becomes the largest factor up to 1 that fits both limits; a limit of 0 is
			// ignored.
			if (maxWidth > 0 && w > maxWidth) scale = Math.min(scale, (float) maxWidth / w);
			if (maxHeight > 0 && h > maxHeight) scale = Math.min(scale, (float) maxHeight / h);
			options = new BitmapFactory.Options();
			// Doubles the sample size while the decode stays at least the target size, e.g. 4000px
			// to max 1000 gives scale 0.25 and inSampleSize 4.
			options.inSampleSize = 1;
			while (options.inSampleSize * 2 * scale <= 1f) options.inSampleSize *= 2;
			Bitmap bitmap;
			try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			if (bitmap == null) {
				return null;
			}
			int tw = Math.round(w * scale), th = Math.round(h * scale);
			// Sampling only halves, so an exact resize follows when the decode is still too large.
			if (bitmap.getWidth() > tw || bitmap.getHeight() > th) {
				bitmap = Bitmap.createScaledBitmap(bitmap, tw, th, true);
			}
			File file = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "读取图片失败 " + uri, e);
			return null;
		}
	}

	/** 接收拍照/相册结果的无界面 Fragment */
	public static class ResultFragment extends Fragment {
		PhotoPickDialog dialog;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Removed before the result is passed on, so it never outlives one request.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// When the framework rebuilds this fragment after recreation, dialog is null and the
			// result is dropped.
			if (dialog != null) {
				dialog.onResult(requestCode, resultCode, data);
			}
		}
	}
}
