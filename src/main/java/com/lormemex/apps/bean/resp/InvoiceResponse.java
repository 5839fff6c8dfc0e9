/*
 * Response whose body holds one page of InvoiceInfo entries together with the haveNext flag.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.InvoiceInfo;

public class InvoiceResponse extends Response {
    public Body body;

    public class Body{
        // 1表示有下一页 0表示没有下一页
        public int haveNext;
        public InvoiceInfo[] invoices;
    }
}
