/*
 * Backs a list whose rows show either storage volumes or safes, depending on mode. With mode 2,
 * each SafeInfo's storage name picks an icon and a storage-info line; any other mode shows a
 * safe's name, creation time and info. Row data comes from safeList, which setSafeList swaps in
 * and clearSafeList empties. While binding a safe row, getView marks the safe in use and writes
 * its file name and parent folder through SharedPreferenceUtils, so drawing the list also updates
 * the stored current safe.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.manager.StorageManager2;
import com.obdarel.filemanager.utils.SafeInfo;
import com.obdarel.filemanager.utils.SafeUtils;
import com.obdarel.filemanager.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SafeStorageAdapter extends BaseAdapter {
	private Context context;
    private FileManagerApplication app;
    private StorageManager2 storageManager;
    private List<SafeInfo> safeList = new ArrayList<SafeInfo>();
    private LayoutInflater inflater;
    /**
     * 2 selects storage rows; any other value, including the default 0, selects safe rows.
     */
    private int mode;

    @Override
    public Object getItem(int position) {
        // Returns the safe path string at that position, not the SafeInfo object.
        return getSafePath(position);
    }

    public SafeStorageAdapter(Context context, FileManagerApplication mApplication, StorageManager2 storageManager2) {
        this.context = context;
        this.app = mApplication;
        this.storageManager = storageManager2;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The old list is emptied and the caller's list is then kept by reference, so later changes
     * the caller makes to it show up here, and clearSafeList empties the caller's list.
     */
    public void setSafeList(List<SafeInfo> safeList) {
        this.safeList.clear();
        this.safeList = safeList;
    }

    public String getSafePath(int position) {
        return this.safeList.get(position).getSafe_path();
    }

    public void clearSafeList() {
        this.safeList.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read once per bind. A null or empty value means no current safe is stored yet.
        String safeInUse = SharedPreferenceUtils.getCurrentSafeName(context);
        StorageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.safe_storage_item, null);
            holder = new StorageViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.safe_storage_name);
            holder.info = (TextView) convertView.findViewById(R.id.safe_storage_info);
            holder.icon = (ImageView) convertView.findViewById(R.id.storage_item_img);
            convertView.setTag(holder);
        } else {

            holder = (StorageViewHolder) convertView.getTag();

        }
        if (mode == 2) {
            updateStorageItem(safeList.get(position).getStorage_name(), holder);
            holder.name.setText(safeList.get(position).getStorage_name());

        } else {

            String safe_create_time = SafeUtils.getSafeCreateTime(context, safeList.get(position)
                    .getSafe_ct());
            String safe_name = safeList.get(position).getSafe_name();
            // A missing name, or one stored as the literal text "null", falls back to the device
            // model name.
            if (safe_name == null || safeList.get(position).getSafe_name().equals("null")) {
                safe_name = Build.MODEL;
            }
            holder.icon.setBackgroundResource(R.drawable.ic_safe_box);
            // Builds the info line from the creation time, the localized "created" word and the
            // safe info, separated by spaces.
            holder.info.setText(safe_create_time + " " + context.getResources().getString(R.string.created) + " "
                    + safeList.get(position).getSafe_info());

            // With no stored current safe, the first row is treated as in use and its path is
            // saved. For /a/b/safe1, the name becomes "safe1" and the root becomes "/a/b". Because
            // safeInUse is then non-empty, later binds go through the next branch instead.
            if ((safeInUse == null || safeInUse.equals("")) && position == 0) {
                holder.name.setText(safe_name + "   (" + context.getResources().getString(R.string.in_use) + ")");
                try {
                    SharedPreferenceUtils.setCurrentSafeName(context,
                            new File(safeList.get(position).getSafe_path()).getName());
                    SharedPreferenceUtils.setCurrentSafeRoot(context,
                            new File(safeList.get(position).getSafe_path()).getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (safeInUse != null && safeList != null
                    && safeList.get(position).getSafe_path() != null
                    && safeList.get(position).getSafe_path().equals(SafeUtils.getCurrentSafePath(context))) {
                holder.name.setText(safe_name + "   (" + context.getResources().getString(R.string.in_use) + ")");
                try {
                    SharedPreferenceUtils.setCurrentSafeName(context,
                            new File(safeList.get(position).getSafe_path()).getName());
                    SharedPreferenceUtils.setCurrentSafeRoot(context,
                            new File(safeList.get(position).getSafe_path()).getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other safe shows its name without the "in use" suffix.
                holder.name.setText(safe_name);
            }
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return safeList.size();
    }

    /**
     * Compares storage_name against the localized phone storage, SD card and USB OTG strings. A
     * name that matches none of them leaves the icon and info text unchanged.
     */
    public void updateStorageItem(String storage_name, StorageViewHolder holder) {
        if (storage_name.equals(context.getResources().getString(R.string.phone_storage))) {
            holder.icon.setBackgroundResource(R.drawable.ic_storage_phone);
            // The shared fileManager fills holder.info with details for the phone storage path.
            app.fileManager.showStorageInfo(holder.info, 0, storageManager.getPhoneStoragePath(),
                    context, true);
        } else if (storage_name.equals(context.getResources().getString(R.string.sd_card))) {
            holder.icon.setBackgroundResource(R.drawable.ic_storage_sd);
            app.fileManager.showStorageInfo(holder.info, 0, storageManager.getSdCardPath(),
                    context, true);
        } else if (storage_name.equals(context.getResources().getString(R.string.usbotg_n))) {
            holder.icon.setBackgroundResource(R.drawable.ic_storage_usb);
            app.fileManager.showStorageInfo(holder.info, 0, storageManager.getUsbOtgPath(),
                    context, true);
        }

    }
    /**
     * Static because it needs no reference to the adapter.
     */
    static class StorageViewHolder {
        ImageView icon;
        TextView name;
        TextView info;
    }
}
