/*
 * Serializable carrier, so one object holding a vehicle's picture references and licence fields
 * can be put in an Intent extra and read back whole on the next screen. Every field is a public
 * String that stays null until a screen sets it. Readers must therefore allow null for any field,
 * numbers and dates included.
 */
package com.qd.ui.data;

import java.io.Serializable;

/** A vehicle's photos and recognised licence data, handed from registration step 1 to step 2. */
public class MyTruckImageInfo implements Serializable {
    public String driveCertificatePic1;
    public String driveCertificatePic2;
    public String idBack2PathInServer;
    public String operationCertificatePic;
    public String operationCertificatePicBack;
    public String truck_pic;
    public String quality5;
    public String ownerName;
    public String vehicleNo;
    public String vin;
    public String engine_num;
    public String use_character;
    public String issue_date;
    public String register_date;
    public String model;
    public String reg_length;
    public String energy_type;
    public String file_no;
    public String traction_mass;
    public String gross_mass;
    public String unladen_mass;
    public String approved_load;
    public String truckTypeName;
    public String ownerNature;
    public String issuingOrganizations;
    public String driveCertificateIssue;
    public String issueDate;
    public String driveCertificateEnd;
    public String roadTransCertificateNo;
    public String trailerPlatenumber;
}
