package com.melterio.app.models;

/**
 * Reply of an image upload: {"data": {"link": ...}, "success": ..., "status": ...}. UploadedImage
 * is also one entry of the meme template list.
 */
public class ImageResponse {
    public UploadedImage data;
    public boolean success;
    public int status;

    public static class UploadedImage {
        public String link;
    }
}
