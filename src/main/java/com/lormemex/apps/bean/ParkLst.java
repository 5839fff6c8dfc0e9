/*
 * Parking search result: a list of PoiInfo points with an ad, a description and a ShareOrder.
 */
package com.lormemex.apps.bean;

import java.util.List;

public class ParkLst {
    public List<PoiInfo> pois;
    public Ad ad;
    public String parkingDesc;
    public ShareOrder shareOrder;
}
