package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

/** One entry of the server's remark list (getRemarkList); a spinner shows its text. */
public class ModelSpinnerRemark {

    @SerializedName("fld_remark_id")
    private String fldRemarkId;
    @SerializedName("fld_remark")
    private String fldRemark;

    public String getFldRemarkId() {
        return fldRemarkId;
    }

    @Override
    public String toString() {
        return fldRemark;
    }
}
