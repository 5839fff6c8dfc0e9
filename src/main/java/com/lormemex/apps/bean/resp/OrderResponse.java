/*
 * Response carrying OrderInfo as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.OrderInfo;

public class OrderResponse extends Response {
    public OrderInfo body;
}
