/*
 * Declares the operations on tbl_gps_info: insert and update abort on constraint conflicts, delete
 * matches by primary key, and two queries return an observable single row or a plain list of every
 * row.
 */
package com.calmeto.database.gps;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GpsDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Long insertGpsInfo(GpsInfo gpsInfo);

    @Delete
    void deleteGpsInfo(GpsInfo gpsInfo);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateGpsInfo(GpsInfo gpsInfo);

    @Query("SELECT * FROM tbl_gps_info WHERE id =:uid")
    LiveData<GpsInfo> getGpsInfo(int uid);

    @Query("DELETE FROM tbl_gps_info")
    void removeAllGpsInfo();

    @Query("select * from tbl_gps_info")
    List<GpsInfo> fetchAllGpsInfo();

}
