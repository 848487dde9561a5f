/*
 * Holds one farmer's id, name, mobile number, village, taluka, district and last remark as strings
 * with getters only. There are no setters or constructor, so the fields are set only from within
 * this package or by a parser that writes fields directly.
 */
package com.calmeto.model;

/**
 * One farmer registered by a field user, as getFarmerDetails returns it.
 */
public class FarmerDetails {

    String fld_farmer_id;
    String fld_farmer_name;
    String fld_farmer_mobile;
    String fld_village;
    String fld_taluka;
    String fld_district;
    String fld_last_remark;

    public String getFld_farmer_id() {
        return fld_farmer_id;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_farmer_mobile() {
        return fld_farmer_mobile;
    }

    public String getFld_village() {
        return fld_village;
    }

    public String getFld_taluka() {
        return fld_taluka;
    }

    public String getFld_district() {
        return fld_district;
    }

    public String getFld_last_remark() {
        return fld_last_remark;
    }
}
