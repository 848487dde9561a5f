/*
 * Represents a crop by the id and name given to the only constructor. It also holds a settable
 * irrigation id, an acer value and an other-crop name. toString returns the crop name, so the
 * object displays by name.
 */
package com.calmeto.model;

public class CropDetails {


    String fld_crop_id;
    String fld_crop_name;
    String fld_irrigation_id;
    /**
     * The acer value is kept as text exactly as given; no parsing or range check happens here.
     */
    String acer;

    String other_crop_name;


    public String getOther_crop_name() {
        return other_crop_name;
    }

    public void setOther_crop_name(String other_crop_name) {
        this.other_crop_name = other_crop_name;
    }

    public String getAcer() {
        return acer;
    }

    public void setAcer(String acer) {
        this.acer = acer;
    }

    /**
     * With no no-argument constructor, code that creates one with new must supply both id and
     * name.
     */
    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }
    public String getFld_crop_id() {
        return fld_crop_id;
    }
    public String getFld_crop_name() {
        return fld_crop_name;
    }



    public String getFld_irrigation_id() {
        return fld_irrigation_id;
    }

    public void setFld_irrigation_id(String fld_irrigation_id) {
        this.fld_irrigation_id = fld_irrigation_id;
    }

    @Override
    public String toString() {
        return fld_crop_name;
    }
}
