package com.cyrelor.base.net.models;

import java.util.Map;

/**
 * A series, or one work of a series, as the series document gives it.
 */
public class Series {
    public String id;
    public String name;
    public String subName;
    public String fullName;
    public String badge;
    public String sortableName;
    /**
     * ISO date text, so that sorting the text sorts by date.
     */
    public String released;
    /**
     * Cover urls by size, "WIDTHxHEIGHT".
     */
    public Map<String, String> cover;
    public String description;
}
