/*
 * Holds a farmer's name, village and testimonial text as Gson fills them from the annotated keys.
 * @Expose matters only when Gson is built with excludeFieldsWithoutExposeAnnotation; otherwise
 * @SerializedName alone decides the mapping.
 */
package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One farmer's testimonial from getFarmerTestimonial. */
public class Testimonial {

    @SerializedName("fld_farmer_name")
    @Expose
    private String fldFarmerName;

    @SerializedName("fld_village")
    @Expose
    private String fldVillage;

    @SerializedName("fld_testimonial")
    @Expose
    private String fldTestimonial;

    public String getFldFarmerName() {
        return fldFarmerName;
    }

    public String getFldVillage() {
        return fldVillage;
    }

    public String getFldTestimonial() {
        return fldTestimonial;
    }
}
