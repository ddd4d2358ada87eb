/*
 * Callbacks for each scan category, each passing the byte total it found, plus a final onFinish.
 */
package com.obdarel.filemanager.callback;

public interface FileOperationCallback {

    void onIdleAppsScanned();

    void onLargeFilesScanned(long totalSize);

    void onRedundantFilesScanned(long totalSize);

    void onRecentFilesScanned(long totalSize);

    void onDuplicateFilesScanned(long totalSize);

    void onFinish();
}
