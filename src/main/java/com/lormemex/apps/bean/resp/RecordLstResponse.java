/*
 * Response carrying a RecordLst page plus a top-level total count.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.RecordLst;

public class RecordLstResponse extends Response{
    public RecordLst body;
    public int total;

}
