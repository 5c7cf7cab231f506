/*
 * Helpers for files and installed apps: listing labels of non-system apps, deleting files or whole
 * directory trees, counting directory entries and opening a content picker at a storage path. Each
 * successful delete is followed by a media-scanner broadcast for that path. deleteRecursive walks
 * children depth first and leaves deleteFile to remove each one, so a directory is deleted after
 * its contents.
 */
package com.alnozo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	public static ArrayList<String> getUserAppLabels(Activity activity) {
		ArrayList<String> applist = new ArrayList<String>();

		List<PackageInfo> apps = activity.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < apps.size(); i++) {
			PackageInfo p = apps.get(i);

			// only include user-installed apps
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// The label is loaded through the package manager, and only apps without
				// FLAG_SYSTEM get here.
				String appname = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
				applist.add(appname);
			}
		}
		return applist;
	}

	public static void deleteFile(Activity activity, String path) {
		File file = new File(path);
		// The broadcast is sent only when delete returns true, so a missing file or a non-empty
		// directory sends nothing.
		boolean deleted = file.delete();
		if (deleted) {

			// Both branches send the same scan-file broadcast with a file Uri for the deleted
			// path.
			if ((Build.VERSION.SDK_INT >= 19)) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(file);
				mediaScanIntent.setData(contentUri);
				activity.sendBroadcast(mediaScanIntent);
			} else {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
			}
		}
	}

	public static boolean isMessagingApp(String appLabel) {
		// Matching is exact and case-sensitive against four fixed labels.
		return appLabel.compareTo("Zalo") == 0 || appLabel.compareTo("Zing MP3") == 0 || appLabel.compareTo("Viber") == 0 || appLabel.compareTo("WhatsApp") == 0;
	}

	public static boolean allUnchecked(CheckBox... check) {

		// With no checkboxes passed, the result stays true.
		boolean ret = true;
		for (CheckBox checkBox : check) {
			if (checkBox.isChecked()) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public static void deleteRecursive(Activity activity, String path) {
		File fileOrDirectory = new File(path);
		if (fileOrDirectory.isDirectory()) {
			String[] children = fileOrDirectory.list();
			// list() returns null on an I/O failure; the null check treats that as having no
			// children.
			for (int i = 0; children != null && i < children.length; i++) {
				deleteRecursive(activity, path + "/" + children[i]);
			}
		}
		deleteFile(activity, path);
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static int countFiles(String path) {
		// Starts as an empty array, so a path that is not a directory gives 0.
		String[] fileNames = new String[0];
		File file = new File(path);
		if (file.isDirectory()) {
			fileNames = file.list();
		}
		return fileNames.length;
	}

	public static void openFileBrowser(Activity activity, String filePath) {
		// Any failure to start the activity, such as no matching handler, is swallowed.
		try {
			Intent in = new Intent(Intent.ACTION_GET_CONTENT);
			// The path is resolved under the external storage root and given a trailing slash.
			Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/" + filePath + "/");
			in.setDataAndType(selectedUri, "file/*");

			activity.startActivity(in);
		} catch (Exception e) {

		}

	}

}
