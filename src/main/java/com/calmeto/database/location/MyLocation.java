package com.calmeto.database.location;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One background location fix. ActHome sends the stored rows with Gson, so the field names are the
 * JSON keys of strAllLocations.
 */
@Entity(tableName = "tbl_location")
public class MyLocation {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private double latitude;

    private double longitude;

    private String accuracy;

    private String provider;

    private String address;

    /** Milliseconds since the epoch of the fix. */
    private long time;

    /** Metres from the previous stored fix. */
    private String distance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
