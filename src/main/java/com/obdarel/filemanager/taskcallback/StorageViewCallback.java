/*
 * Callback contract for refreshing the UI, re-rendering landscape storage info, and toggling
 * progress.
 */
package com.obdarel.filemanager.taskcallback;

import android.view.View;

public interface StorageViewCallback {
    void refreshUi();

    void refreshStorageInfoUiForLand(View view);

    void setProgressVisible(boolean progressVisible);
}
