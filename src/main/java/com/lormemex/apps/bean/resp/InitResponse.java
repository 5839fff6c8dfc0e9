/*
 * Response carrying InitData as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.InitData;

public class InitResponse extends Response{
    public InitData body;
}
