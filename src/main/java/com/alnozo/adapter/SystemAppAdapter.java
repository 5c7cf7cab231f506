/*
 * RecyclerView adapter listing AppInfo entries, each with an icon, label, formatted size,
 * selection checkbox and an overflow popup menu. setApps adopts the caller's list, sorts it in
 * place in the chosen order and refreshes; sortBy re-sorts the current list. The order is kept in
 * the static AppInfo.SortComparator.sortMode, which is shared with every other user of that
 * comparator. Checkbox changes update AppInfo.selected and post what = 1 to the Handler, and
 * getCheckedApps collects the selected entries. The popup records its row's app in selectedApp,
 * and onMenuItemClick then launches that app, opens its store page or shows its system details.
 */
package com.alnozo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.model.LabeledValue;
import com.alnozo.util.AppUtils;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PopupMenu.OnMenuItemClickListener {

    /**
     * Starts empty, so the counts are zero until setApps replaces it with the caller's list, which
     * is kept by reference.
     */
    private List<AppInfo> apps;
    /**
     * Set by a row's menu button just before its popup shows. onMenuItemClick reads it, so it
     * refers to the row whose menu was opened most recently.
     */
    private AppInfo selectedApp;
    private Handler handler;
    private Activity activity;
    private Locale locale;

    public SystemAppAdapter(Handler handler, Activity activity) {
        this.apps = new ArrayList<>();
        setHasStableIds(true);
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Builds a new list in display order and returns an empty list when nothing is selected.
     */
    public ArrayList<AppInfo> getCheckedApps() {
        ArrayList<AppInfo> checkedList = new ArrayList<>();
        for (AppInfo a : apps) {
            if (a.selected) {
                checkedList.add(a);
            }
        }
        return checkedList;
    }

    /*
     *  Main functional methods
     */

    public void setApps(Context context, List<AppInfo> apps, SystemAppAdapter.SortOrder sortBy, String query) {

        // The caller's list is kept and then sorted in place, so the caller sees the new order as
        // well.
        this.apps = apps;


        // The static mode must be set before the comparator is created and used. The value stays
        // in force for later sorts anywhere in the app.
        AppInfo.SortComparator.sortMode = sortBy;
        Collections.sort(this.apps, new AppInfo.SortComparator());


        // Triggers a full refresh; stable ids let RecyclerView keep matching rows after
        // reordering.
        notifyDataSetChanged();
    }

    /**
     * Sort apps based on desired sort by mode.
     *
     * @param sortOrder sort mode
     */
    public void sortBy(SortOrder sortOrder) {


        // Each case copies the same-named constant into the static mode, and the default leaves
        // the mode unchanged. The sort below then uses whatever mode is current.
        switch (sortOrder) {
            case APP_NAME:

                AppInfo.SortComparator.sortMode = SortOrder.APP_NAME;
                break;
            case APP_SIZE:

                AppInfo.SortComparator.sortMode = SortOrder.APP_SIZE;
                break;
            case APP_DATE:

                AppInfo.SortComparator.sortMode = SortOrder.APP_DATE;
                break;
            default:
                break;
        }
        Collections.sort(apps, new AppInfo.SortComparator());
        notifyDataSetChanged();
    }

    /*
     *  Required adapter methods
     */

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        AppInfo app = apps.get(position);

        // The id comes from the app's hashCode, and a null slot maps to 0.
        return app != null ? app.hashCode() : 0L;
    }

    @Override
    public int getItemViewType(int position) {

        // There is a single row type; onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SystemAppViewHolder) {

            AppInfo app = apps.get(position);

            ((SystemAppViewHolder) holder).setIcon(app.getIcon());
            ((SystemAppViewHolder) holder).setName(app.getLabel());

            ((SystemAppViewHolder) holder).setPackageName(app.getPackageName());

            ((SystemAppViewHolder) holder).setSize(app.getSizeInBytes());

            ((SystemAppViewHolder) holder).setChecked(app.selected);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type inflates the system-app row layout.
        SystemAppViewHolder appViewHolder = new SystemAppViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_application_system, parent, false)
        );


        return appViewHolder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // selectedApp must already be set by a menu-button tap, because all three actions use its
        // package name.
        switch (item.getItemId()) {

            case R.id.action_open_package:
                AppUtils.launchApp(activity, selectedApp.getPackageName());
                break;

            case R.id.action_search:
                // The package name is appended as the id query value, for example id=a.b.
                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + selectedApp.getPackageName());
                break;

            case R.id.action_detail:

                Intent intent_details = new Intent();
                intent_details.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_details.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI tells the settings screen which app's details to show.
                intent_details.setData(Uri.parse("package:" + selectedApp.getPackageName()));
                activity.startActivity(intent_details);


                break;

        }

        // Returns true for any item, which marks the click as handled.
        return true;
    }

    /**
     * ViewHolder class
     */
    public class SystemAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView iconView;
        private ImageView menuButton;
        private TextViewRobotoRegular nameView;
        private TextViewRobotoRegular sizeView;
        private CheckBox checkBox;
        private String packageName;

        public SystemAppViewHolder(View itemView) {
            super(itemView);
            // Each new holder resets the locale field shared by the whole adapter.
            locale = new Locale("vi");

            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            menuButton = (ImageView) itemView.findViewById(R.id.menu_more);
            nameView = (TextViewRobotoRegular)
                    itemView.findViewById(R.id.app_name);
            sizeView = (TextViewRobotoRegular)
                    itemView.findViewById(R.id.app_size);
            checkBox = (CheckBox) itemView.findViewById(R.id.cbKill);
            // The listener is attached before any binding, so setChecked during binding also runs
            // onCheckedChanged when the state changes.
            checkBox.setOnCheckedChangeListener(this);

            itemView.setOnClickListener(this);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current index in apps at the moment of
                    // the tap.
                    selectedApp = apps.get(getAdapterPosition());
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.inflate(R.menu.menu_popup_application);
                    popupMenu.setOnMenuItemClickListener(SystemAppAdapter.this);
                    popupMenu.show();
                }
            });

        }

        public void setSize(long size) {

            // StorageHelper splits the byte count into a numeric weight and a unit label. %.2f
            // uses the default locale, so a weight of 12.345 prints as 12.35, or 12,35 in
            // comma-decimal locales.
            LabeledValue labeledValue = StorageHelper.formatSizeValue(size);

            String value = String.format("%.2f", labeledValue.weight);

            sizeView.setText(value + " " + labeledValue.label);

        }

        public void setIcon(Drawable icon) {

            iconView.setImageDrawable(icon);
        }

        public void setName(String name) {
            nameView.setText(name);

        }

        public void setChecked(boolean isChecked) {
            checkBox.setChecked(isChecked);

        }


        public void setPackageName(String packageName) {

            this.packageName = packageName;


        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            apps.get(getAdapterPosition()).getLabel();
            // Selection is stored on the AppInfo so it survives recycling, and getCheckedApps
            // reads it from there.
            apps.get(getAdapterPosition()).selected = isChecked;
            // When the handler is null, only the flag changes.
            if (handler != null) {

                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onClick(View v) {

            // A row tap flips the checkbox, which then runs onCheckedChanged, so a tap and a
            // direct checkbox click have the same effect.
            checkBox.setChecked(!checkBox.isChecked());
        }


    }

    /**
     * UserAppAdapter maps its SortMode to these values by name with valueOf. Renaming a constant
     * here makes that lookup throw IllegalArgumentException.
     */
    public enum SortOrder {
        APP_NAME,
        APP_SIZE,
        APP_DATE
    }


}
