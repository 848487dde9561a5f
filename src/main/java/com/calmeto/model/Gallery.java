/*
 * Holds one gallery item's id, file path, thumbnail, title, description and type as plain strings.
 * Each field except the id has both a getter and a setter; the id has only a setter. The
 * no-argument constructor lets the object be created empty and then filled through setters or by a
 * JSON parser.
 */
package com.calmeto.model;

/** One gallery item (image, video link or certificate) as getGalleryDetails lists it. */
public class Gallery {

    private String fld_gallery_id;
    private String fld_gallery_path;
    private String fld_thumbnail_image;
    private String fld_gallery_title;
    private String fld_gallery_description;
    private String fld_gallery_type;

    /**
     * Every field starts as null until it is set.
     */
    public Gallery() {
    }

    public void setFld_gallery_id(String fld_gallery_id) {
        this.fld_gallery_id = fld_gallery_id;
    }

    public String getFld_gallery_path() {
        return fld_gallery_path;
    }

    public void setFld_gallery_path(String fld_gallery_path) {
        this.fld_gallery_path = fld_gallery_path;
    }

    public String getFld_thumbnail_image() {
        return fld_thumbnail_image;
    }

    public void setFld_thumbnail_image(String fld_thumbnail_image) {
        this.fld_thumbnail_image = fld_thumbnail_image;
    }

    public String getFld_gallery_title() {
        return fld_gallery_title;
    }

    public void setFld_gallery_title(String fld_gallery_title) {
        this.fld_gallery_title = fld_gallery_title;
    }

    public String getFld_gallery_description() {
        return fld_gallery_description;
    }

    public void setFld_gallery_description(String fld_gallery_description) {
        this.fld_gallery_description = fld_gallery_description;
    }

    public String getFld_gallery_type() {
        return fld_gallery_type;
    }

    public void setFld_gallery_type(String fld_gallery_type) {
        this.fld_gallery_type = fld_gallery_type;
    }
}
