/*
 * Feeds a list of AppGroup objects to an expandable list. Group rows show the title, a total, and
 * either a loading indicator or a checkbox. Child rows show each app's icon, name, size and
 * checked state. Tapping a child flips its checked flag. Checking a group's box stores the state
 * in expanded and, when a Handler was given, sends the Handler a message whose code is the group
 * position. Both paths call notifyDataSetChanged(), so the visible rows are bound again from the
 * model.
 */
package com.alnozo.demo_expaneable_recyclerview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.alnozo.appinfo.AppInfo;
import com.alnozo.cleanify.R;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.TextViewRobotoRegular;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class AppGroupAdapter extends BaseExpandableListAdapter {
	Handler handler;
	private Context context;
	private List<AppGroup> groups;

	public AppGroupAdapter(Context context, List<AppGroup> modelList, Handler handler) {
		this.context = context;
		this.groups = modelList;
		this.handler=handler;
	}

	/**
	 * Assumes the group's apps list is set. getChildrenCount() reports 0 for a null list, so the
	 * list view does not ask for children of such a group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).apps.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_child, null);

		}

		final AppInfo app = groups.get(groupPosition).apps.get(childPosition);

		ImageView iconView = (ImageView) convertView.findViewById(R.id.app_icon);
		TextViewRobotoRegular name = (TextViewRobotoRegular) convertView.findViewById(R.id.app_name);
		TextViewRobotoRegular size = (TextViewRobotoRegular) convertView.findViewById(R.id.app_size);

		CheckBox check = (CheckBox) convertView.findViewById(R.id.cbKill);

		check.setChecked(app.checked);

		name.setText(app.appName);
		size.setText(StorageHelper.formatSize(app.size));
		iconView.setImageDrawable(app.icon);

		// A new listener is set on every bind, so a recycled row toggles the app it now shows and
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.checked = !app.checked;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).apps != null ? groups.get(groupPosition).apps.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {

		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}


	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_parent_viewholder, null);
		}
		final AppGroup appGroup = (AppGroup) getGroup(groupPosition);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		AVLoadingIndicatorView progressView = (AVLoadingIndicatorView) convertView.findViewById(R.id.progress);
		// showCheckBox false, the default, shows the loading indicator; true swaps in the
		// checkbox.
		if (appGroup.showCheckBox) {
			progressView.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
		}
		TextViewRobotoRegular size = (TextViewRobotoRegular) convertView.findViewById(R.id.size);
		// groups 3 and 4 show an item count instead of a size
		if (groupPosition == 3 || groupPosition == 4){
			// For example, a totalSize of 12 at position 3 reads "12 items", while every other
			// position formats the total as a byte size.
			size.setText(appGroup.totalSize + " items");
		} else {
			size.setText(StorageHelper.formatSize(appGroup.totalSize));
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				appGroup.expanded = isChecked;
				notifyDataSetChanged();
				if (handler != null){
					// The message's what field carries the group position, so one Handler can tell
					// the groups apart.
					handler.sendEmptyMessage(groupPosition);
				}
			}
		});

		TextViewRobotoRegular lblListHeader = (TextViewRobotoRegular) convertView.findViewById(R.id.name);

		lblListHeader.setText(appGroup.title);

		return convertView;
	}


	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
