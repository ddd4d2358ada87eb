/*
 * Loads remote images into ImageView instances through a Picasso instance that uses its own
 * UrlConnectionDownloader. Both objects are created lazily by initPicasso, which runs in the
 * constructor and again before every load, so a setup that failed earlier is retried. Request
 * options map onto Picasso's placeholder, error, resize and tag settings, and release shuts the
 * downloader down. Errors during setup, loading and release are caught and printed only in debug
 * mode.
 */
package com.ralrobex.spaceplus.base.image;

import android.content.Context;
import android.widget.ImageView;

import com.ralrobex.spaceplus.app.SpaceApplication;
import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralrobex.spaceplus.util.StringResUtils;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.UrlConnectionDownloader;

public class PicassoImageLoader implements ImageLoader {

    private Picasso picasso;

    private Downloader downloader;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    PicassoImageLoader() {
        initPicasso();
    }

    private void initPicasso() {
        try {
            // The downloader is built first because the Picasso builder is given it; once both
            // fields are set, later calls do nothing.
            if (downloader == null) {
                downloader = new UrlConnectionDownloader(SpaceApplication.getContext());
            }
            if (picasso == null) {
                Picasso.Builder builder = new Picasso.Builder(SpaceApplication.getContext());
                picasso = builder.downloader(downloader).build();
            }
        } catch (Exception e) {
            if(DebugConfig.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public void loadImage(Context context, ImageView view, String url, ImageOptions options) {
        if(options == null) {
            options = new ImageOptions();
        }
        initPicasso();
        try {
            // If setup failed, picasso is null and this call throws; the exception is caught below
            // and no image is loaded.
            RequestCreator requestCreator = picasso.load(url);
            // A resource id of 0 means no placeholder or error drawable is set.
            if (options.placeholderRes != 0) {
                requestCreator.placeholder(options.placeholderRes);
            }
            if (options.errorRes != 0) {
                requestCreator.error(options.errorRes);
            }
            // Resizing happens only when both sizes are positive and treats them as dp, so 48 by
            // 48 becomes dpToPx(48) pixels each way, while 48 by 0 skips resizing.
            if (options.width > 0 && options.height > 0) {
                requestCreator.resize(StringResUtils.dpToPx(options.width), StringResUtils.dpToPx(options.height));
            }
            // The tag groups requests so Picasso can pause or cancel them together by tag.
            requestCreator.tag(options.tag)
                    .into(view);
        } catch (Exception e) {
            if(DebugConfig.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadImage(ImageView view, String url, ImageOptions options) {
        loadImage(view.getContext(), view, url, options);
    }

    @Override
    public void release() {
        // Only the downloader is shut down, and both the downloader and picasso fields keep their
        // references.
        if (downloader != null) {
            try {
                downloader.shutdown();
            } catch (Exception e) {
                if(DebugConfig.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
