/*
 * Saved address with coordinates; fields default to 0 or empty strings instead of null.
 */
package com.lormemex.apps.bean;

public class FavoriteAddress {
    public int favoriteId = 0;
    public String address = "";
    public String description = "";
    public double longitude = 0;
    public double latitude = 0;

}
