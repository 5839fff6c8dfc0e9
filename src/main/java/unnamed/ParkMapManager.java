/*
 * Wraps a Baidu map so the app can track the user's location, mark parking lots or relay vehicles
 * as indexed markers, draw a walking or driving route to the selected marker, and show info
 * windows. markParkList and markRelayVehicles rebuild routeDescMap, whose keys match the "idx"
 * stored in each marker's extra bundle. Marker taps, selectMarker and routeToNearest all go
 * through handleMarkClickMethod, which restyles the old and new selection and starts a route
 * search; the search callbacks then draw the route and fit the camera. The location listener keeps
 * curLat/curLng current, and route, distance and zoom calls read them through getMyLatLng.
 * initLocation must run before startLocating, addLocCallback or stopLocation can use
 * locationClient.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.BikingRouteOverlay;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lormemex.apps.bean.PoiInfo;
import com.lormemex.apps.bean.RelayMarkerClick;
import com.lormemex.apps.bean.VehicleInfo;
import com.lormemex.apps.event.AroundCarsSelEvent;
import com.lormemex.apps.event.LocationChangeEvent;
import com.lormemex.apps.event.MyLocMarkerClickEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import com.lormemex.apps.R;
import de.greenrobot.event.EventBus;

/**
 * 对百度地图操作的封装，接口包括 
 * 		1、定位
 * 		2、Mark 停车场或中继车辆
 * 		3、MarkClick 处理
 * 		4、Overlay 画图
 * 
 */
public class ParkMapManager implements OnGetRoutePlanResultListener {
	private static final String logTag = LogUtil.tagFor(ParkMapManager.class);

	private Context context;
	private BaiduMap baiduMap;
	private MyLocationListener locationListener;
	private LocationClient locationClient;
	private MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * True until the first accepted fix arrives; that fix always sets the stored position,
	 * recenters the map and posts a LocationChangeEvent.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Set by startLocating(true) so that the next accepted fix is handled like the first one, then
	 * cleared.
	 */
	private boolean forceLocating = false;
	/**
	 * One-shot callbacks, created lazily; dispatchLocation calls each one once and then empties
	 * the list.
	 */
	private List<LocationCallback> locCallbacks;
	private BitmapDescriptor defaultLocIcon;

	private RoutePlanSearch routeSearch = null;
	/**
	 * Keys run 0..n-1 in list order and equal RouteDesc.idx and the marker bundle's "idx"; the map
	 * is replaced on each marking call and set to null by recycleRouteDescs.
	 */
	private ConcurrentHashMap<Integer, RouteDesc> routeDescMap;
	private RouteMarkClickListener markClickListener;
	/**
	 * True right after the markers are rebuilt, so the first selection skips the redrawAllMarks
	 * that would otherwise clear the previous route.
	 */
	private boolean selectionFresh = true;
	/**
	 * Read only by markParkList, which passes it as each park's outPark flag; that flag picks the
	 * car-style icon and allows a circle around the selected marker.
	 */
	private boolean showCircle = false;
	/**
	 * This value and myLocHasOrder keep the last arguments given to showDistance, so setOrderMode
	 * can change only the order flag.
	 */
	private long myLocDistance = 0;
	private boolean myLocHasOrder = false;
	/**
	 * Static, so the value is shared by every instance of this class.
	 */
	private static boolean relayMode = false;
	private List<VehicleInfo> relayVehicles = new ArrayList<>();
	/**
	 * Exists only while myLocIcon is non-null; showDistance adds, moves or removes it.
	 */
	private Marker myLocMarker;
	private BitmapDescriptor myLocIcon;
	/**
	 * Starts at construction time, so marker taps within the first 2000 ms are ignored.
	 */
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * Picks the route method for marker taps: true passes 1 (driving), false passes 0 (walking);
	 * set by setMarkClickMode.
	 */
	private boolean markClickIsDrive = false;

	/**
	 * Installed by setMarkClickMode. A route overlay replaces it when a route result is drawn, and
	 * redrawAllMarks puts it back.
	 */
	private BaiduMap.OnMarkerClickListener markerClickHandler
		= new BaiduMap.OnMarkerClickListener() {
		/**
		 * 地图 Marker 覆盖物点击事件监听函数
		 * 
		 * @param marker
		 *            被点击的 marker
		 */
		@Override
		public boolean onMarkerClick(Marker marker) {
			long now = System.currentTimeMillis();
			// Each tap resets the clock, including ignored taps. Example: taps at 0, 1500 and 3000
			// ms: only the first is handled, because each later tap comes less than 2000 ms after
			// the one before it.
			if (now - lastClickTime < 2000) {
				lastClickTime = now;
			}
			else {
				lastClickTime = now;
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					// Park and vehicle markers carry "idx" from buildMarkerOptions; a bundle
					// without it yields -1, which skips selection.
					int idx = bundle.getInt("idx", -1);
					if (idx >= 0) {
						handleMarkClickMethod(marker, idx, true, markClickIsDrive ? 1 : 0);
					}
					// Posted after the selection handling, with the same idx, including -1.
					if (relayMode) {
						EventBus.getDefault().post(new RelayMarkerClick(idx));
					}
				}
				else if (marker.getTitle() != null
						&& marker.getTitle().equals("my_location")) {
					EventBus.getDefault().post(new MyLocMarkerClickEvent());
				}
			}
			return false;
		}
	};
	/**
	 * Index of the currently selected RouteDesc, or -1 when nothing is selected.
	 */
	private int selectedIdx = -1;
	private long lastLocTime = 0;
	/**
	 * Both stay 0 until the first accepted fix; zoomTo and startLocating treat 0 as "no position
	 * yet".
	 */
	private double curLat = 0;
	private double curLng = 0;
	final float defaultZoom = 16;
	/**
	 * -1 until zoomTo or fitRouteBounds records a level; while it is negative, a selection taken
	 * over by the listener still zooms to the user's location.
	 */
	float currentZoom = -1;

	public ParkMapManager(Context context, BaiduMap baiduMap) {
		this.context = context;
		this.baiduMap = baiduMap;
		routeDescMap = new ConcurrentHashMap<>();
		// 定位图标
		defaultLocIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.arrow);

	}
	
	/**
	 * With bShowNav true, shows the park name and a navigation icon that starts navigation to
	 * latLng; otherwise shows parkName in the vehicle-position text and hides the icon.
	 */
	public void showParkInfo(String parkName, String spaceName, LatLng latLng ,boolean bShowNav) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =  inflater.inflate(R.layout.main_nav_pos_layout, null);
		View layout = view.findViewById(R.id.main_nav_layout);
		// 153 of 255 leaves the background about 60% opaque.
		layout.getBackground().setAlpha(153);//0~255透明度值 
		TextView main_nav_vehicle_pos_text = (TextView)view.findViewById(R.id.main_nav_vehicle_pos_text);
		TextView main_nav_park_text = (TextView)view.findViewById(R.id.main_nav_park_text);	
		TextView main_nav_park_no_text = (TextView)view.findViewById(R.id.main_nav_park_no_text);	
		ImageView main_nav_image = (ImageView)view.findViewById(R.id.main_nav_image);	
		if( bShowNav ){
			main_nav_vehicle_pos_text.setVisibility(View.GONE); 
			main_nav_park_text.setVisibility(View.VISIBLE);
			main_nav_park_no_text.setVisibility(View.VISIBLE);
			main_nav_park_text.setText(parkName);  
			main_nav_image.setVisibility(View.VISIBLE);
			main_nav_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { 
					// getMyLatLng runs when the icon is tapped, so navigation starts from the
					// latest fix rather than the position at the time the window was shown.
					launchNavigation(getMyLatLng(),
							new LatLng(latLng.latitude, latLng.longitude),
							parkName);
				}
			});
		}else{
			main_nav_vehicle_pos_text.setVisibility(View.VISIBLE); 
			main_nav_park_text.setVisibility(View.GONE);
			main_nav_park_no_text.setVisibility(View.GONE);			
			main_nav_vehicle_pos_text.setText(parkName);  
			main_nav_image.setVisibility(View.GONE);
		}
		// The offset is converted from dp, so it scales with screen density.
		InfoWindow mInfoWindow = new InfoWindow(view, latLng, 0-(int)DensityUtil.dp2px(105));
		baiduMap.showInfoWindow(mInfoWindow); 
	}

	/**
	 * Shows the relay time and reward texts at latLng with no vertical offset.
	 */
	public void showRelayInfo(String parkTime, String rewardTubi, LatLng latLng) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view =  inflater.inflate(R.layout.main_relay_pos_layout, null);
		TextView main_relay_time_text = (TextView)view.findViewById(R.id.main_relay_time_text);
		TextView main_relay_tubi_text = (TextView)view.findViewById(R.id.main_relay_tubi_text);		 
		main_relay_time_text.setText(parkTime);
		main_relay_tubi_text.setText(rewardTubi);
		InfoWindow mInfoWindow = new InfoWindow(view, latLng, 0);
		baiduMap.showInfoWindow(mInfoWindow); 
	}
	
	public void hideParkInfo() {
		baiduMap.hideInfoWindow(); 
	}

	/**
	 * Draws only when hasOrder is true and returns null otherwise. Inside the block every ternary
	 * takes its order branch: a 280×100 dp bubble, a small icon, and the order text centred in the
	 * 73 dp band.
	 */
	private Bitmap createMyLocBitmap(long distance, boolean hasOrder) {
		Bitmap bitmap = null;
		if (hasOrder) {
			int width = (int) DensityUtil.dp2px(hasOrder ? 280 : 160);
			int height = (int) DensityUtil.dp2px(100);
			int txtheight = (int) DensityUtil.dp2px(73);
			int FONTSIZE = 24;
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			drawImage(canvas, paint,
					hasOrder ? R.drawable.myloc_bubble_order
							: R.drawable.myloc_bubble, 0, 0, width, height);
			if (hasOrder) {
				drawImage(canvas,
						paint,
						R.drawable.myloc_bubble_icon,
						width - (int) DensityUtil.dp2px(32),
						(txtheight - (int) DensityUtil.dp2px(20)) / 2,
						(int) DensityUtil.dp2px(12),
						(int) DensityUtil.dp2px(20));
			}

			String text;
			if (hasOrder) {
				text = "1个正在进行的订单";
			} else if (distance >= 0) {
				text = distance + "米";
			} else {
				text = "无车场";
			}
			// The text box starts 10 sp from the left and ends 48 sp before the right edge, which
			// leaves room for the icon.
			drawText(canvas, paint, text, Color.WHITE, FONTSIZE,
					hasOrder ? (int) DensityUtil.sp2px(10) : 0, 0,
					hasOrder ? width
							- (int) DensityUtil.sp2px(48) : width,
					txtheight);
		}
		return bitmap;
	}

	/**
	 * Returns a 62×72 dp car icon, using the selected or unselected drawable.
	 */
	private Bitmap createCarBitmap(boolean isSelected) {
		int ICON_WIDTH = (int) DensityUtil.dp2px(62);
		int ICON_HEIGHT = (int) DensityUtil.dp2px(72);
		Bitmap bitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(); 
		drawImage(canvas, paint,
				isSelected ? R.drawable.map_car_sel : R.drawable.map_car_unsel,
				0, 0, ICON_WIDTH, ICON_HEIGHT); 
		return bitmap;
	}

	/**
	 * Parking markers are 66×101 dp; a non-parking outPark marker uses the 62×72 dp car size and
	 * car drawables; otherwise the park drawables are used.
	 */
	private Bitmap createParkBitmap(int carNumber, boolean isSelected,
			boolean isParking, boolean bOutPark) {
		int ICON_WIDTH = (int) DensityUtil.dp2px(66);
		int ICON_HEIGHT = (int) DensityUtil.dp2px(101);
		int FONTSIZE = 24;

		if (!isParking && bOutPark) {
			ICON_WIDTH = (int) DensityUtil.dp2px(62);
			ICON_HEIGHT = (int) DensityUtil.dp2px(72);
		}
		Bitmap bitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(); 
		drawImage(canvas, paint, isParking ? (isSelected ? R.drawable.map_parking : R.drawable.map_parking) : bOutPark ? (
				isSelected ? R.drawable.map_car_sel
						: R.drawable.map_car_unsel)
				: (isSelected ? R.drawable.map_park_sel : R.drawable.map_park_unsel),
				0, 0, ICON_WIDTH, ICON_HEIGHT);
		// A negative count draws no label. A count of 10 or more is drawn as "9"; for example, 12
		// becomes "9".
		if (carNumber >= 0) {
			String text = ""
					+ (carNumber < 10 ? carNumber : "9");
			// The label box is txtWidth square, centred horizontally and placed 50 dp from the
			// top.
			int txtWidth = (int) DensityUtil.getTextWidth(text, FONTSIZE);
			drawText(canvas, paint, text, Color.WHITE, FONTSIZE,
					(ICON_WIDTH - txtWidth) / 2, (int) DensityUtil.dp2px(50),
					txtWidth, txtWidth);
		}
		return bitmap;
	}

	/**
	 * Decodes the resource, scales it to exactly width×height when needed, draws it, then recycles
	 * it; drawBitmap has already copied the pixels into the canvas's bitmap.
	 */
	private void drawImage(Canvas canvas, Paint paint, int id, int x, int y,
			int width, int height) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), id);
		Bitmap bgbmp;
		if (bmp.getWidth() == width && bmp.getHeight() == height) {
			bgbmp = bmp;
		} else {
			bgbmp = Bitmap.createScaledBitmap(bmp, width, height, false);
			// The scaled copy is a new bitmap, so the decoded original is freed here; when the
			// sizes already match, bgbmp is bmp and is freed once below.
			bmp.recycle();
		}
		canvas.drawBitmap(bgbmp, x, y, paint);
		bgbmp.recycle();
	}

	/**
	 * Centres text in the box (x, y, w, h). Example: h = 73, ascent = -28, descent = 2, leading =
	 * 0 gives a text height of 30, so tY = y + 21.5 + 28 = y + 49.5.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, int color,
			int fontsize, int x, int y, int w, int h) {
		paint.setColor(color);
		// Font size goes through dp2px, so FONTSIZE 24 means 24 dp.
		paint.setTextSize(DensityUtil.dp2px(fontsize));
		float tX = x + (float) ((w - measureTextWidth(paint, text)) / 2.);
		float tY = y
				+ (float) ((h - getTextHeight(paint)) / 2.)
				+ getTextBaseline(paint);

		canvas.drawText(text, tX, tY, paint);
	}

	private static float measureTextWidth(Paint paint, String text) {
		return paint.measureText(text);
	}

	private static float getTextHeight(Paint paint) {

		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height.
		return fm.descent - fm.ascent;
	}

	private static float getTextBaseline(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Distance from the top of the text box to the baseline that canvas.drawText expects.
		return fm.leading - fm.ascent;
	}

	/**
	 * Stops location updates, frees the icons, destroys the route search and recycles every
	 * RouteDesc icon, leaving routeDescMap null. routeSearch is recreated on demand by
	 * walkingRoute and drivingRoute.
	 */
	public void release() {
		if (baiduMap != null) {
			stopLocation();
			locationClient = null;
		}
		defaultLocIcon.recycle();
		defaultLocIcon = null;
		if (myLocIcon != null) {
			myLocIcon.recycle();
			myLocIcon = null;
		}
		myLocMarker = null;
		destroyRoutePlan();
		recycleRouteDescs();
	}

	public void destroyRoutePlan() {
		if (routeSearch != null) {
			routeSearch.destroy();
			routeSearch = null;
		}
	}

	private void recycleRouteDescs() {
		if (routeDescMap != null) {
			Set<Integer> keys = routeDescMap.keySet();
			// Removing entries while iterating is allowed because ConcurrentHashMap iterators are
			// weakly consistent and do not throw ConcurrentModificationException.
			for (Integer i : keys) {
				RouteDesc desc = routeDescMap.remove(i);
				if (desc != null && desc.icon != null) {
					desc.icon.recycle();
					desc.icon = null;
				}
			}
			routeDescMap = null;
		}
	}

	/**
	 * Reuses the last stored distance, so only the order bubble changes.
	 */
	public void setOrderMode(boolean hasOrder) {
		showDistance(myLocDistance, hasOrder);
	}

	/**
	 * hasOrder true builds the order bubble and adds or moves the my-location marker; an icon is
	 * built only in that case. A negative distance with no order recycles the icon and removes the
	 * marker.
	 */
	public void showDistance(long distance, boolean hasOrder) {
		Log.i(logTag, "markMyLoc(" + distance + ", " + hasOrder + ")");
		if (hasOrder || distance >= 0) {
			// The icon is rebuilt only when none exists or the order flag changed; a new distance
			// alone keeps the current icon.
			if (myLocIcon == null || myLocHasOrder != hasOrder) {
				if (myLocIcon != null) {
					myLocIcon.recycle();
					myLocIcon = null;
				}
				if (hasOrder) {
					BitmapDescriptor bmpDesc = BitmapDescriptorFactory
							.fromBitmap(createMyLocBitmap(distance, hasOrder));
					myLocIcon = bmpDesc;
				}
			}
			myLocDistance = distance;
			myLocHasOrder = hasOrder;
			Log.i(logTag, "markMyLoc:" + getMyLatLng());
			if (myLocIcon != null) {
				if (myLocMarker == null) {
					OverlayOptions option = new MarkerOptions()
							.position(getMyLatLng()).icon(myLocIcon)
							.title("my_location");
					// The "my_location" title is what markerClickHandler checks to post
					// MyLocMarkerClickEvent.
					myLocMarker = (Marker) baiduMap.addOverlay(option);
				} else {
					myLocMarker.setIcon(myLocIcon);
					myLocMarker.setPosition(getMyLatLng());
				}
			}
		} else {
			if (myLocIcon != null) {
				myLocIcon.recycle();
				myLocIcon = null;
			}
			myLocDistance = distance;
			myLocHasOrder = hasOrder;
			if (myLocMarker != null) {
				myLocMarker.remove();
			}
			myLocMarker = null;
		}
	}

	/**
	 * park_sel[0] picks parking-style icons; park_sel[1], when present, becomes the new selected
	 * state and also sets selectedIdx to this desc's idx, even when deselecting. A carNumber of -1
	 * keeps the stored count. Exceptions are printed and swallowed, and the desc is returned
	 * either way.
	 */
	private RouteDesc updateRouteDesc(RouteDesc routeDesc, int carNumber,
			boolean... park_sel) {
		if (routeDesc != null) {
			try {
				if (carNumber >= 0) {
					routeDesc.carNumber = carNumber;
				}
				if (routeDesc.icon != null) {
					routeDesc.icon.recycle();
					routeDesc.icon = null;
				}
				boolean isParking = false;
				boolean isSel = routeDesc.selected;
				if (park_sel != null) {
					if (park_sel.length > 0) {
						isParking = park_sel[0];
					}
					if (park_sel.length > 1) {
						isSel = park_sel[1];
						routeDesc.selected = isSel;
						selectedIdx = routeDesc.idx;
					}
				}
				routeDesc.icon = BitmapDescriptorFactory
						.fromBitmap(createParkBitmap(routeDesc.carNumber,
								isSel, isParking, routeDesc.outPark));
				if (routeDesc.icon != null) {
					// The marker keeps its overlay; only its icon is swapped in place.
					routeDesc.marker.setIcon(routeDesc.icon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return routeDesc;
	}

	/**
	 * routeMethod 1 gives a parking-style icon. Only one flag is passed, so the selection state
	 * and selectedIdx stay unchanged.
	 */
	public void updateRouteCar(int idx, int routeMethod, int carNumber) {
		updateRouteDesc(routeDescMap.get(idx), carNumber, routeMethod == 1);
	}

	/**
	 * Returns -1 when no RouteDesc has this index.
	 */
	public int getRouteCarNumber(int idx) {
		try {
			RouteDesc lastRouteDesc = routeDescMap.get(idx);
			if (lastRouteDesc != null) {
				return lastRouteDesc.carNumber;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Shows vehicle counts and routes on foot to the nearest park; markParksDrive hides counts,
	 * uses parking icons and routes by car.
	 */
	public void showParks(List<PoiInfo> aroundParks) {
		markParkList(aroundParks, true, false, true);
	}

	public void markParksDrive(List<PoiInfo> aroundParks) {
		markParkList(aroundParks, true, true, false);
	}

	/**
	 * Takes effect only on the next markParkList call, which reads showCircle when it builds each
	 * RouteDesc.
	 */
	public void showOutParkCircle() {
		showCircle = true;
	}

	public void setShowCircle(boolean hasCircle) {
		showCircle = hasCircle;
	}

	/**
	 * Always leaves relay mode and drops the current selection. An empty or null list only clears
	 * the map and restores the my-location marker. Otherwise it rebuilds every park marker, then
	 * either routes to the nearest park or zooms to the user's location.
	 */
	public void markParkList(List<PoiInfo> aroundParks, boolean selNearest,
			boolean isDrive, boolean bDispCarNum) {
		Log.i(logTag, "markMap(" + aroundParks + ", " + selNearest
				+ ", " + isDrive + ", " + bDispCarNum);
		relayMode = false;
		selectionFresh = true;
		selectedIdx = -1;
		if (baiduMap == null || aroundParks == null
				|| aroundParks.size() == 0) {
			if (baiduMap != null) {
				// clear() also removes the my-location marker, so redrawMyLocMarker adds it back
				// from its stored position and icon.
				baiduMap.clear();
			}
			redrawMyLocMarker();
			setMarkClickMode(isDrive);
		} else {
			baiduMap.clear();
			// Old icons are freed before the map is replaced; their markers were already removed
			// by clear().
			recycleRouteDescs();
			routeDescMap = new ConcurrentHashMap<>();
			int idx = 0;
			for (PoiInfo park : aroundParks) {
				LatLng point = new LatLng(park.latitude, park.longitude);
				// -1 suppresses the count label in createParkBitmap.
				int vehicleCount = bDispCarNum ? park.vehicleCount : -1;
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
						.fromBitmap(createParkBitmap(vehicleCount, false,
								isDrive, showCircle));
				RouteDesc desc = new RouteDesc(idx, point, false, showCircle,
						vehicleCount, bitmapDescriptor);
				routeDescMap.put(idx, desc);
				desc.marker = (Marker) baiduMap
						.addOverlay(buildMarkerOptions(desc));
				addDescCircle(desc);
				++idx;
			}
			redrawMyLocMarker();
			setMarkClickMode(isDrive);
			if (selNearest) {
				if (routeDescMap != null && routeDescMap.size() > 0) {
					// Runs 100 ms later on the UI handler, after this method has returned and the
					// markers are on the map.
					UiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isDrive) {
								ParkMapManager.this.routeToNearestDrive();
							} else {
								ParkMapManager.this.routeToNearestWalk();
							}
						}
					}, 100);
				}
			} else {
				zoomToMyLoc();
			}
		}
	}

	/**
	 * Keeps a copy of the list, then marks every vehicle. An out-of-range selIdx falls back to 0
	 * (for example, 3 vehicles and selIdx 5 gives 0). That vehicle is preselected and drawn last,
	 * and a walking route to the nearest vehicle follows 100 ms later.
	 */
	public void markRelayVehicles(List<VehicleInfo> vehicles, int selIdx) {
		relayVehicles.clear();
		if (vehicles != null) {
			relayVehicles.addAll(vehicles);
		}
		Log.i(logTag, "markMapRelay(" + vehicles + ", " + selIdx);
		relayMode = true;
		selectionFresh = true;
		selectedIdx = -1;
		if (baiduMap == null || vehicles == null || vehicles.size() == 0) {
			if (baiduMap != null) {
				baiduMap.clear();
			}
			redrawMyLocMarker();
			setMarkClickMode(true);
		} else {
			baiduMap.clear();
			recycleRouteDescs();
			routeDescMap = new ConcurrentHashMap<>();
			int idx = 0;
			if (selIdx < 0 || selIdx >= vehicles.size()) {
				selIdx = 0;
			}
			// 预选的车即当前选中，下次选别的车时先清掉它
			selectedIdx = selIdx;
			// Marked as not fresh, so selecting another vehicle first clears the map and then
			// deselects this one.
			selectionFresh = false;
			for (VehicleInfo vehicle : vehicles) {
				if (selIdx != idx) {
					markRelayVehicle(selIdx, idx, vehicle);
				}
				++idx;
			}
			// 画个小车
			markRelayVehicle(selIdx, selIdx, vehicles.get(selIdx));
			redrawMyLocMarker();
			// redrawAllMarks clears the circle added by markRelayVehicle, so the next line adds it
			// again.
			redrawAllMarks();
			addDescCircle(routeDescMap.get(selIdx));
			// Vehicle taps use walking routes.
			setMarkClickMode(false);
			if (routeDescMap != null && routeDescMap.size() > 0) {
				UiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ParkMapManager.this.routeToNearestWalk();
					}
				}, 100);
			}
		}
	}

	/**
	 * Relay vehicles are outPark with no count; only the selected one gets a car icon marked as
	 * selected and a circle.
	 */
	private void markRelayVehicle(int selIdx, int idx, VehicleInfo vehicle) {
		LatLng point = new LatLng(vehicle.latitude, vehicle.longitude);
		boolean sel = idx == selIdx;
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromBitmap(createCarBitmap(sel));
		RouteDesc desc = new RouteDesc(idx, point, sel, true, -1,
				bitmapDescriptor);
		routeDescMap.put(idx, desc);
		desc.marker = (Marker) baiduMap.addOverlay(buildMarkerOptions(desc));
		if (desc.selected) {
			desc.overlay = baiduMap.addOverlay(buildCircleOptions(desc));
		}
	}

	/**
	 * The "idx" extra ties a tapped marker back to its routeDescMap entry.
	 */
	private OverlayOptions buildMarkerOptions(RouteDesc desc) {
		Bundle bundle = new Bundle();
		bundle.putInt("idx", desc.idx);
		OverlayOptions option = new MarkerOptions().position(desc.point)
				.icon(desc.icon).extraInfo(bundle);
		return option;
	}

	/**
	 * Circle of radius 100 around the marker point with a fixed fill color.
	 */
	private OverlayOptions buildCircleOptions(RouteDesc desc) {
		OverlayOptions option = new CircleOptions().center(desc.point)
				.radius(100).fillColor(0x681BCBEC);
		return option;
	}

	/**
	 * 重画我的位置标志 marker（重新 addOverlay）
	 */
	private void redrawMyLocMarker() {
		// Re-adds the marker with its old position and title and replaces the stale Marker
		// reference; it does nothing when no my-location marker exists.
		if (myLocMarker != null && myLocIcon != null) {
			OverlayOptions option = new MarkerOptions()
					.position(myLocMarker.getPosition()).icon(myLocIcon)
					.title(myLocMarker.getTitle());
			myLocMarker = (Marker) baiduMap.addOverlay(option);
		}
	}

	/**
	 * 调整我的位置标志 marker
	 */
	private void updateMyLocMarker() {
		// Runs after each accepted fix. Only a real position change moves the marker and triggers
		// a full redraw, which also removes any drawn route line; afterwards only the circles are
		// restored.
		if (myLocMarker != null && myLocIcon != null) {
			LatLng oldPos = myLocMarker.getPosition();
			LatLng newPos = getMyLatLng();
			if (oldPos.latitude != newPos.latitude
					|| oldPos.longitude != newPos.longitude) {
				myLocMarker.setPosition(newPos);
				// 位置不同，需要重画所有 overlay
				redrawAllMarks();
				// 重画circle
				Collection<RouteDesc> descs = routeDescMap.values();
				for (RouteDesc desc : descs) {
					addDescCircle(desc);
				}
			}
		}
	}

	/**
	 * Clears every overlay and re-adds each marker with its current icon, then the my-location
	 * marker. Circles and route lines are not redrawn. Exceptions are printed and swallowed.
	 */
	public void redrawAllMarks() {
		Log.i(logTag, "redrawMark routeDescList=" + routeDescMap
				+ " hasOrder=" + myLocHasOrder);
		try {
			if (baiduMap != null) {
				baiduMap.clear();
			}
			Collection<RouteDesc> descs = routeDescMap.values();
			for (RouteDesc desc : descs) {
				desc.marker = (Marker) baiduMap
						.addOverlay(buildMarkerOptions(desc));
			}
			redrawMyLocMarker();
			// Reinstalls markerClickHandler, which a route overlay may have replaced.
			setMarkClickMode(markClickIsDrive);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void routeToNearestWalk() {
		routeToNearest(0);
	}

	public void routeToNearestDrive() {
		routeToNearest(1);
	}

	/**
	 * Picks the entry closest to the user. Example: distances 120, 80 and 300 select position 1.
	 * The start value Integer.MAX_VALUE loses to any real distance. routeMethod 1 drives and 0
	 * walks; any other value does nothing. isClick is false.
	 */
	public void routeToNearest(int routeMethod) {
		if (routeDescMap != null && routeDescMap.size() != 0) {
			int nearestIdx = -1;
			double nearest = Integer.MAX_VALUE;
			Marker nearestMarker = null;
			Collection<RouteDesc> routeDescs = routeDescMap.values();
			LatLng curLatLng = getMyLatLng();
			int idx = 0;
			for (RouteDesc desc : routeDescs) {
				double distance = calcDistance(curLatLng, desc.point);
				Log.i(logTag, context.getClass().getSimpleName()
						+ " routeNearestMarker " + idx + " : " + distance
						+ " curLatLng=" + curLatLng + " point=" + desc.point);
				if (nearest > distance) {
					nearest = distance;
					nearestIdx = idx;
					nearestMarker = desc.marker;
				}
				idx++;
			}
			Log.i(logTag,
					context.getClass().getSimpleName()
							+ " routeNearestMarker nearestIdx=" + nearestIdx
							+ " nearest=" + nearest);
			if (nearestMarker != null) {
				if (routeMethod == 1) {
					handleMarkClickDrive(nearestMarker, nearestIdx, false);
				} else if (routeMethod == 0) {
					handleMarkClick(nearestMarker, nearestIdx, false);
				}
			}
		}
	}

	/**
	 * 初始化定位，配置 baiduMap 定位参数
	 */
	public void initLocation() {
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);

		// 定位初始化
		locationClient = new LocationClient(context);

		// bd09ll results match the map's coordinates, and address info supplies the city read in
		// the listener. The client requests a fix every 10000 ms once started.
		LocationClientOption option = new LocationClientOption();
		// 高精度定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回 bd09ll 坐标系的定位结果
		option.setCoorType("bd09ll");
		// 需要地址信息
		option.setIsNeedAddress(true);
		// 使用 gps
		option.setOpenGps(true);
		option.setLocationNotify(true);
		// 连续定位间隔 10 秒
		option.setScanSpan(10000);
		locationClient.setLocOption(option);
		// 创建定位监听器，在 startLocating 中注册
		locationListener = new MyLocationListener();

	}

	/**
	 * Does nothing when initLocation has never run.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
	}
	
	public void startLocation() {
		startLocating(true);
	}

	/**
	 * Each callback fires once on the next fix, or with null on failure, and each registration
	 * forces a new location request.
	 */
	public void addLocCallback(LocationCallback cb) {
		if (locCallbacks == null) {
			locCallbacks = new ArrayList<>();
		}
		locCallbacks.add(cb);
		startLocating(true);
	}

	/**
	 * The list is emptied after dispatch, so a callback has to be added again to hear about later
	 * fixes.
	 */
	private void dispatchLocation(LatLng latLng) {
		if (locCallbacks != null  && locCallbacks.size() > 0) {
			Log.i(logTag, "onReceiveLoc " + latLng);
			for (LocationCallback cb : locCallbacks) {
				cb.onLocation(latLng);
			}
			locCallbacks.clear();
		}
	}

	/**
	 * Registers the listener and sets the location layer to NORMAL with the arrow icon. With
	 * bForceLocation, it starts the client and the next fix recenters the map. Without it, the map
	 * pans to the stored position only when both coordinates are non-zero and the position is off
	 * screen.
	 */
	public void startLocating(boolean bForceLocation) {
		Log.i(logTag, "startLoc " + bForceLocation);
		locationClient.registerLocationListener(locationListener);
		// 定位图层显示方式：普通态
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		// 设置定位图层配置信息
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				locationMode, true, defaultLocIcon));
		if (bForceLocation) {
			locationClient.start();
			forceLocating = true;
		} else {
			LatLng ll = getMyLatLng();
			if (ll.latitude != 0 && ll.longitude != 0) {
				if (!isInDisplayArea(ll)) {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					baiduMap.animateMapStatus(u);
				}
			}
		}
	}

	/**
	 * Also reinstalls markerClickHandler, so marker taps reach this class again after a route
	 * overlay took over.
	 */
	public void setMarkClickMode(boolean isDrive) {
		markClickIsDrive = isDrive;
		Log.i(logTag, "setMarkClick(" + isDrive + ")");
		baiduMap.setOnMarkerClickListener(markerClickHandler);
	}

	/**
	 * Selects by walking route as a user tap. Returns true for any in-range index, even when the
	 * entry has no marker.
	 */
	public boolean selectMarker(int idx) {
		if (idx >= 0 && idx < routeDescMap.size()) {
			RouteDesc routeDesc = routeDescMap.get(idx);
			if (routeDesc.marker != null) {
				handleMarkClick(routeDesc.marker, idx, true);
			}
			return true;
		} else {
			return false;
		}
	}

	private void handleMarkClick(Marker marker, int idx, boolean isClick) {
		handleMarkClickMethod(marker, idx, isClick, 0);
	}

	private void handleMarkClickDrive(Marker marker, int idx, boolean isClick) {
		handleMarkClickMethod(marker, idx, isClick, 1);
	}

	public void setMarkClickListener(RouteMarkClickListener listener) {
		markClickListener = listener;
	}

	/**
	 * A listener returning true takes over the selection: nothing is restyled and no route is
	 * searched. Otherwise the old selection is restyled as unselected, the new one is restyled as
	 * selected, and a driving (1) or walking route search starts from the current position.
	 * AroundCarsSelEvent is posted when applicable.
	 */
	private void handleMarkClickMethod(Marker marker, int idx, boolean isClick, int routeMethod) {
		if (markClickListener != null
				&& markClickListener.onMarkerSelect(idx, isClick, routeMethod)) {
			if (currentZoom < 0) {
				zoomToMyLoc();
			}
			return;
		}
		if (idx == selectedIdx) {
			// 预选的接力车就是最近的车：它还没有路线，补画
			if (!isClick && relayMode) {
				// Example: a preselected relay vehicle that is also the nearest reaches this
				// branch from routeToNearestWalk, and this draws its walking route.
				walkingRoute(getMyLatLng(), marker.getPosition());
			}
			notifyCarSelected(idx, isClick);
			return;
		}
		// markList 刚刚重画，第一次点击不清理上次worker
		if (!selectionFresh) {
			// Clears the previous route line and circles before restyling.
			redrawAllMarks();
		}
		selectionFresh = false;
		Log.e(logTag, context.getClass().getSimpleName()
				+ " clickMark idx=" + idx + " lastIdx=" + selectedIdx
				+ " isClick=" + isClick);
		// 去掉当前选择的 marker 上的 routeworker
		if (selectedIdx != -1 && selectedIdx != idx
				&& routeDescMap.size() > selectedIdx) {
			updateRouteDesc(
					routeDescMap.get(selectedIdx), -1, routeMethod == 1, false);
			addDescCircle(routeDescMap.get(selectedIdx));
		}

		// 算出选择 marker 的 routeworker，标记之
		if (idx >= 0 && idx < routeDescMap.size()) {
			RouteDesc routeDesc = routeDescMap.get(idx);
			if (routeDesc != null) {
				// An entry that is already selected is not restyled or routed again, but still
				// sends a notification.
				if (!routeDesc.selected) {
					routeDesc = updateRouteDesc(routeDesc, -1, routeMethod == 1, true);
					if (routeMethod == 1) {
						drivingRoute(getMyLatLng(), routeDesc.point);
					}
					else {
						walkingRoute(getMyLatLng(), routeDesc.point);
					}
					// selectedIdx already equals idx here, because updateRouteDesc with a second
					// flag set it.
					addDescCircle(routeDescMap.get(selectedIdx));
				}
				notifyCarSelected(idx, isClick);
			}
			selectedIdx = idx;
		}

	}

	/**
	 * Only selected outPark entries get a circle; the overlay field keeps the last circle added.
	 */
	private void addDescCircle(RouteDesc desc) {
		if (desc.selected && desc.outPark) {
			desc.overlay = baiduMap.addOverlay(buildCircleOptions(desc));
		}
	}

	/**
	 * Posts only for entries that are not outPark, i.e. parks marked while showCircle was false;
	 * vehicle markers post nothing.
	 */
	private void notifyCarSelected(int idx, boolean isClick) {
		if (routeDescMap != null && routeDescMap.size() > idx) {
			RouteDesc desc = routeDescMap.get(idx);
			if (desc != null && !desc.outPark) {
				EventBus.getDefault().post(new AroundCarsSelEvent(true, idx, isClick));
			}
		}
	}

	/**
	 * Returns false when the map has no status or bounds yet.
	 */
	public boolean isInDisplayArea(LatLng latLng) {
		MapStatus status = baiduMap.getMapStatus();
		if (status != null && status.bound != null) {
			boolean contains = status.bound.contains(latLng);
			Log.i(logTag, "inDisplayArea status.bound=" + status.bound
					+ " contains(" + latLng + ") return " + contains);
			return contains;
		}

		Log.e(logTag, "inDisplayArea status=" + status);
		return false;
	}

	/**
	 * Returns (0, 0) before the first accepted fix.
	 */
	public LatLng getMyLatLng() {
		return new LatLng(curLat, curLng);
	}

	public long getLastLocTime() {
		return lastLocTime;
	}

	/**
	 * Set from each accepted fix in MyLocationListener.
	 */
	public String getCityName() {
		return AppConfig2.cityName;
	}

	public void launchNavigation(LatLng pt1, LatLng pt2, String dstName) {
		MapNavigator.navigate(context, pt1, dstName, pt2.latitude, pt2.longitude, 1);
	}

	/**
	 * Straight-line distance in meters between the two points.
	 */
	public double calcDistance(LatLng p1, LatLng p2) {
		return DistanceUtil.getDistance(p1, p2);
	}

	/**
	 * Marks idx as selected and starts its route search. Unlike handleMarkClickMethod, it leaves
	 * other selections alone, adds no circle and sends no notification.
	 */
	public void routeToIdx(int idx, int routeMethod) {
		if (routeDescMap != null && idx >= 0 && idx < routeDescMap.size()) {
			RouteDesc routeDesc = routeDescMap.get(idx);
			if (routeDesc != null && !routeDesc.selected) {
				routeDesc = updateRouteDesc(routeDesc, -1, routeMethod == 1, true);
				if (routeMethod == 1) {
					drivingRoute(getMyLatLng(), routeDesc.point);
				}
				else {
					walkingRoute(getMyLatLng(), routeDesc.point);
				}
			}
		}
	}

	/**
	 * 步行路线search
	 */
	public void walkingRoute(LatLng start, LatLng end) {
		// The result arrives asynchronously in onGetWalkingRouteResult; the single RoutePlanSearch
		// is created lazily and shared with drivingRoute.
		PlanNode stNode = PlanNode.withLocation(start);
		PlanNode enNode = PlanNode.withLocation(end);
		if (routeSearch == null) {
			routeSearch = RoutePlanSearch.newInstance();
		}
		routeSearch.setOnGetRoutePlanResultListener(this);
		routeSearch.walkingSearch((new WalkingRoutePlanOption()).from(
				stNode).to(enNode));
	}

	/**
	 * Builds bounds from every waypoint of every step and applies them at once. The same update is
	 * animated only when the resulting zoom is 17 or less, and only then is currentZoom recorded.
	 * Example: a fit that ends at zoom 18 stays unanimated and unrecorded.
	 */
	public void fitRouteBounds(RouteLine routeLine) {
		if (baiduMap == null || routeLine == null) {
			return;
		}

		List<RouteStep> list = routeLine.getAllStep();
		LatLngBounds.Builder llb = new LatLngBounds.Builder();
		for (RouteStep step : list) {
			List<LatLng> li = step.getWayPoints();
			if (li != null) {
				for (LatLng ll : li) {
					llb.include(ll);
				}
			}
		}

		MapStatusUpdate update =
				MapStatusUpdateFactory.newLatLngBounds(llb.build()
						, (int) DensityUtil.dp2px(400)
						, (int) DensityUtil.dp2px(400));
		baiduMap.setMapStatus(update);
		if (!(baiduMap.getMapStatus().zoom > 17.0f)) {
			currentZoom = baiduMap.getMapStatus().zoom;
			baiduMap.animateMapStatus(update);
		}
	}

	/**
	 * Centres on the user at zoom 16.
	 */
	private void zoomToMyLoc() {
		zoomTo(defaultZoom);
	}

	private void zoomTo(float level) {
		LatLng latLng = getMyLatLng();
		// Skips only when both coordinates are 0, meaning no fix yet.
		if (latLng.latitude != 0 || latLng.longitude != 0) {
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(latLng).zoom(level).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			baiduMap.animateMapStatus(mMapStatusUpdate);
			currentZoom = level;
		}
	}

	/**
	 * 开车路线search
	 */
	public void drivingRoute(LatLng start, LatLng end) {
		// The result arrives asynchronously in onGetDrivingRouteResult.
		PlanNode stNode = PlanNode.withLocation(start);
		PlanNode enNode = PlanNode.withLocation(end);
		if (routeSearch == null) {
			routeSearch = RoutePlanSearch.newInstance();
		}
		routeSearch.setOnGetRoutePlanResultListener(this);
		routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(
				stNode).to(enNode));
	}

	/**
	 * Failed or null results draw nothing. On success it draws the first route line with
	 * transparent start and end markers, then fits the camera to it.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			WalkingRouteOverlay walkingRouteOverlay = new WalkingRouteOverlay(
					baiduMap) {
				@Override
				public BitmapDescriptor getStartMarker() {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.map_transparent);
				}

				@Override
				public int getLineColor() {
					return 0xff1BCBEC;
				}

				@Override
				public BitmapDescriptor getTerminalMarker() {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.map_transparent);
				}
			};
			// The overlay becomes the marker click listener until setMarkClickMode or
			// redrawAllMarks reinstalls markerClickHandler.
			baiduMap.setOnMarkerClickListener(walkingRouteOverlay);
			walkingRouteOverlay.setData(result.getRouteLines().get(0));
			walkingRouteOverlay.addToMap();
			fitRouteBounds(result.getRouteLines().get(0));
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Uses the overlay's default markers and colors.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			TransitRouteOverlay transitRouteOverlay = new TransitRouteOverlay(
					baiduMap);
			baiduMap.setOnMarkerClickListener(transitRouteOverlay);
			transitRouteOverlay.setData(result.getRouteLines().get(0));
			transitRouteOverlay.addToMap();
			// 定位到路线
			fitRouteBounds(result.getRouteLines().get(0));
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Same drawing as the walking result, for a driving route line.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
					baiduMap) {
				@Override
				public BitmapDescriptor getStartMarker() {
					return BitmapDescriptorFactory.fromResource(R.drawable.map_transparent);
				}

				@Override
				public int getLineColor() {
					return 0xff1BCBEC;
				}

				@Override
				public BitmapDescriptor getTerminalMarker() {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.map_transparent);
				}
			};
			baiduMap.setOnMarkerClickListener(drivingRouteOverlay);
			drivingRouteOverlay.setData(result.getRouteLines().get(0));
			drivingRouteOverlay.addToMap();
			fitRouteBounds(result.getRouteLines().get(0));
		}
	}

	@Override
	public void onGetBikingRouteResult(BikingRouteResult result) {
		// Same drawing as the walking result, for a biking route line.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			BikingRouteOverlay bikingRouteOverlay = new BikingRouteOverlay(
					baiduMap) {
				@Override
				public BitmapDescriptor getStartMarker() {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.map_transparent);
				}

				@Override
				public int getLineColor() {
					return 0xff1BCBEC;
				}

				@Override
				public BitmapDescriptor getTerminalMarker() {
					return BitmapDescriptorFactory
							.fromResource(R.drawable.map_transparent);
				}
			};
			baiduMap.setOnMarkerClickListener(bikingRouteOverlay);
			bikingRouteOverlay.setData(result.getRouteLines().get(0));
			bikingRouteOverlay.addToMap();
			fitRouteBounds(result.getRouteLines().get(0));
		}
	}

	/**
	 * Per-marker state: idx equals its routeDescMap key, icon is recycled by this class when
	 * replaced or released, and overlay holds the last circle added for it.
	 */
	class RouteDesc {
		int idx;
		Marker marker;
		Overlay overlay;
		BitmapDescriptor icon;
		int carNumber;
		LatLng point;
		boolean selected;
		boolean outPark;

		public RouteDesc(int idx, LatLng point, boolean sel, boolean bOutPark,
				int carNumber, BitmapDescriptor bmpDesc) {
			this.idx = idx;
			this.point = point;
			this.selected = sel;
			this.outPark = bOutPark;
			this.carNumber = carNumber;
			this.icon = bmpDesc;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Null or unaccepted fixes send null to callbacks and stop there. Accepted fixes update
		 * the map's location layer and the city fields. The stored position is updated on the
		 * first or a forced fix, or whenever the location changes. Finally callbacks run and the
		 * my-location marker moves.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map 不存在时不处理新接收的位置
			if (location == null || baiduMap == null) {
				dispatchLocation(null);
				return;
			}
			// Only GPS, network, offline and cached fixes are accepted.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation) {
				Log.i(logTag,
						context.getClass().getSimpleName()
								+ " onReceiveLocation type="
								+ location.getLocType() + " loc:"
								+ location.getLatitude() + ","
								+ location.getLongitude());
			}
			else {
				Log.i(logTag,
						context.getClass().getSimpleName()
								+ " onReceiveLocation error="
								+ location.getLocType() + " loc:"
								+ location.getLatitude() + ","
								+ location.getLongitude());
				dispatchLocation(null);
				return;
			}

			// 构造定位数据
			location.setRadius(0f);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			if (defaultLocIcon != null) {
				// Skipped after release, which sets defaultLocIcon to null.
				baiduMap.setMyLocationData(locData);
			}
			AppConfig2.cityName = location.getCity();
			AppConfig2.cityCode = location.getCityCode();

			long ms = System.currentTimeMillis();
			if (isFirstLoc || forceLocating) {
				curLat = location.getLatitude();
				curLng = location.getLongitude();
				lastLocTime = ms;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);
				EventBus.getDefault().post(
						new LocationChangeEvent(location.getLatitude(),
								location.getLongitude()));
				isFirstLoc = false;
				forceLocating = false;
			} else {
				// Example: a move of 12 m that arrives 10000 ms after the previous fix still posts
				// an event, because 10000 >= 9900. lastLocTime advances on every fix, even when
				// the position is unchanged.
				if ((curLat != 0 && curLat != location.getLatitude())
						|| (curLng != 0 && curLng != location.getLongitude())) {
					// 先与上次位置比较距离，再更新当前位置
					double distance = calcDistance(new LatLng(
							location.getLatitude(), location.getLongitude()),
							new LatLng(curLat, curLng));
					curLat = location.getLatitude();
					curLng = location.getLongitude();
					Log.i(logTag, context.getClass().getSimpleName()
							+ " onReceiveLocation distance=" + distance);
					if (distance >= 30 || ms - lastLocTime >= 9900) {
						EventBus.getDefault().post(
								new LocationChangeEvent(location.getLatitude(),
										location.getLongitude()));
					}
				}
				lastLocTime = ms;
			}
			dispatchLocation(new LatLng(location.getLatitude(),
					location.getLongitude()));
			// Runs after curLat/curLng are updated, so it compares against the new position.
			updateMyLocMarker();
		}
	}

	/**
	 * latLng is null when the fix failed or was not accepted.
	 */
	public interface LocationCallback {
		void onLocation(LatLng latLng);
	}

	/**
	 * Returning true takes over the selection, so no restyling or route search follows.
	 */
	public interface RouteMarkClickListener {
		boolean onMarkerSelect(int idx, boolean isClick, int routeMethod);
	}
}
