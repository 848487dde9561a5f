/*
 * Describes one dispatch by its ids, number, date, time and outlet name. It carries totals for
 * ordered and dispatched quantity and lists its product lines as DispatchDetailList entries.
 */
package com.calmeto.model;

import java.util.ArrayList;

public class DispatchList {

    String fld_dispatch_order_id;
    String fld_dispatch_date;
    String fld_dispatch_no;
    /**
     * Totals are stored as given and not recomputed from dispatchDetails, so they can differ from
     * the sum of the lines.
     */
    int fld_total_qty;
    int fld_total_dispatch_qty;
    String fld_dispatch_time;
    String fld_outlet_name;
    /**
     * Stays null unless filled from outside, since nothing here creates the list.
     */
    ArrayList<DispatchDetailList> dispatchDetails;

    public int getFld_total_qty() {
        return fld_total_qty;
    }

    public int getFld_total_dispatch_qty() {
        return fld_total_dispatch_qty;
    }

    public ArrayList<DispatchDetailList> getDispatchDetails() {
        return dispatchDetails;
    }

    public String getFld_dispatch_order_id() {
        return fld_dispatch_order_id;
    }

    public String getFld_dispatch_date() {
        return fld_dispatch_date;
    }

    public String getFld_dispatch_no() {
        return fld_dispatch_no;
    }

    public String getFld_dispatch_time() {
        return fld_dispatch_time;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

}
