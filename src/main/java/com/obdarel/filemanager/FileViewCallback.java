/*
 * Callbacks a view implements so callers can switch its content, toolbar and loading state.
 */
package com.obdarel.filemanager;

public interface FileViewCallback {
    void showContent();

    void hideContent();

    void onDataRefreshed();

    void onBackPressed();

    void onLoadStarted();

    void onLoadFinished();

    void setToolbarVisible(boolean visible);
}
