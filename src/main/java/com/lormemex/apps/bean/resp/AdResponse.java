/*
 * Response whose body wraps a single Ad under advertisement.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.Ad;

public class AdResponse extends Response {
    public Body body;

    public class Body {
        public Ad advertisement;
    }
}
