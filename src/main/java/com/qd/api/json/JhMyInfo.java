package com.qd.api.json;

/** The driver's own information and whether it may still be changed. */
public class JhMyInfo {
    public String name;
    public String idcard;
    public String driverType;
    public String canUpdateInfo;
}
