/*
 * Describes one entry of a crop schedule: its own id, the parent schedule id, an image name, a
 * thumbnail image and a sequence number. Each is a Gson-mapped string with plain getters and
 * setters. The parent id uses the same fld_crop_schedule_id key that CropSchedule maps, which ties
 * an entry back to its schedule. CropSchedule holds these entries in its details list.
 */
package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CropScheduleDetails  {
    @SerializedName("fld_crop_schedule_detail_id")
    @Expose
    private String fldCropScheduleDetailId;
    @SerializedName("fld_crop_schedule_id")
    @Expose
    private String fldCropScheduleId;
    @SerializedName("fld_crop_schedule_detail_image_name")
    @Expose
    private String fldCropScheduleDetailImageName;
    /**
     * The sequence number is a string, so sorting on it compares text: "10" sorts before "9"
     * unless callers parse it to a number first.
     */
    @SerializedName("fld_sequence_no")
    @Expose
    private String fldSequenceNo;

    /**
     * Uses the same JSON key as the thumbnail field in BannerImages, and keeps that snake-case key
     * as its Java name, unlike the camel-case fields above.
     */
    @SerializedName("fld_thumbnail_image")
    @Expose
    private String fld_thumbnail_image;


    public String getFld_thumbnail_image() {
        return fld_thumbnail_image;
    }

    public void setFld_thumbnail_image(String fld_thumbnail_image) {
        this.fld_thumbnail_image = fld_thumbnail_image;
    }

    public String getFldCropScheduleDetailId() {
        return fldCropScheduleDetailId;
    }

    public void setFldCropScheduleDetailId(String fldCropScheduleDetailId) {
        this.fldCropScheduleDetailId = fldCropScheduleDetailId;
    }

    public String getFldCropScheduleId() {
        return fldCropScheduleId;
    }

    public void setFldCropScheduleId(String fldCropScheduleId) {
        this.fldCropScheduleId = fldCropScheduleId;
    }

    public String getFldCropScheduleDetailImageName() {
        return fldCropScheduleDetailImageName;
    }

    public void setFldCropScheduleDetailImageName(String fldCropScheduleDetailImageName) {
        this.fldCropScheduleDetailImageName = fldCropScheduleDetailImageName;
    }

    public String getFldSequenceNo() {
        return fldSequenceNo;
    }

    public void setFldSequenceNo(String fldSequenceNo) {
        this.fldSequenceNo = fldSequenceNo;
    }

}
