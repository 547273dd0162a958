/*
 * Public-field data holder; setHeaderWithData reads message, count and required_count, and the
 * last two form the progress percentage.
 */
package com.melterio.app.models;

public class GrowthHackHome {
    public boolean show_hack;
    public String message;
    public String image_url;
    public boolean show_counter;
    public boolean show_invite_button;
    public int count;
    public int required_count;
}
