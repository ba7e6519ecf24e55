package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a report POST or PUT reply. A null or empty status means the report was taken.
 */
public class PostResponse {
    @SerializedName("status")       public String status;
    @SerializedName("statusCode")   public Integer statusCode;
}
