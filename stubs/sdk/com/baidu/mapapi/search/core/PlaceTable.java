/*
 * The place list of the Baidu stand-ins (no SDK class): the few places in 北京 that POI and suggestion search
 * find by keyword, and that give a located point its city (the nearest place within 30 km).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {
    private static final int PAGE = 10;
    private static final String[][] CITY_CODES = {{"北京市", "131"}};
    private static final Object[][] PLACES = {
        {"bj01", "天安门广场", "东城区东长安街", "北京市", 39.9151, 116.4039},
        {"bj02", "王府井步行街", "东城区王府井大街", "北京市", 39.9165, 116.4174},
        {"bj03", "北京站", "东城区毛家湾胡同甲13号", "北京市", 39.9096, 116.4335},
        {"bj04", "建国门", "东城区建国门内大街", "北京市", 39.9145, 116.4420},
        {"bj05", "东直门交通枢纽", "东城区东直门外大街", "北京市", 39.9480, 116.4409},
        {"bj06", "雍和宫", "东城区雍和宫大街12号", "北京市", 39.9540, 116.4239},
        {"bj07", "南锣鼓巷", "东城区南锣鼓巷", "北京市", 39.9440, 116.4098},
        {"bj08", "什刹海", "西城区前海西街", "北京市", 39.9435, 116.3930},
        {"bj09", "北海公园", "西城区文津街1号", "北京市", 39.9316, 116.3952},
        {"bj10", "西单大悦城", "西城区西单北大街131号", "北京市", 39.9175, 116.3803},
        {"bj11", "北京展览馆", "西城区西直门外大街135号", "北京市", 39.9440, 116.3490},
        {"bj12", "北京动物园", "西城区西直门外大街137号", "北京市", 39.9454, 116.3444},
        {"bj13", "国家图书馆", "海淀区中关村南大街33号", "北京市", 39.9493, 116.3290},
        {"bj14", "北京理工大学", "海淀区中关村南大街5号", "北京市", 39.9650, 116.3230},
        {"bj15", "中国人民大学", "海淀区中关村大街59号", "北京市", 39.9760, 116.3240},
        {"bj16", "中关村广场", "海淀区中关村大街", "北京市", 39.9835, 116.3160},
        {"bj17", "北京西站", "丰台区莲花池东路118号", "北京市", 39.9010, 116.3280},
    };

    private static PoiInfo place(Object[] row) {
        PoiInfo poi = new PoiInfo();
        poi.uid = (String) row[0];
        poi.name = (String) row[1];
        poi.address = (String) row[2];
        poi.city = (String) row[3];
        poi.location = new LatLng((Double) row[4], (Double) row[5]);
        return poi;
    }

    private static boolean inCity(Object[] row, String city) {
        return city == null || city.isEmpty() || ((String) row[3]).startsWith(city.replaceAll("市$", ""));
    }

    /** Places in the city (any city when empty) whose name or address holds the keyword; at most one page. */
    public static List<PoiInfo> find(String keyword, String city) {
        List<PoiInfo> found = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim();
        for (Object[] row : PLACES) {
            if (!key.isEmpty() && inCity(row, city) && found.size() < PAGE
                    && (((String) row[1]).contains(key) || ((String) row[2]).contains(key))) {
                found.add(place(row));
            }
        }
        return found;
    }

    /** The cities that hold places matching the keyword. */
    public static List<String> citiesWith(String keyword) {
        List<String> cities = new ArrayList<>();
        for (PoiInfo poi : find(keyword, null)) {
            if (!cities.contains(poi.city)) {
                cities.add(poi.city);
            }
        }
        return cities;
    }

    public static PoiInfo byUid(String uid) {
        for (Object[] row : PLACES) {
            if (row[0].equals(uid)) {
                return place(row);
            }
        }
        return null;
    }

    /** The place nearest to the point, or null when none is within 30 km. */
    public static PoiInfo nearest(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        PoiInfo best = null;
        double bestDistance = 30000;
        for (Object[] row : PLACES) {
            PoiInfo poi = place(row);
            double d = DistanceUtil.getDistance(point, poi.location);
            if (d <= bestDistance) {
                best = poi;
                bestDistance = d;
            }
        }
        return best;
    }

    public static String cityCode(String city) {
        for (String[] row : CITY_CODES) {
            if (row[0].equals(city)) {
                return row[1];
            }
        }
        return "";
    }
}
