/*
 * One violation entry: time, place, descriptions and a processed flag in status.
 */
package com.lormemex.apps.bean;

public class IllegalInfo {
    public String time;
    public String position;
    public String illeDesc;
    public String statusDesc;
    public int status;//0-未处理 1-已处理
}
