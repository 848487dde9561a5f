package com.calmeto.model;

/** A product of a stock category, with the stock the user holds of it. */
public class Product {
    String fld_product_id;
    String fld_product_name;
    String fld_stock_qty;

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_stock_qty() {
        return fld_stock_qty;
    }

    /** The name, as a spinner shows it. */
    @Override
    public String toString() {
        return fld_product_name;
    }
}
