package com.qd.api.json;

/** The number of an order that the TMS made. */
public class TmsNoItem {
    public String no;
}
