package com.lormemex.apps.bean;

import java.io.Serializable;

/**
 * Body of DriverLicenseResponse. status and expired use the numeric codes listed beside them.
 */
public class DriverLicenseInfo implements Serializable {

    public String realName;
    public String docCode;
    public String carType;
    public String licenseId;
    public String licenseCode;
    public String licenseBeginTime;
    public String licenseEndTime;

    public int status;//0 - 未填写完成; 1-认证中 或者 提交信息,待审核; 2-通过; 3- 不通过，重新填写驾照信息

    // 0-可以重传照片审核 1-彻底失败， 2-填写的驾照违章了 3（即将过期）、4（过期了）驾照过期
    public int expired;


}
