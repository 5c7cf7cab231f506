/*
 * One titled group of apps in the expandable list, with its total, its expanded flag and its
 * checkbox flag.
 */
package com.alnozo.demo_expaneable_recyclerview;

import com.alnozo.appinfo.AppInfo;

import java.util.ArrayList;

public class AppGroup {
	public boolean expanded = true;
	public String title;
	public boolean showCheckBox = false;
	public long totalSize;
	public ArrayList<AppInfo> apps;

	public AppGroup(String title){
		this.title = title;
	}
}
