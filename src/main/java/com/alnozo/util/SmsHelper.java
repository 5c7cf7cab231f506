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



	public static int countSmsBefore(Context context, int dayCount) {

		Uri smsUri = Uri.parse("content://sms/");

		// Days become milliseconds in long arithmetic; e.g. 7 days is 604,800,000 ms before now.
		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  Sms.Inbox.DATE  + " < ?";
		String[] args = new String[] {limit};


		Cursor cursor = context.getContentResolver().query(smsUri, null, where, args, "date desc");

		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		// -1 means the query returned no cursor, which is distinct from a count of 0.
		return -1;		
	}

	public static int deleteSms(Context context, long selectedID) {

		Uri smsUri = Uri.parse("content://sms/");


		String[] args = new String[] {String.valueOf(selectedID)};

		// The id is appended to the URI, so no selection is needed; the return is the count of
		// removed rows, 0 if none.
		int num = context.getContentResolver().delete(Uri.parse("content://sms/" + selectedID), null, null);


		return num;


	}

	/**
	 * Writes the record's address, body, date and type back to the SMS store. Failures are swallowed.
	 */
	public static void insertSms(Context context, FileRecord record) {


		// Exceptions are swallowed, so a rejected insert gives no signal to the caller.
		try{
			ContentValues values = new ContentValues();
			values.put("address", record.address);
			values.put("body", record.body);
			values.put("date", record.date);
			values.put("type", record.type);
			context.getContentResolver()
			.insert( Uri.parse( "content://sms/" ), values);
		}catch(Exception ex){

		}
	}


	@TargetApi(19)
	public static boolean isDefaultSmsApp(Context context) {
		String myPackageName = context.getPackageName();
		// If this returns null, equals gives false.
		String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);

		//Return true if we are default SMS provider
		return myPackageName.equals(defaultSmsPackage);

	}

	public static List<FileRecord> getSmsOlderThan(Context  context, int dayCount) {
		List<FileRecord> res = new ArrayList<FileRecord>();

		Uri smsUri = Uri.parse("content://sms/");

		String limit =	String.valueOf(System.currentTimeMillis() - (dayCount * 24L * 60 * 60 * 1000L));
		String where =  Sms.Inbox.DATE  + " < ?";
		String[] args = new String[] {limit};

		Cursor cursor = context.getContentResolver().query(smsUri, null, where, args, "date desc");

		// A null cursor yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			// Column indexes are looked up for each row; a row that throws, for example from a
			// missing column, is skipped.
			try {
				String address = cursor.getString(cursor.getColumnIndex(Sms.ADDRESS));
				long id = cursor.getLong(cursor.getColumnIndex(Sms.Inbox._ID));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				long date = cursor.getLong(cursor.getColumnIndex(Sms.DATE));
				int type = cursor.getInt(cursor.getColumnIndex(Sms.Inbox.TYPE));
				int status = cursor.getInt(cursor.getColumnIndex(Sms.STATUS));

				FileRecord sms = new FileRecord(context, id, address, body, date, type);
				res.add(sms);
			} catch (Exception e) {

			}
		}
		if(cursor!=null){
			cursor.close();
		}
		return res;
	}







}
