/*
 * Response whose body holds cardId, cardNo and bindId strings.
 */
package com.lormemex.apps.bean.resp;

public class CardResponse extends Response {
    public Body body;

    public class Body {
        public String cardId;
        public String cardNo;
        public String bindId;
    }
}
