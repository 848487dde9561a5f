/*
 * Pairs one order's header fields with the list of DispatchList entries made against it, all
 * filled by Gson and read through getters only.
 */
package com.calmeto.model;

import java.util.ArrayList;

/** One order with the dispatches made against it (getDispatchDetails). */
public class OrderWiseDispatch {
    String fld_order_no;
    String fld_order_date;
    String fld_outlet_name;
    /**
     * Left at 0 when the JSON has no such key.
     */
    int fld_total_qty;
    /**
     * Null, not empty, when the JSON lacks the key, so callers must check before iterating.
     */
    ArrayList<DispatchList> dispatchList;

    public String getFld_order_no() {
        return fld_order_no;
    }

    public String getFld_order_date() {
        return fld_order_date;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public int getFld_total_qty() {
        return fld_total_qty;
    }

    public ArrayList<DispatchList> getDispatchList() {
        return dispatchList;
    }
}
