package com.obdarel.filemanager.callback;

/**
 * Counts are passed as long, so totals beyond the int range still fit.
 */
public interface FileOperationCallback {

    void onIdleAppsScanned();

    void onCountA(long totalScanned);

    void onCountB(long totalScanned);

    void onCountC(long filesProcessed);

    void onCountD(long filesProcessed);

    void onFinish();

    // ScanResultActivity implements these too; nothing calls them, so they default to nothing.
    default void onTotalCount(long totalCount) {}

    default void onSkipFoldersCount(long skipFoldersCount) {}

    default void onSkipDrmFilesCount(long skipDrmFilesCount) {}

    default void onOperationStart() {}

    default void onSkipHiddenFilesCount(long skipHiddenFilesCount) {}

    default void onOperationFinish() {}
}
