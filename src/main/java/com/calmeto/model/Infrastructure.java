package com.calmeto.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The result of getInfastructure: the infrastructure's images and its (YouTube) videos. */
public class Infrastructure {

    @SerializedName("image")
    @Expose
    private ArrayList<Image> image;

    @SerializedName("video")
    @Expose
    private ArrayList<Video> video;

    public ArrayList<Image> getImage() {
        return image;
    }

    public ArrayList<Video> getVideo() {
        return video;
    }

    /** An image file under uploads/infrastructure/. */
    public static class Image {
        @SerializedName("fld_infrastructure_path")
        @Expose
        private String fldInfrastructurePath;

        public String getFldInfrastructurePath() {
            return fldInfrastructurePath;
        }
    }

    /** A YouTube link with a v= parameter. */
    public static class Video {
        @SerializedName("fld_infrastructure_path")
        @Expose
        private String fldInfrastructurePath;

        public String getFldInfrastructurePath() {
            return fldInfrastructurePath;
        }
    }
}
