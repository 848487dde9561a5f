/*
 * Holds one language's name and description for a product, filled by Gson from the three annotated
 * keys; it has getters only, so the values stay as parsed.
 */
package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

/** A product's name and HTML description in one language (getProductDetailsByProductId). */
public class ProductLanguage {

    @SerializedName("productLanguage")
    private String productLanguage;
    @SerializedName("productName")
    private String productName;
    @SerializedName("productDescription")
    private String productDescription;

    public String getProductLanguage() {
        return productLanguage;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
