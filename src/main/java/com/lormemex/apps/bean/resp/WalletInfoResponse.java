/*
 * Response carrying WalletInfo as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.WalletInfo;

public class WalletInfoResponse extends Response {
    public WalletInfo body;
}
