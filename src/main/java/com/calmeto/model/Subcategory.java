package com.calmeto.model;

import java.util.ArrayList;

/** A subcategory of a stock category, with its own products. */
public class Subcategory {
    ArrayList<Product> products;

    /** Null, not empty, when the JSON has no products key. */
    public ArrayList<Product> getProducts() {
        return products;
    }
}
