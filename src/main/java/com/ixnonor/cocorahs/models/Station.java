/*
 * Gson model for a user's station; getDefaultObsTime cuts the time of day out of defaultObsTime.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class Station {
    @SerializedName("stationNumber") public String stationNumber;
    @SerializedName("stationName")   public String stationName;
    @SerializedName("defaultObsTime") public String defaultObsTime;
    @SerializedName("units")          public String units;

    public String toString() {
        return stationNumber + " : " + stationName + " : " + defaultObsTime + " : " + units;
    }

    /**
        convert "2007-10-24T06:00:00-05:00" to "06:00" and return;
     */
    public String getDefaultObsTime() {
        // defaultObsTime must be non-null; without a "T", indexOf gives -1, so start becomes 0 and
        // the first five characters of the whole string are returned.
        String time = this.defaultObsTime;
        int start = this.defaultObsTime.indexOf("T")+1;
        time = time.substring(start);
        return time.substring(0,5);
    }

}
