/*
 * Response carrying FeeInfo as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.FeeInfo;

public class FeeResponse extends Response {
    public FeeInfo body;
}
