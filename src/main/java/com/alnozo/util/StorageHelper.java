/*
 * Measures and formats storage sizes: recursive folder sizes, total and available bytes of
 * internal and removable external storage read through StatFs, and two size formatters. Both
 * storage queries return a Range whose start holds total bytes and whose end holds available
 * bytes. listFilesIn lists a directory's entries and creates the app's call folder on external
 * storage when the given path does not exist.
 */
package com.alnozo.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.alnozo.model.LabeledValue;
import com.alnozo.model.Range;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {

	/**
	 * Sums file lengths recursively; a null dir, or one that cannot be listed, gives 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir != null ? dir.listFiles() : null;
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				} else
					size += getFolderSize(file);
			}
		}
		return size;
	}

	public static Range getInternalStorageInfo(Context context) {
		StatFs stat = null;
		File path = Environment.getDataDirectory();
		stat = new StatFs(path.getPath());
		// The block values are multiplied as longs; e.g. 4096-byte blocks times 2,000,000 blocks
		// gives 8,192,000,000 total bytes.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long availableBlocks = stat.getAvailableBlocks();
		Range range = new Range();
		// Here start means total capacity and end means available space, not the bounds of an
		// interval.
		range.start = totalBlocks * blockSize;
		range.end = availableBlocks * blockSize;
		return range;
	}


	public static String formatSize(long length) {
		String result = null;

		// Zero and negative lengths return "0" with no unit, which also keeps log10 away from
		// zero.
		if(length<= 0){
			return "0";
		}

		final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
		// digitGroups is the power of 1024 at or below length; e.g. 1,500,000 gives 6.18 / 3.01 =
		// 2, and 1,500,000 / 1,048,576 formats as "1.4 MB".
		int digitGroups = (int) (Math.log10(length)/Math.log10(1024));
		result = new DecimalFormat("#,##0.#").format(length/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		return result;
	}


	public static List<File> listFilesIn(String path) {

		File file = new File(path);
		// A missing path causes CALL_FOLDER to be created, not the path itself; the listing below
		// still uses path.
		if(!file.exists()){
			createCallFolder();
		}
		List<File> list = new ArrayList();
		// listFiles returns null for a non-directory or an I/O error, which leaves the list empty.
		File[] fileList = file.listFiles();
		if(fileList != null){
			if(fileList.length > 0){
				for (int i = 0; i < fileList.length; i++) {
					list.add(fileList[i]);
				}
			}
		}

		return list;
	}


	/**
	 * Resolved once, when the class is initialized.
	 */
	private static String CALL_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()+  "/Cleanify/Call/";

	
	public static void createCallFolder(){
		File folder = new File(CALL_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();

		} 
	}
	

	public static Range getExternalStorageInfo() {

		// Only removable media that is mounted is measured; in any other case the method returns
		// null.
		if(android.os.Environment.isExternalStorageRemovable() && android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			File path = android.os.Environment.getExternalStorageDirectory();
			StatFs stat = null;
			try {
				stat = new StatFs(path.getPath());
				long blockCount = stat.getBlockCount();
				long blockSize = stat.getBlockSize();
				long availableBlock = stat.getAvailableBlocks();
				long freeBlocks = stat.getFreeBlocks();

				Range range = new Range();
				range.start = blockCount * blockSize;
				range.end = availableBlock * blockSize;
				return range;
			} catch (IllegalArgumentException e) {
				// the external storage is not available
			}
		}
		return null;
	}

	public static LabeledValue formatSizeValue(long length) {
		// Thresholds are checked from largest to smallest; e.g. 1536 bytes gives the label "KB"
		// with weight 1.5.
		long GB = 1024 * 1024 * 1024;
		long MB = 1024 * 1024;
		long KB = 1024;

		LabeledValue value = new LabeledValue();
		if(length>=GB){
			value.label = "GB";
			value.weight = (float)length/(float)GB;

		}else if(length>=MB){
			value.label = "MB";
			value.weight = (float)length/(float)MB;

		}else if(length>=KB){
			value.label = "KB";
			value.weight = (float)length/(float)KB;

		}else{
			value.label = "B";
			// Below 1 KB, the weight is simply the byte count.
			value.weight = (float)length;
		}



		return value;
	}


	public static boolean deleteFileQuietly(File file) {
		// Returns the delete result and sends no media-scanner broadcast, unlike
		// FileUtil.deleteFile.
		return file.delete();
	}

}
