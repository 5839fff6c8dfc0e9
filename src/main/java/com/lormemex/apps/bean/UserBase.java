/*
 * Core user profile: contact details, nickname, photo, id, gender, birth year, signature and
 * token; UserInfo adds wallet fields on top.
 */
package com.lormemex.apps.bean;

public class UserBase {
    public enum Gender {
        FEMALE, MALE
    }
    public String email;
    public String nikeName;
    public String photo;
    public long userId;
    public Gender gender;
    public String mobileNo;
    public String birthYear;
    public String signature;

    public String token;
}
