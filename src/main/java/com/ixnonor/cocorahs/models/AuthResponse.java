package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    public static String TAG = "CoCoRaHS";

    @SerializedName("username")     public String username;
    @SerializedName("isObserver")   public Boolean isObserver;
    @SerializedName("stations")     public Station[] stations;

    /**
     * Assumes stations is present; a missing array makes this throw. An empty one ends the text
     * after isObserver.
     */
    public String toString() {
        return username + " : " + isObserver + " : " + (stations.length > 0 ? stations[0].toString() : "");
    }
}
