/*
 * Holds snow readings as text along with a flood index and its text. Its only constructor assigns
 * every field, so the initial defaults are always replaced, and a null argument leaves that field
 * null.
 */
package com.ixnonor.cocorahs.models;

public class SnowDetail {
    public String new_snow_inches       = "";
    public String new_snow_melted_core  = "";
    public String total_snow_inches     = "";
    public String total_snow_melted_core = "";
    public Integer flood_index = 0;
    public String flood_text = "No flooding occurred";

    public SnowDetail(
        String new_snow_inches,
        String new_snow_melted_core,
        String total_snow_inches,
        String total_snow_melted_core,
        Integer flood_index,
        String flood_text
    ) {
        this.new_snow_inches     = new_snow_inches;
        this.new_snow_melted_core     = new_snow_melted_core;
        this.total_snow_inches     = total_snow_inches;
        this.total_snow_melted_core = total_snow_melted_core;
        this.flood_index = flood_index;
        this.flood_text = flood_text;
    }
}
