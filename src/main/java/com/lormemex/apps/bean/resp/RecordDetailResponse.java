/*
 * Response pairing one OrderInfo with the array of IllegalInfo entries for that record.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.IllegalInfo;
import com.lormemex.apps.bean.OrderInfo;

public class RecordDetailResponse extends Response{
    public Body body;

    public class Body {
        public OrderInfo order;
        public IllegalInfo[] illegals;
    }
}
