/*
 * Public-field data holder for a channel; toString yields channel_name, so a Channel converted to
 * text shows its name, or null if unset.
 */
package com.melterio.app.models;

public class Channel {
    public String channel_name;
    public String channel_icon_url;
    public String channel_description;
    public String channel_image_url;
    public int channel_type;
    public int view_type;
    public boolean is_follow;
    public int id;
    public int pk;
    public Channel(){

    }

    @Override
    public String toString() {
        return channel_name;
    }
}
