/*
 * Upload result pairing a userId with a fid; userId is an int here but a long in UserBase.
 */
package com.lormemex.apps.bean;

public class UserImageUpload {
    public int userId;
    public String fid;
}
