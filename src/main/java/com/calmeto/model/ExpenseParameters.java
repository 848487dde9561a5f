/*
 * Describes one expense type by id and name, along with an amount, da_rate and halt_da strings,
 * and an image name. Id, name and image name are mapped from JSON by Gson annotations. Amount,
 * da_rate and halt_da carry no annotation.
 */
package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpenseParameters {

    @SerializedName("fld_exp_id")
    @Expose
    private String fldExpId;
    @SerializedName("fld_exp_name")
    @Expose
    private String fldExpName;

    /**
     * Amount is a double that defaults to 0.0, while the string fields default to null. If Gson
     * maps it, its key is exactly the capitalized name Amount, since no annotation renames it.
     */
    private double Amount;
    private String da_rate;
    private String halt_da;
    /**
     * Its JSON key is camel case, unlike the snake-case keys of the id and name above.
     */
    @SerializedName("fldImageName")
    @Expose
    private String fldImageName;
    public String getFldImageName() {
        return fldImageName;
    }

    public void setFldImageName(String fldImageName) {
        this.fldImageName = fldImageName;
    }


    public String getFldExpId() {
        return fldExpId;
    }

    public void setFldExpId(String fldExpId) {
        this.fldExpId = fldExpId;
    }

    public String getFldExpName() {
        return fldExpName;
    }

    public void setFldExpName(String fldExpName) {
        this.fldExpName = fldExpName;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getDa_rate() {
        return da_rate;
    }

    public void setDa_rate(String da_rate) {
        this.da_rate = da_rate;
    }

    public String getHalt_da() {
        return halt_da;
    }

    public void setHalt_da(String halt_da) {
        this.halt_da = halt_da;
    }
}
