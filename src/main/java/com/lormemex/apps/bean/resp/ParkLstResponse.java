/*
 * Response carrying ParkLst as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.ParkLst;

public class ParkLstResponse extends Response{
    public ParkLst body;
}
