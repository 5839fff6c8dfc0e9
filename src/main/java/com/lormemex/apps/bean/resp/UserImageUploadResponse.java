/*
 * Response carrying UserImageUpload as its body.
 */
package com.lormemex.apps.bean.resp;

import com.lormemex.apps.bean.UserImageUpload;

public class UserImageUploadResponse extends Response {
    public UserImageUpload body;
}
