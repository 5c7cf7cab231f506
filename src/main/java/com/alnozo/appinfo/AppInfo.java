/*
 * Holds one app's details for the scan lists. Entries sort by package name, then by size.
 */
package com.alnozo.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable{

	public String appName;
	public String packageName;
	public String summary;
	public Drawable icon;
	public long size;
	public boolean isSystemApp;
	public long memoryUsage;
	public boolean checked = true;
	public int processId;
	public int userId;

	public AppInfo(){
	}

	/**
	 * For the same package the larger size comes first: sizes 20 and 10 return -1 from the 20
	 * entry. Otherwise the order is plain ascending package-name order.
	 */
	public int compareByPackage(AppInfo appinfo) {
		if ((packageName.compareTo(appinfo.packageName)) == 0) {
			if (size < appinfo.size) {
				return 1;
			} else if (size == appinfo.size) {
				return 0;
			} else {
				return -1;
			}
		}
		return packageName.compareTo(appinfo.packageName);
	}

	public AppInfo(String packageName, int pid, int uid) {
		this.packageName = packageName;
		this.processId = pid;
		this.userId = uid;
	}

	@Override
	public int compareTo(Object o) {
		return compareByPackage((AppInfo) o);
	}
}
