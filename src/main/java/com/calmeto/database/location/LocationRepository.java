package com.calmeto.database.location;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import com.calmeto.database.MyDataBase;

import java.lang.ref.WeakReference;
import java.util.List;

public class LocationRepository {

    private MyDataBase myDataBase;

    /**
     * Same database file as GpsRepository.
     */
    private String DB_NAME = "db_location";

    /**
     * The screen that uploads the stored points: the newest one that built a repository with
     * itself as the context (ActHome). Weak, so a finished screen is not kept alive.
     */
    private static WeakReference<SetLocations> uploader = new WeakReference<>(null);

    public LocationRepository(Context context) {
        myDataBase = Room.databaseBuilder(context, MyDataBase.class, DB_NAME)
                .fallbackToDestructiveMigration().build();
        if (context instanceof SetLocations) {
            uploader = new WeakReference<>((SetLocations) context);
        }
    }

    /**
     * Stores one fix in the background, then hands every stored point to the uploading screen,
     * when one is alive.
     */
    public void insertLocation(final MyLocation myLocation) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.dao().insertLocation(myLocation);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                SetLocations listener = uploader.get();
                if (listener != null) {
                    getLocations(listener);
                }
            }
        }.execute();
    }

    /**
     * Clears tbl_location only; tbl_gps_info is untouched.
     */
    public void removeAll() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                myDataBase.dao().removeAllLocations();
                return null;
            }
        }.execute();
    }

    /**
     * All rows, oldest first, are loaded off the main thread and delivered to the listener on the
     * main thread.
     */
    public void getLocations(final SetLocations listener) {
        new AsyncTask<Void, Void, Void>() {
            List<MyLocation> locations;

            @Override
            protected Void doInBackground(Void... voids) {
                locations = myDataBase.dao().fetchAllLocations();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (locations != null) {
                    listener.setLocations(locations);
                }
            }
        }.execute();
    }

    public interface SetLocations {
        void setLocations(List<MyLocation> locations);
    }
}
