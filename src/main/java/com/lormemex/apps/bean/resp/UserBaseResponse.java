/*
 * Response carrying UserBase as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.UserBase;

public class UserBaseResponse extends Response {
    public UserBase body;
}
