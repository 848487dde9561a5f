/*
 * Models a crop schedule with an id, crop id, attachment, description, crop name and a list of
 * detail rows. Gson annotations map these from JSON keys, and Parcelable lets the object pass
 * between Android components. writeToParcel and the Parcel constructor carry the five string
 * fields in the same order, and CREATOR rebuilds instances through that constructor. The details
 * list is not written to the parcel, so a copy rebuilt from a parcel has details null.
 */
package com.calmeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CropSchedule implements Parcelable{

    @SerializedName("fld_crop_schedule_id")
    @Expose
    private String fldCropScheduleId;
    @SerializedName("fld_crop_id")
    @Expose
    private String fldCropId;
    @SerializedName("fld_attachment")
    @Expose
    private String fldAttachment;
    @SerializedName("fld_description")
    @Expose
    private String fldDescription;
    @SerializedName("fld_crop_name")
    @Expose
    private String fldCropName;
    /**
     * Starts null and stays null when the JSON lacks the details key or the object is rebuilt from
     * a parcel.
     */
    @SerializedName("details")
    @Expose
    private List<CropScheduleDetails> details = null;

    /**
     * Reads must mirror writeToParcel exactly; swapping two reads would put, for example, the crop
     * id into the schedule id field with no error raised.
     */
    protected CropSchedule(Parcel in) {
        fldCropScheduleId = in.readString();
        fldCropId = in.readString();
        fldAttachment = in.readString();
        fldDescription = in.readString();
        fldCropName = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate instances; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<CropSchedule> CREATOR = new Creator<CropSchedule>() {
        @Override
        public CropSchedule createFromParcel(Parcel in) {
            return new CropSchedule(in);
        }

        @Override
        public CropSchedule[] newArray(int size) {
            return new CropSchedule[size];
        }
    };

    public String getFldCropScheduleId() {
        return fldCropScheduleId;
    }

    public void setFldCropScheduleId(String fldCropScheduleId) {
        this.fldCropScheduleId = fldCropScheduleId;
    }

    public String getFldCropId() {
        return fldCropId;
    }

    public void setFldCropId(String fldCropId) {
        this.fldCropId = fldCropId;
    }

    public String getFldAttachment() {
        return fldAttachment;
    }

    public void setFldAttachment(String fldAttachment) {
        this.fldAttachment = fldAttachment;
    }

    public String getFldDescription() {
        return fldDescription;
    }

    public void setFldDescription(String fldDescription) {
        this.fldDescription = fldDescription;
    }

    public String getFldCropName() {
        return fldCropName;
    }

    public void setFldCropName(String fldCropName) {
        this.fldCropName = fldCropName;
    }

    public List<CropScheduleDetails> getDetails() {
        return details;
    }

    public void setDetails(List<CropScheduleDetails> details) {
        this.details = details;
    }

    /**
     * Zero declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the order the Parcel constructor reads back, so a new field must be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fldCropScheduleId);
        dest.writeString(fldCropId);
        dest.writeString(fldAttachment);
        dest.writeString(fldDescription);
        dest.writeString(fldCropName);
    }
}
