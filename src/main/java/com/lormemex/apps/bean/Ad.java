/*
 * Advertisement title, image and url; Serializable so that OrderInfo, which is itself
 * Serializable, can hold it.
 */
package com.lormemex.apps.bean;

import java.io.Serializable;

public class Ad implements Serializable {
    public String title;
    public String image;
    public String url;
}
