/*
 * One page of FundRecord entries; haveNext says whether another page exists.
 */
package com.lormemex.apps.bean;

import java.util.List;

public class FundRecordLst {
    // 1表示有下一页 0表示没有下一页
    public int haveNext;
    public List<FundRecord> fundRecoreds;
}
