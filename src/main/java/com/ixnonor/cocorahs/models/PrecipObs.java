/*
 * Gson model for one observation, built either empty for Gson or from the full set of values
 * through the long constructor, and serialized back to JSON by toString and asJson. The
 * constructor copies each argument into its field, except flooding, which it trims to its first
 * space-separated word. The names given by SerializedName are the JSON keys on both read and
 * write.
 */
package com.ixnonor.cocorahs.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PrecipObs {

    /**
     * Package-private, yet Gson still reads and writes it, so id appears in the JSON output.
     */
    @SerializedName("id")                               long id;
    @SerializedName("stationNumber")                    public String stationNumber;
    @SerializedName("obsDateTime")                      public String obsDateTime;
    @SerializedName("dateTimeStamp")                    public String dateTimeStamp;
    @SerializedName("gaugeCatch")                       public Float gaugeCatch;
    @SerializedName("gaugeCatchIsTrace")                public Boolean gaugeCatchIsTrace;
    @SerializedName("depthOfSnowfall")                  public Float depthOfSnowfall;
    @SerializedName("depthOfSnowfallIsTrace")           public Boolean depthOfSnowfallIsTrace;
    @SerializedName("waterContentOfSnowfall")           public Float waterContentOfSnowfall;
    @SerializedName("waterContentOfSnowfallIsTrace")    public Boolean waterContentOfSnowfallIsTrace;
    @SerializedName("depthOfSnowOnGround")              public Float depthOfSnowOnGround;
    @SerializedName("depthOfSnowOnGroundIsTrace")       public Boolean depthOfSnowOnGroundIsTrace;
    @SerializedName("waterContentOfSnowOnGround")       public Float waterContentOfSnowOnGround;
    @SerializedName("waterContentOfSnowOnGroundIsTrace") public Boolean waterContentOfSnowOnGroundIsTrace;
    @SerializedName("units")                            public String units;
    @SerializedName("source")                           public String source;
    @SerializedName("flooding")                         public String flooding;
    @SerializedName("notes")                            public String notes;
    @SerializedName("entryDateTime")                    public String entryDateTime;

    // Constructors
    public PrecipObs() {

    }

    /**
     * Parameters come in a different order from the fields, with id and dateTimeStamp last;
     * callers must match this order exactly, since neighbouring parameters share a type and would
     * swap without any error.
     */
    public PrecipObs(String stationNumber,
                     String obsDateTime,
                     Float gaugeCatch,
                     Boolean gaugeCatchIsTrace,
                     Float depthOfSnowfall,
                     Boolean depthOfSnowfallIsTrace,
                     Float waterContentOfSnowfall,
                     Boolean waterContentOfSnowfallIsTrace,
                     Float depthOfSnowOnGround,
                     Boolean depthOfSnowOnGroundIsTrace,
                     Float waterContentOfSnowOnGround,
                     Boolean waterContentOfSnowOnGroundIsTrace,
                     String flooding,
                     String notes,
                     String entryDateTime,
                     String units,
                     String source,
                     long id,
                     String dateTimeStamp) {

        this.id = id;
        this.stationNumber = stationNumber;
        this.obsDateTime = obsDateTime;
        this.dateTimeStamp = dateTimeStamp;
        this.gaugeCatch = gaugeCatch;
        this.gaugeCatchIsTrace = gaugeCatchIsTrace;
        this.depthOfSnowfall = depthOfSnowfall;
        this.depthOfSnowfallIsTrace = depthOfSnowfallIsTrace;
        this.waterContentOfSnowfall = waterContentOfSnowfall;
        this.waterContentOfSnowfallIsTrace = waterContentOfSnowfallIsTrace;
        this.depthOfSnowOnGround = depthOfSnowOnGround;
        this.depthOfSnowOnGroundIsTrace = depthOfSnowOnGroundIsTrace;
        this.waterContentOfSnowOnGround = waterContentOfSnowOnGround;
        this.waterContentOfSnowOnGroundIsTrace = waterContentOfSnowOnGroundIsTrace;
        this.units = units;
        this.source = source;
        // Keep only the first space-separated part of the flooding value.
        String[] floodParts = flooding.split(" ");

        // flooding must be non-null, as split runs on it. "Minor flooding" becomes "Minor"; an
        // empty string stays empty, as splitting "" yields one empty part.
        if (floodParts[0] != null) {
            this.flooding = floodParts[0];
        } else {
            this.flooding = flooding;
        }

        this.notes = notes;
        this.entryDateTime = entryDateTime;
    }


    public String toString() {
        return this.asJson();
    }

    /**
     * Builds a fresh Gson for each call; with Gson's default settings, null fields are left out,
     * so an observation without snow values yields JSON without those keys.
     */
    public String asJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
