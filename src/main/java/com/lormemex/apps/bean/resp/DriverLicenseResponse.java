/*
 * Response carrying DriverLicenseInfo as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.DriverLicenseInfo;

public class DriverLicenseResponse extends Response {
    public DriverLicenseInfo body;
}
