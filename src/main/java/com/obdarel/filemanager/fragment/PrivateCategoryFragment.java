/*
 * Shows a five-row private category list whose rows come from PrivateTypeAdapter, or an
 * empty-state layout, and on a tap routes into the browser through shared static fields. Unlike
 * the six-row fragment, it chooses between list and empty state in onViewCreated, reads
 * SafeFileCounter.isReady, and loads no per-row counts. onAttach captures the listener, onCreate
 * sets the shared screen mode and the context, and onViewCreated wires the views and the adapter.
 * A row tap sets FileCategoryStats.categoryType and SafeFileCounter.currentState, then asks the
 * listener to browse.
 */
package com.obdarel.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.FileSelectionListener;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.adapter.PrivateTypeAdapter;
import com.obdarel.filemanager.manager.FileCategoryStats;
import com.obdarel.filemanager.manager.SafeFileCounter;

public class PrivateCategoryFragment extends FileBrowserFragment implements AdapterView.OnItemClickListener,
        FileSelectionListener {

    protected FileManagerApplication app = FileManagerApplication.getInstance();

    private ListView selectTypeList;
    private Resources resources;

    private PrivateTypeAdapter typeAdapter;

    private TextView noPrivateContent;
    private RelativeLayout noPrivateLayout;

    /**
     * Null when the host does not implement CategoryFragmentListener, because onAttach only
     * assigns it on a match.
     */
    private CategoryFragmentListener listener;

    private String categoryName = "category";
    private Context context;
    private Activity hostActivity;

    private boolean loaded=false;

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public void refreshSelection() {
        refreshAdapter();
    }

    /**
     * true shows the empty layout and false shows the list again with the same adapter. No counts
     * are reloaded here.
     */
    @Override
    public void setSelectionMode(boolean enabled) {
        if (enabled) {
            noPrivateLayout.setVisibility(View.VISIBLE);
            selectTypeList.setVisibility(View.GONE);
        } else {
            noPrivateLayout.setVisibility(View.GONE);
            selectTypeList.setVisibility(View.VISIBLE);
            selectTypeList.setAdapter(typeAdapter);
        }
    }

    @Override
    public boolean isSelectionMode() {
        // True while the list is visible, which matches setSelectionMode(false).
        return selectTypeList != null && selectTypeList.getVisibility() == View.VISIBLE;
    }

    public interface CategoryFragmentListener {
        public void onCategorySelected();

        public void onBrowseRequested(boolean select);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_category, container, false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host without the interface is accepted and listener stays null, which onItemClick
            // depends on not happening.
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
        // Shared application-wide private screen mode. This fragment sets 3, overwriting the 2 set
        // by the six-row fragment if created later.
        app.privateScreenMode = 3;
        context = getActivity().getApplicationContext();
        resources = context.getResources();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectTypeList = (ListView) view.findViewById(R.id.select_type_list);
        selectTypeList.setOnItemClickListener(this);

        resources = context.getResources();
        // Rows are supplied by the adapter itself; this fragment never passes it a list.
        typeAdapter = new PrivateTypeAdapter(hostActivity);

        noPrivateLayout = (RelativeLayout) view.findViewById(R.id.no_private_lay);
        noPrivateContent = (TextView) view.findViewById(R.id.no_private_content);
        // The same three-way test as the six-row fragment, except that isReady replaces isBusy.
        // isReady is cleared right away, so it forces the list once.
        if (SafeFileCounter.isReady || SafeFileCounter.countPrivateFiles(hostActivity) > 0 || SafeFileCounter.countMode == 2) {
            SafeFileCounter.isReady = false;
            selectTypeList.setVisibility(View.VISIBLE);
            selectTypeList.setAdapter(typeAdapter);
            noPrivateLayout.setVisibility(View.GONE);
        } else {
            selectTypeList.setVisibility(View.GONE);
            noPrivateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshAdapter() {
        // Null only before onViewCreated.
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Setting countMode to 2 makes onViewCreated show the list next time, even when no private
        // files are counted.
        SafeFileCounter.countMode = 2;
        // currentState equals the position. categoryType follows the five-row mapping 0→5, 1→7,
        // 2→2, 3→1, 4→4, so value 0 is never chosen here. For example, position 3 sets
        // categoryType 1 and currentState 3.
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
                FileCategoryStats.categoryType = 1;
                SafeFileCounter.currentState=3;
                break;
            case 4:
                FileCategoryStats.categoryType = 4;
                SafeFileCounter.currentState=4;
                break;
            default:
                break;
        }
        // This requires the host activity to implement CategoryFragmentListener, since listener is
        // called here without a null check.
        listener.onCategorySelected();
        listener.onBrowseRequested(false);
    }

}
