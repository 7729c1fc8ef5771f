/*
 * Carries a stored vehicle's pictures, plate and licence details. The picture and plate fields
 * start as empty strings, so they read as "" rather than null unless something sets them to null;
 * the other fields start as null. The two getters expose picture fields that are already public.
 */
package com.qd.api.json;

/** A stored vehicle as the server gives it back. */
public class VehicleDetail {
    public String driveCertificatePic1 = "";
    public String driveCertificatePic2 = "";
    public String operationCertificatePic = "";
    public String operationCertificatePicBack = "";
    public String vehicleNo = "";
    public String validity_pic = "";
    public String truck_pic = "";
    public String quality5Name;
    public String ownerName;
    public String truckTypeName;
    public String register_date;
    public String issue_date;
    public String vehicle_number;
    public String engine_num;
    public String use_character;
    public String brand;
    public String driveCertificateEnd;
    public String length;
    public String width;
    public String height;
    public String energy_type;
    public String file_no;
    public String quality1;
    public String quality2;
    public String quality3;
    public String quality4;
    public String truckNoColorName;
    public String reg_lengthName;
    public String truckTypeName_name;
    public String trailerPlatenumber;
    public String ownerNature;
    public String emission_standardname;

    /**
     * Returns the field as it stands, so a picture that was never set yields "".
     */
    public String getValidity_pic() {
        return validity_pic;
    }

    public String getTruck_pic() {
        return truck_pic;
    }
}
