package com.alnozo.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Sms;

import com.alnozo.model.FileRecord;

import java.util.ArrayList;
import java.util.List;

public class SmsHelper {



	/**
	 * Queries the whole SMS provider, not only the inbox, for messages dated before the cutoff; -1
	 * when no cursor is returned.
	 */
	public static int countSmsBefore(Context activity, int dayCount) {

		Uri inboxURI = Uri.parse("content://sms/");

		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  Sms.Inbox.DATE  + " < ?";
		String[] args = new String[] {limit};


		Cursor realCursor = activity.getContentResolver().query(inboxURI, null, where, args, "date desc");

		if (realCursor != null) {
			int count = realCursor.getCount();
			realCursor.close();
			return count;
		}
		return -1;		
	}

	public static int deleteSms(Context activity, long selectedID) {

		Uri inboxURI = Uri.parse("content://sms/");


		String[] args = new String[] {String.valueOf(selectedID)};

		// Deletes by appending the id to the provider URI instead of using a selection; returns
		// rows removed. From API 19, writes to the SMS provider only take effect when this app is
		// the default SMS app.
		int num = activity.getContentResolver().delete(Uri.parse("content://sms/" + selectedID), null, null);


		return num;


	}

	/**
	 * FileRecord fields are reused: title holds the address, path the body, modified the date,
	 * count the type. Failures are swallowed.
	 */
	public static void insertSms(Context activity, FileRecord record) {


		try{
			ContentValues values = new ContentValues();
			values.put("address", record.title);
			values.put("body", record.path);
			values.put("date", record.modified);
			values.put("type", record.count);
			activity.getContentResolver()
			.insert( Uri.parse( "content://sms/" ), values);
		}catch(Exception ex){

		}
	}


	/**
	 * getDefaultSmsPackage exists only from API 19, so callers must check the version first.
	 */
	@TargetApi(19)
	public static boolean isDefaultSmsApp(Context mContext) {
		String myPackageName = mContext.getPackageName();
		String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);

		//Return true if we are default SMS provider
		return myPackageName.equals(defaultSmsPackage);

	}

	/**
	 * A null cursor gives an empty list; rows that fail to read are skipped.
	 */
	public static List<FileRecord> getSmsOlderThan(Context  activity, int dayCount) {
		List<FileRecord> res = new ArrayList<FileRecord>();

		Uri inboxURI = Uri.parse("content://sms/");

		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  Sms.Inbox.DATE  + " < ?";
		String[] args = new String[] {limit};

		Cursor realCursor = activity.getContentResolver().query(inboxURI, null, where, args, "date desc");

		while (realCursor != null && realCursor.moveToNext()) {
			try {
				String string = realCursor.getString(realCursor.getColumnIndex(Sms.ADDRESS));
				long indexID = realCursor.getLong(realCursor.getColumnIndex(Sms.Inbox._ID));
				String body = realCursor.getString(realCursor.getColumnIndex("body"));
				long date = realCursor.getLong(realCursor.getColumnIndex(Sms.DATE));
				int type = realCursor.getInt(realCursor.getColumnIndex(Sms.Inbox.TYPE));
				int status = realCursor.getInt(realCursor.getColumnIndex(Sms.STATUS));

				FileRecord sms = new FileRecord(activity, indexID, string, body, date, type);
				res.add(sms);
			} catch (Exception e) {

			}
		}
		if(realCursor!=null){
			realCursor.close();
		}
		return res;
	}







}
