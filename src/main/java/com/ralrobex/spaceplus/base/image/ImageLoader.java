/*
 * Contract for loading images, with per-call options for drawables, size and the grouping tag.
 */
package com.ralrobex.spaceplus.base.image;

import android.widget.ImageView;

/**
 * Loads an image from a URL (http, file, content, ...) into an ImageView.
 */
public interface ImageLoader {

    void loadImage(ImageView view, String url, ImageOptions options);

    /** Frees what the loader holds (its downloader). */
    void release();
}
