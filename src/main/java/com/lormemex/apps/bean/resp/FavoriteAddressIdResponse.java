/*
 * Response returning favoriteId as a long, while FavoriteAddress stores it as an int.
 */
package com.lormemex.apps.bean.resp;

public class FavoriteAddressIdResponse extends Response {
    public Body body;

    public class Body {
        public long favoriteId;
    }
}
