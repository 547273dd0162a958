/*
 * Realm-persisted notification row keyed by the String notif_id, holding a flap id, message text
 * and a read flag behind plain accessors.
 */
package com.melterio.app.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GCMNotifications extends RealmObject{
    /**
     * String primary key, so rows are unique by notif_id text; flap_id below is an ordinary int
     * column.
     */
    @PrimaryKey
    private String notif_id;
    private int flap_id;
    private String notif_message;
    private boolean read;

    public String getNotif_id() {
        return notif_id;
    }

    public void setNotif_id(String notif_id) {
        this.notif_id = notif_id;
    }

    public int getFlap_id() {
        return flap_id;
    }

    public void setFlap_id(int flap_id) {
        this.flap_id = flap_id;
    }

    public String getNotif_message() {
        return notif_message;
    }

    public void setNotif_message(String notif_message) {
        this.notif_message = notif_message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
