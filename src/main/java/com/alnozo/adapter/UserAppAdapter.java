/*
 * RecyclerView adapter for user apps: each row shows an icon, label, formatted size, install date
 * and selection checkbox, plus an overflow popup. It sorts by converting its own SortMode to
 * SystemAppAdapter.SortOrder and writing the static comparator mode that both adapters share.
 * setApps adopts and sorts the caller's list, sortBy re-sorts it, and checkbox changes update
 * AppInfo.selected and post what = 1 to the Handler. The menu button stores the row's app in
 * selectedApp before showing the popup. onMenuItemClick first sends an analytics event for the
 * chosen action and then acts on that app.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.MyApplication;
import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.model.LabeledValue;
import com.alnozo.util.AppUtils;
import com.alnozo.util.DateFormatter;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UserAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PopupMenu.OnMenuItemClickListener {

    /**
     * Starts empty; setApps replaces it with the caller's list, which is kept by reference.
     */
    private List<AppInfo> apps;
    /**
     * Written by a row's menu button just before its popup opens and read by onMenuItemClick.
     */
    private AppInfo selectedApp;
    private Handler handler;
    private Activity activity;
    private Locale locale;
    private Tracker tracker;

    public UserAppAdapter(Handler handler, Activity activity) {
        this.apps = new ArrayList<>();
        setHasStableIds(true);
        this.handler = handler;
        this.activity = activity;
        // The cast requires the activity's application to be a MyApplication; otherwise it throws
        // ClassCastException. getTracker returns the tracker shared by the whole process.
        MyApplication application = (MyApplication) activity.getApplication();
        tracker = application.getTracker();

    }

    /**
     * Builds a new list of the selected apps in display order, or an empty list when none are
     * selected.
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

    public void setApps(Context context, List<AppInfo> apps, SortMode sortBy, String query) {

        this.apps = apps;


        // The comparator's static mode is typed as SystemAppAdapter.SortOrder, whose values have
        // the same names as SortMode's. Setting it here affects every adapter's later sorts.
        AppInfo.SortComparator.sortMode = SystemAppAdapter.SortOrder.valueOf(sortBy.name());
        // Sorts in place, so the caller's list is reordered too.
        Collections.sort(this.apps, new AppInfo.SortComparator());


        // A full refresh; stable ids keep rows matched across the reorder.
        notifyDataSetChanged();
    }

    /**
     * Sort apps based on desired sort by mode.
     *
     * @param sortOrder sort mode
     */
    public void sortBy(SortMode sortOrder) {


        // Each case sets the same-named SystemAppAdapter.SortOrder, and the default leaves the
        // shared mode as it was.
        switch (sortOrder) {
            case APP_NAME:

                AppInfo.SortComparator.sortMode = SystemAppAdapter.SortOrder.APP_NAME;
                break;
            case APP_SIZE:

                AppInfo.SortComparator.sortMode = SystemAppAdapter.SortOrder.APP_SIZE;
                break;
            case APP_DATE:

                AppInfo.SortComparator.sortMode = SystemAppAdapter.SortOrder.APP_DATE;
                break;
            default:
                break;
        }
        // Sorting uses whatever static mode is current, including one set by another adapter.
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

        if (holder instanceof UserAppViewHolder) {

            // Unlike the system-app rows, binding here also fills in the install date.
            AppInfo app = apps.get(position);

            ((UserAppViewHolder) holder).setIcon(app.getIcon());
            ((UserAppViewHolder) holder).setName(app.getLabel());
            ((UserAppViewHolder) holder).setPackageName(app.getPackageName());
            ((UserAppViewHolder) holder).setSize(app.getSizeInBytes());
            ((UserAppViewHolder) holder).setDate(app.getDate());

            ((UserAppViewHolder) holder).setChecked(app.selected);


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        UserAppViewHolder appViewHolder = new UserAppViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_application_user, parent, false)
        );


        return appViewHolder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Every branch relies on selectedApp, which was set when the row's menu button was tapped.
        switch (item.getItemId()) {
            case R.id.action_open_package:
                // The analytics hit is sent first, and any exception from it is swallowed. A null
                // or failing tracker therefore never prevents the launch that follows.
                try {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("action_open_package")
                            .build());
                } catch (Exception e) {
                }
                AppUtils.launchApp(activity, selectedApp.getPackageName());
                break;

            case R.id.action_search:

                try {
                    // The event is sent first with errors ignored, and then the store page opens.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("action_search_app_in_chplay")
                            .build());
                } catch (Exception e) {
                }

                AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=" + selectedApp.getPackageName());
                break;

            case R.id.action_detail:

                try {
                    // The event is sent first with errors ignored, and then the system details
                    // screen opens.
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("action_view_detail")
                            .build());
                } catch (Exception e) {
                }

                Intent intent_details = new Intent();
                intent_details.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent_details.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI selects which app the settings screen shows.
                intent_details.setData(Uri.parse("package:" + selectedApp.getPackageName()));
                activity.startActivity(intent_details);


                break;

        }

        // Returns true for every item, marking the click as handled.
        return true;
    }

    /**
     * ViewHolder class
     */
    public class UserAppViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private ImageView iconView;
        private ImageView menuButton;
        private TextViewRobotoRegular nameView;
        private TextViewRobotoRegular sizeView;
        private TextViewRobotoRegular dateView;
        private CheckBox checkBox;
        private String packageName;


        public UserAppViewHolder(View itemView) {
            super(itemView);

            // Each holder resets the adapter-wide locale, which setDate uses for formatting.
            locale = new Locale("vi");

            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            menuButton = (ImageView) itemView.findViewById(R.id.menu_more);

            nameView = (TextViewRobotoRegular)
                    itemView.findViewById(R.id.app_name);


            sizeView = (TextViewRobotoRegular)
                    itemView.findViewById(R.id.app_size);

            dateView = (TextViewRobotoRegular) itemView.findViewById(R.id.dateInstall);

            checkBox = (CheckBox) itemView.findViewById(R.id.cbKill);


            itemView.setOnClickListener(this);
            // The listener is attached before any binding, so setChecked in onBindViewHolder also
            // runs onCheckedChanged when the state changes.
            checkBox.setOnCheckedChangeListener(this);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition resolves the row's current index in apps at tap time.
                    selectedApp = apps.get(getAdapterPosition());
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.inflate(R.menu.menu_popup_application);
                    popupMenu.setOnMenuItemClickListener(UserAppAdapter.this);
                    popupMenu.show();
                }
            });

            // Registering this listener replaces the holder that was set as the row listener
            // above. A row tap now flips the checkbox, which in turn runs onCheckedChanged.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
        }

        public void setSize(long size) {

            // StorageHelper splits the byte count into a weight and a unit label. %.2f follows the
            // default locale, so a weight of 3.456 prints as 3.46, or 3,46 in comma-decimal
            // locales.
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

        public void setDate(long date) {

            // Formats the install time using the vi locale set in the constructor.
            dateView.setText(DateFormatter.formatDate(activity, locale, date));
        }

        public void setPackageName(String packageName) {

            this.packageName = packageName;


        }


        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            apps.get(getAdapterPosition()).getLabel();
            // Selection lives on the AppInfo, so it survives recycling and is what getCheckedApps
            // reads.
            apps.get(getAdapterPosition()).selected = isChecked;
            // When the handler is null, only the flag changes.
            if (handler != null) {

                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onClick(View view) {

        }


    }

    /**
     * The constant names must match SystemAppAdapter.SortOrder, because setApps converts between
     * them with valueOf(name()).
     */
    public enum SortMode {
        APP_NAME,
        APP_SIZE,
        APP_DATE
    }


}
