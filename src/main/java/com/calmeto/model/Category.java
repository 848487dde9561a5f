/*
 * Groups a category id and name with its subcategory and product lists; toString returns the name
 * so the object displays by name.
 */
package com.calmeto.model;

import java.util.ArrayList;

public class Category {

    int fld_category_id;
    String fld_category_name;

    /**
     * Both lists stay null unless filled from outside, since nothing here creates them.
     */
    ArrayList<Subcategory> subcategories;
    ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }

    public int getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
