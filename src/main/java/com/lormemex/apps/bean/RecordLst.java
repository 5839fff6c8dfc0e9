/*
 * One page of Record entries; haveNext says whether another page exists.
 */
package com.lormemex.apps.bean;

import java.util.List;

public class RecordLst {
    // 1表示有下一页 0表示没有下一页
    public int haveNext;
    public List<Record> orders;
}
