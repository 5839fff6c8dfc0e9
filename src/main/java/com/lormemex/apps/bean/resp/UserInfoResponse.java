/*
 * Response carrying UserInfo, including its UserBase fields, as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.UserInfo;

public class UserInfoResponse extends Response {
    public UserInfo body;
}
