package com.calmeto.model;

import java.util.ArrayList;

/**
 * One employee's route for one day (getUserWiseLocationDetails): the punches and the recorded
 * points, in time order. Filled by Gson.
 */
public class LocationRout {

    private String empName;
    private String date;
    private ArrayList<Stop> route;

    public String getEmpName() {
        return empName;
    }

    public String getDate() {
        return date;
    }

    /** Never null: an empty list when the day has no points. */
    public ArrayList<Stop> getRoute() {
        return route == null ? new ArrayList<>() : route;
    }

    /** A punch ("In Punch", "Out Punch", "Pin") or a recorded point ("Point"). */
    public static class Stop {
        private String type;
        private String time;
        private String latitude;
        private String longitude;
        private String address;
        private String remark;

        public String getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return address;
        }

        public String getRemark() {
            return remark;
        }
    }
}
