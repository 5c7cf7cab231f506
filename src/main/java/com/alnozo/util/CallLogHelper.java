package com.alnozo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.alnozo.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class CallLogHelper {
	
	

	
	/**
	 * Counts call-log rows dated before the cutoff; returns -1 when the provider gives no cursor.
	 */
	public static int countCallsBefore(Context activity, int dayCount) {
		ArrayList<String> idList = new ArrayList<String>();
		
		// The 24L literal makes the product long, so large day counts do not overflow int; e.g.
		// dayCount 7 puts the cutoff 604,800,000 ms ago.
		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  CallLog.Calls.DATE  + " < ?";
		String[] args = new String[] {limit};
		
		ContentResolver cr = activity.getContentResolver();

		Cursor realCursor = cr.query(CallLog.Calls.CONTENT_URI, null, where, args, "date DESC");
		if (realCursor != null) {
			int count = realCursor.getCount();
			realCursor.close();
			return count;
		}


		return -1;

		
	}
	
	/**
	 * Returns the number of rows removed, 0 when no row has that id.
	 */
	public static int deleteCallLog(Context activity, long id) {
		

		String where =  "_id = ?";
		String[] args = new String[] {String.valueOf(id)};
		
		int num = activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);
		return num;

		
		
	}

	/**
	 * type 0 means every call type; any other value also filters on the type column.
	 */
	public static List<FileEntry> getCallRecords(Context activity, int olderThan, int type) {
		List<FileEntry> result = new ArrayList<FileEntry>();

		long limit = System.currentTimeMillis() - (olderThan * 24L * 60 * 60 * 1000L);

		String where =  CallLog.Calls.DATE  + " < ? ";
		String[] args = new String[] {String.valueOf(limit)};

		if(type != 0){
			where =  CallLog.Calls.DATE  + " < ? and type=?";
			args = new String[] {String.valueOf(limit) , String.valueOf(type)};
		}


		ContentResolver cr = activity.getContentResolver();

		Cursor mlcursor = cr.query(CallLog.Calls.CONTENT_URI, null, where, args, "date DESC");
		if (mlcursor == null) {
			return result;
		}
		int numberCol = mlcursor.getColumnIndex("number");
		int idcol = mlcursor.getColumnIndex(CallLog.Calls._ID);
		int typecol = mlcursor.getColumnIndex(CallLog.Calls.TYPE);
		int datecol = mlcursor.getColumnIndex(CallLog.Calls.DATE);
		int namecol = mlcursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

		while (mlcursor.moveToNext()) {

			// Rows that fail to read or whose date does not parse are skipped.
			try{
				String name = mlcursor.getString(namecol);
				String phoneNumber = mlcursor.getString(numberCol);
				String sdate = mlcursor.getString(datecol);
				long id = mlcursor.getLong(idcol);
				int type2 = mlcursor.getInt(typecol);


				FileEntry callLog = new FileEntry(id, type2,  Long.parseLong(sdate), phoneNumber, name);
				
				result.add(callLog);
			}catch(Exception ex){

			}
		}
		mlcursor.close();



		return result;
	}



	/**
	 * FileEntry fields are reused: size holds the date, count the call type, path the number.
	 */
	public static void insertCall(Context activity, FileEntry record) {
		
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.DATE, record.size);
		values.put(CallLog.Calls.TYPE, record.count);
		values.put(CallLog.Calls.NUMBER, record.path);
		activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		
	}




}
