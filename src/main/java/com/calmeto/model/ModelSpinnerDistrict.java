package com.calmeto.model;

import java.util.ArrayList;

/** A district with its own talukas, in the dealer form's district spinner; the spinner shows its name. */
public class ModelSpinnerDistrict {

    private final String district_id;
    private final String name;
    private final ArrayList<ModelSpinnerTaluka> talukaList;

    public ModelSpinnerDistrict(String district_id, String name, ArrayList<ModelSpinnerTaluka> talukaList) {
        this.district_id = district_id;
        this.name = name;
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public ArrayList<ModelSpinnerTaluka> getTalukaList() {
        return talukaList;
    }

    @Override
    public String toString() {
        return name;
    }
}
