package com.qd.api.json;

/** The driver's real-name state, and the address of the real-name page. */
public class RealNameInfo {
    public Boolean isRealName;
    public String status;
    public String url;
}
