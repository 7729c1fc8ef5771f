package com.qd.api.json;

/** A driving licence's front page as recognised from its photo. */
public class DrivingLicenseFrontInfo {
    public String owner;
    public String plate_num;
    public String vehicle_type;
    public String use_character;
    public String register_date;
    public String issue_date;
    public String vin;
    public String engine_num;
    public String model;
}
