/*
 * Response carrying one TubiRecordLst page as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.TubiRecordLst;

public class TubiRecordLstResponse extends Response {
    public TubiRecordLst body;
}
