/*
 * Lets an activity drive the browser fragment through an interface; FileBaseActivity keeps it in
 * fileBrowser and calls it from its menus, buttons and popups.
 */
package com.obdarel.filemanager;

import java.util.List;

/**
 * What a host activity asks of the file browser fragment it shows: load a listing, climb up, the
 * selection and edit mode, the dialog answers and the view mode (list or grid).
 */
public interface FileBrowserCallback {

	/**
	 * Shows the listing of path (category < 0) or of a category. refreshMode says how it is read
	 * (CommonUtils.getRefreshMode), locationType where it lives (1 storage, 3 private, 4 safe box).
	 */
	void refreshList(String path, int category, int refreshMode, int locationType, boolean forceReload, boolean keepPosition);

	void navigateUp();

	void exitEditMode();

	void startSelection();

	void confirmSelection();

	void toggleSelectAll();

	void clearSelection();

	boolean isAllSelected();

	/**
	 * FileBaseActivity wraps each returned path in a FileInfo for the file operations.
	 */
	List<String> getSelectedPaths();

	List<String> getSelectedNames();

	void showRemoveDialog();

	void deleteSelectedFiles();

	void removeSelectedPrivateFiles();

	void onDialogClick(int which);

	void setOperationState(boolean running, Object operation);

	void setLoading(boolean loading);

	/**
	 * FileBaseActivity passes either "gridMode" or "listMode".
	 */
	void switchViewMode(String viewMode);
}
