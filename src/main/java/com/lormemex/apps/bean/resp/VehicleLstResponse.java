/*
 * Response carrying VehicleLst as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.VehicleLst;

public class VehicleLstResponse extends Response {
    public VehicleLst body;
}
