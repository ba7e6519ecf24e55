package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {
    public static String TAG = "CoCoRaHS";

    @SerializedName("username")     public String username;
    @SerializedName("isObserver")   public Boolean isObserver;
    @SerializedName("stations")     public Station[] stations;

    /**
     * Assumes stations holds at least one element; an empty or missing array makes this throw.
     */
    public String toString() {
        return username + " : " + isObserver + " : " + stations[0].toString();
    }
}
