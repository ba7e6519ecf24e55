/*
 * Gson model for one observation in a history response, with helpers that turn its ISO-style
 * timestamps and readings into display text. The date helpers and getTime slice fixed character
 * positions, so each needs its field non-null and at least as long as the positions read; a null
 * field throws. getTotalPrecip picks a numeric reading and then lets the trace flag override it.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.annotations.SerializedName;

public class PrecipHistoryResult {
    @SerializedName("id")                               public long id;
    @SerializedName("stationNumber")                    public String stationNumber;
    @SerializedName("stationName")                      public String stationName;
    @SerializedName("dateTimeStamp")                    public String dateTimeStamp;
    @SerializedName("obsDateTime")                      public String obsDateTime;
    @SerializedName("obsEndDateTime")                   public String obsEndDateTime;
    @SerializedName("obsStartDate")                     public String obsStartDate;
    @SerializedName("entryDateTime")                    public String entryDateTime;
    @SerializedName("gaugeCatch")                       public Float gaugeCatch;
    @SerializedName("gaugeCatchIsTrace")                public Boolean gaugeCatchIsTrace;
    @SerializedName("precip")                           public Float precip;
    @SerializedName("precipIsTrace")                    public Boolean precipIsTrace;
    @SerializedName("depthOfSnowfall")                  public Float depthOfSnowfall;
    @SerializedName("depthOfSnowfallIsTrace")           public Boolean depthOfSnowfallIsTrace;
    @SerializedName("waterContentOfSnowfall")           public Float waterContentOfSnowfall;
    @SerializedName("waterContentOfSnowfallIsTrace")    public Boolean waterContentOfSnowfallIsTrace;
    @SerializedName("depthOfSnowOnGround")              public Float depthOfSnowOnGround;
    @SerializedName("depthOfSnowOnGroundIsTrace")       public Boolean depthOfSnowOnGroundIsTrace;
    @SerializedName("waterContentOfSnowOnGround")       public Float waterContentOfSnowOnGround;
    @SerializedName("waterContentOfSnowOnGroundIsTrace") public Boolean waterContentOfSnowOnGroundIsTrace;
    @SerializedName("flooding")                         public String flooding;
    @SerializedName("notes")                            public String notes;
    @SerializedName("units")                            public String units;
    @SerializedName("source")                           public String source;
    @SerializedName("uid")                              public String uid;

    public String toString() {
        return id + " : " + stationNumber + " : " + obsDateTime + " : " + precip;
    }

    /**
     * Reorders yyyy-MM-dd into MM/dd/yyyy by position: "2007-10-24T06:00:00" gives "10/24/2007";
     * the field needs at least ten characters.
     */
    public String getDate() {
        return obsDateTime.substring(5,7) + "/" + obsDateTime.substring(8,10) + "/" + obsDateTime.substring(0,4);
    }

    /**
     * Same positional slicing as getDate, applied to obsStartDate, with the same ten-character
     * minimum.
     */
    public String getObsStartDate() {
        return obsStartDate.substring(5,7) + "/" + obsStartDate.substring(8,10) + "/" + obsStartDate.substring(0,4);
    }

    public String getObsEndDateTime() {
        return obsEndDateTime.substring(5,7) + "/" + obsEndDateTime.substring(8,10) + "/" + obsEndDateTime.substring(0,4);
    }

    /**
     * Characters 11 to 15 hold hh:mm, so "2007-10-24T06:00:00" gives "06:00"; the string needs at
     * least sixteen characters.
     */
    public String getTime() {
        return obsDateTime.substring(11,16) + "";
    }

    public String getTotalPrecip() {
        String reading = "";
        // Falls back to snowfall depth when precip is missing; if both are null the text is
        // "null". Example: precip 0.25 gives "0.25".
        if (precip != null) {
            reading = precip + "";
        } else {
            reading = depthOfSnowfall + "";
        }

        // A trace flag overrides any numeric reading, so "Trace" wins even when precip has a
        // value. A missing flag counts as no trace.
        if (Boolean.TRUE.equals(precipIsTrace)) {
            reading = "Trace";
        }

        return reading;
    }


    public String getEditLink() {
        return "";
    }

}
