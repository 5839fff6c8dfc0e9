/*
 * Response whose body has an int licenseId, while DriverLicenseInfo keeps licenseId as a String.
 */
package com.lormemex.apps.bean.resp;

public class DriverLicenseImageResponse extends Response {
    public Body body;

    public class Body {
        public int licenseId;
        public String image;
    }
}
