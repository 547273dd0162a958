/*
 * Plain model of a nest with names, id, coordinates and description, plus a case-insensitive
 * prefix filter over its names. filterThisListItem matches the filter against the short and the
 * full name through matchNest. If that check throws, it falls back to the full name alone.
 */
package com.melterio.app.models;

/**
 * Provides Basic Details about a Nest.
 */

public class Place {
    private String nest_name;
    private String nest_name_short;
    private String place_id;
    /**
     * Defaults to an empty string, so getPlace_description returns a non-null value until a setter
     * stores null.
     */
    private String nest_description = "";
    private double place_latitude;
    private double place_longitude;

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getNest_name() {
        return nest_name;
    }

    public void setNest_name(String nest_name) {
        this.nest_name = nest_name;
    }

    public String getNest_name_short() {
        return nest_name_short;
    }

    public void setNest_name_short(String nest_name_short) {
        this.nest_name_short = nest_name_short;
    }

    public double getPlace_latitude() {
        return place_latitude;
    }

    public void setPlace_latitude(double place_latitude) {
        this.place_latitude = place_latitude;
    }

    public double getPlace_longitude() {
        return place_longitude;
    }

    public void setPlace_longitude(double place_longitude) {
        this.place_longitude = place_longitude;
    }

    public String getPlace_description() {
        return nest_description;
    }

    public void setnest_description(String nest_description) {
        this.nest_description = nest_description;
    }

    @Override
    public String toString() {
        return nest_name;
    }

    /**
     * Checks whether this nest matches the given filter.
     * @param filter
     * @return boolean
     */
    public boolean filterThisListItem(String filter) {
        boolean result = true;
        try {
            /**
             * Matches the filter against both the short name and the full name.
             */
            Boolean short_name = matchNest(filter,nest_name_short);
            Boolean normal_name = matchNest(filter,nest_name);
            if(short_name||normal_name) {
                result = true;
            }
            else result = false;
        }catch (Exception e){
            // A null nest_name_short makes matchNest throw NullPointerException; the catch then
            // retries with nest_name alone, and a null nest_name there throws out of this method.
            e.printStackTrace();
            result = matchNest(filter, nest_name);
        }
        return result;
    }

    /**
     * True when nameString starts with filter, or any space-separated word of it does, ignoring
     * case: filter "ha" on "North Hall" fails the whole-name test, then the word "hall" matches.
     * An empty filter matches every name, since every string starts with the empty string.
     */
    private Boolean matchNest(String filter,String nameString) {
        boolean result = true;
        boolean contains;
        if (!nameString.toLowerCase().startsWith(filter.toLowerCase())) {
            contains = false;
            for (String ss : nameString.toLowerCase().split(" ")){
                if (ss.startsWith(filter.toLowerCase())){
                    contains = true;
                    break;
                }
            }
            result = contains;
        }
        return result;
    }
}
