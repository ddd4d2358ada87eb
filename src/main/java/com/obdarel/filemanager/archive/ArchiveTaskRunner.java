/*
 * Wraps each compress or extract job as a Work and runs it on AsyncTask's thread pool, so several
 * jobs may run at once. The started task is returned so callers can cancel or wait on it. When the
 * job ends, the main thread scans the output on success, notifies the context, and opens the
 * result screen with a code such as "compress_succeed" or "uncompress_unsucceed".
 */
package com.obdarel.filemanager.archive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obdarel.filemanager.FileActionListener;
import com.obdarel.filemanager.activity.CompressAndExtractActivity;
import com.obdarel.filemanager.manager.MediaScanHelper;
import com.obdarel.filemanager.utils.FileInfo;

import java.util.List;

/**
 * The entry the lists' zip/unzip actions call: runs a CompressTask off the main thread, then opens
 * CompressAndExtractActivity with extra "compress_or_uncompress" telling the outcome. The new
 * archive or folder is indexed (MediaScanHelper) and a context that is a FileActionListener is told
 * first. The listener, if any, is called on the worker thread.
 */
public class ArchiveTaskRunner {

    public static final String EXTRA_RESULT = "compress_or_uncompress";

    /** Compresses the files into outputPath; formatType 1 = zip, 2 = 7z (as CompressTask.create). */
    public static AsyncTask<Void, Void, Boolean> compress(final Context context, final int formatType,
            final List<FileInfo> files, final String outputPath,
            final CompressTask.CompressListener listener) {
        return run(context, true, outputPath, new Work() {
            @Override
            public boolean run() {
                CompressTask task = CompressTask.create(formatType);
                // No task for formatType, or a task that cannot compress, reports failure before
                // anything is written.
                if (task == null || !task.canCompress()) {
                    return false;
                }
                task.setListener(listener);
                // compress runs only after prepareFileInfos returns true.
                return task.prepareFileInfos(files, outputPath) && task.compress();
            }
        });
    }

    /** Extracts archivePath into outputDir with the task its suffix names (.zip, .7z, .rar). */
    public static AsyncTask<Void, Void, Boolean> extract(final Context context, final String archivePath,
            final String outputDir, final CompressTask.CompressListener listener) {
        return run(context, false, outputDir, new Work() {
            @Override
            public boolean run() {
                // An unknown suffix gives 0, and extraction runs only if create returns a task for
                // that number.
                CompressTask task = CompressTask.create(getFormatType(archivePath));
                if (task == null) {
                    return false;
                }
                task.setListener(listener);
                return task.extract(archivePath, outputDir);
            }
        });
    }

    /** 1 for .zip, 2 for .7z, 3 for .rar (any letter case), else 0. */
    public static int getFormatType(String path) {
        // A null path is treated like one with no suffix and gives 0. Example: "Photos.ZIP" lowers
        // to "photos.zip" and gives 1.
        String lower = path == null ? "" : path.toLowerCase();
        if (lower.endsWith(".zip")) {
            return 1;
        } else if (lower.endsWith(".7z")) {
            return 2;
        } else if (lower.endsWith(".rar")) {
            return 3;
        }
        return 0;
    }

    private interface Work {
        boolean run();
    }

    private static AsyncTask<Void, Void, Boolean> run(final Context context, final boolean compress,
            final String output, final Work work) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return work.run();
            }

            @Override
            protected void onPostExecute(Boolean succeed) {
                // Only a successful job's output is scanned; the context and the result screen are
                // told either way.
                if (succeed) {
                    new MediaScanHelper(context).scanPath(output);
                }
                if (context instanceof FileActionListener) {
                    ((FileActionListener) context).onActionPerformed();
                }
                String result = (compress ? "compress_" : "uncompress_")
                        + (succeed ? "succeed" : "unsucceed");
                Intent intent = new Intent(context, CompressAndExtractActivity.class);
                intent.putExtra(EXTRA_RESULT, result);
                // Starting an activity from a non-Activity context, such as the application,
                // requires FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
