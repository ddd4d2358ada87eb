/*
 * Turns storage broadcasts into calls on MountListener callbacks. The broadcasts covered are
 * mount, unmount, bad removal, eject and media-scanner start and finish. register builds a
 * receiver with a matching file-scheme filter and registers it; callers then attach listeners with
 * addListener. Mount and unmount dispatch runs while holding the receiver's lock; scanner and
 * eject dispatch does not.
 */
package com.obdarel.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obdarel.filemanager.manager.StorageManager2;

import java.util.ArrayList;

public class MountReceiver extends BroadcastReceiver {
    public interface MountListener {
        public void onMounted();

        public void onUnmounted(String path);

        public void onScanFinished();

        public void onScanStarted();

        public void onEject();
    }

    /**
     * Listeners are called in the order they were added, and adding the same listener twice makes
     * it receive each event twice.
     */
    private final ArrayList<MountListener> listeners = new ArrayList<MountListener>();

    public void addListener(MountListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Uri uri = intent.getData();
        String path = null;
        if (uri != null) {
            path = uri.getPath();
        }
        if (path == null || uri == null) {
            return;
        }
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            // The storage list is refreshed before any listener hears about the mount.
            StorageManager2.getInstance().refresh(context);
            synchronized (this) {
                for (MountListener listener : listeners) {
                    listener.onMounted();
                }
            }
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            synchronized (this) {
                for (MountListener listener : listeners) {
                    listener.onUnmounted(path);
                }
            }
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            for (MountListener listener : listeners) {
                listener.onScanFinished();
            }
        } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
            for (MountListener listener : listeners) {
                listener.onScanStarted();
            }
        }else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            for (MountListener listener : listeners) {
                listener.onEject();
            }
        }
    }

    public static MountReceiver register(Context context) {
        MountReceiver receiver = new MountReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, so without this data scheme the filter would match
        // none of the actions above.
        filter.addDataScheme("file");
        context.registerReceiver(receiver, filter);
        return receiver;
    }
}
