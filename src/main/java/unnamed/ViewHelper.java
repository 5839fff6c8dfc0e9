package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * 视图查找与链式设置（AQuery）。
 */
public class ViewHelper extends AbstractAQuery<ViewHelper> {

	public ViewHelper(Activity activity) {
		super(activity);
	}

	public ViewHelper(View root) {
		super(root);
	}

	public ViewHelper(Context context) {
		super(context);
	}

	public ViewHelper(Activity activity, View root) {
		super(activity, root);
	}
}
