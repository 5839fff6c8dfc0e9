/*
 * Response carrying one FundRecordLst page as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.FundRecordLst;

public class FundRecordLstResponse extends Response {
    public FundRecordLst body;
}
