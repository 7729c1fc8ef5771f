/*
 * Holds one waybill from the driver's shipment lists. The coordinates are strings that start as
 * "0", and most text fields start as "", so a waybill missing them still reads without null
 * checks.
 */
package com.qd.api.json;

/** A waybill as the server lists it for the driver. */
public class WaybillBean {
    public int shipmentID;
    public String shipmentNo = "";
    public String shipmentStatus = "";
    public String bsCustomer;
    public String vehicleNo = "";
    public String driver1Name = "";
    public String originDistrictCode;
    public String destDistrictCode;
    public String originlatitude = "0";
    public String originlongitude = "0";
    public String destlatitude = "0";
    public String destlongitude = "0";
    public String originName = "";
    public String destName = "";
    public boolean isAuto;
}
