/*
 * Describes one product line of a dispatch: detail and order ids, product name, the ordered,
 * dispatched and pending quantities, and a remark, all behind getters.
 */
package com.calmeto.model;

public class DispatchDetailList {

    String fld_details_id;
    String fld_order_id;
    String fld_product_name;
    /**
     * Quantities are ints that default to 0 when never set; nothing here enforces that pending
     * equals ordered minus dispatched.
     */
    int fld_product_qty;
    int fld_actual_dispatch_qty;
    int fld_pending_qty;
    String fld_remark;

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_details_id() {
        return fld_details_id;
    }


    public String getFld_order_id() {
        return fld_order_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public int getFld_product_qty() {
        return fld_product_qty;
    }

    public int getFld_actual_dispatch_qty() {
        return fld_actual_dispatch_qty;
    }

    public int getFld_pending_qty() {
        return fld_pending_qty;
    }
}
