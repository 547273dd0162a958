/*
 * Realm-persisted notification group keyed by the String notif_group_id, with private fields
 * behind plain getters and setters and no logic of its own. count, seen and last_notif_id are
 * stored as given, and nothing here increments count or keeps last_notif_id in step with it.
 */
package com.melterio.app.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Notif extends RealmObject {
    /**
     * Primary key, so each notif_group_id identifies at most one stored row.
     */
    @PrimaryKey
    private String notif_group_id;
    private int last_notif_id;
    private String notif_head;
    private String notif_body;
    private int count;
    /**
     * Plain int; this class defines no set of allowed values for it.
     */
    private int notif_type;
    /**
     * Timestamp held as text, unparsed.
     */
    private String timestamp;
    private boolean seen;
    /**
     * Ordinary int column, not a Realm link, so no stored Flap is required to match it.
     */
    private int flap_id;

    public String getNotif_group_id() {
        return notif_group_id;
    }

    public void setNotif_group_id(String notif_group_id) {
        this.notif_group_id = notif_group_id;
    }

    public int getLast_notif_id() {
        return last_notif_id;
    }

    public void setLast_notif_id(int last_notif_id) {
        this.last_notif_id = last_notif_id;
    }

    public String getNotif_head() {
        return notif_head;
    }

    public void setNotif_head(String notif_head) {
        this.notif_head = notif_head;
    }

    public String getNotif_body() {
        return notif_body;
    }

    public void setNotif_body(String notif_body) {
        this.notif_body = notif_body;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNotif_type() {
        return notif_type;
    }

    public void setNotif_type(int notif_type) {
        this.notif_type = notif_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public int getFlap_id() {
        return flap_id;
    }

    public void setFlap_id(int flap_id) {
        this.flap_id = flap_id;
    }
}
