/*
 * Declares the Room operations on tbl_location: insert one fix and get its row id, delete every
 * row, and read all rows in ascending time order.
 */
package com.calmeto.database.location;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LocationDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Long insertLocation(MyLocation myLocation);

    @Query("DELETE FROM tbl_location")
    void removeAllLocations();

    @Query("select * from tbl_location order by time")
    List<MyLocation> fetchAllLocations();

}
