/*
 * Feeds the vehicle picker on the main map screen. It shows up to 15 vehicles from a VehicleLst,
 * or one placeholder row with a reselect button when there are none. A tap on a vehicle row goes
 * to onVehicleClicked, which may show a notice dialog first, and then to submitOrder. submitOrder
 * sends an order request at the user's position and turns the response code into either the order
 * screen or a dialog. The host must be a MainActivity, since clicks and orders cast the activity
 * to it and use its map controller. Rows show real data only after setData; a non-null poiInfo
 * changes how the distance line is built.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.lormemex.apps.bean.OrderInfo;
import com.lormemex.apps.bean.PoiInfo;
import com.lormemex.apps.bean.VehicleInfo;
import com.lormemex.apps.bean.VehicleLst;
import com.lormemex.apps.bean.resp.OrderResponse;
import com.lormemex.apps.view.AdActivity;
import com.lormemex.apps.view.ImageActivity;
import com.lormemex.apps.view.MainActivity;
import com.lormemex.apps.view.car.CarUseActivity;
import com.lormemex.apps.view.my.MyDriveLicenseManagerActivity;
import com.lormemex.apps.view.my.MyWalletActivity;
import com.lormemex.apps.view.my.MyWalletDepositActivity;

import java.util.List;
import com.lormemex.apps.R;

public class VehicleListAdapter extends BaseAdapter {
    /**
     * When set, rows show this point's distance and address instead of each vehicle's own parking
     * distance and description.
     */
    private PoiInfo poiInfo;
    /**
     * Kept for the "5001" and "5002" responses, whose dialogs send the user back to this list's
     * parking lot.
     */
    private VehicleLst vehicleList;
    private Activity activity;
    /**
     * Set from a successful order response and passed on to CarUseActivity.
     */
    private OrderInfo selectedOrder;
    private ViewHelper viewHelper;
    private List<VehicleInfo> vehicles = null;
    private ImageOptions placeholderImage;
    /**
     * Package-visible so the order callback can cancel it; each submitOrder replaces it with a new
     * dialog.
     */
    LoadingDialog2 progressDialog = null;

    public VehicleListAdapter(Activity activity) {
        this.activity = activity;
        this.viewHelper = new ViewHelper(activity);
        this.placeholderImage = ImageLoader3.buildOptions(R.drawable.ic_bai_ben500x5002);
    }

    @Override
    public int getCount() {
        // Caps the list at 15 rows and never returns less than 1, so the placeholder row can show.
        // For example, null or 0 vehicles give 1, 7 give 7 and 20 give 15.
        return this.vehicles != null ? this.vehicles.size() >= 15 ? 15 : this.vehicles.size() == 0 ? 1 : this.vehicles.size() : 1;
    }

    public void setData(PoiInfo poiInfo, VehicleLst vehicleList) {
        this.poiInfo = poiInfo;
        this.vehicleList = vehicleList;
        // vehicleList must not be null because its vehicles field is read directly. The inner list
        // may be null, which getCount turns into one placeholder row.
        this.vehicles = vehicleList.vehicles;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the placeholder row, through getVehicle.
        return getVehicle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The id lookups below go through viewHelper after it has been given this row's view.
        View view = this.viewHelper.inflate(convertView, R.layout.item_vehicle, null);
        this.viewHelper.recycle(view);
        final VehicleInfo vehicleInfo = getVehicle(position);
        // Cleared first because a recycled row may still show an earlier vehicle's name, and only
        // the poiInfo branch sets it again.
        this.viewHelper.id(R.id.tv_parkName).text("");
        if (vehicleInfo != null) {
            this.viewHelper.id(R.id.vehicle_content).visible();
            // A tap anywhere on the vehicle content orders for this row's position.
            this.viewHelper.id(R.id.vehicle_content).clicked(v -> onVehicleClicked(position));
            this.viewHelper.id(R.id.vehicle_empty).gone();
            this.viewHelper.id(R.id.vehicle_info_bar).visible();
            // Rows without an image path show the bundled placeholder. Otherwise the image is
            // loaded from a URL built from the path, with the placeholder options.
            if (TextUtils.isEmpty(vehicleInfo.image)) {
                this.viewHelper.id(R.id.iv_vehicleImage).image(R.drawable.ic_bai_ben500x5002);
            } else {
                ImageLoader3.display(this.viewHelper.id(R.id.iv_vehicleImage), ImageUrlBuilder.build(10, false, vehicleInfo.image), this.placeholderImage);
            }
            this.viewHelper.id(R.id.iv_vehicleImage).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail opens the full image, using the original URL built
                    // from the same path.
                    ImageActivity.start(VehicleListAdapter.this.activity, ImageUrlBuilder.originalUrl(vehicleInfo.image));
                }
            });
            this.viewHelper.id(R.id.tv_vehicleName).text(vehicleInfo.brandName + " " + vehicleInfo.seriesName);
            this.viewHelper.id(R.id.tv_vehicleCode).text(vehicleInfo.vehicleCode).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vehicle code opens a web page, with the current city name appended as
                    // the city query parameter.
                    AdActivity.start(VehicleListAdapter.this.activity, ApiUrls.adPageUrl() + "?city=" + AppConfig2.cityName, "");
                }
            });
            this.viewHelper.id(R.id.tv_vehicleSeat).text(vehicleInfo.seats + "");
            if (this.poiInfo != null) {
                this.viewHelper.id(R.id.tv_parkName).text(vehicleInfo.parkingName);
                // Distances under 1000 are shown as the raw number. From 1000 up they are divided
                // by 1000 and formatted, so 850 shows "850" and 2500 shows the formatted form of
                // 2.5. The address follows with no separator.
                String distance = this.poiInfo.distance < 1000L
                        ? this.poiInfo.distance + ""
                        : DistanceFormatter.format(this.poiInfo.distance / 1000.0f) + "";
                this.viewHelper.id(R.id.tv_vehicleWalkDis).text(distance + this.poiInfo.parkingAddress);
            } else {
                // Without poiInfo the line reads "parkingDistance | newParkingDesc", both taken
                // from the vehicle.
                StringBuffer sf = new StringBuffer();
                sf.append(vehicleInfo.parkingDistance);
                sf.append(" | ");
                sf.append(vehicleInfo.newParkingDesc);
                this.viewHelper.id(R.id.tv_vehicleWalkDis).text(sf.toString());
            }
            if (TextUtils.isEmpty(vehicleInfo.limitLine)) {
                // invisible rather than gone keeps the label's space, so rows with and without a
                // limit line keep the same layout.
                this.viewHelper.id(R.id.tv_limit).invisible();
            } else {
                this.viewHelper.id(R.id.tv_limit).visible().text(vehicleInfo.limitLine);
            }
        } else {
            String distance2;
            // The placeholder row still shows the distance to the point and its parking name,
            // separated by a space.
            if (this.poiInfo != null) {
                distance2 = this.poiInfo.distance < 1000L
                        ? this.poiInfo.distance + ""
                        : DistanceFormatter.format(this.poiInfo.distance / 1000.0f) + "";
                this.viewHelper.id(R.id.tv_vehicleWalkDis).text(distance2 + " " + this.poiInfo.parkingName);
            }
            this.viewHelper.id(R.id.vehicle_content).gone();
            this.viewHelper.id(R.id.vehicle_empty).visible();
            // Reselect hides the picker, then starts the nearby search 500 ms later.
            this.viewHelper.id(R.id.btn_reselect).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) VehicleListAdapter.this.activity).hideCarSelect(true);
                    UiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) VehicleListAdapter.this.activity).searchNearVehicles();
                        }
                    }, 500L);
                }
            });
            this.viewHelper.id(R.id.vehicle_info_bar).gone();
            this.viewHelper.id(R.id.tv_distance).visible();
        }
        return view;
    }

    public void onVehicleClicked(int position) {
        // Only positions inside the displayed row count are accepted; the vehicle itself is read
        // straight from the list.
        if (position >= 0 && position < getCount()) {
            final VehicleInfo vehicleInfo = this.vehicles.get(position);
            if (vehicleInfo != null) {
                // Only an isTodayLimit of exactly "0" shows the notice dialog; null or any other
                // value orders at once. In that dialog, the first button only closes it, and the
                // second closes it and submits the same order.
                if (vehicleInfo.isTodayLimit == null || !vehicleInfo.isTodayLimit.equals("0")) {
                    submitOrder(vehicleInfo.vehicleId);
                    return;
                }
                final CommonDialog popup = new CommonDialog(this.activity);
                popup.setIcon(R.drawable.icon_limit_line);
                popup.show("该车今天限行", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                }, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        VehicleListAdapter.this.submitOrder(vehicleInfo.vehicleId);
                    }
                });
            }
        }
    }

    private void submitOrder(long vehicleId) {
        // The loading dialog is cancelled as soon as any response arrives, before its code is
        // checked.
        this.progressDialog = LoadingDialog2.show(this.activity);
        // The order's coordinates come from the MainActivity's map controller, not from the
        // vehicle.
        LatLng currentCenterPoint = ((MainActivity) this.activity).mapController.getMyLatLng();
        // The callback below branches on response.retCode; execute runs the request with
        // viewHelper.
        MobileApiProtocol.createOrderRequest(vehicleId, currentCenterPoint.latitude, currentCenterPoint.longitude).setCallback(new ApiCallback<OrderResponse>() {
            @Override
            public void onResult(String apiName, final OrderResponse response, ResponseStatus respStatus) {
                final CommonDialog popup;
                VehicleListAdapter.this.progressDialog.cancel();
                // A missing response or code is handled as a transport failure: a plain toast when
                // the network is connected, and an image toast with the network icon when it is
                // not.
                if (response == null || response.retCode == null) {
                    if (NetworkUtil.isConnected()) {
                        ToastUtil.show(Toast.LENGTH_SHORT, "");
                    } else {
                        DialogUtil.showImageToast(VehicleListAdapter.this.activity, R.drawable.icon_tip_network, "");
                    }
                } else if (response.retCode == null || response.retCode.equals("0000")) {
                    // Success is "0000". Without a body, only a toast is shown and no screen
                    // opens.
                    if (response != null && response.body != null) {
                        VehicleListAdapter.this.selectedOrder = response.body;
                        // cancelMax stores the server's cancel limit, or 2 when that limit is 0 or
                        // negative; for example, 3 is stored as 3 and 0 as 2.
                        PrefsStore.putInt("common", "cancelMax", VehicleListAdapter.this.selectedOrder.cancelOrderAccount > 0 ? VehicleListAdapter.this.selectedOrder.cancelOrderAccount : 2);
                        CarUseActivity.start(VehicleListAdapter.this.activity, VehicleListAdapter.this.selectedOrder, true, 2);
                        // The picker on the main screen is hidden 300 ms after CarUseActivity is
                        // started.
                        UiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) VehicleListAdapter.this.activity).hideCarSelect(false);
                            }
                        }, 300L);
                    } else {
                        ToastUtil.show(Toast.LENGTH_SHORT, "");
                    }
                } else if (response.retCode.equals("4001")) {
                    // Codes 4001 and 4002 lead to the licence screen, 4003 only closes its dialog,
                    // 4004 leads to the wallet and 4005 to the deposit screen. Each action starts
                    // its screen before dismissing the dialog.
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("请先完成驾照认证", "方可使用车辆", "", null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VehicleListAdapter.this.activity.startActivity(new Intent(VehicleListAdapter.this.activity, MyDriveLicenseManagerActivity.class));
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("4002")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("您的驾照已过期", "", "", null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VehicleListAdapter.this.activity.startActivity(new Intent(VehicleListAdapter.this.activity, MyDriveLicenseManagerActivity.class));
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("4003")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("您的驾照已失效", "恢复驾照后方可使用车辆", null, null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("4004")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("您的账户余额有欠款", "", "", null, "去往我的钱包", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VehicleListAdapter.this.activity.startActivity(new Intent(VehicleListAdapter.this.activity, MyWalletActivity.class));
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("4005")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("", "方可使用车辆", "", null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VehicleListAdapter.this.activity.startActivity(new Intent(VehicleListAdapter.this.activity, MyWalletDepositActivity.class));
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("5003")) {
                    // For 5003 the dialog only closes itself; no screen opens.
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("您今天多次取消订单", "24小时后才能继续订车", null, null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("5001")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("该车已被他人租用", "", null, null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns to this list's parking lot and its coordinates when
                            // parkingId is above 0, and otherwise just hides the picker; 5002
                            // below does the same.
                            if (VehicleListAdapter.this.vehicleList.parkingId > 0) {
                                ((MainActivity) VehicleListAdapter.this.activity).selectPark(VehicleListAdapter.this.vehicleList.parkingId, VehicleListAdapter.this.vehicleList.latitude, VehicleListAdapter.this.vehicleList.longitude);
                            } else {
                                ((MainActivity) VehicleListAdapter.this.activity).hideCarSelect(true);
                            }
                            popup.dismiss();
                        }
                    });
                } else if (response.retCode.equals("5002")) {
                    popup = new CommonDialog(VehicleListAdapter.this.activity);
                    popup.show("", "", null, null, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (VehicleListAdapter.this.vehicleList.parkingId > 0) {
                                ((MainActivity) VehicleListAdapter.this.activity).selectPark(VehicleListAdapter.this.vehicleList.parkingId, VehicleListAdapter.this.vehicleList.latitude, VehicleListAdapter.this.vehicleList.longitude);
                            } else {
                                ((MainActivity) VehicleListAdapter.this.activity).hideCarSelect(true);
                            }
                            popup.dismiss();
                        }
                    });
                } else {
                    // Unknown codes show the server's retMsg when it is present, and otherwise the
                    // code followed by "]", so "9001" shows "9001]".
                    String msg = "" + response.retCode + "]";
                    if (!TextUtils.isEmpty(response.retMsg)) {
                        msg = response.retMsg;
                    }
                    ToastUtil.show(Toast.LENGTH_SHORT, msg);
                }
            }
        }).execute(this.viewHelper);
    }

    /**
     * Draws a walking route from the user's position to the vehicle at this position; a position
     * with no vehicle does nothing.
     */
    public void locateVehicle(int position) {
        VehicleInfo vehicleInfo = getVehicle(position);
        if (vehicleInfo != null) {
            ParkMapManager mapController = ((MainActivity) this.activity).mapController;
            mapController.walkingRoute(mapController.getMyLatLng(), new LatLng(vehicleInfo.latitude, vehicleInfo.longitude));
        }
    }

    public VehicleInfo getVehicle(int position) {
        // Returns null for a null or empty list and for any position at or past its size, which is
        // how getView recognises the placeholder row.
        return (this.vehicles == null || this.vehicles.size() <= 0 || this.vehicles.size() <= position) ? null : this.vehicles.get(position);
    }
}
