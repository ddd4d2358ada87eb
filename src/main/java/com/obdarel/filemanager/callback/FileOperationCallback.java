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
}
