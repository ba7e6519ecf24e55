/*
 * Gson model for one page of precipitation history: paging metadata plus result records; toString
 * needs results non-null.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class PrecipHistory {

    @SerializedName("metadata") public PrecipHistoryMetadata metadata;
    @SerializedName("results")  public PrecipHistoryResult[] results;

    public String toString() {
        return "History with " + results.length + " records.";
    }
}
