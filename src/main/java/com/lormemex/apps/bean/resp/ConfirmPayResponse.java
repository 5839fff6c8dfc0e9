/*
 * Response carrying ConfirmPayInfo as its body, so it includes all FeeInfo fields too.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.ConfirmPayInfo;

public class ConfirmPayResponse extends Response {
    public ConfirmPayInfo body;
}
