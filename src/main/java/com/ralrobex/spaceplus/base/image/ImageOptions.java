/*
 * Mutable settings for one load. A new instance has zeros everywhere and the shared default tag.
 */
package com.ralrobex.spaceplus.base.image;

/**
 * How one image is loaded: placeholder and error drawables (0 for none), a target size in dp
 * (0 for the image's own size) and the tag the load is grouped under.
 */
public class ImageOptions {

    public static final String DEFAULT_TAG = "image_loader";

    public int placeholderRes;
    public int errorRes;
    public int width;
    public int height;
    /**
     * Every load that does not set its own tag is grouped under this one.
     */
    public Object tag = DEFAULT_TAG;
}
