package com.qd.data;

/** A row of a pick list: an id and its name. */
public class DiscountInfo {
    public Integer id;
    public String name;
}
