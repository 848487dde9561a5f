/*
 * Holds one order row as Gson fills it; the fields are package-private with getters only, so
 * nothing outside the package changes a row after parsing.
 */
package com.calmeto.model;

/** One order of the signed-in user, as listed by getOrderList. Amounts are the server's text. */
public class OrderList {
    String fld_order_id;
    String fld_order_no;
    String fld_order_date;
    String fld_outlet_name;
    /**
     * The only numeric field; an absent key leaves it 0 rather than null.
     */
    int fld_total_qty;
    /**
     * Kept as text, so any formatting of the total is the server's own.
     */
    String fld_grand_total;
    String fld_status;

    public String getFld_order_id() {
        return fld_order_id;
    }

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

    public String getFld_grand_total() {
        return fld_grand_total;
    }

    public String getFld_status() {
        return fld_status;
    }
}
