/*
 * Holds an outlet's name, contact person, registration type, id and state, mapped from JSON keys
 * by Gson and read through getters only.
 */
package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

public class DealerName {

    @SerializedName("fld_outlet_name")
    String fld_outlet_name;

    @SerializedName("fld_outlet_person")
    String fld_outlet_person;

    @SerializedName("fld_registration_type")
    String fld_registration_type;

    /**
     * The Java name differs from its JSON key, so only the annotation links fld_outlet_id to this
     * field.
     */
    @SerializedName("fld_outlet_id")
    String outlet_id;

    @SerializedName("fld_outlet_state")
    String fld_outlet_state;

    public String getFld_registration_type() {
        return fld_registration_type;
    }

    public String getFld_outlet_state() {
        return fld_outlet_state;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    /**
     * Builds the label as name, then person in spaced parentheses: name "Shop" and person "Owner"
     * give "Shop ( Owner )", and a null part prints as the text null.
     */
    @Override
    public String toString() {
        return fld_outlet_name+" ( "+fld_outlet_person+" )";
    }
}
