/*
 * Response carrying BindCardInfo directly as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.BindCardInfo;

public class BindCardInfoResponse extends Response {
    public BindCardInfo body;
}
