/*
 * Holds a brochure image, its id and its thumbnail image as strings. Each field is mapped by
 * Gson's SerializedName to a JSON key equal to the field name. Each is also marked with Expose, so
 * it is still included when Gson is set to require that annotation.
 */
package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerImages {

    @SerializedName("fld_brochure_image")
    @Expose
    private String fld_brochure_image;

    public String getFld_brochure_img_id() {
        return fld_brochure_img_id;
    }

    public void setFld_brochure_img_id(String fld_brochure_img_id) {
        this.fld_brochure_img_id = fld_brochure_img_id;
    }

    /**
     * Declared after the accessors that use it; field order in Java has no effect on access, and
     * the JSON key still comes from the annotation.
     */
    @SerializedName("fld_brochure_img_id")
    @Expose
    private String fld_brochure_img_id;

    @SerializedName("fld_thumbnail_image")
    @Expose
    private String fld_thumbnail_image;



    public String getFld_brochure_image() {
        return fld_brochure_image;
    }

    public void setFld_brochure_image(String fld_brochure_image) {
        this.fld_brochure_image = fld_brochure_image;
    }

    public String getFld_thumbnail_image() {
        return fld_thumbnail_image;
    }

    public void setFld_thumbnail_image(String fld_thumbnail_image) {
        this.fld_thumbnail_image = fld_thumbnail_image;
    }
}
