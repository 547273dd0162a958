/*
 * Realm-persisted record of one flap, with flap_id as primary key so each id maps to at most one
 * stored row. Fields are private and reached only through plain getters and setters. On a managed
 * object Realm routes these accessors to the database, so setters then need an open write
 * transaction. Nothing here validates or derives values: timestamp, link_meta and the URLs are
 * kept as raw strings.
 */
package com.melterio.app.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Flap extends RealmObject {
    private String nest_name_short;
    private String place_id;
    private double popularity;
    /**
     * Primary key: Realm does not allow two stored Flap rows with the same flap_id.
     */
    @PrimaryKey
    private int flap_id;
    /**
     * Kept as text, with no parsing or time-zone handling in this class.
     */
    private String timestamp;
    private String message;
    private int votes;
    private String creator;
    private int user_vote;
    private int back_flaps;
    private boolean is_creator;
    private boolean visible;
    private String image_url;
    private String flap_url;
    /**
     * Stored as a single String; any structure inside it is left to the code that reads it.
     */
    private String link_meta;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink_meta() {
        return link_meta;
    }

    public void setLink_meta(String link_meta) {
        this.link_meta = link_meta;
    }

    /**
     * Boolean accessor named from the field is_creator by prefixing is, which gives the doubled
     * prefix.
     */
    public boolean isIs_creator() {
        return is_creator;
    }

    public void setIs_creator(boolean is_creator) {
        this.is_creator = is_creator;
    }

    public String getNest_name_short() {
        return nest_name_short;
    }

    public void setNest_name_short(String nest_name_short) {
        this.nest_name_short = nest_name_short;
    }

    public String getFlap_url() {
        return flap_url;
    }

    public void setFlap_url(String flap_url) {
        this.flap_url = flap_url;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    public int getFlap_id() {
        return flap_id;
    }

    public void setFlap_id(int flap_id) {
        this.flap_id = flap_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getUser_vote() {
        return user_vote;
    }

    public void setUser_vote(int user_vote) {
        this.user_vote = user_vote;
    }

    public int getBack_flaps() {
        return back_flaps;
    }

    public void setBack_flaps(int back_flaps) {
        this.back_flaps = back_flaps;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
