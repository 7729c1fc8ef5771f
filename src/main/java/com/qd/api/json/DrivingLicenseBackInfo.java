package com.qd.api.json;

/** A driving licence's back page as recognised from its photo. */
public class DrivingLicenseBackInfo {
    public String inspection_record;
    public Boolean isSuccess = false;
    public String overall_dimension;
    public String energy_type;
    public String file_no;
    public String traction_mass;
    public String gross_mass;
    public String unladen_mass;
    public String approved_load;
}
