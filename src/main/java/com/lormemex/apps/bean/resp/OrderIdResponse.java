/*
 * Response for a created order: int orderId and vehicleId, the account balance, a freeInvite count
 * and ShareOrder data.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.ShareOrder;

public class OrderIdResponse extends Response {
    public Body body;

    public class Body {
        public int orderId;
        public String accountBalance;
        public int freeInvite;
        public int vehicleId;
        public ShareOrder shareOrder;
    }
}
