/*
 * Holds one product's id, name, image path, contents, dosage and short details, its name and
 * contents in Hindi, Marathi and Kannada, and a list colour, all as strings. Gson fills it through
 * the empty constructor using the @SerializedName keys. The thirteen-argument constructor sets
 * every field directly, and getters expose the id, name, path, contents and list colour.
 */
package com.calmeto.model;

import com.google.gson.annotations.SerializedName;

/** One product of a category, with its names and contents in several languages. */
public class ProductDetails {

    /**
     * Each annotation value equals its field name, which is what Gson would use anyway, but the
     * annotation keeps the JSON key fixed if the field is ever renamed.
     */
    @SerializedName("fld_product_id")
    private String fld_product_id;
    @SerializedName("fld_product_name")
    private String fld_product_name;
    @SerializedName("fld_product_path")
    private String fld_product_path;
    @SerializedName("fld_product_contents")
    private String fld_product_contents;
    @SerializedName("fld_product_dosage")
    private String fld_product_dosage;
    @SerializedName("fld_product_short_details")
    private String fld_product_short_details;
    @SerializedName("fld_product_content_hindi")
    private String fld_product_content_hindi;
    @SerializedName("fld_product_content_marathi")
    private String fld_product_content_marathi;
    @SerializedName("fld_product_name_marathi")
    private String fld_product_name_marathi;
    @SerializedName("fld_product_name_hindi")
    private String fld_product_name_hindi;
    @SerializedName("fld_product_name_kannad")
    private String fld_product_name_kannad;
    @SerializedName("fld_product_content_kannad")
    private String fld_product_content_kannad;
    /**
     * Kept as the server's text; nothing here parses it into a colour value.
     */
    @SerializedName("fld_for_list_color")
    private String fld_for_list_color;

    public ProductDetails() {
    }

    /**
     * The arguments are positional and all strings, so two swapped values still compile. Their
     * order is id, name, path, contents, dosage, short details, Hindi content, Marathi content,
     * Marathi name, Hindi name, Kannada name, Kannada content, list colour; note that names and
     * contents swap order between the languages.
     */
    public ProductDetails(String fld_product_id, String fld_product_name, String fld_product_path, String fld_product_contents,
                          String fld_product_dosage, String fld_product_short_details, String fld_product_content_hindi,
                          String fld_product_content_marathi, String fld_product_name_marathi, String fld_product_name_hindi,
                          String fld_product_name_kannad, String fld_product_content_kannad, String fld_for_list_color) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
        this.fld_product_content_hindi = fld_product_content_hindi;
        this.fld_product_content_marathi = fld_product_content_marathi;
        this.fld_product_name_marathi = fld_product_name_marathi;
        this.fld_product_name_hindi = fld_product_name_hindi;
        this.fld_product_name_kannad = fld_product_name_kannad;
        this.fld_product_content_kannad = fld_product_content_kannad;
        this.fld_for_list_color = fld_for_list_color;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public String getFld_for_list_color() {
        return fld_for_list_color;
    }
}
