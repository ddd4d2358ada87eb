package com.obdarel.filemanager.stub;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the device's storage-stats service behind StorageStatsManager.queryStatsForUid,
 * which Robolectric's ShadowStorageStatsManager leaves out: it answers with the stats given by
 * addStorageStats for the installed package that owns the uid, on that volume. Tests use it with
 * {@code @Config(shadows = StorageStatsStub.class)}.
 */
@Implements(StorageStatsManager.class)
public class StorageStatsStub extends ShadowStorageStatsManager {

    @Implementation
    protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws IOException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Answers with the first installed package that has this uid only, and always for the
        // calling process's user; the platform's queryStatsForUid sums every package sharing the
        // uid, for the user that uid belongs to.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && info.applicationInfo.uid == uid) {
                try {
                    return queryStatsForPackage(storageUuid, info.packageName, Process.myUserHandle());
                } catch (PackageManager.NameNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }
        throw new SecurityException("no package with uid " + uid);
    }
}
