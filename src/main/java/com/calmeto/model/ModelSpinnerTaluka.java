package com.calmeto.model;

/** A taluka in the dealer form's taluka spinner; the spinner shows its name. */
public class ModelSpinnerTaluka {

    private final String taluka_id;
    private final String name;

    public ModelSpinnerTaluka(String taluka_id, String name) {
        this.taluka_id = taluka_id;
        this.name = name;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    @Override
    public String toString() {
        return name;
    }
}
