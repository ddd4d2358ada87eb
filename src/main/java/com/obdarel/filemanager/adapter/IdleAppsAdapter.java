/*
 * Lists apps in a RecyclerView, one row each with icon, name, size and install path, plus a
 * button. Whether the package has a launch intent decides if the button offers uninstall or
 * install. The list comes from setApps and is read by position. Button clicks pass the row's
 * current adapter position to an IdleAppListener, which can look the item up with getApp.
 * getInstance keeps one shared adapter per context.
 */
package com.obdarel.filemanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.bean.IdleAppsItem;
import com.obdarel.filemanager.log.Logger;

import java.util.ArrayList;

public class IdleAppsAdapter extends RecyclerView.Adapter<IdleAppsAdapter.IdleAppViewHolder> {
    private Context context;
    /**
     * A single static adapter, replaced whenever getInstance is called with a different context.
     */
    private static IdleAppsAdapter instance = null;
    private LayoutInflater inflater;
    /**
     * Must be set through setApps before the adapter is attached, since getItemCount reads its
     * size without a null check.
     */
    private ArrayList<IdleAppsItem> apps;

    private IdleAppListener listener;

    public void setListener(IdleAppListener l) {
        listener = l;
    }

    public void setApps(ArrayList<IdleAppsItem> items) {
        // The list is kept by reference and no notify is sent; the caller must refresh the view
        // itself.
        apps = items;
    }

    /**
     * Lazily created shared instance, made anew when another screen asks for it.
     */
    public static IdleAppsAdapter getInstance(Context context) {
        // Contexts are compared by identity, so any other context object, even for the same
        // screen, gets a fresh adapter.
        if (instance == null || instance.context != context) {
            instance = new IdleAppsAdapter(context);
        }
        return instance;
    }

    public IdleAppsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public IdleAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the item's layout params resolve against
        // the RecyclerView, which then adds the view itself.
        return new IdleAppViewHolder(inflater.inflate(R.layout.idle_app_result, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(IdleAppViewHolder holder, int position) {
        IdleAppsItem item;
        // A position with no matching item is printed and skipped, leaving the holder as it was
        // last bound.
        try {
             item = apps.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String appSize = item.getAppSize();
        Logger.log("zdvdscasdvdfv56", "onBindViewHolder pkg = " + item.getAppPackage() + " ; size = " + appSize);
        holder.name.setText(item.getAppName());
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getAppPackage());
        // A package counts as installed only if it has a launch intent, so an installed package
        // without a launcher activity is shown as not installed.
        final boolean isInstalled = (intent != null);
        if (isInstalled) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.pathAndSize.setVisibility(View.VISIBLE);
            String size = "";
            // A size of "12 MB" shows "12 MB • " and then the path. A null or empty size shows
            // three bullets in its place before the path.
            if (item.getAppSize() != null && !TextUtils.isEmpty(item.getAppSize())) {
                size = item.getAppSize();
                holder.pathAndSize.setText(size + " " + "\u2022" + " " + item.getInstallPath());
            } else {
                holder.pathAndSize.setText(" " + "\u2022" + " " +"\u2022" + " " +"\u2022" + " " + item.getInstallPath());
            }
            holder.actionButton.setBackgroundResource(R.drawable.idle_app_uninstall_bg);
            holder.actionButton.setText(R.string.main_uninstall);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.filemanager_dialog_ok_new));
        } else {
            // A package that is not installed gets the generic installer icon, and its path line
            // is cleared and hidden.
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_type_installer));
            holder.pathAndSize.setVisibility(View.GONE);
            holder.pathAndSize.setText("");
            holder.actionButton.setBackgroundResource(R.drawable.idle_app_install_bg);
            holder.actionButton.setText(R.string.main_install);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A new listener is attached on each bind and captures this bind's install state. The
        // position is read at click time, so it follows moves since the bind. setListener must
        // have been called before any click.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (isInstalled) {
                    listener.onUninstallClick(pos);
                } else {
                    listener.onInstallClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public interface IdleAppListener {
        public abstract void onInstallClick(int pos);
        public abstract void onUninstallClick(int pos);
    }

    /**
     * Throws for a position outside the list.
     */
    public IdleAppsItem getApp(int pos) {
        return apps.get(pos);
    }

    public class IdleAppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView pathAndSize;
        TextView actionButton;

        public IdleAppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.idle_app_icon);
            this.name = (TextView) itemView.findViewById(R.id.idle_app_appname);
            this.pathAndSize = (TextView) itemView.findViewById(R.id.idle_app_path_and_size);
            this.actionButton = (TextView) itemView.findViewById(R.id.install_or_uninstall_text);
        }
    }
}
