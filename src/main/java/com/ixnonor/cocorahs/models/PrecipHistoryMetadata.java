/*
 * Gson wrapper holding the paging details of a history response.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class PrecipHistoryMetadata {
    @SerializedName("resultset") public ResultSet resultset;
}
