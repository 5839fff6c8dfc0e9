/*
 * Starts route directions from a source point to a named destination in a map app installed on the
 * device. navigate first finds which of four known packages are installed. It opens the directions
 * web page when none is, goes straight to the app when exactly one is, and otherwise lets the user
 * choose through a radio-button dialog. buildNavIntent turns the chosen entry into an intent whose
 * URI format depends on the entry's map type, and converts both points with convertBdToGcj for
 * types 2 and 3. In every builder, nav_method 2 selects driving and any other value selects
 * walking.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lormemex.apps.R;

import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MapNavigator {
  /*
   * 1-百度 2-高德 3-腾讯
   */
  private static MapApp[] mapApps = {
    new MapApp(1, "百度地图", "com.baidu.BaiduMap"), 
    new MapApp(2, "高德地图", "com.autonavi.minimap"), 
    new MapApp(3, "腾讯地图", "com.tencent.map"),
    new MapApp(1, "百度地图三星", "com.baidu.BaiduMap.samsung")
  };

  /**
   * Type 1 returns an intent parsed from an intent-scheme URI that already names the package.
   * Types 2 and 3 build their URI from converted coordinates, and any other type gets a geo: URI.
   * Those URI cases end in an ACTION_VIEW intent limited to the entry's package.
   */
  private static Intent buildNavIntent(MapApp info, LatLng srcLoc, String dstName, double latitude,
      double longitude, int nav_method) {
    Uri uri;
    Intent intent;
    switch (info.mapType) {
      case 1:
        uri = buildBaiduIntentUri(dstName, latitude, longitude, nav_method, info.packageName, srcLoc.latitude,
            srcLoc.longitude);
        // If the intent URI cannot be parsed, the break leads to the plain ACTION_VIEW intent
        // below, which still carries the same URI and package.
        try {
          intent = Intent.getIntent(uri.toString());
          return intent;
        } catch (URISyntaxException e) {
          e.printStackTrace();
        }
        break;
      case 2:
        //the srcLatLng must in gcj02. 
        LatLng srcLatLng = convertBdToGcj(srcLoc.latitude, srcLoc.longitude);
        // The destination is converted as well, so both ends of the route use the same coordinate
        // system.
        LatLng dstLatLng = convertBdToGcj(latitude, longitude);
        uri = buildAmapUri(dstName, dstLatLng.latitude, dstLatLng.longitude, nav_method, srcLatLng.latitude, srcLatLng.longitude);
        break;
      case 3:
        srcLatLng = convertBdToGcj(srcLoc.latitude, srcLoc.longitude);
        dstLatLng = convertBdToGcj(latitude, longitude);
        uri = buildSosomapUri(dstName, dstLatLng.latitude, dstLatLng.longitude, nav_method, srcLatLng.latitude, srcLatLng.longitude);
        break;
      // None of the four entries in mapApps has a type outside 1 to 3, so those entries never
      // reach this branch.
      default:
        uri = buildGeoUri(dstName, latitude, longitude, nav_method);
    }
    intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.setPackage(info.packageName);
    return intent;
  }
  
  private static Uri buildAmapUri(String dstName, double latitude, double longitude, int nav_method,
			double src_latitude, double src_longitude) {
	StringBuilder uriBuilder = new StringBuilder();
    // Only the destination name is URI-encoded; coordinates are written as Java's default text for
    // doubles.
    uriBuilder.append("androidamap://route?sourceApplication=softname");
    uriBuilder.append("&slat="+src_latitude+"&slon="+src_longitude);//起点经纬度
    uriBuilder.append("&sname=我的位置");
    uriBuilder.append("&dlat="+latitude+"&dlon="+longitude);//终点经纬度
    uriBuilder.append("&dname="+Uri.encode(dstName));
    uriBuilder.append("&dev=0&m=0");
    // t is 0 for driving (nav_method 2) and 2 for any other value.
    uriBuilder.append("&t="+(2 == nav_method ? "0" : "2"));
    return Uri.parse(uriBuilder.toString());
  }

  /**
   * 生成百度 Intent Scheme URL
   */
  public static Uri buildBaiduIntentUri(String dstName, double dstLatitude, double dstLongitude, int nav_method, String packageName,
            double srcLatitude, double srcLongitude) {
    StringBuilder uriBuilder = new StringBuilder();
    // The part after '#Intent' names the bdapp scheme and the target package, which
    // Intent.getIntent reads when it builds the intent.
    uriBuilder.append("intent://map/direction?");
    uriBuilder.append("&origin=latlng:"+srcLatitude+","+srcLongitude);
    uriBuilder.append("|name:我的位置");
    uriBuilder.append("&destination=latlng:"+dstLatitude+","+dstLongitude);
    uriBuilder.append("|name:" + Uri.encode(dstName));
    uriBuilder.append("&mode=" + (2 == nav_method ? "driving" : "walking"));
    uriBuilder.append("&src=#Intent;scheme=bdapp;package="+packageName+";end");
    return Uri.parse(uriBuilder.toString());
  }
  
  private static Uri buildSosomapUri(String dstName, double latitude, double longitude, int nav_method,
			double src_latitude, double src_longitude) {
	StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("sosomap://map/routeplan?");
    uriBuilder.append("&from=我的位置");
    uriBuilder.append("&fromcoord="+src_latitude+","+src_longitude);
    // nav_method 2 gives drive and every other value gives walking, the same split as in the other
    // builders.
    uriBuilder.append("&type="+(2 != nav_method ? "walking" : "drive"));
    uriBuilder.append("&to="+Uri.encode(dstName));//终点名称
    uriBuilder.append("&tocoord="+latitude+","+longitude);//终点坐标
    uriBuilder.append("&referer=togo");//第三方应用名称
    return Uri.parse(uriBuilder.toString());
}
  
  private static Uri buildGeoUri(String dstName, double latitude, double longitude, int navMethod) {
    // Rounds to at most six decimals and drops trailing zeros, e.g. 39.9087654321 becomes
    // "39.908765".
    DecimalFormat format = new DecimalFormat("###.######");
    StringBuffer uriBuffer = new StringBuffer("geo:");
    uriBuffer.append(format.format(latitude));
    uriBuffer.append(',');
    uriBuffer.append(format.format(longitude));
    uriBuffer.append("?q=");
    uriBuffer.append(format.format(latitude));
    uriBuffer.append(",");
    uriBuffer.append(format.format(longitude));
    uriBuffer.append("(" + Uri.encode(dstName) + ")");
    // The zoom is appended after the label as a second '?' segment.
    uriBuffer.append("?z=15");
    return Uri.parse(uriBuffer.toString());
  }
  
  /**
   * nav_method 为 2 时驾车，否则步行
   */
  public static void navigate(final Context context, final LatLng srcLoc, final String dstName, final double latitude, final double longitude,
      final int nav_method) {
    // getInstalledMapApps also stores each icon it finds on the shared static entries.
    final ArrayList<MapApp> apps = getInstalledMapApps(context);
    if (apps.isEmpty()) {
      // With no map app installed, the directions web page is opened by whatever handles the http
      // URI; a failure to start it is caught and only printed.
      Uri uri = buildBaiduWebUri(dstName, srcLoc, latitude, longitude, nav_method, "com.baidu.BaiduMap");
      try {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        context.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (apps.size() == 1) {
      MapApp info = apps.get(0);
      Intent intent = buildNavIntent(info, srcLoc, dstName, latitude, longitude, nav_method);
      context.startActivity(intent);
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("请选择地图");
      final View chooser = buildChooserView(context, apps);
      builder.setView(chooser);
      AlertDialog dialog = builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          // Radio button ids equal list indexes (set in buildChooserView), so the checked id
          // indexes apps directly.
          RadioGroup radioGroup = (RadioGroup) chooser.findViewById(R.id.chooser_group);
          context.startActivity(buildNavIntent(apps.get(radioGroup.getCheckedRadioButtonId()), srcLoc,
                dstName, latitude, longitude, nav_method));
          dialogInterface.dismiss();
        }
      }).setNegativeButton("取消", null).create();
      dialog.show();
    }
  }

  /**
   * Adds one radio button per app, labelled with its name and given its list index as id, then
   * checks index 0 so a selection exists from the start.
   */
  private static View buildChooserView(Context context, ArrayList<MapApp> apps) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.layout_mapchooser, null);
    TextView label = (TextView) view.findViewById(R.id.chooser_label);
    label.setVisibility(View.GONE);
    RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chooser_group);
    for (int index = 0; index < apps.size(); index++) {
      RadioButton radio = new RadioButton(context);
      radio.setText(apps.get(index).name);
      radio.setId(index);
      radioGroup.addView(radio);
    }
    radioGroup.check(0);
    return view;
  }

  /**
   * An app counts as installed when PackageManager returns its icon, and NameNotFoundException
   * counts as absent. Entries are checked in array order, so the chooser lists them in that order,
   * and both type-1 entries appear when both of those packages are present.
   */
  private static ArrayList<MapApp> getInstalledMapApps(Context context) {
    ArrayList<MapApp> installed = new ArrayList<MapApp>();
    PackageManager packageManager = context.getPackageManager();
    for (int index = 0; index < mapApps.length; index++) {
      MapApp info = mapApps[index];
      if (!TextUtils.isEmpty(info.packageName)) {
        try {
          info.icon = packageManager.getApplicationIcon(info.packageName);
        } catch (PackageManager.NameNotFoundException e) {
          info.icon = null;
          e.printStackTrace();
        }
        if (info.icon != null)
          installed.add(info);
      }
    }
    return installed;
  }

  /**
   * Web page form of the type 1 directions URI: the same origin, destination and mode parts, plus
   * region and output=html.
   */
  public static Uri buildBaiduWebUri(String dstName, LatLng srcLoc, double latitude, double longitude, int nav_method, String packageName) {
    StringBuilder uriBuilder = new StringBuilder();
    uriBuilder.append("http://api.map.baidu.com/direction?");
    uriBuilder.append("origin=latlng:"+srcLoc.latitude+","+srcLoc.longitude);
    uriBuilder.append("|name:我的位置");
    uriBuilder.append("&destination=latlng:"+latitude+","+longitude);
    uriBuilder.append("|name:" + Uri.encode(dstName));
    uriBuilder.append("&mode=" + (2 == nav_method ? "driving" : "walking"));
    uriBuilder.append("&region="+ AppConfig2.cityName);
    uriBuilder.append("&output=html");
    return Uri.parse(uriBuilder.toString());
  }
  
  /**
   * Subtracts a fixed offset, shifts the radius and angle of the result by small sine and cosine
   * terms, then converts back. For example, bd_lon 116.4040 gives x = 116.3975 in the first step.
   */
  private static LatLng convertBdToGcj(double bd_lat, double bd_lon){
      double x_pi = Math.PI * 3000.0 / 180.0;
      double x = bd_lon - 0.0065, y = bd_lat - 0.006;
      double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
      double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
      double gg_lat = z * Math.sin(theta);
      double gg_lng = z * Math.cos(theta);
      return new LatLng(gg_lat, gg_lng);
  }

  /**
   * Map app entry; getInstalledMapApps fills icon, and a null icon after the lookup marks the app
   * as not installed.
   */
  public static class MapApp {
    public Drawable icon;
    public int mapType;
    public String name;
    public String packageName;

    public MapApp(int mapType, String name, String packageName) {
      this.mapType = mapType;
      this.name = name;
      this.packageName = packageName;
    }
  }
}
