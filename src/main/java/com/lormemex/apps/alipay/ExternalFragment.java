/*
 * Support-library fragment that only shows the fragment_external layout; it holds no state,
 * arguments or listeners.
 */
package com.lormemex.apps.alipay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormemex.apps.R;

public class ExternalFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot stays false because the fragment manager attaches the returned view to
		// container itself.
		View view = inflater.inflate(R.layout.fragment_external, container,
				false);
		return view;
	}
}
