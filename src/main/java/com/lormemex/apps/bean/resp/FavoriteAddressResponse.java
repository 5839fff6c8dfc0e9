/*
 * Response whose body holds home and company FavoriteAddress entries plus a selfDef array of
 * further addresses.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.FavoriteAddress;

public class FavoriteAddressResponse extends Response {
    public Body body;

    public class Body {
        public FavoriteAddress home;
        public FavoriteAddress company;
        public FavoriteAddress[] selfDef;
    }
}
