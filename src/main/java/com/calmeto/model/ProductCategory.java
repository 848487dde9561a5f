/*
 * Holds one category and its products. Gson fills it through the no-argument constructor, while
 * the four-argument constructor lets code build a category directly. Only getters follow, so after
 * either constructor the fields don't change through this class.
 */
package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A product category with its products (get_category_product_details, getProducts). */
public class ProductCategory {

    @SerializedName("fld_category_id")
    private String fld_category_id;
    @SerializedName("fld_category_name")
    private String fld_category_name;
    @SerializedName("fld_category_path")
    private String fld_category_path;
    /**
     * The JSON key "product" holds the array of products; the field stays null when the key is
     * absent.
     */
    @SerializedName("product")
    private ArrayList<ProductDetails> product;

    public ProductCategory() {
    }

    public ProductCategory(String fld_category_id, String fld_category_name, String fld_category_path, ArrayList<ProductDetails> product) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.product = product;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    public ArrayList<ProductDetails> getProduct() {
        return product;
    }
}
