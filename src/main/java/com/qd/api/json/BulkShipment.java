/*
 * Holds one bulk shipment's fields. saveBulkShipment turns it through fastjson into a map keyed by
 * these field names, so renaming a field changes the key sent to the server. transTime is boxed
 * and may stay null, while longitude and latitude default to 0.
 */
package com.qd.api.json;

/** A bulk shipment: the TMS template, the form, the truck and the driver's position. */
public class BulkShipment {
    public String orderNo2;
    public String orderDate;
    public String customerCode;
    public String consignerCode;
    public String remark;
    public String extBoxTypeCode;
    public String extProductCode;
    public String extQty;
    public String trucksNum;
    public String originOid;
    public String destOid;
    public String organizationCode;
    public String isInsured;
    public String electSign;
    public String driver1;
    public String carrier;
    public String vehicleNo;
    public String vehicle;
    public Double transTime;
    public String tempno;
    public String latestPickUpTime;
    public String latestArrivalTime;
    public double longitude;
    public double latitude;
    public String address;
}
