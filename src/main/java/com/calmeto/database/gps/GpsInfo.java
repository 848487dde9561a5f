/*
 * Holds one row of tbl_gps_info: a generated integer key, an integer status and two nullable
 * strings for date and time, exposed through getters and setters the DAO uses to bind and fill
 * columns.
 */
package com.calmeto.database.gps;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_gps_info")
public class GpsInfo {

    /**
     * Left at 0 for new rows; insertion binds 0 as NULL so SQLite picks the key.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private int gpsStatus;

    private String date;

    private String timeInHours;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeInHours() {
        return timeInHours;
    }

    public void setTimeInHours(String timeInHours) {
        this.timeInHours = timeInHours;
    }

    public int getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
