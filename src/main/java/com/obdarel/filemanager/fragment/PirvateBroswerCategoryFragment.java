/*
 * Shows six private-file categories, each with an icon, a label and a subtitle filled in later
 * from SafeFileCounter, or an empty-state layout when the show-list check in onActivityCreated
 * fails. The lifecycle order matters: onAttach captures the listener and host activity, onCreate
 * takes the application context, onViewCreated finds the views and builds the adapter, and
 * onActivityCreated builds the rows and chooses between the list and the empty state.
 * setSelectionMode switches between those two views. A row tap writes shared static fields in
 * FileCategoryStats and SafeFileCounter, then asks the listener to open the browser.
 */
package com.obdarel.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.FileSelectionListener;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.PrivateBrowserCategoryAdapter;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;
import com.obdarel.filemanager.utils.TaskInfo;

import java.util.ArrayList;

public class PirvateBroswerCategoryFragment extends FileBrowserFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, FileSelectionListener {

    protected FileManagerApplication app = FileManagerApplication.getInstance();

    private ListView selectTypeList;
    private Button safeAddFileButton;
    private Resources resources;

    private PrivateBrowserCategoryAdapter categoryAdapter;
    /**
     * Fixed order of six rows built in onActivityCreated. A row's index is both its position in
     * onItemClick and the msg.what index used when a count arrives, so reordering rows changes
     * both mappings.
     */
    private ArrayList<CategoryItem> categoryItems;

    private TextView noPrivateContent;
    private ScrollView noPrivateScroll;
    private RelativeLayout noPrivateLayout;

    /**
     * Stays null when the host activity does not implement CategoryFragmentListener; every use in
     * this class checks for null.
     */
    private CategoryFragmentListener listener;

    private String categoryName = "category";

    private Context context;
    private Activity hostActivity;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public void refreshSelection() {
        notifyAdapterChanged();
    }

    /**
     * Passing true hides the list and shows the empty-state views. Passing false shows the list,
     * binds categoryItems to the adapter again, signals onListReady and reloads the counts. The
     * views exist only after onViewCreated.
     */
    @Override
    public void setSelectionMode(boolean enabled) {
        if (enabled) {
            selectTypeList.setVisibility(View.GONE);
            noPrivateLayout.setVisibility (View.VISIBLE);
            noPrivateScroll.setVisibility(View.VISIBLE);
        } else {
            noPrivateLayout.setVisibility (View.GONE);
            noPrivateScroll.setVisibility(View.GONE);
            selectTypeList.setVisibility(View.VISIBLE);
            // categoryItems is first set in onActivityCreated, so before that the adapter receives
            // null.
            categoryAdapter.setCategories(categoryItems);
            selectTypeList.setAdapter(categoryAdapter);
            if(listener != null){
                listener.onListReady();
            }
            refreshCounts();
        }
    }

    @Override
    public boolean isSelectionMode() {
        // True while the category list is visible, which is the state that setSelectionMode(false)
        // produces.
        return selectTypeList != null && selectTypeList.getVisibility() == View.VISIBLE;
    }

    public interface CategoryFragmentListener {
        public void onCategorySelected();

        public void onBrowseRequested(boolean select);

        public void onListReady();
    }

    /**
     * Inner row model. The subtitle starts as an empty string until a count message replaces it.
     */
    public class CategoryItem {
        private Drawable icon;
        private String label;
        private String subtitle = "";

        public CategoryItem(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privatebroswer_category, container, false);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The add-file button is the only view registered with this listener, so a click always
        // switches to the list view.
        setSelectionMode(false);
    }

    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement the interface is accepted silently, and listener stays
        // null.
        try {
            if (activity instanceof CategoryFragmentListener) {
                listener = (CategoryFragmentListener) activity;
            }
            this.hostActivity = getActivity();
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement CategoryFragmentListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the application-wide private screen mode that is shared with other screens.
        app.privateScreenMode = 2;

        // The application context is used later for resources in onActivityCreated and for
        // SafeFileCounter.getInstance.
        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTypeList = (ListView) view.findViewById(R.id.select_type_list);
        safeAddFileButton = (Button) view.findViewById(R.id.safe_add_file_btn);
        selectTypeList.setOnItemClickListener(this);
        safeAddFileButton.setOnClickListener(this);
        // Built with the activity captured in onAttach. It holds no rows until setCategories is
        // called.
        categoryAdapter = new PrivateBrowserCategoryAdapter(hostActivity);

        noPrivateLayout = (RelativeLayout) view.findViewById(R.id.no_private_lay);
        noPrivateScroll = (ScrollView) view.findViewById(R.id.no_private_scroll);
        noPrivateContent = (TextView) view.findViewById(R.id.no_private_content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded only when the list is showing, because the empty state has no rows
        // to update.
        if (selectTypeList != null && selectTypeList.getVisibility() == View.VISIBLE) {
            refreshCounts();
        }
    }

    private void refreshCounts(){
        // The adapter is null before onViewCreated, so no count request is made that early.
        if (categoryAdapter != null){
            loadCategoryCounts(null);
        }
    }

    private void notifyAdapterChanged() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each count result arrives through the callback and is forwarded as a Message to a Handler.
     * That Handler is created here on the calling thread's Looper, so the row update and
     * notifyDataSetChanged run on that thread whatever thread the callback uses. For example, a
     * result with category index 2 and content "12" sets the music row's subtitle to "12". An
     * index outside 0 to 5 makes get throw.
     */
    private void loadCategoryCounts(final TextView countView) {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                categoryItems.get(msg.what).setSubtitle((String)msg.obj);
                categoryAdapter.notifyDataSetChanged();
            };
        };
        SafeFileCounter.getInstance(context).requestSafeCount(new SafeFileCounter.SafeCountCallback() {
            @Override
            public void onCountReady(TaskInfo tif) {
                // what carries the row index and obj carries the subtitle text. The handler never
                // reads arg1 and arg2, which are both 1.
                Message msg = handler.obtainMessage(tif.getCategoryIndex(), 1, 1, tif.getSearchContent());
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows are rebuilt each time the activity is created. ensureCapacity(6) matches the six
        // add calls below.
        categoryItems = new ArrayList<CategoryItem>();
        resources = context.getResources();
        categoryItems.ensureCapacity(6);
        // The theme argument of getDrawable is null, and this two-argument form needs API 21.
        categoryItems.add(new CategoryItem(resources
                .getDrawable(R.drawable.ic_type_installer,null),resources
                        .getString(R.string.main_installers)));
        categoryItems.add(new CategoryItem(resources.getDrawable(R.drawable.ic_type_doc,null),
                resources.getString(R.string.main_document)));
        categoryItems.add(new CategoryItem(resources.getDrawable(R.drawable.ic_type_audio,null),
                resources.getString(R.string.category_music)));
        categoryItems.add(new CategoryItem(resources.getDrawable(R.drawable.ic_type_image,null),
                resources.getString(R.string.category_pictures)));
        categoryItems.add(new CategoryItem(resources.getDrawable(R.drawable.ic_type_video,null),
                resources.getString(R.string.category_vedios)));
        categoryItems.add(new CategoryItem(resources.getDrawable(R.drawable.ic_type_archive,null),
                resources.getString(R.string.category_archives)));
        // The list is shown if any of three conditions holds: isBusy is set, at least one private
        // file is counted, or countMode is 2. onItemClick in both category fragments sets
        // countMode to 2, so after a category has been opened the list is shown even with no
        // private files.
        if (SafeFileCounter.isBusy || SafeFileCounter.countPrivateFiles(hostActivity) > 0 || SafeFileCounter.countMode == 2){
            // Clearing the flag here means that each time isBusy is set it forces the list only
            // once.
            SafeFileCounter.isBusy = false;
            selectTypeList.setVisibility(View.VISIBLE);
            categoryAdapter.setCategories(categoryItems);
            selectTypeList.setAdapter(categoryAdapter);
            noPrivateLayout.setVisibility (View.GONE);
            noPrivateScroll.setVisibility(View.GONE);
        }else{
            selectTypeList.setVisibility(View.GONE);
            noPrivateLayout.setVisibility (View.VISIBLE);
            noPrivateScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set to 2 before the switch, so it changes even for an unknown position, and it makes
        // onActivityCreated show the list next time.
        SafeFileCounter.countMode = 2;
        // currentState always equals the position. categoryType follows the six-row mapping 0→5,
        // 1→7, 2→2, 3→0, 4→1, 5→4; for example, tapping the pictures row (position 3) sets
        // categoryType 0 and currentState 3. Any other position leaves both fields unchanged but
        // still notifies the listener.
        switch (position) {
            case 0:
                FileCategoryStats.categoryType = 5;
                SafeFileCounter.currentState=0;
                break;
            case 1:
                FileCategoryStats.categoryType = 7;
                SafeFileCounter.currentState=1;
                break;
            case 2:
                FileCategoryStats.categoryType = 2;
                SafeFileCounter.currentState=2;
                break;
            case 3:
                FileCategoryStats.categoryType = 0;
                SafeFileCounter.currentState=3;
                break;
            case 4:
                FileCategoryStats.categoryType = 1;
                SafeFileCounter.currentState=4;
                break;
            case 5:
                FileCategoryStats.categoryType = 4;
                SafeFileCounter.currentState=5;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onCategorySelected();
            listener.onBrowseRequested(false);
        }
    }
}
