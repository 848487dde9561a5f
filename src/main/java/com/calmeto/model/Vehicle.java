package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle the user may claim travel for (getVehicleType), with the odometer readings the server
 * holds for the day asked about. The expense form's spinner shows its name.
 */
public class Vehicle {

    @SerializedName("fld_vehicle_type_id")
    private String fld_vehicle_type_id;
    @SerializedName("fld_vehicle_type")
    private String fld_vehicle_type;
    @SerializedName("fld_vehicle_rate_admin")
    private String fld_vehicle_rate_admin;
    @SerializedName("fld_opening_closing_km")
    private String fld_opening_closing_km;
    @SerializedName("fld_vehicle_type_id_admin")
    private String fld_vehicle_type_id_admin;
    @SerializedName("fld_starting_km")
    private String fld_starting_km;
    @SerializedName("fld_closing_km")
    private String fld_closing_km;

    public String getFld_vehicle_type_id() {
        return fld_vehicle_type_id;
    }

    public String getFld_vehicle_rate_admin() {
        return fld_vehicle_rate_admin;
    }

    public String getFld_opening_closing_km() {
        return fld_opening_closing_km;
    }

    public String getFld_vehicle_type_id_admin() {
        return fld_vehicle_type_id_admin;
    }

    public String getFld_starting_km() {
        return fld_starting_km;
    }

    public String getFld_closing_km() {
        return fld_closing_km;
    }

    @Override
    public String toString() {
        return fld_vehicle_type;
    }
}
