package com.qd.api.json;

/** An ID card's back as recognised from its photo. */
public class IdBackInfo {
    public String issue;
    public String start_date;
    public String end_date;
}
