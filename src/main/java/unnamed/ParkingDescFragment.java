/*
 * Shows a parking description form and reports the user's choice to the host activity, which must
 * be a CarUseActivity because every button casts getActivity() to it. The description and
 * additional info arrive as fragment arguments and are copied into fields in onCreate. They can be
 * replaced later through updateArguments, or by a place-picker result in onActivityResult.
 * bindViews wires every control through ViewHelper and fills the two text views. Confirming sends
 * either the typed text or the stored description; if both are blank, the input shakes instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lormemex.apps.view.car.CarUseActivity;
import com.lormemex.apps.R;

public class ParkingDescFragment extends Fragment {
    private static final String TAG = LogUtil.tagFor(ParkingDescFragment.class);
    private String additionalInfo;
    private String parkingDesc;
    private View rootView;
    private ViewHelper viewHelper;

    /**
     * The keys "additional" and "parkingDesc" must match the ones read in onCreate. Null values
     * are allowed and leave the matching views unfilled.
     */
    public static ParkingDescFragment newInstance(String additionInfo, String desc) {
        ParkingDescFragment fragment = new ParkingDescFragment();
        Bundle args = new Bundle();
        args.putString("additional", additionInfo);
        args.putString("parkingDesc", desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, which bindViews treats the same as empty text.
        this.additionalInfo = getArguments() != null ? getArguments().getString("additional") : null;
        this.parkingDesc = getArguments() != null ? getArguments().getString("parkingDesc") : null;
    }

    /**
     * Call this only after onCreateView, because bindViews uses the viewHelper created there. It
     * rewires every listener and passes a null bundle.
     */
    public void updateArguments(String additionInfo, String desc) {
        this.additionalInfo = additionInfo;
        this.parkingDesc = desc;
        bindViews(null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_parking_prepare, viewGroup, false);
        this.viewHelper = new ViewHelper(getActivity(), this.rootView);
        bindViews(bundle);
        return this.rootView;
    }

    private void bindViews(Bundle savedInstanceState) {
        // The back button tells the host to cancel, passing false and no description.
        new ClickBinder(this.viewHelper, "").setLeftButton(R.drawable.ic_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CarUseActivity) ParkingDescFragment.this.getActivity()).onConfirmParking(false, null);
            }
        });
        this.viewHelper.id(R.id.parking_save).adapter(new ParkingPickAction(getActivity()));
        // An empty value leaves the view's current text in place, so updateArguments with an empty
        // description does not clear the input.
        if (!TextUtils.isEmpty(this.parkingDesc)) {
            this.viewHelper.id(R.id.parking_desc).text(this.parkingDesc);
        }
        if (!TextUtils.isEmpty(this.additionalInfo)) {
            this.viewHelper.id(R.id.parking_additional_info).text(this.additionalInfo + "");
        }
        // The switcher toggles switcher_div between VISIBLE and GONE and swaps the indicator icon
        // to match; GONE also removes the section's space from the layout.
        this.viewHelper.id(R.id.switcher).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View div = ParkingDescFragment.this.viewHelper.id(R.id.switcher_div).getView();
                if (div.getVisibility() == View.VISIBLE) {
                    ParkingDescFragment.this.viewHelper.id(R.id.switch_flag).image(R.drawable.togo_ic_show_view);
                    div.setVisibility(View.GONE);
                    return;
                }
                ParkingDescFragment.this.viewHelper.id(R.id.switch_flag).image(R.drawable.togo_ic_collapse);
                div.setVisibility(View.VISIBLE);
            }
        });
        this.viewHelper.id(R.id.btn_confirm_reserve).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String parkingDesc;
                CharSequence inputDesc = ParkingDescFragment.this.viewHelper.id(R.id.parking_desc).getText();
                // Whitespace-only input counts as empty, but non-blank input is sent untrimmed.
                // For example, "  A1 " is sent as typed. "   " falls back to the stored
                // description, or, if that is empty too, plays the shake and sends nothing.
                if (TextUtils.isEmpty(inputDesc) || TextUtils.isEmpty(inputDesc.toString().trim())) {
                    if (TextUtils.isEmpty(ParkingDescFragment.this.parkingDesc)) {
                        ParkingDescFragment.this.shakeDescription();
                        return;
                    }
                    parkingDesc = ParkingDescFragment.this.parkingDesc;
                } else {
                    parkingDesc = inputDesc.toString();
                }
                ((CarUseActivity) ParkingDescFragment.this.getActivity()).onConfirmParking(true, parkingDesc);
            }
        });
    }

    private void shakeDescription() {
        // The listener below restores the normal background when the animation ends, so the error
        // look lasts for one shake.
        this.viewHelper.id(R.id.parking_desc).background(R.drawable.togo_shape_rect_edit_input_error);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_shake_input);
        this.viewHelper.id(R.id.parking_desc).getView().startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ParkingDescFragment.this.viewHelper.id(R.id.parking_desc).background(R.drawable.togo_shape_rect_edit_input);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4 with RESULT_OK is handled. Its "desc" extra becomes the stored
        // description and is shown, so a later blank confirm falls back to it.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            String poiName = data.getStringExtra("name");
            String address = data.getStringExtra("desc");
            double lat = data.getDoubleExtra("latitude", 0.0d);
            double lng = data.getDoubleExtra("longitude", 0.0d);
            this.parkingDesc = address;
            this.viewHelper.id(R.id.parking_desc).text(this.parkingDesc);
        }
        // super runs for every result, including ones this fragment ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
