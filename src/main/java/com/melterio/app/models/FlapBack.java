/*
 * Realm-persisted record keyed by flap_back_id, built on the same pattern as Flap: private fields,
 * plain getters and setters, and no validation or derived values. Unlike Flap it carries no
 * @RealmClass annotation, and extending RealmObject is enough for Realm to treat it as a model
 * class.
 */
package com.melterio.app.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FlapBack extends RealmObject {
    private String place_id;
    private String image_url;
    /**
     * Primary key; flap_id below is an ordinary column, so many rows may share one flap_id.
     */
    @PrimaryKey
    private int flap_back_id;
    private String message;
    /**
     * Plain int, not a Realm link to a Flap object, so nothing in the store checks that a Flap
     * with this id exists.
     */
    private int flap_id;
    private String timestamp;
    private int votes;
    private String creator;
    private boolean is_creator;
    /**
     * Plain int with no range check in this class.
     */
    private int user_vote;
    private boolean visible;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isIs_creator() {
        return is_creator;
    }

    public void setIs_creator(boolean is_creator) {
        this.is_creator = is_creator;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public int getFlap_back_id() {
        return flap_back_id;
    }

    public void setFlap_back_id(int flap_back_id) {
        this.flap_back_id = flap_back_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
