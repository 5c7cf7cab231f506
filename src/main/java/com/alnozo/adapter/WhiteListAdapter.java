/*
 * Lists AppInfo entries with icon, label and a check box, and reports which ones are selected.
 * setApps takes the caller's list, sorts it in place by app name through AppInfo.SortComparator
 * and redraws every row; onBindViewHolder then mirrors each item's selected flag into its box.
 * Toggling a box, directly or by tapping the row, writes the flag back and sends message 1 to the
 * Handler. getSelectedApps collects the flagged items in list order.
 */
package com.alnozo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.widget.TextViewRobotoRegular;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WhiteListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<AppInfo> apps = new ArrayList<>();
	private Handler handler;
	private Activity activity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String whiteList;
	private Locale locale;

	public WhiteListAdapter(Handler handler, Activity activity) {
		setHasStableIds(true);
		this.handler = handler;
		this.activity = activity;
		// Reads the "white_list" string once at construction, so the field holds the value stored
		// at that moment.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = prefs.edit();
		whiteList = prefs.getString("white_list", "");
	}

	/**
	 * Returns a new list of the items whose selected flag is set, in the current sorted order; it
	 * is empty when none are set.
	 */
	public ArrayList<AppInfo> getSelectedApps() {
		ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();
		for (AppInfo item : apps) {
			if (item.selected) {
				selectedApps.add(item);
			}
		}
		return selectedApps;
	}

	public void setApps(Context context, List<AppInfo> apps,
			WhiteListSortOrder sortOrder, String keyword) {
		this.apps = apps;

		// The sort mode is a static field on the comparator, so this setting also applies to every
		// later sort through AppInfo.SortComparator until something changes it.
		AppInfo.SortComparator.sortMode = SystemAppAdapter.SortOrder.APP_NAME;
		// Sorts the caller's list in place; notifyDataSetChanged then redraws all rows, since any
		// position may have moved.
		Collections.sort(this.apps, new AppInfo.SortComparator());
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public long getItemId(int position) {
		AppInfo item = apps.get(position);
		if (item != null) {
			// Ids come from hashCode, as stable ids require; a null entry gets 0.
			return item.hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int itemType = 1;
		return itemType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof WhiteListViewHolder) {
			AppInfo item = apps.get(position);
			((WhiteListViewHolder) holder).setIcon(item.getIcon());
			((WhiteListViewHolder) holder).setName(item.getLabel());
			((WhiteListViewHolder) holder).setPackageName(item.getPackageName());

			// setChecked detaches the listener first, so binding does not run onCheckedChanged.
			if (apps.get(position).selected) {
				((WhiteListViewHolder) holder).setChecked(true);
			} else {
				((WhiteListViewHolder) holder).setChecked(false);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Every view type gets the same whitelist row layout.
		viewHolder = new WhiteListViewHolder(LayoutInflater.from(
				parent.getContext()).inflate(R.layout.list_item_app_whitelist,
				parent, false));
		return viewHolder;
	}

	public class WhiteListViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, CompoundButton.OnCheckedChangeListener {

		private ImageView iconView;
		private TextViewRobotoRegular nameView;
		private String packageName;
		private CheckBox checkBox;

		public WhiteListViewHolder(View view) {
			super(view);
			// Sets the adapter-wide locale field again each time a holder is created.
			locale = new Locale("vi");
			iconView = (ImageView) view.findViewById(R.id.icon);
			nameView = (TextViewRobotoRegular) view.findViewById(R.id.name);
			checkBox = (CheckBox) view.findViewById(R.id.check);

			view.setOnClickListener(this);
			checkBox.setOnCheckedChangeListener(this);

			// This listener replaces the holder's own, so a row tap flips the box and thereby runs
			// onCheckedChanged.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
		}

		public void setIcon(Drawable icon) {
			iconView.setImageDrawable(icon);
		}

		public void setName(String name) {
			nameView.setText(name);
		}

		/**
		 * Detaching the listener while setting the state keeps binding from writing back to the
		 * item or messaging the Handler.
		 */
		public void setChecked(boolean selected) {
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(selected);
			checkBox.setOnCheckedChangeListener(this);
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public void onClick(View view) {

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String appName = apps.get(getAdapterPosition()).getLabel();
			// Stores the new state on the item at the holder's current position, so rebinding and
			// getSelectedApps see it; message 1 then tells the Handler that the selection changed.
			apps.get(getAdapterPosition()).selected = isChecked;
			if (handler != null) {
				handler.sendEmptyMessage(1);
			}
		}
	}

	public enum WhiteListSortOrder {
		APP_NAME, APP_SIZE, APP_DATE;
	}

}
