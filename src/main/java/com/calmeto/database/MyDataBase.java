/*
 * Declares the Room database at schema version 4 over the location and GPS-status tables, with one
 * accessor per DAO; Room supplies the implementing subclass.
 */
package com.calmeto.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.calmeto.database.gps.GpsDao;
import com.calmeto.database.gps.GpsInfo;
import com.calmeto.database.location.LocationDao;
import com.calmeto.database.location.MyLocation;

@Database(entities = {MyLocation.class, GpsInfo.class}, exportSchema = false,version = 4)
public abstract class MyDataBase extends RoomDatabase {

    public abstract LocationDao dao();

    public abstract GpsDao gpsDao();
}
