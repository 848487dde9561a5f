/*
 * Plain data holder for one route point, mapped column by column by TblLocationMasterDao. The id
 * stays null until an insert assigns the row id. Latitude and longitude are primitives, so an
 * unset point reads as 0,0. The address and dateTime may be null.
 */
package com.calmeto.greendaodb;

/**
 * One recorded point of the day's route (table TBL_LOCATION_MASTER). Gson writes the fields by
 * these names into the locationHistoryString of a punch.
 */
public class TblLocationMaster {

    private Long id;
    private double latitude;
    private double longitude;
    private String address;
    /**
     * Kept as text, so its format is whatever the writer chose; the table neither parses nor
     * checks it as a date.
     */
    private String dateTime;

    public TblLocationMaster() {
    }

    public TblLocationMaster(Long id, double latitude, double longitude, String address, String dateTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.dateTime = dateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

}
