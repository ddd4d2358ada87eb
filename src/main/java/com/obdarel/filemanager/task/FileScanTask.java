/*
 * Runs background scans of the media store, the file system, local databases and app usage stats,
 * and hands each result to the rest of the app through the FileManagerApplication singleton. Each
 * nested task does its work in doInBackground off the main thread and stores the result in one
 * field of that singleton: categorySizes, recentFiles, redundantFiles, appDetails, largeFiles or
 * duplicateFiles. onPostExecute then tells the FileOperationCallback on the main thread, so
 * callers should read the field only after that callback. requestStop sets a flag that the scan
 * loops poll, and also cancels the AsyncTask.
 */
package com.obdarel.filemanager.task;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.callback.FileOperationCallback;
import com.obdarel.filemanager.favorite.FavoriteDbHelper;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.SafeDatabaseHelper;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.AppDetailBean;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds no state or behaviour of its own; it is the common AsyncTask supertype with Void input and
 * result, and each nested scan extends it.
 */
public abstract class FileScanTask extends AsyncTask<Void, ProgressInfo, Void> {

    /**
     * Fills categorySizes with 12 size slots, one per storage category, and calls onFinish when
     * done.
     */
    public static class StorageUsageTask extends FileScanTask {

    /**
     * Set by requestStop and polled once per category slot in doInBackground.
     */
    private boolean cancelled;

    private long totalSize=0;

    private FileOperationCallback listener;
    private Context context;

    /**
     * The listener may be null, in which case the scan still fills categorySizes but no one is
     * notified.
     */
    public StorageUsageTask(FileOperationCallback listener,Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Both the flag and cancel(true) are needed. cancel(true) makes AsyncTask skip onPostExecute,
     * and the flag is what the scan code itself checks.
     */
    public void requestStop() {
        cancelled = true;
        cancel(true);
    }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onFinish();

            }
        }

        @Override
    protected Void doInBackground(Void... params) {
            // Slots run from 0 to 11, so the map ends with twelve keys once the unclassified slot
            // is put after the loop.
            int mItemSize = 12;
            long allSize = 0;
            // A new map replaces the previous one at the start, so any reader that looks before
            // the run ends sees only the slots filled so far.
            FileManagerApplication.getInstance().categorySizes = new java.util.HashMap<>();
            for (int myItem = 0; myItem < mItemSize; myItem++){
                    // Cancelling here only marks the AsyncTask cancelled, so onFinish is not
                    // delivered. The loop goes on and computes the remaining slots.
                    if (cancelled){
                        cancel(true);
                    }
                    // item 10 is the unclassified size, computed after the loop
                    if (myItem != 10){
                        long categorySize = 0L;
                        // Each slot is routed to exactly one size source, and only the final else
                        // branch reaches the media-store query.
                        if (myItem == 3 || myItem == 8){
                            categorySize = getStatsCategorySize(myItem);
                        } else if (myItem == 7){
                            categorySize = getFavoritesSize(context);
                        } else if (myItem == 9){
                            categorySize = getSafeBoxSize(context);
                        } else if (myItem == 11) {
                            categorySize = getFreeStorageSize();
                        } else {
                            categorySize = getMediaCategorySize(myItem,context);
                            // Only slots 0, 1, 2, 4, 5 and 6 add to allSize. Downloads, favorites,
                            // bluetooth, safe box and free space are not subtracted from used
                            // space below.
                            allSize += categorySize;
                        }
                        FileManagerApplication.getInstance().categorySizes.put(myItem,categorySize);
                    }
            }
            // Example: with 64,000,000,000 bytes used and the six media slots summing to
            // 50,000,000,000, slot 10 receives 14,000,000,000.
            long unclassifiedSize = getUsedStorageSize()-allSize;
            FileManagerApplication.getInstance().categorySizes.put(10,unclassifiedSize);
        return null;
    }

    /**
     * Used space is summed over internal storage and, when present, external storage. Each
     * volume's used space is its block size times its block count, minus its free bytes.
     */
    private long getUsedStorageSize(){
            long allSize = 0;
            try {
                StorageManager2 mStorageManager = StorageManager2.getInstance();
                String path = mStorageManager.getInternalStoragePath();
                StatFs stat = new StatFs(path);
                long blocks = stat.getBlockSizeLong();
                File file = new File(path);
                long avail = file.getFreeSpace();
                long total = stat.getBlockCountLong();
                // Example: a block size of 4,096 times a block count of 30,000,000 gives
                // 122,880,000,000 bytes; with 40,000,000,000 free, internalUsed is 82,880,000,000.
                long internalUsed = blocks * total - avail;
                long externalUsed = 0;
                // External storage adds to the total only when StorageManager2 reports it present;
                // otherwise externalUsed stays 0.
                if(mStorageManager.hasExternalStorage()){
                    path = mStorageManager.getExternalStoragePath();
                    stat = new StatFs(path);
                    blocks = stat.getBlockSizeLong();
                    file = new File(path);
                    avail = file.getFreeSpace();
                    total = stat.getBlockCountLong();
                    externalUsed = blocks * total - avail;
                }
                // allSize is assigned only after both volumes are read, so any exception along the
                // way makes the method return 0 rather than a partial sum.
                allSize =  internalUsed + externalUsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return allSize;
    }

    /**
     * Free bytes come from File.getFreeSpace on the internal path, plus the external path when
     * present. Any exception returns 0.
     */
    private long getFreeStorageSize(){
        long allSize = 0;
        try {
            StorageManager2 mStorageManager = StorageManager2.getInstance();
            String path = mStorageManager.getInternalStoragePath();
            File file = new File(path);
            long internalFree = file.getFreeSpace();
            long externalFree = 0;
            if(mStorageManager.hasExternalStorage()){
                path = mStorageManager.getExternalStoragePath();
                file = new File(path);
                externalFree = file.getFreeSpace();
            }
            allSize =  internalFree + externalFree;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allSize;
    }

        /**
         * Type 3 is sized as DOWNLOADS; every other value, which is 8 in practice, is sized as
         * BLUETOOTH.
         */
        private long getStatsCategorySize(int type){
            if (type == 3){
                return FileCategoryStats.getCategorySize(context, FileCategoryStats.DOWNLOADS);
            } else {
                return FileCategoryStats.getCategorySize(context, FileCategoryStats.BLUETOOTH);
            }
        }

    /**
     * Sums the second query column over every safe-box database found under the internal storage
     * path. The result is 0 when the directory is absent, empty or unreadable.
     */
    public long getSafeBoxSize(Context context) {
        SafeDatabaseHelper mHelper = null;
        SQLiteDatabase mDb = null;
        Cursor mCursor = null;
        long mQuerySize;
        long mAllSize = 0;
        // The query returns one aggregate row. Column 0 is the row count, which is not used, and
        // column 1 is the sum that gets added to the total.
        String[] mQueryColumns = new String[] {
                "count(*)", "+sum(ss)"
        };
        StorageManager2 mStorageManager = StorageManager2.getInstance();

        // The whole scan is skipped, returning 0, when StorageManager2 is null or
        // CommonUtils.isPhoneStorageZero returns true.
        if (null != mStorageManager && !CommonUtils.isPhoneStorageZero()) {
            String mInternalPath = mStorageManager.getInternalStoragePath();
            String mSafeBoxPath = mInternalPath + File.separator + ".File_SafeBox";
            File mSafeBoxDir = new File(mSafeBoxPath);
            if (mSafeBoxDir.exists()) {
                // listFiles returns null when the directory cannot be read, and that case is
                // treated like an empty box.
                File[] mSafeBoxList = mSafeBoxDir.listFiles();
                if (null != mSafeBoxList) {
                    for (int i = 0; i < mSafeBoxList.length; i++) {
                        // Only entries whose names are exactly 32 characters long, and that
                        // contain an msb.db file, are opened as databases.
                        if (mSafeBoxList[i].getName().length() == 32) {
                            File mDbFile = new File(mSafeBoxList[i].getAbsolutePath() + File.separator + "msb.db");
                            if (mDbFile.exists()) {
                                try {
                                    // The helper gets the entry's directory path with a trailing
                                    // separator, so each qualifying entry opens its own database.
                                    mHelper = new SafeDatabaseHelper(context, mSafeBoxList[i].getAbsolutePath() + File.separator);
                                    mDb = mHelper.getWritableDatabase();
                                    mCursor = mDb.query("ff", mQueryColumns, null, null, null, null, null, null);
                                    if (mCursor != null && mCursor.moveToNext()) {
                                        mQuerySize = mCursor.getLong(1);
                                        Logger.log("getSafeBoxAllFiles", "size = " + mQuerySize);
                                        mAllSize = mAllSize + mQuerySize;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The cursor and the helper are closed in every iteration, so
                                    // no entry's database stays open while the next one is read.
                                    if (mCursor != null)
                                        mCursor.close();
                                    if (mHelper != null)
                                        mHelper.close();
                                }
                            }
                        }
                    }
                    Logger.log("getSafeBoxAllFiles", "mQuerySizeStr = " + FileUtils.sizeToString(context, mAllSize));
                }
            }

        }
        return mAllSize;
    }

    /**
     * Adds up the on-disk length of every path stored in the favorite_file table. It returns 0
     * without querying when favoriteDbHelper.getOpened() is true.
     */
    public long getFavoritesSize(Context context) {
        long allSize = 0;
        Cursor c = null;
        FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(context);
        if (!favoriteDbHelper.getOpened()) {
            SQLiteDatabase db = null;
            try {
                db = favoriteDbHelper.getWritableDatabase();
                // A null cursor returns 0 from inside the try, and the finally block still marks
                // the helper closed and closes the database.
                c = db.rawQuery("select * from favorite_file", null);
                if (c == null) {
                    return allSize;
                }
                while(c.moveToNext()){
                    String mDstPath = c.getString(c
                            .getColumnIndex("_data"));
                    File file = new File(mDstPath);
                    // File.length returns 0 for a path that no longer exists, so a favorite whose
                    // file is gone adds nothing to the total.
                    long length = file.length();
                    allSize += length;
                    Logger.log("getFavoritesAllFiles", "length = " + length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // markClosed runs whether or not the query succeeded, before the database and
                // cursor are closed.
                favoriteDbHelper.markClosed();
                if (db != null) {
                    db.close();
                }
                if (c != null) {
                    c.close();
                }
            }
            Logger.log("getFavoritesAllFiles", "allSize = " + allSize);
        }
        return allSize;
    }

    /**
     * Returns the summed size that MediaStore reports for one category. Categories 0, 1 and 2 use
     * the image, video and audio tables; 4, 5 and 6 filter the generic files table by extension or
     * mime type. Any other category, or any error, yields 0.
     */
    public long getMediaCategorySize(int category,Context context) {
        long size = 0L;
        Uri uri = null;
        // The selection string is only filled in below; the empty default is never sent to the
        // provider.
        String selection = "";
        String[] columns = new String[] {
                "count(*)", "+sum(" + MediaStore.Files.FileColumns.SIZE + ")"
        };
        Cursor c = null;
        if (category == 0) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (1 == category) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (2 == category) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Files.getContentUri("external");
        }

        // Every selection starts by dropping rows whose _data matches the literal text 'null'.
        // Further conditions are appended with " and " in front.
        StringBuilder querySelection = new StringBuilder();
        querySelection.append("_data not like ");
        DatabaseUtils.appendEscapedSQLString(querySelection, "null");
        // When CommonUtils reports the private column exists and privacy mode is off, rows with
        // that flag equal to '1' are left out. Category 9 is the one exception.
        if (CommonUtils.isTctPrivateColumn(this.context)) {
            if (!CommonUtils.isInPrivacyMode(this.context)) {
                if (9 != category) {
                    querySelection.append(" and ");
                    querySelection.append("tct_is_private != ");
                    DatabaseUtils.appendEscapedSQLString(querySelection,
                            "1");
                }
            }
        }
        // This captures the shared prefix. Each category branch below appends more to the same
        // builder and takes a new snapshot.
        selection = querySelection.toString();

        // Example result: "_data not like 'null' and format!='12289' and (_data like '%.doc' or
        // ... or _data like '%.vcs')". Since '%.doc' only matches paths ending in .doc, .docx is
        // listed on its own.
        if (6 == category) {
            querySelection.append(" and ");
            querySelection.append("format!=");
            DatabaseUtils.appendEscapedSQLString(querySelection,
                    "12289");
            querySelection.append(" and (")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.doc");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.xls");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.ppt");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.docx");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.xlsx");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.xlsm");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.pptx");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.pdf");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.vcf");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.vcs");
            querySelection.append(")");
            selection = querySelection.toString();
        } else if (5 == category) {
            querySelection.append(" and ");
            querySelection.append("format!=");
            DatabaseUtils.appendEscapedSQLString(querySelection, "12289");
            querySelection
                    .append(" and (")
                    .append(MediaStore.Files.FileColumns.MIME_TYPE + " like ");
            DatabaseUtils
                    .appendEscapedSQLString(querySelection, "application/vnd.android.package-archive");
            querySelection.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelection, "%.apk");
            querySelection.append(")");

            selection = querySelection.toString();
        } else if (4 == category) {
            querySelection.append(" and (")
                    .append(MediaStore.Files.FileColumns.MIME_TYPE + " like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "application/zip");
            querySelection.append(" or ")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "%.rar");
            querySelection.append(" or ")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "%.zip");
            querySelection.append(" or ")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "%.tar");
            querySelection.append(" or ")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "%.7z");
            querySelection.append(")");
            selection = querySelection.toString();
        }
        try {
            // For images, video and audio, media rows whose _data also appears on a files-table
            // row with format 12289 are excluded by a subquery before the sum is taken.
            if ((category == 0) || (1 == category) || (2 == category)) {
                querySelection.append(" and (_data not in (select _data from files where format==12289))");
                selection = querySelection.toString();
                c = context.getContentResolver().query(uri,
                        columns, selection, null, null);
                if (c != null && c.moveToNext()) {
                    // Column 1 is the summed size. The first and only aggregate row is read, and
                    // size stays 0 when the cursor is null or empty.
                    size = c.getLong(1);
                }
            } else if ((6 == category)
                    || (5 == category) || (4 == category)) {
                c = context.getContentResolver().query(uri,
                        columns, selection, null, null);
                if (c != null && c.moveToNext()) {
                    size = c.getLong(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return size;
    }
    }

    /**
     * Collects files modified in the last seven days that are neither hidden nor directories into
     * recentFiles, and reports their summed size through onRecentFilesScanned.
     */
    public static class RecentFilesTask extends FileScanTask {

    /**
     * Set by requestStop and checked before each cursor row is turned into a FileInfo.
     */
    private boolean cancelled;

    /**
     * Sum of the sizes of the files actually added to the list. It is read in onPostExecute after
     * the scan finishes.
     */
    private long totalSize=0;

    private FileOperationCallback listener;
    private Context context;

    /**
     * The listener may be null, in which case only recentFiles is updated.
     */
    public RecentFilesTask(FileOperationCallback listener,Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Stops the row loop at its next check. cancel(true) also makes AsyncTask skip
     * onRecentFilesScanned.
     */
    public void requestStop() {
        cancelled = true;
        cancel(true);
    }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onRecentFilesScanned(totalSize);
            }
        }

    @Override
    protected Void doInBackground(Void... params) {
        FileManagerApplication.getInstance().recentFiles = queryRecentFiles(context);
        return null;
    }

    /**
     * 查询最近7天新增的文件
     *
     * @param context
     * @return
     */
    public List<FileInfo> queryRecentFiles(Context context) {
        List<FileInfo> fileItemList = new ArrayList<FileInfo>();
        Cursor cursor = null;

        try {
            Uri mfilesURI = MediaStore.Files.getContentUri("external");
            String[] columns = new String[] {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED
            };

            StringBuilder querySelection = new StringBuilder();
            // The selection keeps rows whose DATE_MODIFIED lies strictly between the two
            // CommonUtils values. Those values are compared with the column as they are, so they
            // must be in the column's own unit.
            querySelection.append(MediaStore.MediaColumns.DATA + " not like ");
            DatabaseUtils.appendEscapedSQLString(querySelection, "null");
            querySelection.append(" and ").append(MediaStore.MediaColumns.DATE_MODIFIED + " > " + CommonUtils.getSevenDaysTime());
            querySelection.append(" and ").append(MediaStore.MediaColumns.DATE_MODIFIED + " < " + CommonUtils.getCurrentTime());
            String mWhereClause = querySelection.toString();

            cursor = context.getContentResolver().query(
                    mfilesURI, columns, mWhereClause, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // On a stop, the rows gathered so far are returned without sorting. The
                    // finally block still closes the cursor.
                    if (cancelled){
                        cancel(true);
                        return fileItemList;
                    }
                    String outPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));
                    String mimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.SIZE));
                    long time = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                    // Example: "/sdcard/a/b.txt" has its last slash at index 9, so the parent is
                    // "/sdcard/a". A path with no slash, or a null path, throws, and the catch
                    // below ends the whole scan.
                    int keyPos = outPath.lastIndexOf("/");
                    String fileParentPath = outPath.substring(0, keyPos);

                    File mFile = new File(outPath);
                    // Directory rows are skipped entirely, so the list and totalSize cover regular
                    // entries only.
                    if (!mFile.isDirectory()) {
                        FileInfo mFileInfo = new FileInfo(context, mFile.isDirectory(), fileParentPath,
                                outPath, mFile);
                        // MediaStore's DATE_MODIFIED is in seconds, and multiplying by 1000 gives
                        // the milliseconds that FileInfo expects.
                        mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                        mFileInfo.setFileMime(mimeType);
                        mFileInfo.setHideFile(mFile.isHidden());
                        // A hidden file still gets a FileInfo built and logged, but it is neither
                        // listed nor counted in totalSize.
                        if (!mFile.isHidden()) {
                            fileItemList.add(mFileInfo);
                            totalSize = totalSize + size;
                        }
                        Logger.log("getRecentCreateFiles", "name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Sorting runs after the try block, so a list cut short by an exception is still sorted
        // before it is returned.
        Collections.sort(fileItemList, FileComparators.getComparator(
                FileComparators.SORT_SIZE));
        return fileItemList;
    }
    }

    /**
     * Lists .tmp and .log files plus empty files and empty folders into
     * FileManagerApplication.redundantFiles, and reports their summed size through
     * onRedundantFilesScanned.
     */
    public static class RedundantFilesTask extends FileScanTask {

    /**
     * Set by requestStop and checked before each row in both query passes.
     */
    private boolean cancelled;

    /**
     * Sum of the sizes of the listed, non-hidden entries from both passes.
     */
    private long totalSize=0;

    private FileOperationCallback listener;
    private Context context;

    /**
     * A null listener is allowed; the scan still updates redundantFiles.
     */
    public RedundantFilesTask(FileOperationCallback listener,Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void requestStop() {
        cancelled = true;
        cancel(true);
    }
        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onRedundantFilesScanned(totalSize);
            }
        }
    @Override
    protected Void doInBackground(Void... params) {
        FileManagerApplication.getInstance().redundantFiles = queryRedundantFiles(context);
        return null;
    }

    /**
     * 查询空文件以及无效文件
     *
     * @param context
     * @return
     */
    public List<FileInfo> queryRedundantFiles(Context context) {
        // Both query passes add into this one list, and it is sorted once at the end.
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        Cursor cursor = null;

        try {
            Uri mfilesURI = MediaStore.Files.getContentUri("external");
            String[] columns = new String[] {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.DATE_MODIFIED
            };

            /**TMP、Log*/
            StringBuilder querySelectionTmpLog = new StringBuilder();
            // First pass example: "_data not like 'null' and format!='12289' and (_data like
            // '%.tmp' or _data like '%.log')".
            querySelectionTmpLog.append(MediaStore.MediaColumns.DATA + " not like ");
            DatabaseUtils.appendEscapedSQLString(querySelectionTmpLog, "null");
            querySelectionTmpLog.append(" and ");
            querySelectionTmpLog.append("format!=");
            DatabaseUtils.appendEscapedSQLString(querySelectionTmpLog, "12289");
            querySelectionTmpLog.append(" and (")
                    .append(MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelectionTmpLog, "%.tmp");
            querySelectionTmpLog.append(" or ").append(
                    MediaStore.Files.FileColumns.DATA + " like ");
            DatabaseUtils.appendEscapedSQLString(
                    querySelectionTmpLog, "%.log");
            querySelectionTmpLog.append(")");
            String mWhereClauseTmpLog = querySelectionTmpLog.toString();

            cursor = context.getContentResolver().query(
                    mfilesURI,
                    columns, mWhereClauseTmpLog, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cancelled){
                        cancel(true);
                        // A stop during either pass returns what has been gathered so far,
                        // unsorted; the finally block closes the open cursor.
                        return fileList;
                    }
                    String outPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));
                    String mimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.SIZE));
                    long time = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                    int keyPos = outPath.lastIndexOf("/");
                    String fileParentPath = outPath.substring(0, keyPos);

                    File mFile = new File(outPath);
                    // Rows from the first pass are always recorded as regular files, without any
                    // check against the file system.
                    FileInfo mFileInfo = new FileInfo(context, false, fileParentPath,
                            outPath, mFile);
                    mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                    mFileInfo.setFileMime(mimeType);
                    mFileInfo.setHideFile(mFile.isHidden());

                    if (!mFile.isHidden()) {
                        fileList.add(mFileInfo);
                        totalSize = totalSize + size;
                    }
                    Logger.log("getSuperabundanceFile", "tmp and log :name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                }
                // Setting the cursor to null after closing it means the finally block will not
                // close the same cursor again once the second query has replaced it.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            /**空文件和空文件夹*/
            StringBuilder querySelectionAll = new StringBuilder();
            // Second pass covers rows whose size equals '0' as text; LIKE without wildcards only
            // matches that exact value. A zero-length .tmp or .log file, listed by the first pass,
            // is left out here.
            querySelectionAll.append(MediaStore.MediaColumns.DATA + " not like ");
            DatabaseUtils.appendEscapedSQLString(querySelectionAll, "null");
            querySelectionAll.append(" and (")
                    .append(MediaStore.MediaColumns.SIZE + " like ");
            DatabaseUtils
                    .appendEscapedSQLString(querySelectionAll, "0");
            querySelectionAll.append(")");
            String mWhereClause = querySelectionAll.toString();
            cursor = context.getContentResolver().query(
                    mfilesURI, columns,
                    mWhereClause, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cancelled){
                        cancel(true);
                        return fileList;
                    }
                    String outPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));
                    String mimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.SIZE));
                    long time = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                    int keyPos = outPath.lastIndexOf("/");
                    String fileParentPath = outPath.substring(0, keyPos);

                    File mFile = new File(outPath);
                    // A directory is listed only when listFiles returns an empty array. A null
                    // result, which comes from an unreadable folder, skips the row.
                    if (mFile.isDirectory()) {
                        File[] array = mFile.listFiles();
                        if (array != null && array.length == 0) {
                            FileInfo mFileInfo = new FileInfo(context, true, fileParentPath,
                                    outPath, mFile);
                            mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                            mFileInfo.setFileMime(mimeType);
                            mFileInfo.setHideFile(mFile.isHidden());
                            if (!mFile.isHidden()) {
                                fileList.add(mFileInfo);
                                totalSize = totalSize + size;
                            }
                            Logger.log("getSuperabundanceFile", "empty folder : name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                        }
                    } else if (size == 0 && !mFile.isDirectory() && !outPath.toLowerCase().matches(".*\\.(tmp|log)")) {
                        FileInfo mFileInfo = new FileInfo(context, false, fileParentPath,
                                outPath, mFile);
                        mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                        mFileInfo.setFileMime(mimeType);
                        mFileInfo.setHideFile(mFile.isHidden());

                        if (!mFile.isHidden()) {
                            fileList.add(mFileInfo);
                            totalSize = totalSize + size;
                        }
                        Logger.log("getSuperabundanceFile", "empty document : name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends both passes. Entries found up to that point are still sorted and
            // returned.
            Logger.log("getSuperabundanceFile", "e = " + e);
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Collections.sort(fileList, FileComparators.getComparator(
                FileComparators.SORT_SIZE));
        return fileList;
    }
    }


    /**
     * Lists apps that are not system apps, have a launcher entry and were last used between 30
     * days and three years ago. The list goes into appDetails, then onIdleAppsScanned is called.
     */
    public static class RecentAppsTask extends FileScanTask {
    /**
     * Set by requestStop and checked once per UsageStats entry.
     */
    private boolean cancelled;
    private FileOperationCallback listener;
    private Context context;

    /**
     * The listener may be null; appDetails is updated in any case.
     */
    public RecentAppsTask(FileOperationCallback listener,Context context) {
        this.listener = listener;
        this.context = context;
    }



        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onIdleAppsScanned();
            }
        }
    @Override
    protected Void doInBackground(Void... params) {
        FileManagerApplication.getInstance().appDetails = queryRecentApps(context);
        return null;
    }

            /**
             * Ends the usage loop at its next check. cancel(true) also suppresses
             * onIdleAppsScanned.
             */
            public void requestStop() {
        cancelled = true;
        cancel(true);
    }

    /*
     *  获取最近不常用的\超过1个月的 app
     *  userStats
     */
    public List<AppDetailBean> queryRecentApps(Context context) {
        List<AppDetailBean> appList = new ArrayList<>();
        try {
            // The formatter is used only to build log text; it does not affect which apps are
            // kept.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PackageManager mPackageManager = context.getPackageManager();
            // Usage stats are requested in yearly buckets over a window that runs from one hour
            // ago to now.
            Calendar beigin_time = Calendar.getInstance();
            beigin_time.add(Calendar.HOUR_OF_DAY, -1);
            Calendar end_time = Calendar.getInstance();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, beigin_time.getTimeInMillis(), end_time.getTimeInMillis());
            Logger.log("getLastTimeApp", "usageStats.size() = " + usageStats.size());
            if (usageStats != null) {
                // Each UsageStats entry is checked against three exclusions and then an age window
                // before it is added.
                for (UsageStats usageStat : usageStats) {
                    if (cancelled){
                        cancel(true);
                        // break leaves the loop and returns the apps collected so far.
                        break;
                    }
                    // contains means any package whose name includes this app's package name is
                    // skipped, along with any package that has no launch intent.
                    if (usageStat.getPackageName().contains(context.getPackageName())
                            || context.getPackageManager().getLaunchIntentForPackage(usageStat.getPackageName()) == null) {
                        Logger.log("getLastTimeApp", " continue usageStat.getPackageName() = " + usageStat.getPackageName());
                        continue;
                    }
                    // getApplicationInfo throws for a package that is not installed. The outer
                    // catch then ends the loop and keeps only the apps added before it.
                    ApplicationInfo info = mPackageManager.getApplicationInfo(usageStat.getPackageName(), PackageManager.GET_META_DATA);
                    // Apps flagged as system or as updated system apps are excluded.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        Logger.log("getLastTimeApp0827", "applicationLabel = " + mPackageManager.getApplicationLabel(info) + " ; system app usageStat.getPackageName() = " + usageStat.getPackageName());
                        continue;
                    }

                    CharSequence applicationLabel = mPackageManager.getApplicationLabel(info);
                    long time = usageStat.getLastTimeUsed();
                    String timeStr = sdf.format(new Date(time));
                    Logger.log("getLastTimeApp", "applicationLabel = " + applicationLabel + " ;time = " + timeStr + " ; usageStat.getPackageName() = " + usageStat.getPackageName());
                    // The age is converted to seconds and must fall between 2,592,000 (30 × 24 ×
                    // 60 × 60) and 94,608,000 (365 × 3 × 24 × 60 × 60), both ends included. Both
                    // products fit in an int.
                    if ((System.currentTimeMillis() - time) / 1000 >= 30 * 24 * 60 * 60
                            && (System.currentTimeMillis() - time) / 1000 <= 365 * 3 * 24 * 60 * 60) {// 30 days to 3 years
                        // Example: an app last used 45 days and 3 hours ago gives 45 after integer
                        // division by DAY_IN_MILLIS, so the text is "45 " followed by the day_ago
                        // string.
                        String desc = (System.currentTimeMillis() - time) / DateUtils.DAY_IN_MILLIS + " " + this.context.getString(R.string.day_ago);
                        appList.add(new AppDetailBean(usageStat.getPackageName(), applicationLabel.toString(), desc));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList;
    }

    }


    /**
     * Lists every MediaStore row of at least 500 MiB into largeFiles and reports their total
     * through onLargeFilesScanned. Hidden files are listed and counted here, unlike in the other
     * file tasks.
     */
    public static class LargeFilesTask extends FileScanTask {

    /**
     * Set by requestStop and checked before each row is read.
     */
    private boolean cancelled;

    /**
     * Sum of the sizes of every row listed, hidden files included.
     */
    private long totalSize=0;

    private FileOperationCallback listener;
    private Context context;

    /**
     * A null listener is allowed; largeFiles is still replaced.
     */
    public LargeFilesTask(FileOperationCallback listener,Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void requestStop() {
        cancelled = true;
        cancel(true);
    }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onLargeFilesScanned(totalSize);
            }
        }

        @Override
    protected Void doInBackground(Void... arg0) {
        FileManagerApplication.getInstance().largeFiles = queryLargeFiles(context);
        return null;
    }

    /**
     * 查询大于500M的文件
     *
     * @param context
     * @return
     */
    public List<FileInfo> queryLargeFiles(Context context) {
        Cursor cursor = null;
        List<FileInfo> fileItemList = new ArrayList<FileInfo>();

        Uri mFilesURI = MediaStore.Files.getContentUri("external");
        String[] columns = new String[] {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED
        };

        // The threshold is passed as a bound argument rather than joined into the SQL; 524288000
        // is 500 × 1024 × 1024.
        String mWhereClause = MediaStore.MediaColumns.SIZE + ">=?";
        String[] minSize = new String[] {
                "524288000"
        };

        try {
            cursor = context.getContentResolver().query(
                    mFilesURI, columns,
                    mWhereClause, minSize, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (cancelled){
                        cancel(true);
                        // A stop returns the rows gathered so far, unsorted; the cursor is closed
                        // by the finally block.
                        return fileItemList;
                    }
                    String outPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATA));

                    String mimeType = cursor.getString(cursor
                            .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                    long size = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.SIZE));
                    long time = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                    // Example: "/storage/v/big.mkv" yields the parent "/storage/v". A path with no
                    // slash throws, and the catch ends the scan.
                    int keyPos = outPath.lastIndexOf("/");
                    String fileParentPath = outPath.substring(0, keyPos);

                    // Every row is recorded as a regular file, with no directory check.
                    File mFile = new File(outPath);
                    FileInfo mFileInfo = new FileInfo(context, false, fileParentPath,
                            outPath, mFile);
                    mFileInfo.setFileMime(mimeType);
                    mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                    mFileInfo.setHideFile(mFile.isHidden());

                    fileItemList.add(mFileInfo);
                    totalSize = totalSize + size;
                    Logger.log("getLargeFiles", "name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Sorting happens after the try block, so a list cut short by an error is sorted too.
        Collections.sort(fileItemList, FileComparators.getComparator(
                FileComparators.SORT_SIZE));
        return fileItemList;
    }
    }


    /**
     * Finds files that share size and mime type with at least one other row and stores them in
     * duplicateFiles. onDuplicateFilesScanned reports their total.
     */
    public static class DuplicateFilesTask extends FileScanTask {

        /**
         * Set by requestStop and checked in both phases, including inside each per-group query.
         */
        private boolean cancelled;

        /**
         * Sum of the size of every row returned by the per-group queries, counted before the
         * hidden-file check.
         */
        private long totalSize=0;

        private FileOperationCallback listener;
        private Context context;

        /**
         * A null listener is allowed; duplicateFiles is still replaced.
         */
        public DuplicateFilesTask(FileOperationCallback listener,Context context) {
            this.listener = listener;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            FileManagerApplication.getInstance().duplicateFiles = queryDuplicateFiles(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (listener != null) {
                listener.onDuplicateFilesScanned(totalSize);
            }
        }


        /**
         * Stops either phase at its next check. cancel(true) also suppresses
         * onDuplicateFilesScanned.
         */
        public void requestStop() {
            cancelled = true;
            cancel(true);
        }

        /**
         * 查询重复的文件
         *
         * @param context
         * @return
         */
        public List<FileInfo> queryDuplicateFiles(Context context) {
            // fileItemList holds one sample row per group from the first phase, and fileInfos
            // collects every member of each group in the second phase and is the value returned.
            List<FileInfo> fileInfos = new ArrayList<FileInfo>();
            List<FileInfo> fileItemList = new ArrayList<FileInfo>();
            Cursor cursor = null;

            Uri mFilesURI = MediaStore.Files.getContentUri("external");
            String[] columns = new String[] {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATE_MODIFIED
            };

            try {
                // selection closes the provider's WHERE parenthesis to group by size and mime type
                String mWhereClause = "0==0) GROUP BY (_size),(mime_type) HAVING (COUNT(*) > 1";
                cursor = context.getContentResolver().query(
                        mFilesURI, columns, mWhereClause, null, null);
                // The grouped query returns one row per size and mime pair that has two or more
                // entries. Which row of a group is returned is up to SQLite.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (cancelled){
                            cancel(true);
                            return fileInfos;
                        }
                        String mimeType = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                        String outPath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DATA));
                        long size = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.MediaColumns.SIZE));
                        long time = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                        int keyPos = outPath.lastIndexOf("/");
                        String fileParentPath = outPath.substring(0, keyPos);

                        // Groups whose sample row has a null or empty mime type are never
                        // expanded.
                        if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                            File mFile = new File(outPath);
                            FileInfo mFileInfo = new FileInfo(context, false, fileParentPath,
                                    outPath, mFile);
                            mFileInfo.setFileMime(mimeType);
                            mFileInfo.updateSizeAndLastModifiedTime(size, time * 1000);
                            mFileInfo.setHideFile(mFile.isHidden());
                            // If the sample row is hidden, the whole group is dropped, because
                            // only samples kept in fileItemList are queried again.
                            if (!mFile.isHidden()) {
                                fileItemList.add(mFileInfo);
                            }
                        }
                        Logger.log("vsdvfd97", "name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                    }
                    // The cursor is nulled after closing so that the finally block will not close
                    // it a second time.
                    cursor.close();
                    cursor = null;
                }

                if (fileItemList.size() > 0) {
                    for (FileInfo fileInfo : fileItemList) {
                        if (cancelled){
                            cancel(true);
                            return fileInfos;
                        }
                        long mSize = fileInfo.getFileSize();
                        String mMime = fileInfo.getMime();
                        // Size and mime type are bound as strings, so each query returns all rows
                        // of one group. For example, three 1,024-byte image/jpeg files come back
                        // together.
                        cursor = context.getContentResolver().query(
                                mFilesURI, columns, "_size=? and mime_type=?", new String[] {
                                        mSize + "", mMime
                                }, null);
                        if (cursor != null) {

                            FileInfo temp = null;
                            while (cursor.moveToNext()) {
                                if (cancelled){
                                    cancel(true);
                                    return fileInfos;
                                }
                                String mimeType = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                                String outPath = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                                long size = cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.SIZE));
                                long time = cursor.getLong(cursor
                                        .getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));

                                int keyPos = outPath.lastIndexOf("/");
                                String fileParentPath = outPath.substring(0, keyPos);

                                File mFile = new File(outPath);
                                temp = new FileInfo(context, false, fileParentPath,
                                        outPath, mFile);
                                temp.setFileMime(mimeType);
                                // Every row is first marked false; after the loop, only the last
                                // row read from each group is set to true. With three rows, only
                                // the third is true.
                                temp.setCanShowTop(false);
                                temp.updateSizeAndLastModifiedTime(size, time * 1000);
                                // totalSize is increased before the hidden-file check, so hidden
                                // group members add to the total even though they are not listed.
                                totalSize = totalSize + size;
                                temp.setHideFile(mFile.isHidden());
                                if (!mFile.isHidden()) {
                                    fileInfos.add(temp);
                                }
                                Logger.log("vsdvfd97_new", "name = " + outPath + " ;mMimeType = " + mimeType + " ;size = " + size);
                            }
                            // temp stays null when the group query returns no rows, and then no
                            // flag is set.
                            if (temp != null) {
                                temp.setCanShowTop(true);
                            }
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // The collected members of all groups are sorted together by the SORT_SIZE comparator
            // before they are returned.
            Collections.sort(fileInfos, FileComparators.getComparator(
                    FileComparators.SORT_SIZE));
            return fileInfos;
        }
    }

}
