/*
 * Carries one dealer's contact, address, location and date fields, all as strings, filled by Gson
 * from the server keys named in @SerializedName. To move between screens it is flattened into a
 * Parcel: writeToParcel writes the sixteen fields in one fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR is the hook Android uses to rebuild an instance from
 * the Parcel. Latitude, longitude and distance stay as text, so callers parse them wherever they
 * need numbers.
 */
package com.calmeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A dealer (outlet) as getNearByOutlets returns it; distance is in km from the point asked about.
 * Parcelable so the dealer screens can pass it in a Bundle ("list").
 */
public class OutletDetails implements Parcelable {

    /**
     * Gson matches each field by its annotation value, so the Java names can change freely, but
     * the annotation strings must keep matching the server's JSON keys.
     */
    @SerializedName("fld_outlet_id")
    private String fldOutletId;
    @SerializedName("fld_outlet_name")
    private String fldOutletName;
    @SerializedName("fld_outlet_person")
    private String fldOutletPerson;
    @SerializedName("fld_outletper_mobile")
    private String fldOutletperMobile;
    @SerializedName("fld_outlet_mobile")
    private String fldOutletMobile;
    @SerializedName("fld_outletper_email")
    private String fldOutletperEmail;
    @SerializedName("fld_gst_no")
    private String fldGstNo;
    @SerializedName("fld_outlet_address")
    private String fldOutletAddress;
    @SerializedName("fld_outlet_state")
    private String fldOutletState;
    @SerializedName("fld_outlet_district")
    private String fldOutletDistrict;
    @SerializedName("fld_outlet_taluka")
    private String fldOutletTaluka;
    @SerializedName("fld_latitude")
    private String fldLatitude;
    @SerializedName("fld_longitude")
    private String fldLongitude;
    @SerializedName("fld_dob")
    private String fldDob;
    @SerializedName("fld_anniversary_date")
    private String fldAnniversaryDate;
    /**
     * Text as the server sends it; this class never converts it to a number.
     */
    @SerializedName("distance")
    private String distance;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel strings carry no
     * names, so a new field must go in at the same position in both methods, or every later field
     * shifts into the wrong slot.
     */
    protected OutletDetails(Parcel in) {
        fldOutletId = in.readString();
        fldOutletName = in.readString();
        fldOutletPerson = in.readString();
        fldOutletperMobile = in.readString();
        fldOutletMobile = in.readString();
        fldOutletperEmail = in.readString();
        fldGstNo = in.readString();
        fldOutletAddress = in.readString();
        fldOutletState = in.readString();
        fldOutletDistrict = in.readString();
        fldOutletTaluka = in.readString();
        fldLatitude = in.readString();
        fldLongitude = in.readString();
        fldDob = in.readString();
        fldAnniversaryDate = in.readString();
        distance = in.readString();
    }

    /**
     * writeString accepts null and readString gives it back as null, so fields that Gson left
     * unset survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fldOutletId);
        dest.writeString(fldOutletName);
        dest.writeString(fldOutletPerson);
        dest.writeString(fldOutletperMobile);
        dest.writeString(fldOutletMobile);
        dest.writeString(fldOutletperEmail);
        dest.writeString(fldGstNo);
        dest.writeString(fldOutletAddress);
        dest.writeString(fldOutletState);
        dest.writeString(fldOutletDistrict);
        dest.writeString(fldOutletTaluka);
        dest.writeString(fldLatitude);
        dest.writeString(fldLongitude);
        dest.writeString(fldDob);
        dest.writeString(fldAnniversaryDate);
        dest.writeString(distance);
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * It must be a public static final field named CREATOR, or Android cannot find it when it
     * unmarshals an OutletDetails from a Bundle.
     */
    public static final Creator<OutletDetails> CREATOR = new Creator<OutletDetails>() {
        @Override
        public OutletDetails createFromParcel(Parcel in) {
            return new OutletDetails(in);
        }

        @Override
        public OutletDetails[] newArray(int size) {
            return new OutletDetails[size];
        }
    };

    public String getFldOutletId() {
        return fldOutletId;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }

    public String getFldOutletPerson() {
        return fldOutletPerson;
    }

    public String getFldOutletperMobile() {
        return fldOutletperMobile;
    }

    public String getFldOutletMobile() {
        return fldOutletMobile;
    }

    public String getFldOutletperEmail() {
        return fldOutletperEmail;
    }

    public String getFldGstNo() {
        return fldGstNo;
    }

    public String getFldOutletAddress() {
        return fldOutletAddress;
    }

    public String getFldOutletState() {
        return fldOutletState;
    }

    public String getFldOutletDistrict() {
        return fldOutletDistrict;
    }

    public String getFldOutletTaluka() {
        return fldOutletTaluka;
    }

    public String getFldLatitude() {
        return fldLatitude;
    }

    public String getFldLongitude() {
        return fldLongitude;
    }

    public String getFldDob() {
        return fldDob;
    }

    public String getFld_anniversary_date() {
        return fldAnniversaryDate;
    }

    public String getDistance() {
        return distance;
    }
}
