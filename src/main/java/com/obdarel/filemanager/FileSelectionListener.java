/*
 * Contract for setting, reading and redrawing a boolean selection mode.
 */
package com.obdarel.filemanager;

public interface FileSelectionListener {
    void setSelectionMode(boolean selected);

    boolean isSelectionMode();

    void refreshSelection();
}
