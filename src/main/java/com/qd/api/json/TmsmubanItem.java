package com.qd.api.json;

/** A waybill template of the TMS, found by its order number. */
public class TmsmubanItem {
    public String carrierid;
    public String weight;
    public String goodscode;
    public String goodsname;
    public String deliverybaseid;
    public String buildingsiteid;
    public String cuscode;
    public String companycode;
    public String remark;
    /** The expected transport time. */
    public Double timespent;
}
