/*
 * Builds a "recent files" list. Files from a FileDataManager have hidden entries filtered out, are
 * sorted by time and are labelled with a relative-age string and a MIME category. They are then
 * flattened into `items`, a sequence of title rows (one per age label) each followed by content
 * rows that hold one or more files. The RecyclerView callbacks render title rows as headers and
 * content rows as an icon, a caption and a grid of thumbnails, four per strip, whose clicks go to
 * an OnItemActionListener. refresh() and reload() rebuild `items` and notify the view, and
 * refresh() can also start folder counts whose results, like asynchronously loaded thumbnails,
 * come back through a Handler on the calling thread. createMoreMenuView builds the per-item action
 * menu, with entries shown or hidden by privacy, favourite, archive and selection state.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.log.Logger;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.FileComparators;
import com.obdarel.filemanager.manager.FolderCounter;
import com.obdarel.filemanager.manager.ThumbnailManager;
import com.obdarel.filemanager.task.TaskManager;
import com.obdarel.filemanager.utils.CommonUtils;
import com.obdarel.filemanager.utils.FileInfo;
import com.obdarel.filemanager.utils.PrivacyModeHelper;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;
import com.obdarel.filemanager.utils.TaskInfo;
import com.obdarel.filemanager.view.LeftGlideView;
import com.obdarel.filemanager.view.RowHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = RecentsAdapter.class.getSimpleName();
    /**
     * Flat adapter data: title rows (getFileIsTitle true, carrying only a time string) mixed with
     * content rows whose linPaths hold the grouped files. setFileList rebuilds it in place, so the
     * reference returned by getItems never changes.
     */
    protected final List<FileInfo> items = new ArrayList();
    private SimpleDateFormat dateFormat;
    protected List<FileInfo> fileList = new ArrayList();
    protected List<FileInfo> cachedList = new ArrayList();
    protected List<String> pathList = new ArrayList<String>();
    protected int selectedPosition = -1;
    private boolean pendingFlag = false;
    private long lastCreateTime;
    private LinearLayout containerLayout;
    protected List<FileInfo> checkedList = new ArrayList<FileInfo>();
    private FileManagerApplication app;
    private Context context;
    private PrivacyModeHelper privacyHelper;
    private RecyclerView recyclerView;
    protected int landMultiShareHeight, multiScreenPopHeight;
    /**
     * LeftGlideView instances currently reported visible through viewCallback; releaseViews
     * releases and forgets all of them at once.
     */
    HashSet<LeftGlideView> visibleViews = new HashSet<LeftGlideView>();
    /**
     * Lets each LeftGlideView report its visibility. A refresh request from any one view releases
     * every tracked view, not only the one that asked.
     */
    LeftGlideView.ViewCallback viewCallback = new LeftGlideView.ViewCallback() {
        @Override
        public void onViewVisible(LeftGlideView view) {
            visibleViews.add(view);
        }

        @Override
        public void onViewHidden(LeftGlideView view) {
            visibleViews.remove(view);
        }

        @Override
        public void onRefreshRequested(LeftGlideView view) {
            releaseViews();
        }
    };

    /**
     * 用来对文件列表就行完整的管理
     */
    protected com.obdarel.filemanager.manager.FileDataManager fileInfoManager;
    /**
     * 用来实现安全模块的管理
     */
    private com.obdarel.filemanager.manager.StorageManager2 safeManager;
    protected com.obdarel.filemanager.manager.ThumbnailManager thumbnailManager;
    private LayoutInflater inflater;

    /**
     * Snapshot of items.size() taken in refresh(). The loadFolderCounts handler drops results
     * whose position is at or beyond it.
     */
    private int itemCount;

    /**
     * Holder for content rows, wrapping the caption text, the category icon and the container that
     * receives the thumbnail strips.
     */
    class ContentHolder extends RecyclerView.ViewHolder {
        RowHolder contentView;

        public ContentHolder(View itemView) {
            super(itemView);
            contentView = new RowHolder((TextView) itemView.findViewById(R.id.tv_item_title),
                    (ImageView) itemView.findViewById(R.id.iv_item_big_top),
                    (LinearLayout) itemView.findViewById(R.id.item_ll_picture));
        }
    }

    /**
     * Holder for header rows, which show only the shared relative-age label.
     */
    class TitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_head_title);
        }
    }

    /**
     * Builds the grouped list before any view binds, copies the preferred view mode into the
     * shared application object and picks the item-menu offsets for list or grid mode. The context
     * must implement View.OnClickListener, because createMoreMenuView casts it; it is called once
     * here with every flag off and its returned view is not stored.
     */
    public RecentsAdapter(Context context, com.obdarel.filemanager.manager.FileDataManager fileInfoManager, RecyclerView recyclerView, LinearLayout bar) {
        this.context = context;
        this.fileInfoManager = fileInfoManager;
        containerLayout = bar;
        app = FileManagerApplication.getInstance();
        inflater = LayoutInflater.from(context);
        // Grouping runs before thumbnailManager and the other managers are assigned; it needs only
        // app and fileInfoManager, which are set above.
        setFileList(getVisibleFiles(this.fileInfoManager));
        thumbnailManager = com.obdarel.filemanager.manager.ThumbnailManager.getInstance();
        privacyHelper = PrivacyModeHelper.getInstance(this.context);
        safeManager = com.obdarel.filemanager.manager.StorageManager2.getInstance();
        this.recyclerView = recyclerView;
        app.viewMode = SharedPreferenceUtils.getPrefsViewBy(this.context);
        landMultiShareHeight = this.context.getResources().getDimensionPixelSize(R.dimen.more_menu_land_pop_multishare_height);
        multiScreenPopHeight = this.context.getResources().getDimensionPixelSize(R.dimen.more_menu_multiscreen_pop_height);
        sortMenuWidth = context.getResources().getDimensionPixelSize(R.dimen.sort_menu_width);
        // The menu offsets are chosen once here, so a later switch between list and grid mode does
        // not change them.
        if (CommonUtils.isListMode(app)) {
            this.itemMenuXOffset = this.context.getResources().getDimensionPixelSize(R.dimen.item_more_menu_pop_listxoff);
            this.itemMenuYOffset = this.context.getResources().getDimensionPixelSize(R.dimen.item_more_menu_pop_listyoff);
        } else {
            this.itemMenuXOffset = context.getResources().getDimensionPixelSize(R.dimen.item_more_menu_pop_gridxoff);
            this.itemMenuYOffset = context.getResources().getDimensionPixelSize(R.dimen.item_more_menu_pop_gridyoff);
        }

        createMoreMenuView(false, false, false, false, false, false, 0);
    }

    /**
     * Clears items before regrouping. groupRecents only appends and does nothing for a null or
     * empty list, so such input leaves the adapter empty.
     */
    private void setFileList(List<FileInfo> fileList) {
        Logger.print("rgersvdvsgfdbfd", "fileList.size : " + fileList.size());
        Logger.print("rgersvdvsgfdbfd", "mFileInfoManager.getShowFileList().size : " + fileInfoManager.getShowFileList().size());
        items.clear();
        groupRecents(fileList);
    }

    /**
     * Turns a file's age into a coarse label. A zero timestamp counts as now, and so does a future
     * time, because its negative age is below 60 seconds. Examples: 150 s gives 150/60 = 2 with
     * the plural minutes string; 5400 s is under 7200, so it gets the singular hour string with
     * 5400/3600 = 1; 259200 s gives 259200/86400 = 3 with day_ago, which has no plural form.
     */
    public String formatModifiedTime(FileInfo fileInfo) {
        long modifiedTime;
        long lastModified = fileInfo.getFileLastModifiedTime();
        if (lastModified == 0) {
            modifiedTime = System.currentTimeMillis();
        } else {
            modifiedTime = lastModified;
        }
        // Integer division truncates, so every age inside one bucket produces the same string.
        // groupRecents groups files by comparing exactly these strings.
        long secondsAgo = ((System.currentTimeMillis() - modifiedTime) / 1000);
        String strDate = "";
        if (secondsAgo < 60) {
            strDate = app.getString(R.string.just_now);
        } else if (secondsAgo >= 60 && secondsAgo < 60 * 60) {
            if (secondsAgo < 60 * 2) {
                strDate = (secondsAgo / 60) + " " + app.getString(R.string.minute_ago);
            } else {
                strDate = (secondsAgo / 60) + " " + app.getString(R.string.minutes_ago);
            }
        } else if (secondsAgo >= 60 * 60 && secondsAgo < 60 * 60 * 24) {
            if (secondsAgo < 60 * 60 * 2) {
                strDate = (secondsAgo / 3600) + " " + app.getString(R.string.hour_ago);
            } else {
                strDate = (secondsAgo / 3600) + " " + app.getString(R.string.hours_ago);
            }
        } else if (secondsAgo >= 60 * 60 * 24) {
            strDate = (secondsAgo / 86400) + " " + app.getString(R.string.day_ago);
        }

        return strDate;
    }

    /**
     * Maps a MIME type to a recents category key by prefix, so the order of the tests matters:
     * text/html is caught before the general text/ rule. PowerPoint and Excel types get the
     * archive key, while zip, rar, tar and 7z get the compressed key. Null, empty and unmatched
     * types all get the dotknow key.
     */
    public String getMimeCategory(String mime) {
        if (TextUtils.isEmpty(mime))
            return "files_mimrtype_mode_dotknow";
        if (mime.startsWith("audio/") || mime.startsWith("application/ogg")) {
            return "files_mimrtype_mode_audio";
        } else if (mime.startsWith("image/")) {
            return "files_mimrtype_mode_image";
        } else if (mime.startsWith("video/") || mime.startsWith("application/sdp")) {
            return "files_mimrtype_mode_video";
        } else if (mime.startsWith("text/html") || mime.startsWith("text/htm") ||
                mime.startsWith("application/vnd.wap.xhtml+xml")) {
            return "files_mimrtype_mode_html";
        } else if (mime.startsWith("application/vnd.android.package-archive")) {
            return "files_mimrtype_mode_app";
        } else if (mime.startsWith("application/zip") || mime.startsWith("application/x-rar-compressed") || mime.startsWith("application/x-tar") || mime.startsWith("application/x-7z-compressed")) {
            return "files_mimrtype_mode_compressed";
        } else if (mime.startsWith("application/vnd.ms-powerpoint") || mime.startsWith("application/mspowerpoint") || mime.startsWith("application/vnd.openxmlformats-officedocument.presentationml.presentation") || mime.startsWith("application/vnd.ms-excel") || mime.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            return "files_mimrtype_mode_archive";
        } else if (mime.startsWith("text/") || mime.startsWith("application/msword") || mime.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || mime.startsWith("application/pdf")) {
            return "files_mimrtype_mode_text";
        }
        return "files_mimrtype_mode_dotknow";
    }

    /**
     * Sorts the caller's list in place with the time comparator, stamps each file with its age
     * label and category, then walks the list once. Consecutive files go into filePaths while
     * label, category and parent path all match. A new label closes the group and emits a title
     * row; a new category or folder under the same label only closes the group. An exception stops
     * the walk silently.
     */
    private void groupRecents(List<FileInfo> fileInfoList) {
        List<FileInfo> fileInfos = new ArrayList<>();
        List<FileInfo> filePaths = new ArrayList<>();
        if (fileInfoList != null && fileInfoList.size() > 0) {
            try {
                Collections.sort(fileInfoList, FileComparators.getComparator(FileComparators.SORT_TIME));
                for (FileInfo fileInfo : fileInfoList) {
                    String timeStr = formatModifiedTime(fileInfo);
                    fileInfo.setTimeString(timeStr);
                    String mimeCategory = getMimeCategory(fileInfo.getMime());
                    fileInfo.setRecentsMimeTpype(mimeCategory);
                    Log.e("acasfsdcds", "fileInfo.getSimpleName() = " + fileInfo.getSimpleName());
                }
                // A single file yields exactly one title row and one content row, captioned with
                // the file name and the last segment of its folder path.
                if (fileInfoList.size() == 1) {
                    FileInfo titleRow = new FileInfo(null, false, null, null);
                    titleRow.setFileIsTitle(true);
                    titleRow.setTimeString(fileInfoList.get(0).getTimeString());
                    fileInfos.add(titleRow);
                    filePaths.clear();
                    FileInfo contentRow = new FileInfo(null, false, null, null);
                    contentRow.setFileIsTitle(false);
                    // Keeps the text after the last '/', so /storage/emulated/0/Download gives
                    // Download. A path without '/' is kept whole, because lastIndexOf returns -1
                    // and the substring starts at 0.
                    String parent = fileInfoList.get(0).getFileParentPath().substring(fileInfoList.get(0).getFileParentPath().lastIndexOf("/") + 1);
                    String fileTitle = fileInfoList.get(0).getSimpleName() + " " + app.getString(R.string.main_recent_from) + " " + parent;
                    Log.e("cdscsdv", "fileInfoList.get(0).getSimpleName()getSimpleName = " + fileInfoList.get(0).getSimpleName());
                    contentRow.setContentTitle(fileTitle);
                    filePaths.add(fileInfoList.get(0));
                    contentRow.setLinPaths(filePaths);
                    contentRow.setRecentsMimeTpype(fileInfoList.get(0).getRecentsMimeTpype());
                    fileInfos.add(contentRow);
                } else {
                    for (int i = 0; i < fileInfoList.size(); i++) {
                        // The first file always opens a title row with its own label and starts
                        // the first group.
                        if (i == 0) {
                            FileInfo fileInfo = new FileInfo(null, false, null, null);
                            fileInfo.setFileIsTitle(true);
                            fileInfo.setTimeString(fileInfoList.get(0).getTimeString());
                            fileInfos.add(0, fileInfo);
                            filePaths.add(fileInfoList.get(i));
                        } else if (i == fileInfoList.size() - 1) {
                            FileInfo fileInfo = fileInfoList.get(i);
                            FileInfo fileInfoBefore = fileInfoList.get(i - 1);
                            if (fileInfo.getTimeString().equals(fileInfoBefore.getTimeString())) {
                                if (fileInfo.getRecentsMimeTpype().equals(fileInfoBefore.getRecentsMimeTpype())) {
                                    // Same label, category and folder: the file joins the open
                                    // group, which is then emitted.
                                    if (fileInfo.getFileParentPath().equals(fileInfoBefore.getFileParentPath())) {
                                        filePaths.add(fileInfo);
                                        addGroup(fileInfos, filePaths);
                                        filePaths.clear();
                                    } else {
                                        // Same label but a different folder or category:
                                        // addGroupAndItem emits the open group, then a separate
                                        // row for this file alone.
                                        addGroupAndItem(fileInfos, filePaths, fileInfo);
                                    }
                                } else {
                                    addGroupAndItem(fileInfos, filePaths, fileInfo);
                                }
                            } else {
                                // New label: the open group is emitted under the previous title,
                                // followed by a new title and a single-file content row for this
                                // last file.
                                addGroup(fileInfos, filePaths);
                                filePaths.clear();
                                FileInfo fileInfoTitle = new FileInfo(null, false, null, null);
                                fileInfoTitle.setFileIsTitle(true);
                                fileInfoTitle.setTimeString(fileInfo.getTimeString());
                                fileInfos.add(fileInfoTitle);
                                FileInfo contentRow = new FileInfo(null, false, null, null);
                                contentRow.setFileIsTitle(false);
                                String parent = fileInfo.getFileParentPath().substring(fileInfo.getFileParentPath().lastIndexOf("/") + 1);
                                String fileTitle = fileInfo.getSimpleName() + " " + app.getString(R.string.main_recent_from) + " " + parent;
                                Log.e("cdscsdv", "fileInfo.getSimpleName()getSimpleName = " + fileInfo.getSimpleName());
                                contentRow.setContentTitle(fileTitle);
                                filePaths.add(fileInfo);
                                contentRow.setLinPaths(filePaths);
                                contentRow.setRecentsMimeTpype(fileInfo.getRecentsMimeTpype());
                                fileInfos.add(contentRow);
                            }
                        } else {
                            // Middle files are compared only with their immediate predecessor. A
                            // label therefore gets a single title row only when all its files sit
                            // next to each other after sorting.
                            FileInfo fileInfo = fileInfoList.get(i);
                            FileInfo fileInfoBefore = fileInfoList.get(i - 1);
                            if (fileInfo.getTimeString().equals(fileInfoBefore.getTimeString())) {
                                if (fileInfo.getRecentsMimeTpype().equals(fileInfoBefore.getRecentsMimeTpype())) {
                                    if (fileInfo.getFileParentPath().equals(fileInfoBefore.getFileParentPath()))
                                        filePaths.add(fileInfo);
                                    else {
                                        addGroup(fileInfos, filePaths);
                                        filePaths.clear();
                                        filePaths.add(fileInfo);
                                    }
                                } else {
                                    addGroup(fileInfos, filePaths);
                                    filePaths.clear();
                                    filePaths.add(fileInfo);
                                }
                            } else {
                                // Label changed: flush the group under the old title, emit the new
                                // title, and start a new group with this file.
                                addGroup(fileInfos, filePaths);
                                filePaths.clear();
                                FileInfo fileInfoTitle = new FileInfo(null, false, null, null);
                                fileInfoTitle.setFileIsTitle(true);
                                fileInfoTitle.setTimeString(fileInfo.getTimeString());
                                fileInfos.add(fileInfoTitle);
                                filePaths.add(fileInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Runs even after a caught exception, so any rows built before the failure are still
            // shown.
            items.addAll(fileInfos);
        }
    }

    /**
     * Emits the pending group, then one content row for fileInfo on its own. Only the last file
     * reaches this, when it cannot join the open group; afterwards filePaths holds just that file.
     */
    private void addGroupAndItem(List<FileInfo> fileInfos, List<FileInfo> filePaths, FileInfo fileInfo) {
        addGroup(fileInfos, filePaths);
        filePaths.clear();
        FileInfo contentRow = new FileInfo(null, false, null, null);
        contentRow.setFileIsTitle(false);
        String parent = fileInfo.getFileParentPath().substring(fileInfo.getFileParentPath().lastIndexOf("/") + 1);
        String fileTitle = fileInfo.getSimpleName() + " " + app.getString(R.string.main_recent_from) + " " + parent;
        Log.e("cdscsdv", "fileInfo.getSimpleName(),getSimpleName = " + fileInfo.getSimpleName());
        contentRow.setContentTitle(fileTitle);
        filePaths.add(fileInfo);
        contentRow.setLinPaths(filePaths);
        contentRow.setRecentsMimeTpype(fileInfo.getRecentsMimeTpype());
        fileInfos.add(contentRow);
    }

    /**
     * Turns a collected group into content rows. One file gets a "name from folder" caption.
     * Several images or several videos collapse into one counted row; for example, three pictures
     * in .../DCIM/Camera become "3 <pictures> <from> Camera". Any other category is split back
     * into one row per file. Folder and category are read from the first file, which holds because
     * a group only contains files that share both.
     */
    private void addGroup(List<FileInfo> fileInfos, List<FileInfo> filePaths) {
        FileInfo contentRow = new FileInfo(null, false, null, null);
        contentRow.setFileIsTitle(false);
        if (filePaths.size() == 1) {
            String parent = filePaths.get(0).getFileParentPath().substring(filePaths.get(0).getFileParentPath().lastIndexOf("/") + 1);
            String fileTitle = filePaths.get(0).getSimpleName() + " " + app.getString(R.string.main_recent_from) + " " + parent;
            Log.e("cdscsdv", "filePaths.get(0).getSimpleName(),getSimpleName = " + filePaths.get(0).getSimpleName());
            contentRow.setContentTitle(fileTitle);
            contentRow.setLinPaths(filePaths);
            contentRow.setRecentsMimeTpype(filePaths.get(0).getRecentsMimeTpype());
            // Only this single-file branch clears filePaths itself; the callers clear it again
            // after the call returns.
            filePaths.clear();
            fileInfos.add(contentRow);
        } else if ("files_mimrtype_mode_image".equals(filePaths.get(0).getRecentsMimeTpype())) {
            String parent = filePaths.get(0).getFileParentPath().substring(filePaths.get(0).getFileParentPath().lastIndexOf("/") + 1);
            contentRow.setContentTitle(filePaths.size() + " " + app.getString(R.string.category_pictures) + " " + app.getString(R.string.main_recent_from) + " " + parent);
            contentRow.setLinPaths(filePaths);
            contentRow.setRecentsMimeTpype(filePaths.get(0).getRecentsMimeTpype());
            fileInfos.add(contentRow);
        } else if ("files_mimrtype_mode_video".equals(filePaths.get(0).getRecentsMimeTpype())) {
            String parent = filePaths.get(0).getFileParentPath().substring(filePaths.get(0).getFileParentPath().lastIndexOf("/") + 1);
            contentRow.setContentTitle(filePaths.size() + " " + app.getString(R.string.category_vedios) + " " + app.getString(R.string.main_recent_from) + " " + parent);
            contentRow.setLinPaths(filePaths);
            contentRow.setRecentsMimeTpype(filePaths.get(0).getRecentsMimeTpype());
            fileInfos.add(contentRow);
        } else {
            // Non-media groups get one captioned row per file, each listing just that file.
            List<FileInfo> singleFile = new ArrayList<>();
            for (int i1 = 0; i1 < filePaths.size(); i1++) {
                FileInfo fileRow = new FileInfo(null, false, null, null);
                fileRow.setFileIsTitle(false);
                String parent = filePaths.get(i1).getFileParentPath().substring(filePaths.get(i1).getFileParentPath().lastIndexOf("/") + 1);
                String fileTitle = filePaths.get(i1).getSimpleName() + " " + app.getString(R.string.main_recent_from) + " " + parent;
                Log.e("cdscsdv", "filePaths.get(i1).getSimpleName(),getSimpleName = " + filePaths.get(i1).getSimpleName());
                fileRow.setContentTitle(fileTitle);
                singleFile.clear();
                singleFile.add(filePaths.get(i1));
                fileRow.setLinPaths(singleFile);
                fileRow.setRecentsMimeTpype(filePaths.get(i1).getRecentsMimeTpype());
                fileInfos.add(fileRow);
            }
        }
    }

    /**
     * Returns the live list rather than a copy; changes made through it reach the screen only
     * after a notify call.
     */
    public List<FileInfo> getItems() {
        return items;
    }

    private OnItemActionListener listener;

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a title row and 2 a content row; onCreateViewHolder tests for exactly 1 and
        // treats everything else as content.
        return items.get(position).getFileIsTitle() ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder creation reloads the date format and the shared view mode from settings, so
        // later binds see the current values.
        lastCreateTime = System.currentTimeMillis();

        dateFormat = CommonUtils.getSystemDateFormat(context);

        app.viewMode = SharedPreferenceUtils.getPrefsViewBy(context);

        return viewType == 1 ? new TitleHolder(inflater.inflate(R.layout.fragment_recents_item_title, parent, false))
                : new ContentHolder(inflater.inflate(R.layout.fragment_recents_item_content, parent, false));
    }


    /**
     * Releases every tracked LeftGlideView and empties the set; viewCallback also calls this when
     * any view requests a refresh.
     */
    public void releaseViews() {
        Iterator<LeftGlideView> iterator = visibleViews.iterator();
        while (iterator.hasNext()) {
            LeftGlideView view = iterator.next();
            view.release();
        }
        visibleViews.clear();
    }

    /**
     * A horizontal strip that onBindViewHolder fills with up to four thumbnail cells.
     */
    public LinearLayout createRowLayout() {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        return rowLayout;
    }

    /**
     * Sizes cells from 70% of the screen width. On a 1080-pixel-wide screen with maxCols 4, the
     * budget is 756, each cell is 756/4 = 189 px wide and the square image is 756/5 = 151 px,
     * leaving room for the 5-pixel padding. A click reports the file's index within its group, not
     * the adapter position, together with the file itself.
     */
    public View createThumbnailView(int maxCols, LinearLayout rowLayout, FileInfo fileInfo, int i, OnItemActionListener listener) {
        LinearLayout gridView = new LinearLayout(context);
        gridView.setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;
        int screenWidth = (int) (metrics.widthPixels * 0.7);
        gridView.setLayoutParams(new RecyclerView.LayoutParams(screenWidth / maxCols, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.setPadding(5, 5, 5, 5);
        gridView.setGravity(Gravity.CENTER);
        int imageSize = screenWidth / (maxCols + 1);
        final ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
        loadThumbnail(imageView, fileInfo, ThumbnailManager.DEFAULT_ICON_TYPE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(imageView, i, fileInfo);
            }
        });
        gridView.setTag(fileInfo.getFileAbsolutePath());
        gridView.addView(imageView);

        return gridView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ContentHolder) {
            final ContentHolder contentHolder = (ContentHolder) holder;
            if (contentHolder == null || contentHolder.contentView == null) {
                return;
            }

            if (listener != null) {
                final LinearLayout pictureViews = contentHolder.contentView.getLayout();
                // Removes thumbnails left by an earlier binding of this recycled holder before new
                // ones are added.
                pictureViews.removeAllViews();
                FileInfo row = items.get(position);
                // The icon and caption come from the row itself and from its first file, so
                // linPaths must not be empty.
                List<FileInfo> fileInfoList = row.getLinPaths();
                //set icon image view res.
                int iconId = thumbnailManager.getIconResId(fileInfoList.get(0), ThumbnailManager.DEFAULT_ICON_TYPE);
                contentHolder.contentView.getImageView().setImageResource(iconId);
                contentHolder.contentView.getTextView().setText(row.getContentTitle());

                LinearLayout rowLayout = null;
                Log.e("sdvfgfavd", "position = " + position + " ; linPaths.size() = " + fileInfoList.size());

                for (int i = 0; i < fileInfoList.size(); i++) {
                    // A new strip starts at every fourth file, so six files give strips with
                    // indexes 0–3 and 4–5. Because i starts at 0, rowLayout always exists before
                    // the first addView.
                    if (i % 4 == 0) {
                        rowLayout = createRowLayout();
                        Log.e("sdvfgfavd", "position = " + position + " ; linPaths.size() = " + fileInfoList.size() + " ;rowLayout = " + rowLayout + " ; i = " + i);
                        pictureViews.addView(rowLayout);
                    }
                    int maxCols = 4;
                    View thumbnailLayout = createThumbnailView(maxCols, pictureViews, fileInfoList.get(i), i, listener);
                    rowLayout.addView(thumbnailLayout);
                }
            }
        } else if (holder instanceof TitleHolder) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            if (titleHolder == null || titleHolder.titleText == null) {
                return;
            }
            // The header text is the relative-age label copied from the first file that opened
            // this title.
            titleHolder.titleText.setText(items.get(position).getTimeString());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 进行栏目重新载入或者刷新
     */
    public void refresh() {

        // Hides the bar passed to the constructor and rebuilds items from the filtered file list.
        // Folder counting starts only in list mode with rows present and either path mode or
        // category key 9, and notifyDataSetChanged runs last so the view sees the new rows.
        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
        // Read the latest information and refresh the list
        setFileList(getVisibleFiles(fileInfoManager));
        // Any task TaskManager returns for these arguments is cancelled before new folder counting
        // may start.
        if (TaskManager.getTask(null, false) != null) {
            TaskManager.getTask(null, false).cancel();
        }
        // Must be set before loadFolderCounts, because its handler checks positions against this
        // value.
        itemCount = items.size();
        if (itemCount > 0 && CommonUtils.isListMode(app)) {
            if (CommonUtils.isPathMode() || FileCategoryStats.categoryKey == 9) {
                // load colume count of folder
                loadFolderCounts();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 重新载入 对数据进行重新初始化
     */
    public void reload() {
        // Unlike refresh, regroups the manager's list directly, skipping the hidden-file filter
        // and the cache update done in getVisibleFiles.
        setFileList(fileInfoManager.getShowFileList());
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when nothing matches. Items holds only rows built by groupRecents, so a source
     * file is found only if FileInfo.equals treats it as equal to one of those rows.
     */
    public int getPositionOf(FileInfo target) {
        return items.indexOf(target);
    }

    protected int sortMenuWidth;

    private int itemMenuXOffset;
    private int itemMenuYOffset;

    public int getItemMenuXOffset() { return itemMenuXOffset; }

    public int getItemMenuYOffset() { return itemMenuYOffset; }

    /**
     * Inflates a fresh item menu and sets each entry's visibility from the flags and global state.
     * Each click goes to context cast to View.OnClickListener. After a baseline with cut, copy,
     * delete, detail and rename visible, the favourite, safe-box, archive, shortcut and selection
     * rules run in that order, and later rules override earlier ones.
     */
    public View createMoreMenuView(boolean isArchive, boolean isShortcut, boolean inSafe, boolean isSingleSelection, boolean isDirectory, boolean isPathLocation, int categoryType) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View moreMenuView = inflater.inflate(
                R.layout.item_more_menu, null);
        RelativeLayout cutLayout = (RelativeLayout) moreMenuView.findViewById(R.id.cut_item);
        RelativeLayout copyLayout = (RelativeLayout) moreMenuView.findViewById(R.id.copy_item);
        RelativeLayout pasteLayout = (RelativeLayout) moreMenuView.findViewById(R.id.paste_item);
        RelativeLayout deleteLayout = (RelativeLayout) moreMenuView.findViewById(R.id.delete_item);
        RelativeLayout detailLayout = (RelativeLayout) moreMenuView.findViewById(R.id.detail_item);
        RelativeLayout renameLayout = (RelativeLayout) moreMenuView.findViewById(R.id.rename_item);
        RelativeLayout unzipLayout = (RelativeLayout) moreMenuView.findViewById(R.id.extract_item);
        RelativeLayout zipLayout = (RelativeLayout) moreMenuView.findViewById(R.id.compress_item);
        RelativeLayout shareLayout = (RelativeLayout) moreMenuView.findViewById(R.id.share_item);
        RelativeLayout addShortcutLayout = (RelativeLayout) moreMenuView.findViewById(R.id.shortcut_item);

        RelativeLayout settingNormalLayout = (RelativeLayout) moreMenuView.findViewById(R.id.move_to_private_item);
        RelativeLayout setSafeToPublic = (RelativeLayout) moreMenuView.findViewById(R.id.set_public_safe_item);
        RelativeLayout setSafeLayout = (RelativeLayout) moreMenuView.findViewById(R.id.move_to_safe_item);
        RelativeLayout setFavorLayout = (RelativeLayout) moreMenuView.findViewById(R.id.set_favorite_item);
        RelativeLayout cancelFavorLayout = (RelativeLayout) moreMenuView.findViewById(R.id.rm_favorite_item);

        unzipLayout.setOnClickListener((OnClickListener) context);
        zipLayout.setOnClickListener((OnClickListener) context);

        cutLayout.setOnClickListener((OnClickListener) context);
        copyLayout.setOnClickListener((OnClickListener) context);
        pasteLayout.setOnClickListener((OnClickListener) context);
        deleteLayout.setOnClickListener((OnClickListener) context);
        detailLayout.setOnClickListener((OnClickListener) context);
        renameLayout.setOnClickListener((OnClickListener) context);
        shareLayout.setOnClickListener((OnClickListener) context);

        addShortcutLayout.setOnClickListener((OnClickListener) context);
        setSafeToPublic.setOnClickListener((OnClickListener) context);
        setSafeLayout.setOnClickListener((OnClickListener) this.context);
        if (CommonUtils.isInPrivacyMode(context)) {
            settingNormalLayout.setVisibility(View.VISIBLE);
            settingNormalLayout.setOnClickListener((OnClickListener) this.context);
        } else {
            settingNormalLayout.setVisibility(View.GONE);
        }

        // The move-to-safe entry starts hidden and becomes visible only through the safe-box check
        // further down.
        setSafeLayout.setVisibility(View.GONE);
        //TODO 隐藏无需展示的项
        if (CommonUtils.isInPrivacyMode(context) && app.privateScreenMode == 2) {
            settingNormalLayout.setVisibility(View.GONE);
            zipLayout.setVisibility(View.GONE);
            copyLayout.setVisibility(View.GONE);
            cutLayout.setVisibility(View.GONE);
            unzipLayout.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.GONE);
            addShortcutLayout.setVisibility(View.GONE);
            // This privacy state returns here with its reduced set, so the favourite, safe,
            // archive and selection rules below never apply to it.
            return moreMenuView;
        }
        setSafeToPublic.setVisibility(View.GONE);
        pasteLayout.setVisibility(View.GONE);
        cutLayout.setVisibility(View.VISIBLE);
        copyLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        renameLayout.setVisibility(View.VISIBLE);
        zipLayout.setVisibility(View.GONE);
        unzipLayout.setVisibility(View.GONE);
        settingNormalLayout.setVisibility(View.GONE);
        setSafeToPublic.setVisibility(View.GONE);

        // Special: favorite state
        if (FileCategoryStats.categoryKey == FileCategoryStats.FAVOURITES) {
            //已收藏
            if (app.tempPath == null) {
                // In the favourites category a null tempPath offers removal, while a set tempPath
                // offers adding; every other category always offers adding.
                setFavorLayout.setVisibility(View.GONE);
                cancelFavorLayout.setVisibility(View.VISIBLE);
                cancelFavorLayout.setOnClickListener((OnClickListener) context);
            } else {
                //未收藏,设置收藏
                cancelFavorLayout.setVisibility(View.GONE);
                setFavorLayout.setVisibility(View.VISIBLE);
                setFavorLayout.setOnClickListener((OnClickListener) context);
            }
        } else {
            //显示收藏布局
            cancelFavorLayout.setVisibility(View.GONE);
            setFavorLayout.setVisibility(View.VISIBLE);

            setFavorLayout.setOnClickListener((OnClickListener) context);
        }

        // Move-to-safe appears only when safe boxes are supported, both the app state and the
        // caller report a path location, and at least one safe item exists.
        if (CommonUtils.isSafeBoxSupported(context) && CommonUtils.isFilePathLocation(app) && isPathLocation) {
            if (SafeUtils.getSafeItem(safeManager, context).size() > 0) {
                setSafeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Special: zip/unzip file type
        if (isArchive) {
            zipLayout.setVisibility(View.GONE);
            unzipLayout.setVisibility(View.VISIBLE);
        } else {
            zipLayout.setVisibility(View.VISIBLE);
            unzipLayout.setVisibility(View.GONE);
        }
        // Special: shortcut
        if (isShortcut) {
            shareLayout.setVisibility(View.GONE);
            settingNormalLayout.setVisibility(View.GONE);
            addShortcutLayout.setVisibility(View.VISIBLE);
            setSafeToPublic.setVisibility(View.GONE);
        } else {
            // Single directory outside a path location: share stays available, but copy, compress
            // and both privacy moves are hidden.
            if (isSingleSelection && isDirectory && (!isPathLocation)) {
                shareLayout.setVisibility(View.VISIBLE);
                copyLayout.setVisibility(View.GONE);
                // a directory selected outside path mode can't be compressed
                zipLayout.setVisibility(View.GONE);
                settingNormalLayout.setVisibility(View.GONE);
                setSafeToPublic.setVisibility(View.GONE);
            } else if (isSingleSelection && !isPathLocation) {
                // Special: without share feature outside path mode
                shareLayout.setVisibility(View.GONE);
                copyLayout.setVisibility(View.GONE);
                zipLayout.setVisibility(View.GONE);
                settingNormalLayout.setVisibility(View.GONE);
                setSafeToPublic.setVisibility(View.GONE);
            } else if (isSingleSelection && isPathLocation) {
                copyLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                // Privacy moves are offered only when supported and tempPath is not on external
                // storage; inSafe selects make-public instead of make-private.
                if (CommonUtils.isSupportPrivacyMode(context) && !CommonUtils.isExternalStorage(app.tempPath, safeManager)) {
                    if (!inSafe) {
                        settingNormalLayout.setVisibility(View.VISIBLE);
                        setSafeToPublic.setVisibility(View.GONE);
                    } else {
                        settingNormalLayout.setVisibility(View.GONE);
                        setSafeToPublic.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (CommonUtils.isSupportPrivacyMode(context) && !CommonUtils.isExternalStorage(app.tempPath, safeManager)) {
                    if (!inSafe) {
                        settingNormalLayout.setVisibility(View.VISIBLE);
                        setSafeToPublic.setVisibility(View.GONE);
                    } else {
                        settingNormalLayout.setVisibility(View.GONE);
                        setSafeToPublic.setVisibility(View.VISIBLE);
                    }
                }

                // Multiple selection, in or out of a path location, always offers share.
                shareLayout.setVisibility(View.VISIBLE);
            }
            addShortcutLayout.setVisibility(View.GONE);
        }

        return moreMenuView;
    }

    /**
     * Shows the cached thumbnail if there is one, otherwise the icon resource
     * while the thumbnail is loaded asynchronously.
     *
     * @param icon:显示的图片视图
     * @param file:文件实体
     */
    private void loadThumbnail(ImageView icon, FileInfo file, int iconType) {
        int thumbnailId = thumbnailManager.getIconResId(file, iconType, true);
        String filePath = file.getFileAbsolutePath();
        Drawable thumbnail = thumbnailManager.getCachedDrawable(filePath);
        // A cached drawable is applied only to files with a MIME type; a cache hit for a file with
        // a null MIME type leaves the view unchanged.
        if (thumbnail != null && icon != null) {
            if (file.getMime() != null) {
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setImageDrawable(thumbnail);
                icon.setBackground(null);
            }
        } else if (icon != null) {
            // The async load starts before the placeholder is set, but its result arrives as a
            // Handler message, which is never processed inside this call. So the placeholder
            // cannot overwrite the real thumbnail.
            loadThumbnailAsync(icon, file);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageResource(thumbnailId);
        }
    }

    /**
     * use this method to set thumbnail on adapter.
     */
    protected void loadThumbnailAsync(final ImageView icon, final FileInfo item) {
        final String filePath = item.getFileAbsolutePath();
        // A Handler built without a Looper binds to the calling thread's Looper, so this must run
        // on a thread that has one. The drawable is then applied on that thread, whatever thread
        // runs the thumbnail callback.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (icon == null) {
                    return;
                }
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setImageDrawable((Drawable) msg.obj);
            }
        };
        thumbnailManager.loadThumbnail(context, item,
                new com.obdarel.filemanager.manager.ThumbnailManager.ThumbnailCallback() {
                    public void onThumbnailLoaded(Drawable thumbnail) {
                        // Null results are dropped, so the placeholder icon stays in place.
                        if (thumbnail != null) {
                            Message message = handler.obtainMessage(0, 1, 1, thumbnail);
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Returns the manager's list, or a filtered copy when hidden files are not shown; a null
     * manager or a null list yields a new empty list.
     */
    private List<FileInfo> getVisibleFiles(com.obdarel.filemanager.manager.FileDataManager fileManager) {
        if (fileManager == null) {
            return new ArrayList<FileInfo>();
        }
        List<FileInfo> allFileList = fileManager.getShowFileList();
        List<FileInfo> showFileList = new ArrayList<FileInfo>();
        if (allFileList == null) {
            allFileList = new ArrayList<FileInfo>();
        } else {
            // && binds tighter than ||, so this reads: not a private location, and either
            // (category type 1 with key 0–8 or RECENT and no cache for that key) or (type 2 with
            // tempPath set and not cached). In that case the full list is stored in the cache
            // before any hidden-file filtering.
            if (app != null && !CommonUtils.isPrivateLocation(app) && (FileCategoryStats.categoryType == 1
                    && (FileCategoryStats.categoryKey >= 0 && FileCategoryStats.categoryKey < 9
                    || FileCategoryStats.categoryKey == FileCategoryStats.RECENT)
                    && !app.fileListCache.hasCachedPath(String.valueOf(FileCategoryStats.categoryKey))
                    || FileCategoryStats.categoryType == 2
                    && app.tempPath != null && !app.fileListCache.hasCachedPath(app.tempPath))) {
                Log
                        .d(TAG,
                                "removeAndShowHideFile ==》 current key no exist cache==>"
                                        + app.tempPath
                                        + " ==> category key ==>"
                                        + com.obdarel.filemanager.manager.FileCategoryStats.categoryKey);
                app.fileListCache.setAllFileList(allFileList);
            }
            // Drops null and hidden entries. With showHidden on, the manager's own list is
            // returned unchanged, nulls included.
            if (!(app.showHidden)) {
                for (int i = 0; i < allFileList.size(); i++) {
                    FileInfo item = allFileList.get(i);
                    if (item != null && !(item.isHideFile())) {
                        showFileList.add(item);
                    }
                }
                allFileList = showFileList;
            }
        }
        return allFileList;
    }

    /**
     * handle the file number count of folder on list mode
     */
    private void loadFolderCounts() {
        // Handler on the calling thread: msg.what is the target row and msg.obj the count as text.
        // Out-of-range positions are ignored, empty text counts as 0, and non-numeric text is
        // caught and logged. Each accepted result triggers a full notifyDataSetChanged.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    String folderCountTxt = (String) msg.obj;
                    int pos = msg.what;// position of the target item
                    if (pos >= itemCount || itemCount < 1) {
                        return;
                    }
                    int count = 0;
                    if (!TextUtils.isEmpty(folderCountTxt)) {
                        count = Integer.parseInt(folderCountTxt);
                    }
                    items.get(pos).setFolderCount(count);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred when loadCountText():" + e);
                }
            }
        };
        // handle counting task asynchronously
        FolderCounter.getInstance().startCounting(new FolderCounter.FolderCountCallback() {
            public void onCountReady(TaskInfo task) {
                // Packs the finished task into a message: its category index becomes the row
                // position and its search content the count text.
                Message message = handler.obtainMessage(task.getCategoryIndex(), 1, 1, task.getSearchContent());
                handler.sendMessage(message);
            }
        }, items);
    }

    /**
     * Receives thumbnail clicks: the clicked image as the anchor view, the file's index within its
     * group and the file itself.
     */
    public interface OnItemActionListener {
        void onMoreClick(View anchorView, int position, FileInfo item);
    }
}
