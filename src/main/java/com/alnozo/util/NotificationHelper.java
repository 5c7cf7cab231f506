/*
 * Posts an ongoing notification with a custom layout whose five views each open a screen, and
 * cancels it again. Each view gets its own PendingIntent with a distinct request code. Three of
 * them target Main and differ only in their "page" extra, and PendingIntent matching ignores
 * extras. Both methods use notification id 0, so hideNotification removes what showNotification
 * posted, and a second show replaces the first.
 */
package com.alnozo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.alnozo.cleanify.R;
import com.alnozo.ui.BoostActivity;
import com.alnozo.ui.CoolActivity;
import com.alnozo.ui.Main;

public class NotificationHelper {

	/**
	 * Neither method in this class reads or writes this flag.
	 */
	public static boolean enabled = true;

	
	public static void showNotification(Context context) {

		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cleanify);

		RemoteViews contentui = new RemoteViews(context.getPackageName(), R.layout.action_notification);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.cleanify)
		.setLargeIcon(icon)
		.setContent(contentui);




		// The codes only need to differ from each other so that each PendingIntent stays separate.
		int REQUEST_APP = 5;
		int REQUEST_TOOLBOX = 2;
		int REQUEST_BOOST = 3;
		int REQUEST_SETTING = 4;
		int REQUEST_COOL = 1;


		Intent appIntent = new Intent(context,Main.class);
		// The page extra, 0, 1 or 2, is the only difference between the three intents aimed at
		// Main.
		appIntent.putExtra("page",0);


		Intent coolScanIntent = new Intent(context,CoolActivity.class);
		Intent boostIntent = new Intent(context,BoostActivity.class);


		Intent toolBoxIntent = new Intent(context,Main.class);
		toolBoxIntent.putExtra("page",1);

		Intent settingIntent = new Intent(context,Main.class);
		settingIntent.putExtra("page",2);

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
		// the extras from this call take effect.
		PendingIntent pAppIntent = PendingIntent.getActivity(context, REQUEST_APP, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pToolBoxIntent = PendingIntent.getActivity(context, REQUEST_TOOLBOX, toolBoxIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pCoolIntent = PendingIntent.getActivity(context, REQUEST_COOL, coolScanIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pBoostIntent = PendingIntent.getActivity(context, REQUEST_BOOST, boostIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		PendingIntent pSettingIntent = PendingIntent.getActivity(context, REQUEST_SETTING, settingIntent, PendingIntent.FLAG_CANCEL_CURRENT);


		// These view ids must exist in action_notification; tapping each view fires its
		// PendingIntent.
		contentui.setOnClickPendingIntent(R.id.main, pAppIntent);
		contentui.setOnClickPendingIntent(R.id.toolbox, pToolBoxIntent);
		contentui.setOnClickPendingIntent(R.id.fan, pCoolIntent);
		contentui.setOnClickPendingIntent(R.id.boots, pBoostIntent);
		contentui.setOnClickPendingIntent(R.id.setting, pSettingIntent);


		// Being ongoing and not auto-cancelled, together with FLAG_NO_CLEAR below, keeps the
		// notification from being dismissed by a tap or by clear-all.
		mBuilder.setAutoCancel(false);
		mBuilder.setOngoing(true);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds the notification and issues it.

		Notification notification = null;

			notification = mBuilder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
		int NOTIFICATION_ID = 0;
		mNotifyMgr.notify(NOTIFICATION_ID, notification);

	}

	
	public static void hideNotification(Context context){
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id 0 as showNotification.
		mNotifyMgr.cancel(0);
	}
	

}
