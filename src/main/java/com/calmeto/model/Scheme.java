package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One scheme from getSchemes: its image, its remark and the outlet it is for (empty for all). */
public class Scheme {

    @SerializedName("fld_image")
    @Expose
    private String fldImage;

    @SerializedName("fld_remark")
    @Expose
    private String fldRemark;

    @SerializedName("fld_outlet_name")
    @Expose
    private String fldOutletName;

    public String getFldImage() {
        return fldImage;
    }

    public String getFldRemark() {
        return fldRemark;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }
}
