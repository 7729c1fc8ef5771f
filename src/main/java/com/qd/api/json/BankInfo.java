package com.qd.api.json;

/** The driver's profile as the bank card screen prefills it. */
public class BankInfo {
    public String name;
    public String idcard;
    public String tel;
}
