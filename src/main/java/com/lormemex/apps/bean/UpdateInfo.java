/*
 * App update notice: version strings, a message, local and remote urls, and an int display mode.
 */
package com.lormemex.apps.bean;

public class UpdateInfo {

    public String version;
    public String message;
    public String remark;
    public String url_local;
    public String url_remote;

    //0         通知形式,点击确定后,需要主动关闭
    //1         静默形式,点击确定后,直接下载
    //2         普通形式
    public int display;

    /**
     * version_code is a String, so compare versions numerically only after parsing it.
     */
    public String version_code;
    public String phone_type;

}
