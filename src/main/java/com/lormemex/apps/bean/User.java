/*
 * User account profile with registration and login dates, a referrer, points, balance and invite
 * counts.
 */
package com.lormemex.apps.bean;

import java.util.Date;

@SuppressWarnings("unused")
public class User {
    public static enum Gender {
        FEMALE, MALE
    }

    /**
     * regTime defaults to the moment the object is created; every other field starts null, because
     * the boxed types let a missing value stay null.
     */
    public Date regTime = new Date();
    public Date lastLoginTime;
    public User referrer;

    public Integer points;
    public Float balance;

    public Integer totalInviteCount;
    public Integer successInviteCount;
    public Integer actualInviteCount;

    public Boolean accountEnabled;
}
