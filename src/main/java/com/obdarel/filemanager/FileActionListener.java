/*
 * Callback interface with one no-argument method that an implementer runs when notified of an
 * action.
 */
package com.obdarel.filemanager;

public interface FileActionListener {
    void onActionPerformed();
}
