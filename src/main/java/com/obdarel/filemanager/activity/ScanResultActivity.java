/*
 * Shows one of the app-wide scan result lists (large, redundant, recently created or duplicate
 * files), picked by the "scan_result_enter" intent extra, and lets the user select, delete, move,
 * paste into or inspect the entries. The shown list is fileList, which every loader and refresh
 * path clears, refills and hands to ScanResultFragment through setFiles. A shared scanResultMode
 * number on the application object steers the back key and the edit button: 1 browses the results,
 * 2 is checked as selection, 16 is the move-target picker set by enterMoveMode, and 19 is set by
 * pasteFiles. While a target is being picked, the phone, SD and OTG buttons list folders of that
 * storage and remember the last folder of each in primaryPath, secondaryPath and tertiaryPath.
 * Deletions report back as DeleteEvent, which is received between onCreate's register and
 * onDestroy's unregister.
 */
package com.obdarel.filemanager.activity;

import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrobex.spaceplus.eventbus.DeleteEvent;
import com.ralrobex.spaceplus.eventbus.EventBus;
import com.ralrobex.spaceplus.eventbus.EventSubscriber;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.callback.FileOperationCallback;
import com.obdarel.filemanager.dialog.AlertDialogFragment;
import com.obdarel.filemanager.dialog.CommonDialogFragment;
import com.obdarel.filemanager.dialog.DetailDialogFragment;
import com.obdarel.filemanager.dialog.DialogHelper;
import com.obdarel.filemanager.drm.DrmManager;
import com.obdarel.filemanager.fragment.ScanResultFragment;
import com.obdarel.filemanager.log.DebugLog;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.MediaScanHelper;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.singleton.SelectionTracker;
import com.obdarel.filemanager.singleton.WaittingTaskList;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.FileUtils;
import com.obdarel.filemanager.utils.LogUtils;
import com.obdarel.filemanager.utils.TaskInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each interface has its own role here. DialogInterface.OnClickListener handles the delete
 * confirmation buttons, View.OnClickListener handles the toolbar, bottom and storage buttons, and
 * EventSubscriber rebuilds the list after a delete. The FileOperationCallback scan methods have
 * empty bodies.
 */
public class ScanResultActivity extends FileBaseActivity implements DialogInterface.OnClickListener,
        View.OnClickListener, EventSubscriber<DeleteEvent>, FileOperationCallback {

    /**
     * The custom toolbar that initToolbar fills with the inflated scan_result_actionbar view.
     */
    private Toolbar toolbar = null;
    private ImageView backButton;
    private ImageView editButton;
    private ImageView selectAllButton;
    private ImageView createButton;
    /**
     * One list instance for the whole activity. Loaders and refresh paths clear it and add into it
     * rather than replacing it, and each then passes this same object to resultFragment.setFiles.
     */
    public List<FileInfo> fileList = new ArrayList<FileInfo>();
    private ScanResultFragment resultFragment;
    /**
     * Heading of the chosen result list. It is set only in loadResultsFromIntent and put back into
     * pathText by exitSelectionMode. It stays null when the intent extra matched none of the four
     * sources.
     */
    private String title;
    private TextView pathText;
    /**
     * Copy of the matched intent extra. reloadList and onEvent use it to pick the same application
     * list again, and pasteFiles and the delete confirmation pass it into the task they create.
     */
    private String enterSource;
    /**
     * Kept so the dialog built by showFileDetail stays referenced after it is shown.
     */
    private DetailDialogFragment detailDialog;
    /**
     * Holds the last dialog made by showCreateFolderDialog; its name input goes to
     * CreateFolderListener.
     */
    AlertDialogFragment.EditTextDialogFragment createFolderDialog;

    /**
     * layout init
     */
    @Override
    public void initViews() {
        // Order matters. initToolbar sets pathText and resultFragment must exist before
        // loadResultsFromIntent uses both. scanResultMode 1 makes back finish the activity.
        setContentView(R.layout.scan_result_main);
        snackbarLayout = (LinearLayout) findViewById(R.id.snackbarlayout);
        snackbarText = (TextView) findViewById(R.id.snackbarlayout_text);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Layout params of the app bar's first child, taken straight after the app bar is found so
        // later code can reach them without another lookup.
        appBarChildParams = (AppBarLayout.LayoutParams) appBarLayout.getChildAt(0).getLayoutParams();
        floatingButtonContainer = findViewById(R.id.floating_action_button_container);
        floatingButton = (ImageButton) findViewById(R.id.floating_action_button);
        // The floating button doubles as the paste button: onClick sends its id to pasteFiles.
        floatingButton.setOnClickListener(this);
        floatingButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_move_white));
        copyMoveStorageLayout = (LinearLayout) findViewById(R.id.copy_move_sdotg);
        phoneStorageLayout = (LinearLayout) findViewById(R.id.phone_ll_fragment);
        sdStorageLayout = (LinearLayout) findViewById(R.id.sd_ll_fragment);
        otgStorageLayout = (LinearLayout) findViewById(R.id.otg_ll_fragment);

        // The three storage buttons all go through onClick, which records the current folder
        // before switching storage.
        phoneStorageLayout.setOnClickListener(this);
        sdStorageLayout.setOnClickListener(this);
        otgStorageLayout.setOnClickListener(this);
        FileManagerApplication.getInstance().scanResultMode = 1;
        initToolbar();
        // The fragment is created before loadResultsFromIntent, because that method calls setFiles
        // on it even when no extra matched.
        resultFragment = new ScanResultFragment();
        loadResultsFromIntent();
        showResultFragment();
    }

    /**
     * Picks the application list whose extra matches, sorts that shared list in place by size, and
     * copies it into fileList. The sort reorders the application's own list, not a copy. A missing
     * intent or an unknown extra leaves fileList empty and title null, but setFiles still runs.
     */
    private void loadResultsFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fileList.clear();
            // Only these four exact strings are recognised; any other value, or no extra at all,
            // falls through every branch.
            String source = intent.getStringExtra("scan_result_enter");
            if ("scan_result_enter_from_largefiles".equals(source)) {
                title = getString(R.string.main_large_files);
                enterSource = "scan_result_enter_from_largefiles";
                // pathText must already exist here, which is why initViews runs initToolbar first.
                pathText.setText(title);
                Collections.sort(FileManagerApplication.getInstance().largeFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
                fileList.addAll(FileManagerApplication.getInstance().largeFiles);
            } else if ("scan_result_enter_from_redundant_files".equals(source)) {
                title = getString(R.string.main_redundant_files);
                enterSource = "scan_result_enter_from_redundant_files";
                pathText.setText(title);
                Collections.sort(FileManagerApplication.getInstance().redundantFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
                fileList.addAll(FileManagerApplication.getInstance().redundantFiles);
            } else if ("scan_result_enter_from_recently_created_files".equals(source)) {
                title = getString(R.string.main_recently_created_files);
                enterSource = "scan_result_enter_from_recently_created_files";
                pathText.setText(title);
                Collections.sort(FileManagerApplication.getInstance().recentFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
                fileList.addAll(FileManagerApplication.getInstance().recentFiles);
            } else if ("scan_result_enter_from_duplicate_files".equals(source)) {
                title = getString(R.string.main_duplicate_files);
                enterSource = "scan_result_enter_from_duplicate_files";
                pathText.setText(title);
                // Pruning changes the application's duplicateFiles list itself, so the files it
                // drops are gone for every later reader, not only for this screen.
                dedupeDuplicateFiles();
                fileList.addAll(FileManagerApplication.getInstance().duplicateFiles);
            }
        }
        // Runs outside the intent check, so the fragment always gets a list, possibly empty.
        resultFragment.setFiles(fileList);
    }

    /**
     * Puts resultFragment into scan_result_content and starts a fresh selection.
     * commitAllowingStateLoss lets the commit proceed even after the activity state has been
     * saved, without the exception a plain commit would throw.
     */
    private void showResultFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.scan_result_content, resultFragment);
        ft.commitAllowingStateLoss();
        // currentFragment is what the negative dialog button later forwards to, so it must point
        // at the fragment just committed.
        currentFragment = resultFragment;

        if (null != currentFragment && null != mApplication) {

            // A new SelectionTracker on every show drops any selection left from an earlier
            // screen.
            mApplication.selectionTracker = new SelectionTracker();
            mApplication.setSelectionTracker(mApplication.selectionTracker);
        }
    }

    /**
     * Inflates the custom bar into the toolbar, makes it the support action bar and wires the four
     * toolbar buttons to onClick. It must run before loadResultsFromIntent, which writes pathText.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.scan_result_toolbar);
        //-- custom view
        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; toolbar.addView below attaches it.
        View view = inflate.inflate(R.layout.scan_result_actionbar, null);
        if (view != null) {
            toolbar.addView(view);
            setSupportActionBar(toolbar);
            Drawable drawable = getResources().getDrawable((R.drawable.ic_back));
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            // The mask limits the change to the custom-view flag, so other display flags are left
            // as they were until the calls below.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The system up arrow stays hidden; scan_result_back inside the custom view plays that
            // role instead.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        normalBar = (RelativeLayout) view.findViewById(R.id.normal_bar);

        backButton = (ImageView) view.findViewById(R.id.scan_result_back);
        backButton.setOnClickListener(this);

        editButton = (ImageView) view.findViewById(R.id.scan_result_edit);
        editButton.setOnClickListener(this);

        pathText = (TextView) view.findViewById(R.id.scan_result_path_text);

        selectAllButton = (ImageView) view.findViewById(R.id.scan_result_selector_all);
        selectAllButton.setOnClickListener(this);

        createButton = (ImageView) view.findViewById(R.id.scan_result_create);
        createButton.setOnClickListener(this);
    }

    /**
     * Handles this screen's buttons by id and then always calls the base class, so it also sees
     * every click, including the ones handled here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_result_back:
                // onBackAction has an empty body, so the toolbar back button just finishes the
                // activity, whatever scanResultMode is.
                onBackAction();
                finish();
                break;

            case R.id.scan_result_edit:
                // The edit button leaves the current mode; exitSelectionMode decides what that
                // means from scanResultMode.
                exitSelectionMode();
                break;

            case R.id.scan_result_selector_all:
                toggleSelectAll();
                break;

            case R.id.scan_result_create:
                createFolder();
                break;

            case R.id.scan_bottom_move:
                enterMoveMode();
                break;

            case R.id.scan_bottom_delete:
                // Any exception from the fragment is printed and dropped, so a failed delete
                // dialog leaves the screen as it was.
                try {
                    resultFragment.showDeleteDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.scan_bottom_detail:
                try {
                    // The detail dialog is built for one file only, the one getFirstItem returns;
                    // any exception there, including a null item reaching showFileDetail, is
                    // printed and swallowed.
                    FileInfo item = resultFragment.getFirstItem();
                    showFileDetail(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.floating_action_button:
                pasteFiles();
                break;

            case R.id.phone_ll_fragment:
                // The current folder is saved under its storage before the switch, so returning to
                // that storage later reopens it. Icons are updated on every tap, but files are
                // reloaded only when a different storage is picked, since storageItem names the
                // storage already shown.
                updateStoragePaths();
                updateStorageIcons(true, false, false);
                if (!"phoneItem".equals(mApplication.storageItem)) {
                    loadPhoneFiles();
                    // Recorded after loading, so the next tap on the same button skips the reload.
                    mApplication.storageItem = "phoneItem";
                }
                break;

            case R.id.sd_ll_fragment:
                updateStoragePaths();
                updateStorageIcons(false, true, false);
                if (!"sdItem".equals(mApplication.storageItem)) {
                    loadSdCardFiles();
                    mApplication.storageItem = "sdItem";
                }
                break;

            case R.id.otg_ll_fragment:
                updateStoragePaths();
                updateStorageIcons(false, false, true);
                if (!"otgItem".equals(mApplication.storageItem)) {
                    loadOtgFiles();
                    mApplication.storageItem = "otgItem";
                }
                break;

            default:
                break;

        }
        // Called last, after this class has already acted on the click.
        super.onClick(view);

    }

    /**
     * show create folder dialog
     */
    private void showCreateFolderDialog() {
        // Builds and shows the name dialog with the default folder name filled in. The listener is
        // attached before show so no input can arrive unheard. Any failure is printed and the
        // dialog simply does not appear.
        try {
            String defaultName = this.getResources().getString(R.string.default_folder_name);
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            builder.setEditTextInfo(defaultName, 0, true).setDoneTitle(R.string.create_folder)
                    .setCancelTitle(R.string.cancel).setTitle(R.string.create_new_folder);
            createFolderDialog = builder.create();
            createFolderDialog.setOnNameInputListener(new CreateFolderListener());
            createFolderDialog.show(getFragmentManager(), "CreateFolderDialogTag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short confirmation anchored on snackbarText. It is public and not called from this class.
     */
    public void showPasteSnackbar() {
        String msg = this.getResources().getString(R.string.pasted);
        Snackbar.make(snackbarText, msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Receives the typed name and creates that folder inside mApplication.selectedPath, then shows
     * the folder's new contents. Nothing happens at all while mApplication.fileManager is null.
     */
    private final class CreateFolderListener implements AlertDialogFragment.EditTextDialogFragment.NameInputListener {
        @Override
        public void onNameInput(String folderName) {
            if (null != mApplication.fileManager) {
                // The full path is what gets checked and created, so the target folder is whatever
                // selectedPath holds at the moment of input.
                String fileName = mApplication.selectedPath + StorageManager2.SEPARATOR + folderName;
                try {
                    // The limit counts UTF-8 bytes of the whole path, not characters of the name:
                    // each character of many non-Latin scripts takes two or three bytes, so a
                    // short name under a deep folder can still be refused.
                    if (fileName.getBytes("UTF-8").length > 254) {
                        Toast.makeText(ScanResultActivity.this, getResources().getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        // trim only affects the File; the length check above and the messages use
                        // the untrimmed strings.
                        File dir = new File(fileName.trim());
                        if (dir.exists()) {
                            String alreadyExists = ScanResultActivity.this.getResources().getString(R.string.already_exists, folderName);
                            Toast.makeText(ScanResultActivity.this, alreadyExists, Toast.LENGTH_SHORT).show();
                        } else {
                            // mkdirs also creates any missing parents; a false result, for example
                            // on a read-only storage, shows the operation_fail toast.
                            if (dir.mkdirs()) {
                                FileInfo selectItem = new FileInfo(ScanResultActivity.this, dir);
                                // A media scan of the new path lets media listings pick up the
                                // folder.
                                new MediaScanHelper(ScanResultActivity.this).scanPath(selectItem.getFileAbsolutePath());
                                // The cache is keyed by the parent folder, the one the new entry
                                // now lives in.
                                mApplication.fileListCache.addCacheFiles(dir.getParent(), selectItem);
                                // The new folder is handed to the fragment before the list is
                                // rebuilt; scrollToPosition runs only after setFiles and
                                // refreshList below.
                                resultFragment.setSelectedItem(selectItem);
                                List<FileInfo> files = new ArrayList<FileInfo>();
                                if (null != mApplication.selectedPath) {
                                    File mFile = new File(mApplication.selectedPath);

                                    if (mFile != null && mFile.exists()) {
                                        // listChildren yields an empty array for an unreadable
                                        // folder, so the loop simply adds nothing.
                                        File[] listFiles = listChildren(mFile);
                                        for (File tempFile : listFiles) {
                                            FileInfo fileInfo = new FileInfo(ScanResultActivity.this, tempFile);
                                            if (tempFile.isDirectory()) {
                                                // Folder count is the number of direct children
                                                // only; an unreadable subfolder counts 0.
                                                fileInfo.setFolderCount(listChildren(tempFile).length);
                                            }
                                            files.add(fileInfo);
                                        }
                                        // The result list is replaced by the folder's contents,
                                        // matching what the storage loaders show.
                                        fileList.clear();
                                        fileList.addAll(files);
                                        resultFragment.setFiles(fileList);
                                        resultFragment.refreshList();
                                        resultFragment.scrollToPosition();
                                    }
                                }
                            } else {
                                String fail = ScanResultActivity.this.getResources().getString(R.string.operation_fail);
                                Toast.makeText(ScanResultActivity.this, fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers the checked encoding exception of getBytes as well as any failure
                    // while listing; the error is printed and no toast is shown.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Creates the folder.
     */
    private void createFolder() {
        // Only opens the dialog; the folder is made later in CreateFolderListener.onNameInput.
        showCreateFolderDialog();
    }

    /**
     * paste files
     */
    private void pasteFiles() {
        // Clearing the saved folders makes the next storage pick start at its root. scanResultMode
        // 19 is what exitSelectionMode and onKeyDown check afterwards. The task gets the browsed
        // folder and the fragment's items along with enterSource.
        hideBottomBar();
        mApplication.primaryPath = null;
        mApplication.secondaryPath = null;
        mApplication.tertiaryPath = null;
        mApplication.scanResultMode = 19;
        String title = getResources().getString(R.string.paste);
        CommonUtils.getBaseTaskInfo(mApplication, -1, title, TaskInfo.TYPE_PASTE, -1, -1, null,
                null, mApplication.selectedPath, null, resultFragment.getItems(), false, -1,
                enterSource);

        // Afterwards the toolbar offers only the back button; the edit and create buttons come
        // back in enterPathMode and enterMoveMode.
        editButton.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Saves selectedPath as the last folder of each storage whose root it starts with. For
     * example, with a phone root of /storage/emulated/0 and selectedPath /storage/emulated/0/DCIM,
     * primaryPath becomes the DCIM folder. startsWith is a plain prefix test, so every slot whose
     * root matches is written, and a null root is skipped.
     */
    private void updateStoragePaths() {
        String path = mApplication.selectedPath;
        if (path != null) {
            String sdPath = storageManager.getSdPath();
            String phonePath = storageManager.getPhonePath();
            String otgPath = storageManager.getOtgPath();
            if (sdPath != null && path.startsWith(sdPath)) {

                mApplication.secondaryPath = path;
            }
            if (phonePath != null && path.startsWith(phonePath)) {
                mApplication.primaryPath = path;
            }
            if (otgPath != null && path.startsWith(otgPath)) {
                mApplication.tertiaryPath = path;
            }
        }
    }

    /**
     * The folder's entries; none when it cannot be read (listFiles then gives null), e.g. a
     * restricted system folder.
     */
    public static File[] listChildren(File folder) {
        // File.listFiles returns null rather than throwing when listing fails.
        File[] children = folder.listFiles();
        return children == null ? new File[0] : children;
    }

    /**
     * When the SD card is mounted, shows its button and lists the remembered SD folder or else the
     * SD root. When it is not mounted, hides the button and forgets the saved SD folder, leaving
     * fileList and selectedPath untouched.
     */
    private void loadSdCardFiles() {
        if (storageManager.isSdMounted()) {
            if (sdStorageLayout != null) {
                sdStorageLayout.setVisibility(View.VISIBLE);
            }
            List<FileInfo> files = new ArrayList<FileInfo>();
            String sdPath = null;
            if (mApplication.secondaryPath != null) {
                sdPath = mApplication.secondaryPath;
            } else {
                sdPath = CommonUtils.getStorageRootPath("sdcard", storageManager);
            }
            // selectedPath changes before the existence check, so the create-folder and paste
            // targets move to this path even when the folder is missing and the list keeps its old
            // contents.
            mApplication.selectedPath = sdPath;
            File sdFile = new File(sdPath);
            if (sdFile != null && sdFile.exists()) {
                File[] listFiles = listChildren(sdFile);
                for (File tempFile : listFiles) {
                    FileInfo fileInfo = new FileInfo(ScanResultActivity.this, tempFile);
                    if (tempFile.isDirectory()) {
                        fileInfo.setFolderCount(listChildren(tempFile).length);
                    }
                    files.add(fileInfo);
                }
                fileList.clear();
                fileList.addAll(files);
                resultFragment.setFiles(fileList);
                resultFragment.refreshList();
            }
        } else {
            if (sdStorageLayout != null) {
                sdStorageLayout.setVisibility(View.GONE);
            }
            // Dropping the saved folder means a card put back in later opens at its root.
            mApplication.secondaryPath = null;

        }

    }

    /**
     * Lists the remembered phone folder, or the phone root when none is saved, and shows the
     * storage strip. Unlike the SD and OTG loaders there is no mount check. A null path skips both
     * the listing and showBottomBar.
     */
    private void loadPhoneFiles() {
        if (copyMoveStorageLayout != null) {
            copyMoveStorageLayout.setVisibility(View.VISIBLE);
        }

        List<FileInfo> files = new ArrayList<FileInfo>();
        String path = null;
        if (mApplication.primaryPath != null) {
            path = mApplication.primaryPath;
        } else {
            // The "phone" key picks the internal storage root from storageManager; the SD and OTG
            // loaders use "sdcard" and "usbotg".
            path = CommonUtils.getStorageRootPath("phone", storageManager);
        }
        mApplication.selectedPath = path;
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {

                File[] listFiles = listChildren(file);

                for (File tempFile : listFiles) {
                    FileInfo fileInfo = new FileInfo(ScanResultActivity.this, tempFile);
                    if (tempFile.isDirectory()) {
                        fileInfo.setFolderCount(listChildren(tempFile).length);
                    }
                    files.add(fileInfo);
                }
                fileList.clear();
                fileList.addAll(files);
                resultFragment.setFiles(fileList);
                resultFragment.refreshList();
            }
            // Shown whenever the path is non-null, even if the folder is missing and nothing was
            // listed, so the paste button is then offered for that path.
            showBottomBar();
        }

    }

    /**
     * Same steps as loadSdCardFiles for the OTG storage: list the remembered OTG folder or the OTG
     * root when mounted, otherwise hide the button and forget tertiaryPath.
     */
    private void loadOtgFiles() {
        if (storageManager.isOtgMounted()) {
            if (otgStorageLayout != null) {
                otgStorageLayout.setVisibility(View.VISIBLE);
            }
            List<FileInfo> files = new ArrayList<FileInfo>();
            String otgPath = null;
            if (mApplication.tertiaryPath != null) {
                otgPath = mApplication.tertiaryPath;
            } else {
                otgPath = CommonUtils.getStorageRootPath("usbotg", storageManager);
            }
            // As with SD, selectedPath switches to the OTG path before it is known to exist.
            mApplication.selectedPath = otgPath;
            File otgFile = new File(otgPath);
            if (otgFile != null && otgFile.exists()) {
                File[] listFiles = listChildren(otgFile);
                for (File tempFile : listFiles) {
                    FileInfo fileInfo = new FileInfo(ScanResultActivity.this, tempFile);
                    if (tempFile.isDirectory()) {
                        fileInfo.setFolderCount(listChildren(tempFile).length);
                    }
                    files.add(fileInfo);
                }
                fileList.clear();
                fileList.addAll(files);
                resultFragment.setFiles(fileList);
                resultFragment.refreshList();
            }
        } else {
            if (otgStorageLayout != null) {
                otgStorageLayout.setVisibility(View.GONE);
            }

            mApplication.tertiaryPath = null;
        }
    }

    private void onBackAction() {

    }

    /**
     * Clearing all three saved folders makes loadPhoneFiles start from the phone root rather than
     * a folder from an earlier session. scanResultMode 16 sends back to navigateUp and the edit
     * button to exitSelectionMode's move branch.
     */
    private void enterMoveMode() {
        mApplication.primaryPath = null;
        mApplication.secondaryPath = null;
        mApplication.tertiaryPath = null;
        mApplication.scanResultMode = 16;
        // The heading now names the action; exitSelectionMode restores title when the picker is
        // left.
        pathText.setText(getResources().getString(R.string.move_to));
        selectAllButton.setVisibility(View.GONE);
        createButton.setVisibility(View.VISIBLE);
        // Highlights the phone button, since the picker always opens on phone storage.
        updateStorageIcons(true, false, false);
        String path = CommonUtils.getStorageRootPath("phone", storageManager);
        // loadPhoneFiles sets selectedPath again itself; with primaryPath just cleared, it
        // resolves to this same root.
        mApplication.selectedPath = path;
        showBottomBar();
        // Fragment's bottom options are hidden while the floating paste button, shown just above,
        // is the action.
        resultFragment.hideBottomOption();
        loadPhoneFiles();
    }

    /**
     * Creates and initialises storageManager on first need, keeps the phone button visible, and
     * shows or hides the SD and OTG buttons by their current mount state. It runs on every storage
     * tap through updateStorageIcons, so a card removed meanwhile loses its button.
     */
    private void refreshStorageViews() {
        if (null == storageManager) {
            storageManager = StorageManager2.getInstance();
            storageManager.init(this);
        }
        if (phoneStorageLayout != null) {
            phoneStorageLayout.setVisibility(View.VISIBLE);
        }

        if (storageManager.isSdMounted()) {
            if (sdStorageLayout != null) {
                sdStorageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (sdStorageLayout != null) {
                sdStorageLayout.setVisibility(View.GONE);
            }
        }

        if (storageManager.isOtgMounted()) {
            if (otgStorageLayout != null) {
                otgStorageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (otgStorageLayout != null) {
                otgStorageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes button visibility, then gives each storage button its white or purple icon (child
     * 0) and an indicator colour (child 1) depending on whether it is the picked one. Every caller
     * in this class passes exactly one true flag.
     */
    private void updateStorageIcons(boolean selectPhone, boolean selectSD, boolean selectOTG) {
        refreshStorageViews();
        // phone state
        if (phoneStorageLayout != null) {
            Drawable drawable = !selectPhone ? getResources().getDrawable(R.drawable.ic_storage_phone_white)
                    : getResources().getDrawable(R.drawable.ic_storage_phone_purple);

            ((ImageView) phoneStorageLayout.getChildAt(0)).setImageDrawable(drawable);
            ((ImageView) phoneStorageLayout.getChildAt(1)).setImageDrawable(!selectPhone ? getResources()
                    .getDrawable(R.color.actionbar_icon_color) : getResources().getDrawable(R.color.filemanager_dialog_ok_new));
        }

        // SD state
        if (sdStorageLayout != null) {
            Drawable drawable = !selectSD ? getResources().getDrawable(R.drawable.ic_storage_sd_white)
                    : getResources().getDrawable(R.drawable.ic_storage_sd_purple);
            ((ImageView) sdStorageLayout.getChildAt(0)).setImageDrawable(drawable);
            ((ImageView) sdStorageLayout.getChildAt(1)).setImageDrawable(!selectSD ? getResources()
                    .getDrawable(R.color.actionbar_icon_color) : getResources().getDrawable(R.color.filemanager_dialog_ok_new));
        }

        // otg state
        if (otgStorageLayout != null) {
            Drawable drawable = !selectOTG ? getResources().getDrawable(R.drawable.ic_storage_usb_white)
                    : getResources().getDrawable(R.drawable.ic_storage_usb_purple);
            ((ImageView) otgStorageLayout.getChildAt(0)).setImageDrawable(drawable);
            ((ImageView) otgStorageLayout.getChildAt(1)).setImageDrawable(!selectOTG ? getResources()
                    .getDrawable(R.color.actionbar_icon_color) : getResources().getDrawable(R.color.filemanager_dialog_ok_new));
        }
    }

    /**
     * Plays the show animation only when the view is currently GONE, so repeated calls do not
     * replay it.
     */
    public void showBottomBar() {
        if (floatingButtonContainer != null && floatingButtonContainer.getVisibility() == View.GONE) {
            floatingButtonContainer.startAnimation(getShowAnimation());
            floatingButtonContainer.setVisibility(View.VISIBLE);
        }

        if (floatingButton != null && floatingButton.getVisibility() == View.GONE) {
            floatingButton.startAnimation(getShowAnimation());
            floatingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of showBottomBar: animates only views that are currently VISIBLE, then sets them
     * GONE.
     */
    public void hideBottomBar() {
        if (floatingButtonContainer != null && floatingButtonContainer.getVisibility() == View.VISIBLE) {
            floatingButtonContainer.startAnimation(getHideAnimation());
            floatingButtonContainer.setVisibility(View.GONE);
        }

        if (floatingButton != null && floatingButton.getVisibility() == View.VISIBLE) {
            floatingButton.startAnimation(getHideAnimation());
            floatingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Gathers name, size, parent folder, modified time and permissions of one file, plus DRM
     * rights rows when the file is DRM protected, into matching key and value lists, then shows
     * them in a DetailDialogFragment. Every row added to keys is paired with its value at the same
     * index.
     */
    public void showFileDetail(FileInfo selectItem) {

        StringBuilder sb = new StringBuilder(); // 字符构建
        String fileName = null;
        String fileSize = null;
        String modifyTime = null;
        String permission = "";

        boolean isDrm = false;
        long fileLen = 0;
        long fileLastModifiedTime;
        String drmProtectStatusstr = "";
        String drmBegin = "";
        String drmEnd = "";
        String drmUseLeft = "";
        String drmCurremtStr = "";
        String drmRight = "";
        String mRightUrl = "";
        String detailPath = "";
        boolean hasRights = false;
        int rightsStatus = 0;
        int mMethod = -1;

        sb.setLength(0);
        sb.append(getString(R.string.detail_name_m)).append(selectItem.getFileName()).append("\n")
                .toString();
        sb.setLength(0);
        sb.append(getString(R.string.detail_size_m))
                .append(FileUtils.sizeToString(this, fileLen)).append(" \n")
                .toString();
        // Read once and used for both date strings built below.
        fileLastModifiedTime = selectItem.getFileLastModifiedTime();
        sb.setLength(0);
        sb.append(getString(R.string.modified_time))
                .append(DateFormat.getDateInstance().format(new Date(fileLastModifiedTime)))
                .append("\n").toString();
        sb.setLength(0);
        appendPermissions(sb, selectItem.getFile());

        fileName = selectItem.getFileName();
        // The path row shows the containing folder, not the file itself.
        detailPath = parentPath(selectItem.getFileAbsolutePath());
        String currentLanguage = Locale.getDefault().getLanguage();

        // For Russian the system date format is used; every other language gets a MEDIUM date with
        // a SHORT time from the default locale.
        modifyTime = ("ru".equals(currentLanguage) || "ru-rRU"
                .equals(currentLanguage)) ? CommonUtils.getSystemDateFormat(this).format(
                new Date(fileLastModifiedTime)) : DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(fileLastModifiedTime));

        File detailFile = selectItem.getFile();

        // Four cases in order: both rights, neither ("no"), read only, write only; the last two
        // branches are reached only when exactly one check passes.
        if (detailFile.canRead() && detailFile.canWrite()) {
            permission = getString(R.string.readable_m) + " & "
                    + getString(R.string.writable_m);
        } else if (!detailFile.canRead() && !detailFile.canWrite()) {
            permission = getString(R.string.no);
        } else if (detailFile.canRead()) {
            permission = getString(R.string.readable_m);
        } else if (detailFile.canWrite()) {
            permission = getString(R.string.writable_m);
        }

        // Either FileInfo flag makes the file count as DRM; only then are rights and method
        // fetched, otherwise hasRights stays false, rightsStatus 0 and mMethod -1.
        isDrm = selectItem.isDrmFile() || selectItem.isDrm();
        if (isDrm) {
            // The mime type, not a path, is what getMethod receives below.
            String dataPath = selectItem.getMime();
            hasRights = DrmManager.getInstance(this.getApplicationContext()).hasRights(selectItem.getFileAbsolutePath());
            rightsStatus = DrmManager.getInstance(this.getApplicationContext()).getRightsStatus(selectItem.getFileAbsolutePath());
            mMethod = DrmManager.getMethod(dataPath);
        }
        // This branch fills drmCurremtStr, drmRight and mRightUrl; they reach the dialog only when
        // isDrm is also true.
        if (DrmManager.drmType == 20) {
            // With valid rights, both the count and the rights rows read "unlimited usage" when
            // hasRights is set, otherwise both read "not available".
            if (rightsStatus == DrmManager.RIGHTS_VALID) {
                if (hasRights) {
                    sb.append(getString(R.string.drm_current_count)).append(": ")
                            .append(getString(R.string.unlimited_usage))
                            .append("\n").toString();
                    drmCurremtStr = getString(R.string.unlimited_usage);
                    sb.setLength(0);
                    sb.append(getString(R.string.drm_current_right)).append(": ")
                            .append(getString(R.string.unlimited_usage)).append("\n")
                            .toString();
                    drmRight = getString(R.string.unlimited_usage);
                } else {
                    sb.append(getString(R.string.drm_current_count)).append(": ")
                            .append(getString(R.string.not_available)).append("\n")
                            .toString();
                    drmCurremtStr = getString(R.string.not_available);
                    sb.setLength(0);
                    sb.append(getString(R.string.drm_current_right)).append(": ")
                            .append(getString(R.string.not_available)).append("\n")
                            .toString();
                    drmRight = getString(R.string.not_available);
                }
                sb.setLength(0);

            } else if (rightsStatus == DrmManager.RIGHTS_NOT_ACQUIRED
                    || rightsStatus == DrmManager.RIGHTS_EXPIRED
                    || rightsStatus == DrmManager.RIGHTS_PENDING) {

                // The rights URL is looked up only for expired or pending rights; for rights not
                // yet acquired mRightUrl stays empty.
                if ((rightsStatus == DrmManager.RIGHTS_EXPIRED || rightsStatus == DrmManager.RIGHTS_PENDING)) {
                    ContentValues infValues = DrmManager.getInstance(this.getApplicationContext())
                            .getInfoValues(selectItem.getFileAbsolutePath());
                    if (infValues != null) {
                        sb.append(getString(R.string.right_url)).append(": ")
                                .append(infValues.getAsString(DrmManager.RIGHT_URL_KEY)).append("\n").toString();
                        mRightUrl = infValues.getAsString(DrmManager.RIGHT_URL_KEY);
                    } else {
                        mRightUrl = "";
                    }
                }

                sb.setLength(0);
                // Constraints are looked up only when the file has rights at all; otherwise both
                // rows fall to "not available" in the else branch further down.
                if (hasRights) {
                    ContentValues rightvalues = DrmManager.getInstance(this.getApplicationContext())
                            .getConstraints(selectItem.getFileAbsolutePath(), mMethod);
                    if (rightvalues != null) {
                        // A missing constraint type sets the rights row to "not available"; a
                        // present type clears it so one of the type branches below can fill it.
                        String type = rightvalues.getAsString(DrmManager.CONSTRAINT_TYPE_KEY);
                        if (type == null) {
                            sb.append(getString(R.string.drm_current_right))
                                    .append(": ")
                                    .append(getString(R.string.not_available))
                                    .append("\n").toString();
                            sb.setLength(0);
                            drmRight = getString(R.string.not_available);
                        } else {
                            drmRight = "";
                        }

                        // The remaining count becomes the use_times text. For example "3" yields
                        // use_times with "3" filled in; a value that is not a number fails to
                        // parse and the row becomes "not available".
                        if (!TextUtils.isEmpty(rightvalues.getAsString("remaining_repeat_count"))) {
                            try {
                                int count = Integer.parseInt(rightvalues.getAsString("remaining_repeat_count"));
                                drmCurremtStr = String.format(getString(R.string.use_times), count + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                drmCurremtStr = null;
                            }
                            if (drmCurremtStr != null) {
                                sb.append(getString(R.string.drm_current_count))
                                        .append(": ").append(drmCurremtStr).append("\n")
                                        .toString();
                                sb.setLength(0);
                            } else {
                                sb.append(getString(R.string.drm_current_count)).append(": ").append(getString(R.string.not_available))
                                        .append("\n").toString();
                                drmCurremtStr = getString(R.string.not_available);
                                sb.setLength(0);
                            }
                        } else {
                            sb.append(getString(R.string.drm_current_count)).append(": ").append(getString(R.string.not_available))
                                    .append("\n").toString();
                            drmCurremtStr = getString(R.string.not_available);
                            sb.setLength(0);
                        }

                        // For count rights, the rights row shows the same remaining count as the
                        // count row.
                        if ("count".equalsIgnoreCase(type)) {
                            try {
                                int mCount = Integer.parseInt(rightvalues.getAsString("remaining_repeat_count"));
                                drmRight = String.format(getString(R.string.use_times), mCount + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                drmRight = null;
                            }
                            if (drmRight != null) {
                                sb.append(getString(R.string.drm_current_right))
                                        .append(": ").append(drmRight).append("\n")
                                        .toString();
                                sb.setLength(0);
                            } else {
                                sb.append(getString(R.string.drm_current_right))
                                        .append(": ")
                                        .append(getString(R.string.not_available))
                                        .append("\n").toString();
                                drmRight = getString(R.string.not_available);
                                sb.setLength(0);
                            }

                        } else if ("datetime".equalsIgnoreCase(type)) // date time

                        {
                            // Both parts carry their label prefix, and drmRight puts the start and
                            // end on two lines.
                            String starTime = getString(R.string.valid_after) + " "
                                    + rightvalues.getAsString("license_start_time");
                            String endTime = getString(R.string.valid_until) + " "
                                    + rightvalues.getAsString("license_expiry_time");
                            if (TextUtils.isEmpty(starTime)) {
                                starTime = getString(R.string.unlimited_usage);
                            }
                            if (TextUtils.isEmpty(endTime)) {
                                endTime = getString(R.string.unlimited_usage);
                                drmRight = starTime + "\n" + endTime;
                            } else {
                                drmRight = starTime + "\n" + endTime;
                            }

                            sb.append(getString(R.string.drm_current_right))
                                    .append(": ").append(drmRight).append("\n").toString();
                            sb.setLength(0);
                        } else if ("interval".equalsIgnoreCase(type)) // time interval
                        {

                            // Parses a value laid out like YYYY-MM-DD hh:mm:ss by locating the two
                            // dashes and two colons; a null value or a different shape throws
                            // here, outside any try block. For "0000-01-02 03:00:30" the year 0000
                            // and minute 00 are dropped and the other parts give "1Month-2Day
                            // 3Hour 30Second".
                            String interval = rightvalues.getAsString("license_available_time");
                            int yearS = interval.indexOf("-");
                            String year = interval.substring(0, yearS);
                            int monthS = interval.indexOf("-", yearS + 1);
                            // Month is the two characters before the second dash and day the two
                            // after it; hour and minute are likewise the two characters before
                            // each colon, and second the two after the last one.
                            String month = interval.substring(monthS - 2, monthS);
                            String day = interval.substring(monthS + 1, monthS + 3);
                            int hourE = interval.indexOf(":");
                            String hour = interval.substring(hourE - 2, hourE);
                            int minuteE = interval.indexOf(":", hourE + 1);
                            String minute = interval.substring(minuteE - 2, minuteE);
                            String second = interval.substring(minuteE + 1, minuteE + 3);
                            String yearDes = "";
                            String monthDes = "";
                            String dayDes = "";
                            String hourDes = "";
                            String minuteDes = "";
                            String secondDes = "";
                            // A zero part yields an empty piece, so only non-zero units appear;
                            // parseInt strips leading zeros, turning "01" into 1.
                            if (year.equalsIgnoreCase("0000")) {
                                yearDes = "";
                            } else {
                                int yeari = Integer.parseInt(year);
                                yearDes = yeari + "Year-";
                            }
                            if (month.equalsIgnoreCase("00")) {
                                monthDes = "";
                            } else {
                                int monthi = Integer.parseInt(month);
                                monthDes = monthi + "Month-";
                            }
                            if (day.equalsIgnoreCase("00")) {
                                dayDes = "";
                            } else {
                                int dayi = Integer.parseInt(day);
                                dayDes = dayi + "Day ";
                            }
                            if (hour.equalsIgnoreCase("00")) {
                                hourDes = "";
                            } else {
                                int houri = Integer.parseInt(hour);
                                hourDes = houri + "Hour ";
                            }
                            if (minute.equalsIgnoreCase("00")) {
                                minuteDes = "";
                            } else {
                                int minutei = Integer.parseInt(minute);
                                minuteDes = minutei + "Minute ";
                            }
                            if (second.equalsIgnoreCase("00")) {
                                secondDes = "";
                            } else {
                                int secondi = Integer.parseInt(second);
                                secondDes = secondi + "Second";
                            }
                            interval = yearDes + monthDes + dayDes + hourDes + minuteDes
                                    + secondDes;
                            // The joined units go into the drm_interval text as its argument.
                            drmRight = getString(R.string.drm_interval, interval);

                            sb.append(getString(R.string.drm_current_right))
                                    .append(": ").append(drmRight).append("\n").toString();
                            sb.setLength(0);
                        }
                    } else {
                        // No constraint values at all leaves both rows empty rather than "not
                        // available".
                        drmRight = "";
                        drmCurremtStr = "";
                    }

                } else {
                    sb.append(getString(R.string.drm_current_count)).append(": ")
                            .append(getString(R.string.not_available))
                            .append("\n").toString();
                    drmCurremtStr = getString(R.string.not_available);
                    sb.setLength(0);

                    sb.append(getString(R.string.drm_current_right)).append(": ")
                            .append(getString(R.string.not_available)).append("\n")
                            .toString();

                    drmRight = getString(R.string.not_available);

                }
            } else {
                sb.append(getString(R.string.drm_current_count)).append(": ")
                        .append(getString(R.string.not_available))
                        .append("\n").toString();
                drmCurremtStr = getString(R.string.not_available);
                sb.setLength(0);

                sb.append(getString(R.string.drm_current_right)).append(": ")
                        .append(getString(R.string.not_available)).append("\n")
                        .toString();
                drmRight = getString(R.string.not_available);

            }

        } else if (DrmManager.drmType == 10) {
            // This branch fills the forward status, start, end and remaining-uses rows. Any
            // exception is printed and leaves whatever values were already set.
            try {
                drmProtectStatusstr = "";
                boolean forwardable = DrmManager.getInstance(this.getApplicationContext()).isForwardable(selectItem.getFileAbsolutePath());
                if (forwardable)
                    drmProtectStatusstr = getString(R.string.drm_can_forward);
                else if (!forwardable)
                    drmProtectStatusstr = getString(R.string.drm_can_not_forward);

                boolean hasRight = true;
                ContentValues values = DrmManager.getInstance(this.getApplicationContext())
                        .getConstraints(selectItem.getFileAbsolutePath(), mMethod);
                if (values == null || values.size() == 0) {
                    hasRight = false;
                }

                // License rows need constraint values and hasRights, which is true only when isDrm
                // was set above; otherwise all three rows read "no license".
                if (values != null && hasRight && hasRights) {
                    if (values.containsKey("license_start_time")) {
                        // A missing key means no limit, -1 also means no limit, a key present with
                        // a null value gives an empty row, and any other number is seconds passed
                        // to formatTime.
                        Long startL = values.getAsLong("license_start_time");
                        if (startL == null) {
                            drmBegin = "";
                        } else if (startL == -1) {
                            drmBegin = getString(R.string.drm_no_limitation);
                        } else {
                            drmBegin = formatTime(startL);
                        }
                    } else {
                        drmBegin = getString(R.string.drm_no_limitation);
                    }
                    if (values.containsKey("license_expiry_time")) {
                        Long endL = values.getAsLong("license_expiry_time");
                        if (endL == null) {
                            LogUtils.e("filemanager", "jdoe DetailInfoListener: endL is null");
                            drmEnd = "";
                        } else if (endL == -1) {
                            drmEnd = getString(R.string.drm_no_limitation);
                        } else {
                            drmEnd = formatTime(endL);
                        }
                    } else {
                        drmEnd = getString(R.string.drm_no_limitation);
                    }
                    // Uses are shown as left over total, e.g. 2 and 5 give "2/5"; -1 on either
                    // side means no limit, and both keys must be present.
                    if (values.containsKey("remaining_repeat_count")
                            && values.containsKey("max_repeat_count")) {
                        Long leftUse = values.getAsLong("remaining_repeat_count");
                        Long totalUse = values.getAsLong("max_repeat_count");
                        if (leftUse == null || totalUse == null) {
                            drmUseLeft = "";
                        } else if (leftUse == -1 || totalUse == -1) {
                            drmUseLeft = getString(R.string.drm_no_limitation);
                        } else {
                            drmUseLeft = leftUse.toString() + "/" + totalUse.toString();
                        }
                    } else {
                        drmUseLeft = getString(R.string.drm_no_limitation);
                    }
                } else {
                    drmBegin = getString(R.string.drm_no_license);
                    drmEnd = getString(R.string.drm_no_license);
                    drmUseLeft = getString(R.string.drm_no_license);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            drmProtectStatusstr = "";
        }
        sb.setLength(0);
        // The size row uses FileInfo's size, formatted by FileUtils.sizeToString.
        fileSize = FileUtils.sizeToString(this, selectItem.getFileSize());
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        // Five base rows in fixed order: name, size, path, time, permission; DRM rows are appended
        // after them.
        keys.add(getString(R.string.detail_name_m));
        values.add(fileName);
        keys.add(getString(R.string.detail_size_m));
        values.add(fileSize);
        keys.add(getString(R.string.detail_path_m));
        values.add(detailPath);
        keys.add(getString(R.string.detail_time_m));
        values.add(modifyTime);
        keys.add(getString(R.string.permission_m));
        values.add(permission);

        // Which DRM rows appear depends on DrmManager.drmType and isDrm together; for any other
        // drmType only the five base rows are shown.
        if (isDrm && DrmManager.drmType == 20) {

            keys.add(getString(R.string.drm_current_count));
            values.add(drmCurremtStr);
            keys.add(getString(R.string.drm_current_right));
            values.add(drmRight);

            keys.add(getString(R.string.right_url));
            values.add(mRightUrl);
        } else if (isDrm && DrmManager.drmType == 10) {

            keys.add(getString(R.string.drm_protection_status));
            values.add(drmProtectStatusstr);
            keys.add(getString(R.string.drm_begin));
            values.add(drmBegin);

            keys.add(getString(R.string.drm_end));
            values.add(drmEnd);

            keys.add(getString(R.string.drm_use_left));
            values.add(drmUseLeft);
        }

        // The dialog is kept in detailDialog before it is shown.
        detailDialog = DetailDialogFragment.create(this, getFragmentManager(),
                getString(R.string.detail), keys, values);
        detailDialog.showDialog();

    }

    /**
     * Cuts the path at its last slash: "/a/b.txt" gives "/a", and "/x" gives an empty string. Null
     * or empty input is returned unchanged, and a non-empty path without any slash makes substring
     * throw.
     */
    private String parentPath(String path) {
        String result = path;

        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.lastIndexOf("/"));
        }

        return result;
    }

    /**
     * Writes three "label: yes/no" lines for read, write and execute into the given builder, with
     * no newline after the last, and returns the builder's whole text.
     */
    private String appendPermissions(StringBuilder sb, File file) {

        appendPermissionLine(sb, file.canRead(), R.string.readable_m);
        sb.append("\n");
        appendPermissionLine(sb, file.canWrite(), R.string.writable_m);
        sb.append("\n");
        appendPermissionLine(sb, file.canExecute(), R.string.executable_m);

        return sb.toString();
    }

    /**
     * Appends the label, a colon and a space, then the localised yes or no.
     */
    private void appendPermissionLine(StringBuilder sb, boolean yes, int property) {
        sb.append(getString(property) + ": ");
        if (yes) {
            sb.append(getString(R.string.yes));
        } else {
            sb.append(getString(R.string.no));
        }
    }

    /**
     * Takes seconds, multiplies by 1000 for Date, and formats with SimpleDateFormat's default
     * pattern for the default locale; 86400 gives one day after the epoch. The Long is unboxed, so
     * null must not be passed; the only caller here rules that out.
     */
    private String formatTime(Long time) {
        String createTime = null;
        Date date = new Date(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        createTime = sdf.format(date);
        return createTime;
    }

    /**
     * The null check lets callers set a heading before initToolbar has found pathText.
     */
    public void setTitleText(String title) {
        if (pathText != null) {
            pathText.setText(title);
        }
    }

    /**
     * Leaves the current mode and restores the result screen. All three handled modes hide the
     * edit and select-all buttons and restore title; modes 16 and 19 also forget the saved storage
     * folders, hide the paste and create buttons and reload the result list from enterSource, and
     * only 16 clears the fragment's selection. scanResultMode itself is not changed here.
     */
    public void exitSelectionMode() {
        if (mApplication.scanResultMode == 2) {
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            pathText.setText(title);
            selectAllButton.setVisibility(View.GONE);
            resultFragment.switchToBrowseMode();

        } else if (mApplication.scanResultMode == 16) {
            mApplication.secondaryPath = null;
            mApplication.tertiaryPath = null;
            mApplication.primaryPath = null;
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            pathText.setText(title);
            selectAllButton.setVisibility(View.GONE);
            resultFragment.clearSelection();
            resultFragment.switchToBrowseMode();
            hideBottomBar();
            createButton.setVisibility(View.GONE);
            reloadList();
        } else if (mApplication.scanResultMode == 19) {
            mApplication.secondaryPath = null;
            mApplication.tertiaryPath = null;
            mApplication.primaryPath = null;
            editButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            pathText.setText(title);
            selectAllButton.setVisibility(View.GONE);
            resultFragment.switchToBrowseMode();
            hideBottomBar();
            createButton.setVisibility(View.GONE);
            reloadList();
        }

        // The storage strip is hidden and storageItem reset whatever the mode, matching a picker
        // that next opens on phone storage through enterMoveMode.
        if (copyMoveStorageLayout != null) {
            copyMoveStorageLayout.setVisibility(View.GONE);
        }

        mApplication.storageItem = "phoneItem";
    }

    /**
     * Rebuilds fileList from the application list named by enterSource, with the same sorting and
     * pruning as loadResultsFromIntent, then refreshes the fragment. An unknown enterSource leaves
     * the list empty.
     */
    private void reloadList() {
        fileList.clear();
        if ("scan_result_enter_from_largefiles".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().largeFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().largeFiles);
        } else if ("scan_result_enter_from_redundant_files".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().redundantFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().redundantFiles);
        } else if ("scan_result_enter_from_recently_created_files".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().recentFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().recentFiles);
        } else if ("scan_result_enter_from_duplicate_files".equals(enterSource)) {
            dedupeDuplicateFiles();
            fileList.addAll(FileManagerApplication.getInstance().duplicateFiles);
        }
        resultFragment.setFiles(fileList);
        resultFragment.refreshList();
    }

    /**
     * Reads the state before toggling; the icon and the count then show what the toggle made.
     */
    private void toggleSelectAll() {
        boolean allSelected = resultFragment.isAllSelected();
        resultFragment.toggleSelectAll();
        updateSelectAllIcon(!allSelected);
    }

    /**
     * Switches the toolbar to selection look: select-all and edit visible, back hidden, and the
     * given text as heading.
     */
    public void enterPathMode(String path) {

        selectAllButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        pathText.setText(path);
    }

    /**
     * True shows the on icon and false the off icon. pathText then shows the fragment's selected
     * count as a number, replacing the heading until exitSelectionMode restores title.
     */
    public void updateSelectAllIcon(boolean mode_all) {
        selectAllButton.setVisibility(View.VISIBLE);
        if (mode_all == true) {
            selectAllButton.setImageResource(R.drawable.ic_select_on);
        } else {
            selectAllButton.setImageResource(R.drawable.ic_select_off);
        }
        pathText.setText("" + resultFragment.getSelectedCount());
    }

    /**
     * These scan callbacks, and the others below, have empty bodies in this activity.
     */
    @Override
    public void onLargeFilesScanned(long size) {

    }

    @Override
    public void onRedundantFilesScanned(long size) {
    }

    @Override
    public void onRecentFilesScanned(long size) {
    }

    @Override
    public void onIdleAppsScanned() {
    }

    @Override
    public void onDuplicateFilesScanned(long size) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Positive starts a delete task for the fragment's items and leaves selection mode. Negative,
     * when a CommonDialogFragment instance exists and has a non-empty name, clears the waiting
     * task list, passes -3 (DialogInterface.BUTTON_NEUTRAL) to the fragment and drops that
     * instance; with no such instance it stores a timestamp and forwards the button to the
     * fragment. Other buttons are ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        DebugLog.print("sbfvb98", "which = " + which);// which = -1 DELETE
        CommonDialogFragment commonDialog = CommonDialogFragment.getInstance();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String title = getResources().getString(R.string.delete);
                // enterSource rides along with the task; the list is rebuilt in onEvent when a
                // DeleteEvent arrives.
                CommonUtils.getBaseTaskInfo(mApplication, -1, title, TaskInfo.TYPE_DELETE, -1, null, 1, resultFragment.getItems(), mApplication.sharedTag, null, enterSource);
                exitSelectionMode();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (commonDialog != null) {
                    String name = CommonDialogFragment.getName();
                    // With an instance but an empty or null name, the negative button does nothing
                    // at all.
                    if (null != name && !name.isEmpty()) {
                        try {
                            WaittingTaskList.clearAll();
                            currentFragment.onDialogClick(-3);
                            CommonDialogFragment.instance = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (currentFragment != null) {
                        // The timestamp comes from DialogHelper and is stored on the application
                        // before the fragment handles the click.
                        mApplication.lastTimestamp = DialogHelper.getTimestamp();
                        currentFragment.onDialogClick(which);
                        exitSelectionMode();
                    }

                }
                break;
        }
    }

    /**
     * Rebuilds the result list from the application list named by enterSource and refreshes the
     * fragment whether or not the delete succeeded; only a success shows the "deleted" snackbar.
     * Duplicates are pruned again, since their groups may have changed.
     */
    @Override
    public void onEvent(final DeleteEvent event) {
        boolean isSuccess = event.isSuccess();

        fileList.clear();

        if ("scan_result_enter_from_largefiles".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().largeFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().largeFiles);
        } else if ("scan_result_enter_from_redundant_files".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().redundantFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().redundantFiles);
        } else if ("scan_result_enter_from_recently_created_files".equals(enterSource)) {
            Collections.sort(FileManagerApplication.getInstance().recentFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
            fileList.addAll(FileManagerApplication.getInstance().recentFiles);
        } else if ("scan_result_enter_from_duplicate_files".equals(enterSource)) {
            dedupeDuplicateFiles();
            fileList.addAll(FileManagerApplication.getInstance().duplicateFiles);
        }
        resultFragment.setFiles(fileList);
        resultFragment.refreshList();
        if (isSuccess) {
            String msg = this.getResources().getString(R.string.deleted);
            Snackbar.make(snackbarText, msg, Snackbar.LENGTH_SHORT).show();
        }

    }

    /**
     * Keeps only files that share size and mime type with another file; the first file of each group is
     * marked to show its header.
     */
    private void dedupeDuplicateFiles() {
        // Sorted first so files of equal size sit next to each other; all header flags are then
        // cleared before the walk sets any.
        List<FileInfo> duplicateFiles = FileManagerApplication.getInstance().duplicateFiles;
        Collections.sort(duplicateFiles, FileComparators.getComparator(FileComparators.SORT_SIZE));
        for (int i = 0; i < duplicateFiles.size(); i++) {
            duplicateFiles.get(i).setCanShowTop(false);
        }
        // Walks from the end towards the start comparing each file with its left neighbour, with
        // count holding the length of the current run; going downwards keeps lower indexes valid
        // after a remove. For sizes 10, 20, 30 every file is dropped, while for 10, 10, 20, 20
        // with equal mime types in list order all four stay and the flag is set on the second 10.
        // Fewer than two files leaves the list empty.
        if (duplicateFiles.size() >= 2) {
            int location = duplicateFiles.size() - 1;
            int count = 1;
            for (int i = location; i >= 0; i--) {
                // Index 0 is handled once, at the end of the walk: it stays if it matches its
                // right neighbour, otherwise it is removed, together with that neighbour when the
                // neighbour's run has only one file.
                if (i - 1 == 0) {
                    if (duplicateFiles.get(i).getFileSize() == duplicateFiles.get(0).getFileSize()
                            && duplicateFiles.get(i).getMime().equals(duplicateFiles.get(0).getMime())) {

                        duplicateFiles.get(0).setCanShowTop(false);
                    } else {
                        if (count < 2) {
                            duplicateFiles.remove(i);
                            duplicateFiles.remove(0);
                        } else {
                            duplicateFiles.remove(0);
                        }
                    }
                    break;
                }

                // A match grows the run; a mismatch ends it, flagging the left neighbour when the
                // run had at least two files, or removing the lone file at i otherwise.
                if (duplicateFiles.get(i).getFileSize() == duplicateFiles.get(i - 1).getFileSize()
                        && duplicateFiles.get(i).getMime().equals(duplicateFiles.get(i - 1).getMime())) {
                    count++;
                    duplicateFiles.get(i - 1).setCanShowTop(false);
                } else {
                    if (count >= 2) {
                        duplicateFiles.get(i - 1).setCanShowTop(true);
                    } else {
                        duplicateFiles.remove(i);
                    }
                    count = 1;
                }
            }

        } else {
            duplicateFiles.clear();
        }
    }

    /**
     * Sets the shared isScanResultShowing flag and subscribes to DeleteEvent after the base setup,
     * so onEvent can run for the activity's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FileManagerApplication.getInstance().isScanResultShowing = true;
        EventBus.getInstance().register(DeleteEvent.class, this);
    }

    /**
     * Clears the flag and unsubscribes before the base teardown, pairing with onCreate.
     */
    @Override
    protected void onDestroy() {
        FileManagerApplication.getInstance().isScanResultShowing = false;
        EventBus.getInstance().unregister(DeleteEvent.class, this);
        super.onDestroy();
    }

    /**
     * The base handler always runs first. Back then acts by scanResultMode: mode 1 finishes, 2 and
     * 19 leave their mode, and 16 goes up one folder. Menu is consumed by returning true; every
     * other key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mApplication.scanResultMode == 1) {
                finish();
            } else if (mApplication.scanResultMode == 2) {
                exitSelectionMode();
            } else if (mApplication.scanResultMode == 16) {
                navigateUp();
            } else if (mApplication.scanResultMode == 19) {
                exitSelectionMode();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return false;
    }

    /**
     * Steps the move picker up one folder. It leaves the mode instead when the path is null,
     * empty, not on a mounted storage or already a storage root. Otherwise it cuts at the last
     * slash, e.g. /storage/emulated/0/DCIM/Camera becomes /storage/emulated/0/DCIM, and lists that
     * folder.
     */
    private void navigateUp() {
        // Selection is cleared before any branch, so going up or leaving the mode both start
        // without selected items.
        resultFragment.clearSelection();

        String path = mApplication.selectedPath;
        if (path == null || TextUtils.isEmpty(path) || !storageManager.isMountedPath(path)) {
            exitSelectionMode();
            return;
        } else if (storageManager.isRootPath(path)) {
            exitSelectionMode();
            return;
        } else {
            List<FileInfo> files = new ArrayList<FileInfo>();

            // selectedPath is updated before the existence check; the saved storage folder slots
            // change only later, through updateStoragePaths on a storage tap.
            mApplication.selectedPath = path.substring(0, path.lastIndexOf("/"));
            File parentFile = new File(mApplication.selectedPath);
            if (parentFile != null && parentFile.exists()) {
                File[] listFiles = listChildren(parentFile);

                for (File tempFile : listFiles) {
                    FileInfo fileInfo = new FileInfo(ScanResultActivity.this, tempFile);
                    if (tempFile.isDirectory()) {
                        fileInfo.setFolderCount(listChildren(tempFile).length);
                    }
                    files.add(fileInfo);
                }
                fileList.clear();
                fileList.addAll(files);
                resultFragment.setFiles(fileList);
                resultFragment.refreshList();
            }
        }
    }

}
