/*
 * Holds one place-picker entry, either a link row built from a name alone or a real place with id,
 * name and description; isLink tells the two apart.
 */
package com.github.nortera.placepicker;

public class PlaceInfo {
    public boolean isLink;
    public String name;
    public String description = "";
    public String placeId;

    /**
     * Package-private; a link entry gets empty placeId and description, so the string methods
     * below print no null for them.
     */
    PlaceInfo(String name) {
        isLink = true;
        this.name = name;
        this.placeId = "";
        this.description = "";
    }

    public PlaceInfo(String placeId, String name, String description) {
        this.isLink = false;
        this.placeId = placeId;
        this.name = name;
        this.description = description;
    }

    /**
     * For example, "Cafe" with "Main St" gives "Cafe, Main St", and a link entry named "Cafe"
     * gives "Cafe, ".
     */
    public String getDescription() {
        return name + ", " + description;
    }

    @Override
    public String toString() {
        return placeId + ": <" + this.name + ">";
    }
}
