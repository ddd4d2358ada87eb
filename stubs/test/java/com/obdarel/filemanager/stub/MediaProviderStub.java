package com.obdarel.filemanager.stub;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks. An
 * in-memory SQLite table "files" indexes the files and folders under
 * Environment.getExternalStorageDirectory(); content://media/VOLUME/file, .../images/media,
 * .../video/media and .../audio/media (each with an optional /ID) read it, the last three limited
 * to their media_type. The caller's projection, selection, arguments and sort order run as given
 * through SQLiteQueryBuilder, which wraps the selection in parentheses as the real provider does.
 * Columns: _id, _data, _display_name, title, _size, date_modified and date_added (seconds),
 * mime_type and media_type (from the extension), format (12289 folder, 12288 file), parent,
 * bucket_id, bucket_display_name, is_drm and the vendor column tct_is_private.
 * Tests and the start call setUp() after laying out files, and scan()/scan(path) after changing
 * them; paths handed to MediaScannerConnection.scanFile or sent with
 * ACTION_MEDIA_SCANNER_SCAN_FILE are scanned again as well.
 */
public class MediaProviderStub extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String TABLE = "files";
    private static final int FORMAT_FOLDER = 12289;
    private static final int FORMAT_UNDEFINED = 12288;
    private static final String[] MIME_TYPES = {
        "jpg image/jpeg", "jpeg image/jpeg", "png image/png", "gif image/gif", "bmp image/x-ms-bmp",
        "webp image/webp", "mp3 audio/mpeg", "wav audio/x-wav", "m4a audio/mp4", "aac audio/aac",
        "ogg audio/ogg", "flac audio/flac", "amr audio/amr", "mp4 video/mp4", "3gp video/3gpp",
        "3gpp video/3gpp", "avi video/avi", "mov video/quicktime", "mkv video/x-matroska",
        "txt text/plain", "html text/html", "log text/plain", "vcf text/x-vcard", "vcs text/x-vcalendar",
        "pdf application/pdf", "doc application/msword", "xls application/vnd.ms-excel",
        "ppt application/vnd.ms-powerpoint",
        "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "zip application/zip", "rar application/x-rar-compressed", "7z application/x-7z-compressed",
        "tar application/x-tar", "apk application/vnd.android.package-archive"
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] tables = { "file", "images/media", "audio/media", "video/media" };
        for (int i = 0; i < tables.length; i++) {
            // the code is the media_type the table is limited to (0 = all rows); +10 with an id
            MATCHER.addURI(AUTHORITY, "*/" + tables[i], i);
            MATCHER.addURI(AUTHORITY, "*/" + tables[i] + "/#", i + 10);
        }
    }

    private SQLiteDatabase db;

    /** Registers the provider with Robolectric, indexes the external storage and returns it. */
    public static MediaProviderStub setUp() {
        final MediaProviderStub provider = Robolectric.setupContentProvider(MediaProviderStub.class, AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        provider.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                provider.scan(intent.getData().getPath());
            }
        }, filter);
        provider.scan();
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_modified INTEGER, date_added INTEGER,"
                + " mime_type TEXT, media_type INTEGER DEFAULT 0, format INTEGER, parent INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, is_drm INTEGER DEFAULT 0,"
                + " tct_is_private INTEGER DEFAULT 0)");
        return true;
    }

    /** Indexes everything under the external storage and drops rows whose file is gone. */
    public void scan() {
        List<String> gone = new ArrayList<String>();
        Cursor c = db.query(TABLE, new String[] { "_data" }, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!new File(c.getString(0)).exists()) gone.add(c.getString(0));
        }
        c.close();
        for (String path : gone) scan(path);
        File[] children = Environment.getExternalStorageDirectory().listFiles();
        if (children != null) {
            for (File child : children) scan(child.getPath());
        }
    }

    /** Indexes one path (a folder with all it holds), or drops its rows when it no longer exists. */
    public void scan(String path) {
        File file = new File(path);
        if (!file.exists()) {
            db.delete(TABLE, "_data=? or substr(_data, 1, ?)=?",
                    new String[] { file.getPath(), String.valueOf(file.getPath().length() + 1), file.getPath() + "/" });
            return;
        }
        ContentValues row = describe(file);
        // an update keeps the _id, date_added and flags (tct_is_private, is_drm) of a row already there
        if (db.update(TABLE, row, "_data=?", new String[] { file.getPath() }) == 0) {
            row.put("date_added", System.currentTimeMillis() / 1000L);
            db.insert(TABLE, null, row);
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) scan(child.getPath());
        }
    }

    /** The row the real scanner would write for a file: name, size, times, type and folder. */
    private ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (file.isFile() && dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT) + " ";
            for (String pair : MIME_TYPES) {
                if (pair.startsWith(ext)) mime = pair.substring(ext.length());
            }
        }
        int mediaType = 0;
        if (mime != null && mime.startsWith("image/")) mediaType = 1;
        if (mime != null && mime.startsWith("audio/")) mediaType = 2;
        if (mime != null && mime.startsWith("video/")) mediaType = 3;
        File parent = file.getParentFile();
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        // title is the name without its extension; the platform scanner takes the title of audio
        // and video files from their metadata tags where present.
        v.put("title", file.isFile() && dot > 0 ? name.substring(0, dot) : name);
        v.put("_size", file.isFile() ? file.length() : 0L);
        v.put("date_modified", file.lastModified() / 1000L);
        v.put("mime_type", mime);
        v.put("media_type", mediaType);
        v.put("format", file.isDirectory() ? FORMAT_FOLDER : FORMAT_UNDEFINED);
        v.put("parent", idOf(parent.getPath()));
        v.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", parent.getName());
        return v;
    }

    private long idOf(String path) {
        Cursor c = db.query(TABLE, new String[] { "_id" }, "_data=?", new String[] { path }, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /** The URI's own condition: its media_type and, with an /ID, that row. */
    private String where(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        String where = code % 10 == 0 ? null : "media_type=" + (code % 10);
        if (code >= 10) where = DatabaseUtils.concatenateWhere(where, "_id=" + ContentUris.parseId(uri));
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) scan(path);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);
        String where = where(uri);
        if (where != null) qb.appendWhere(where);
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        String path = values.getAsString("_data");
        if (path != null && new File(path).exists()) row.putAll(describe(new File(path)));
        row.put("date_added", System.currentTimeMillis() / 1000L);
        row.putAll(values);
        long id = db.insert(TABLE, null, row);
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only rows are removed and the files on disk stay, whereas the platform provider also
        // deletes the files behind removed media rows.
        int count = db.delete(TABLE, DatabaseUtils.concatenateWhere(where(uri), selection), selectionArgs);
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI, unlike the platform provider, which gives MIME types for its media
        // URIs.
        return null;
    }
}
