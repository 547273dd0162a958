/*
 * Public-field holder of embed metadata; every field defaults to null or 0, and nothing here
 * parses, checks or derives values.
 */
package com.melterio.app.models;

public class EmbedLink {
    public String url;
    public String version;
    public String title;
    public String description;
    public String type;
    public String author_name;
    public String author_url;
    public String provider_name;
    public String provider_url;
    public String cache_age;
    public String thumbnail_url;
    public int width;
    public int height;
    public int thumbnail_width;
    public int thumbnail_height;
    public String html;
}
