package com.ralsadex.settings.c;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a picture from the gallery for the feedback form and resolves its file path.
 */
public class GalleryUtils {
    /** The request code FeedbackActivity.onActivityResult accepts. */
    public static final int REQUEST_PICK_IMAGE = 0;

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picked image returns to activity.onActivityResult with request code 0, and the
        // receiving side must match this constant.
        activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * The file path of a file:// or MediaStore content:// uri; null when it cannot be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor on every path. A null cursor or an empty result
        // falls through to null. Any exception from the query, or a missing DATA column reported
        // by getColumnIndexOrThrow, is printed and also ends in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
