/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per app with icon, name, formatted
 * size and a check box. setItems hands the list over whole and clearItems empties it.
 * onCreateViewHolder inflates rows for view type 1 and onBindViewHolder fills them. Checking or
 * unchecking a row writes the AppInfo's checked flag and sends message 1 to the supplied Handler;
 * unchecking also opens a dialog that, when confirmed, adds the package to the "white_list"
 * preference and drops the row.
 */
package com.alnozo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;

import java.util.ArrayList;
import java.util.List;

public class ProcessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list shared by the adapter and its view holders; positions from getAdapterPosition
	 * index straight into it, and setItems replaces it by reference.
	 */
	private List<AppInfo> apps = new ArrayList<>();
	/**
	 * Receives message 1 whenever a row's check state changes; when null, nothing is sent.
	 */
	private Handler handler;
	/**
	 * Serves as the dialog context and as the source of the default SharedPreferences.
	 */
	private Activity activity;

	public ProcessAdapter(Handler handler,Activity activity) {
		// Stable ids let RecyclerView match rows across changes; the ids come from getItemId.
		setHasStableIds(true);
		this.handler = handler;
		this.activity = activity;
	}

	/**
	 * Removes entries from the front one at a time, then reports the whole block as removed in one
	 * notification; for 3 items, index 0 is removed three times and notifyItemRangeRemoved(0, 3)
	 * follows. Does nothing on an empty list.
	 */
	public void clearItems() {
		int size = apps.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				apps.remove(0);
			}
			notifyItemRangeRemoved(0, size);
		}
	}

	public void setItems(Context context, List<AppInfo> apps,
			ProcessSortOrder sortOrder, String keyword) {
		// Keeps the caller's list object itself and sends no change notification, so the view
		// updates only when something notifies the adapter.
		this.apps = apps;
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode widened to long, or 0 for a null entry, so items with
		// equal hash codes share an id.
		AppInfo item = apps.get(position);
		if (item != null) {
			return item.hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses type 1, the only case onCreateViewHolder inflates.
		int itemType = 1;
		return itemType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ProcessViewHolder) {
			AppInfo item = apps.get(position);
			((ProcessViewHolder) holder).setIcon(item.icon);
			((ProcessViewHolder) holder).setName(item.appName);
			((ProcessViewHolder) holder).setPackageName(item.packageName);
			((ProcessViewHolder) holder).setSize(item.size);
			((ProcessViewHolder) holder).setChecked(item.checked);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Only type 1 builds a holder; any other type returns null.
		switch (viewType) {
		case 1:
			View itemViewProcess = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.list_item_process, parent, false);
			viewHolder = new ProcessViewHolder(itemViewProcess);
			break;
		}
		return viewHolder;
	}

	public class ProcessViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		private ImageView iconView;
		private TextView nameView, sizeView;
		private String packageName;
		private CheckBox killCheckBox;

		public ProcessViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.app_icon);
			nameView = (TextView) view.findViewById(R.id.app_name);
			sizeView = (TextView) view.findViewById(R.id.app_size);
			killCheckBox = (CheckBox) view.findViewById(R.id.cbKill);
			view.setOnClickListener(this);
			killCheckBox.setOnCheckedChangeListener(this);

			// Replaces the listener set just above, so tapping anywhere on the row flips the check
			// box, which in turn calls onCheckedChanged.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					killCheckBox.setChecked(!killCheckBox.isChecked());
				}
			});
		}

		/**
		 * Formats the byte count with Formatter.formatShortFileSize, which follows the context's
		 * locale and uses short units such as KB or MB.
		 */
		public void setSize(long bytes) {
			Context context = sizeView.getContext();
			String formatted = Formatter.formatShortFileSize(context, bytes);
			sizeView.setText(formatted);
		}

		public void setIcon(Drawable icon) {
			iconView.setImageDrawable(icon);
		}

		public void setName(String name) {
			nameView.setText(name);
		}

		public void setChecked(boolean selected) {
			// The listener is detached while binding, so a recycled box whose state differs does not
			// run onCheckedChanged and its whitelist prompt.
			killCheckBox.setOnCheckedChangeListener(null);
			killCheckBox.setChecked(selected);
			killCheckBox.setOnCheckedChangeListener(this);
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
			String appName = apps.get(
					getAdapterPosition()).appName;
			Log.e(">>>>>",apps.get(
					getAdapterPosition()).appName);
			// Unchecking asks whether to whitelist the app; the dialog does not block, so the code
			// below records the unchecked state right away, whichever button is later pressed.
			if (!isChecked){
				final AppInfo app = apps.get(getAdapterPosition());
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(
						String.format(
								activity.getString(R.string.addToWhitelist), app.appName));
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
								SharedPreferences.Editor editor = prefs.edit();
								// The whitelist is one ";"-separated string. The key is appended
								// with a trailing ";" only if it is not already one of its entries;
								// for example, "a;" plus "b" gives "a;b;".
								String whiteList = prefs.getString("white_list", "");
								StringBuilder builder = new StringBuilder(whiteList);
								if (!(";" + whiteList).contains(";" + app.packageName + ";")) {
									builder.append(app.packageName + ";");
								}
								editor.putString("white_list", builder.toString());
								editor.commit();
								// The position is read again when OK is pressed, because the row
								// may have shifted while the dialog was open.
								int position = getAdapterPosition();
								apps.remove(position);
								notifyItemRemoved(position);
							}
						});

				// Cancel only closes the dialog; the box stays unchecked.
				builder.setNegativeButton("Cancel",null);
				builder.show();

			}
			// Runs for both check and uncheck, keeping the item's flag in step with the box so
			// that rebinding restores it.
			apps.get(getAdapterPosition()).checked = isChecked;
			if (handler != null) {
				handler.sendEmptyMessage(1); // notify the listener that the selection changed
			}

		}
	}

	public enum ProcessSortOrder {
		APP_NAME, MEMORY_SIZE;
	}
}
