/*
 * Wraps the GPS DAO for callers. Each write runs the matching DAO call on an AsyncTask background
 * thread and returns at once, with no result or error reported back, so the database changes after
 * the call returns. Reads come in two forms: a LiveData for one row and a callback that receives
 * every row on the main thread. Each instance builds its own database handle on the file named by
 * DB_NAME.
 */
package com.calmeto.database.gps;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.calmeto.database.MyDataBase;

import java.util.List;

public class GpsRepository {

    private MyDataBase myDataBase;

    private String DB_NAME = "db_location";

    private List<GpsInfo> listGpsInfo;


    public GpsRepository(Context context) {
        // A version mismatch with no migration drops and recreates both tables, losing stored
        // rows, rather than failing.
        myDataBase = Room.databaseBuilder(context, MyDataBase.class, DB_NAME)
                .fallbackToDestructiveMigration().build();
    }

    public void insertGpsInfo(final GpsInfo gpsInfo) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().insertGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }

    public void updateGpsInfo(final GpsInfo gpsInfo) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().updateGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }

    /**
     * Delete matches on id alone, so a GpsInfo carrying just the id is enough.
     */
    public void deleteGpsInfo(int id) {
        final GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.setId(id);
        if (gpsInfo != null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    myDataBase.gpsDao().deleteGpsInfo(gpsInfo);
                    return null;
                }
            }.execute();
        }
    }

    public void removeAll() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().removeAllGpsInfo();
                return null;
            }
        }.execute();
    }

    public void deleteGpsInfo(final GpsInfo gpsInfo) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.gpsDao().deleteGpsInfo(gpsInfo);
                return null;
            }
        }.execute();
    }

    public LiveData<GpsInfo> getGpsInfo(int id) {
        // Runs no query now; the LiveData queries when observed and again after each change to
        // tbl_gps_info.
        return myDataBase.gpsDao().getGpsInfo(id);
    }

    public void getGpsInfo(final SetGpsInfo listener) {
        new AsyncTask<Void, Void, Void>() {
            List<GpsInfo> gpsInfoList;

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on the background thread; onPostExecute then hands the list over on the
                // main thread.
                gpsInfoList = myDataBase.gpsDao().fetchAllGpsInfo();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (gpsInfoList != null) {
                    listener.setGpsInfo(gpsInfoList);
                }
            }
        }.execute();
    }


    /**
     * Receives all rows; an empty table gives an empty list.
     */
    public interface SetGpsInfo {
        void setGpsInfo(List<GpsInfo> listGpsInfo);
    }
}
