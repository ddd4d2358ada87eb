/*
 * Shows scanned or browsed files in a RecyclerView and handles tapping, selecting, opening files
 * and entering folders, with a three-button bottom bar for move, delete and detail. The rows live
 * in the private list files: loadDirectory, setFiles and onEvent clear and refill it in place, and
 * refreshList hands it to the ScanResultAdapter. Tap and long-press arrive through the adapter's
 * listener callbacks, and the buttons that are enabled follow the adapter's selected count. More
 * than one selected item enables move and delete, exactly one also enables detail, and none
 * disables all three. The host must be a ScanResultActivity that implements View.OnClickListener,
 * because button clicks and title or selection-mode updates go to it. Setup runs in lifecycle
 * order: onAttach stores the activity and app, onCreateView inflates the view once and reuses it,
 * and onActivityCreated builds the adapter.
 */
package com.obdarel.filemanager.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.ralrobex.spaceplus.eventbus.ScanEvent;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.activity.ScanResultActivity;
import com.obdarel.filemanager.adapter.ScanResultAdapter;
import com.obdarel.filemanager.dialog.CommonDialogFragment;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists scan results and reacts to ScanEvent. Tap, long-press and the bottom bar all depend on the
 * app-wide scanResultMode and on the adapter's selection count.
 */
public class ScanResultFragment extends FileBrowserFragment implements EventSubscriber<ScanEvent>, ScanResultAdapter.ItemClickListener {
    private RecyclerView recyclerView;
    private ScanResultAdapter adapter;
    private LinearLayoutManager layoutManager;
    protected FileManagerApplication app;
    /**
     * The host activity, stored in onAttach and cast to ScanResultActivity for the snackbar, title
     * and selection-mode calls.
     */
    Activity activity;
    private View rootView;
    LinearLayout bottomMoveLayout, bottomDetailLayout, bottomDeleteLayout, bottomOptionLayout;
    /**
     * The backing rows, cleared and refilled in place by every load and given to adapter.setFiles
     * on each refresh.
     */
    private List<FileInfo> files = new ArrayList<FileInfo>();
    /**
     * The most recent delete confirmation dialog, shown under the tag DeleteDialogTag.
     */
    protected CommonDialogFragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events are received for the whole fragment
        // lifetime and not only while a view exists.
        EventBus.getInstance().register(ScanEvent.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(ScanEvent.class, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept after the view is destroyed. When it is reused it must first be
        // removed from its old parent, because an Android view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.scan_fragment_list, container, false);
            initViews(rootView);
        }
        // Every returned view starts with all three buttons disabled. This works on reuse because
        // the button fields were already filled by the first inflate.
        updateBottomButtons(false, false, false);
        return rootView;
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.scaan_result_recyclerview);
        bottomOptionLayout = (LinearLayout) rootView.findViewById(R.id.scan_bottom_option);
        bottomMoveLayout = (LinearLayout) rootView.findViewById(R.id.scan_bottom_move);
        bottomDeleteLayout = (LinearLayout) rootView.findViewById(R.id.scan_bottom_delete);
        bottomDetailLayout = (LinearLayout) rootView.findViewById(R.id.scan_bottom_detail);
    }

    public void hideBottomOption() {
        if (bottomOptionLayout != null) {
            bottomOptionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new adapter is built each time, but the files list survives, so rows loaded earlier
        // show again.
        adapter = new ScanResultAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setFiles(files);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        // The host activity handles the move, delete and detail clicks. The cast throws
        // ClassCastException if the activity does not implement View.OnClickListener.
        bottomMoveLayout.setOnClickListener((View.OnClickListener)getActivity());
        bottomDeleteLayout.setOnClickListener((View.OnClickListener)getActivity());
        bottomDetailLayout.setOnClickListener((View.OnClickListener)getActivity());
        // The same manager set just above, kept for the visible-range queries in scrollToPosition.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    /**
     * With scanResultMode 2 a tap toggles selection. With 1 it opens files only and ignores
     * directories. With 16 it also descends into directories. Any other value does nothing.
     */
    @Override
    public void onItemClick(int position) {
        try {
            if (FileManagerApplication.getInstance().scanResultMode == 2) {
                adapter.toggleItem(position);
                // Example: toggling a second row makes the count 2, so move and delete stay on and
                // detail turns off. Toggling back down to 0 disables all three.
                if (adapter.getSelectedCount() > 1) {
                    updateBottomButtons(true, true, false);
                } else if (adapter.getSelectedCount() == 1) {
                    updateBottomButtons(true, true, true);
                } else {
                    updateBottomButtons(false, false, false);
                }
                ((ScanResultActivity) activity).enterPathMode(adapter.getSelectedCount() + "");
                ((ScanResultActivity) activity).updateSelectAllIcon(adapter.isAllSelected());
                adapter.notifyDataSetChanged();
            } else if (FileManagerApplication.getInstance().scanResultMode == 1) {
                FileInfo fileInfo = adapter.getFileInfo(position);
                if (!fileInfo.isDirectory()) {
                    openFile(fileInfo, false);
                }
            } else if (FileManagerApplication.getInstance().scanResultMode == 16) {
                FileInfo fileInfo = adapter.getFileInfo(position);
                if (fileInfo.isDirectory()) {
                    // The folder is remembered so that a later enter ScanEvent reloads this same
                    // folder.
                    app.selectedPath = fileInfo.getFileAbsolutePath();
                    loadDirectory(fileInfo);
                } else {
                    openFile(fileInfo, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the rows with the children of the given folder, in the order listChildren returns
     * them, and gives each child folder its own child count. If the folder does not exist, the
     * current rows are left unchanged.
     */
    private void loadDirectory(FileInfo fileInfo) {
        ArrayList<FileInfo> files = new ArrayList<>();
        File file = new File(fileInfo.getFileAbsolutePath());
        if (file!=null && file.exists()) {
            for (File childFile : ScanResultActivity.listChildren(file)) {
                FileInfo childFileInfo = new FileInfo(activity, childFile);
                if (childFile.isDirectory()) {
                    // This costs one extra listing for each subfolder.
                    childFileInfo.setFolderCount(ScanResultActivity.listChildren(childFile).length);
                }
                files.add(childFileInfo);
            }
            // The new list is built in full before the shared list is cleared, so an exception
            // while listing leaves the old rows in place.
            this.files.clear();
            this.files.addAll(files);
            refreshList();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Long-press enters selection mode 2 and checks the pressed row, whatever mode was active
        // before.
        FileManagerApplication.getInstance().scanResultMode = 2;
        adapter.getFileInfo(position);
        adapter.setItemChecked(position, true);
        // Long-press is what reveals the bottom bar; hideBottomOption hides it again.
        bottomOptionLayout.setVisibility(View.VISIBLE);
        updateBottomButtons(true, true, true);
        ((ScanResultActivity)activity).enterPathMode("1");
        ((ScanResultActivity)activity).updateSelectAllIcon(adapter.isAllSelected());
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Each flag controls one button on its own: on means full opacity and enabled, off means half
     * opacity and disabled.
     */
    private void updateBottomButtons(boolean isMove, boolean isDelete, boolean isDetail) {
        bottomMoveLayout.setAlpha(isMove?1.0f:0.5f);
        bottomMoveLayout.setEnabled(isMove);
        bottomDeleteLayout.setAlpha(isDelete?1.0f:0.5f);
        bottomDeleteLayout.setEnabled(isDelete);
        bottomDetailLayout.setAlpha(isDetail?1.0f:0.5f);
        bottomDetailLayout.setEnabled(isDetail);
    }

    /**
     * The list is copied without notifying the adapter. The rows appear on the next refreshList,
     * or when onActivityCreated gives the list to a new adapter.
     */
    public void setFiles(List<FileInfo> files) {
        this.files.clear();
        this.files.addAll(files);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        app = FileManagerApplication.getInstance();
    }

    /**
     * Returns true when every row was selected and it cleared them, and false when it selected
     * all. Neither branch updates the buttons; toggleSelectAll does that afterwards.
     */
    public boolean selectAllOrNone() {
        boolean cleared = false;
        if (adapter.isAllSelected()) {
            cleared = true;
            adapter.clearSelected();
        } else {
            adapter.setAllChecked(true);
        }
        return cleared;
    }
    @Override
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    /** The toolbar's select-all: every row, or none when all were selected. */
    @Override
    public void toggleSelectAll() {
        selectAllOrNone();
        refreshBottomButtons();
    }

    /**
     * Uses the same count-to-button rule as a tap in selection mode. For example, after select-all
     * on five rows the count is 5, so detail stays disabled.
     */
    public void refreshBottomButtons() {
        if (adapter.getSelectedCount() > 1) {
            updateBottomButtons(true, true, false);
        } else if (adapter.getSelectedCount() == 1) {
            updateBottomButtons(true, true, true);
        } else {
            updateBottomButtons(false, false, false);
        }
    }

    /**
     * Returns to scanResultMode 1 with nothing selected and all buttons disabled.
     */
    public void switchToBrowseMode() {
        FileManagerApplication.getInstance().scanResultMode = 1;
        adapter.clearSelected();
        refreshBottomButtons();
    }

    public long getSelectedCount() {
        return adapter.getSelectedCount();
    }

    /**
     * Opens the file with a VIEW intent that grants read and write access to the URI. With
     * app.isMediaUri the URI comes from FileUtils.getMediaContentUri and the intent gets the extra
     * isFiles; otherwise FileUtils.getContentUri builds it and receives openWithChooser. Any
     * failure to start shows the same toast.
     */
    private void openFile(FileInfo fileInfo, boolean openWithChooser) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Audio category: pass the selection tag to the viewer
        if (FileCategoryStats.category == 9) {
            intent.putExtra("SELECTION_TAG", 02);
        }
        String filePath = fileInfo.getFileAbsolutePath();
        String mimeType = fileInfo.getMime();

        Uri uri;
        if (app.isMediaUri) {
            uri = FileUtils.getMediaContentUri(fileInfo.getFile(), app.fileManager, mimeType);
            intent.putExtra("isFiles", true);
        } else {
            uri = FileUtils.getContentUri(fileInfo.getFile(), app.fileManager, mimeType, openWithChooser);
        }
        // mimeType must not be null here. It is lowercased and passed through
        // FileUtils.getAudioMimeType before it is set on the intent.
        String lowerMimeType = mimeType.toLowerCase();
        LogUtils.d("filemanager", "Open uri file: " + uri + " mimeType=" + lowerMimeType);
        intent.setDataAndType(uri, FileUtils.getAudioMimeType(lowerMimeType));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // The flag is set before the start attempt and stays set even when the start throws.
            SafeFileCounter.isCounting = true;
            startActivity(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.msg_unable_open_file_in_app, Toast.LENGTH_SHORT).show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            LogUtils.d("filemanager", "Open uri file: " + uri + " mimeType=" + lowerMimeType + "==exception e==>" + e);
            Toast.makeText(activity, R.string.msg_unable_open_file_in_app, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.msg_unable_open_file_in_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Throws when nothing is selected; showDeleteDialog checks for that before it calls this.
     */
    public FileInfo getFirstItem() {
        return adapter.getSelectedItems().get(0);
    }
    public List<FileInfo> getItems() {
        return adapter.getSelectedItems();
    }
    /**
     * Does nothing when the fragment is detached or nothing is selected. One selected item gives
     * the delete string, a space, the item's name in bold italic, and a question mark; more than
     * one gives the shared multi-item message.
     */
    public void showDeleteDialog() {
        if (!isAdded() || adapter.getSelectedItems().size() == 0) {
            return;
        }
        FileInfo firstItem = getFirstItem();
        String name = null;
        if (firstItem != null) {
            name = firstItem.getFileName();
        }
        SpannableString deleteItem = new SpannableString(name);
        StyleSpan nameFont = new StyleSpan(Typeface.BOLD_ITALIC);
        deleteItem.setSpan(nameFont, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence dialogMessage;
        if(getSelectedCount() == 1){
            dialogMessage = TextUtils.concat(getResources().getString(R.string.delete), " ", deleteItem, "?");
        }else{
            dialogMessage = getResources().getString(R.string.multi_alert_delete_message);
        }
        dialogFragment = CommonDialogFragment.newInstance(getFragmentManager(), dialogMessage, "DeleteDialogTag");
        dialogFragment.show();
    }
    /**
     * Pushes the row list to the adapter, redraws the list and disables all three buttons.
     */
    public void refreshList() {
        adapter.setFiles(files);
        adapter.notifyDataSetChanged();
        updateBottomButtons(false, false, false);
    }
    @Override
    public void onEvent(ScanEvent event) {
        try {
            // Registration lasts until onDestroy, so events can arrive while the fragment is
            // detached; they are dropped here before any view is touched.
            if (!isAdded()) {
                return;
            }
            // Every event handled past this point sets the storage marker to phoneItem, even one
            // that only exits selection mode.
            app.storageItem = "phoneItem";
            // Enter: reload app.selectedPath sorted with comparator 4, return to scanResultMode 1,
            // and leave selection mode. The title is the storage name for a storage root,
            // otherwise the folder's own name. Any other event only leaves selection mode.
            if (event.isEnter()) {
                ((ScanResultActivity) activity).showPasteSnackbar();
                // With no selected path, nothing is reloaded and selection mode is not exited.
                if (app.selectedPath != null) {
                    ArrayList<FileInfo> files = new ArrayList<>();
                    File file = new File(app.selectedPath);
                    // If the folder is missing, the old rows stay, but the mode is still reset and
                    // the title is still set from the path.
                    if(file!=null && file.exists()){
                        for (File childFile : ScanResultActivity.listChildren(file)) {
                            FileInfo childFileInfo = new FileInfo(this.activity, childFile);
                            if (childFile.isDirectory()) {
                                childFileInfo.setFolderCount(ScanResultActivity.listChildren(childFile).length);
                            }
                            files.add(childFileInfo);
                        }
                        Collections.sort(files, FileComparators.getComparator(FileComparators.SORT_SIZE));
                        this.files.clear();
                        this.files.addAll(files);
                        refreshList();
                    }
                    // This runs after refreshList, so the adapter selection ends cleared and all
                    // three buttons disabled.
                    switchToBrowseMode();
                    ((ScanResultActivity)activity).exitSelectionMode();

                    StorageManager2 storageManager = StorageManager2.getInstance();
                    String title = null;
                    if (storageManager.isInternal(app.selectedPath))
                        title = getResources().getString(R.string.draw_left_phone_storage_n);
                    else if (storageManager.isSdCard(app.selectedPath))
                        title = getResources().getString(R.string.sd_card);
                    else if (storageManager.isUsbOtg(app.selectedPath))
                        title = getResources().getString(R.string.usbotg);
                    else
                        title = file.getName();
                    ((ScanResultActivity)activity).setTitleText(title);
                }
            } else {
                ((ScanResultActivity)activity).exitSelectionMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedItem(FileInfo fileInfo) {
        adapter.selectSingle(fileInfo);
    }

    /**
     * Brings the selected row into view based on where it sits relative to the visible range. At
     * or above the first visible row it scrolls straight to that row; inside the range it scrolls
     * the row to the top; below the range it scrolls to the row after it, or to the row itself
     * when it is the last.
     */
    public void scrollToPosition() {
        try {
            int itemCount = adapter.getItemCount();
            int lastPostion = itemCount - 1;
            int selectedPosition = adapter.findSelectedPosition();

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (selectedPosition <= first) {
                recyclerView.scrollToPosition(selectedPosition);
            } else if (selectedPosition <= last) {
                // getChildAt takes an index among the attached children, so the first visible
                // position is subtracted. Example: rows 3 to 10 visible and row 7 selected gives
                // child 4, scrolled up by its top offset.
                int top = recyclerView.getChildAt(selectedPosition - first).getTop();
                recyclerView.scrollBy(0, top);
            } else if (selectedPosition == lastPostion) {
                recyclerView.scrollToPosition(lastPostion);
            } else {
                recyclerView.scrollToPosition(selectedPosition + 1);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure, such as an empty list or a missing child view, is only printed, and the
            // scroll is skipped.
            e.printStackTrace();
        }
    }
    public void clearSelection() {
        adapter.clearCurrentSelection();
    }
}
