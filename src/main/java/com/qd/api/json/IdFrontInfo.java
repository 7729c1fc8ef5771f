package com.qd.api.json;

/** An ID card's front as recognised from its photo. */
public class IdFrontInfo {
    public String name;
    public String num;
    public String address;
    public String sex;
    public String nationality;
    public String birth;
}
