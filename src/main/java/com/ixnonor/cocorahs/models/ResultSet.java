/*
 * Gson model for paging details: page size, offset, total count and sort order; fields are
 * package-private.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class ResultSet {
    @SerializedName("limit")        int limit;
    @SerializedName("offset")       int offset;
    @SerializedName("totalCount")   int totalCount;
    @SerializedName("sort")         String sort;
    @SerializedName("sortAsc")      Boolean sortAsc;
}
