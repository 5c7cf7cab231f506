/*
 * Reads, counts, deletes and re-inserts entries of the system call log through the
 * ContentResolver. Each query keeps rows whose date is earlier than now minus a number of days,
 * converted to milliseconds, and sorts them newest first. getCallRecords turns each matching row
 * into a FileEntry. insertCall writes such an entry's date, type and number back to the log,
 * without its name or id.
 */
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
	
	

	
	public static int countCallsBefore(Context context, int dayCount) {
		ArrayList<String> idList = new ArrayList<String>();
		
		// The 24L keeps the product in long arithmetic so large day counts do not overflow int;
		// e.g. dayCount 30 gives now minus 2,592,000,000 ms, and 0 counts every entry dated before
		// now.
		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  CallLog.Calls.DATE  + " < ?";
		String[] args = new String[] {limit};
		
		ContentResolver cr = context.getContentResolver();

		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, null, where, args, "date DESC");
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}


		// -1 means the provider returned no cursor, which is distinct from a real count of 0.
		return -1;

		
	}
	
	public static int deleteCallLog(Context context, long id) {
		

		// Matches at most the row with this _id; the provider's deleted-row count is returned, 0
		// when nothing matched.
		String where =  "_id = ?";
		String[] args = new String[] {String.valueOf(id)};
		
		int num = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);
		return num;

		
		
	}

	public static List<FileEntry> getCallRecords(Context context, int olderThan, int type) {
		List<FileEntry> result = new ArrayList<FileEntry>();

		long limit = System.currentTimeMillis() - (olderThan * 24L * 60 * 60 * 1000L);

		String where =  CallLog.Calls.DATE  + " < ? ";
		String[] args = new String[] {String.valueOf(limit)};

		// A type of 0 means no filter on call type; any other value is also matched against the
		// type column.
		if(type != 0){
			where =  CallLog.Calls.DATE  + " < ? and type=?";
			args = new String[] {String.valueOf(limit) , String.valueOf(type)};
		}


		ContentResolver cr = context.getContentResolver();

		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, null, where, args, "date DESC");
		if (cursor == null) {
			return result;
		}
		// Column indexes are looked up once before the loop; "number" is used as a literal column
		// name.
		int numberCol = cursor.getColumnIndex("number");
		int idcol = cursor.getColumnIndex(CallLog.Calls._ID);
		int typecol = cursor.getColumnIndex(CallLog.Calls.TYPE);
		int datecol = cursor.getColumnIndex(CallLog.Calls.DATE);
		int namecol = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

		while (cursor.moveToNext()) {

			// A row that fails to read, or whose date string is not a parseable long, is skipped
			// silently, so the list can be shorter than the cursor's row count.
			try{
				String name = cursor.getString(namecol);
				String phoneNumber = cursor.getString(numberCol);
				String sdate = cursor.getString(datecol);
				long id = cursor.getLong(idcol);
				int callType = cursor.getInt(typecol);


				FileEntry callLog = new FileEntry(id, callType,  Long.parseLong(sdate), phoneNumber, name);
				
				result.add(callLog);
			}catch(Exception ex){

			}
		}
		cursor.close();



		return result;
	}



	/**
	 * Writes the entry's date, call type and number back to the call log.
	 */
	public static void insertCall(Context context, FileEntry record) {
		
		// No _id is put, so the inserted row is a new entry rather than the original one.
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.DATE, record.date);
		values.put(CallLog.Calls.TYPE, record.type);
		values.put(CallLog.Calls.NUMBER, record.number);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		
	}




}
