/*
 * Builds an OK/Cancel alert with the given title and message and shows it at once.
 */
package com.alnozo.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {
	public static AlertDialog.Builder showConfirmDialog(
                                       Activity activity,
                                       String title,
                                       String message,
                                       DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// set dialog message
		alertDialogBuilder.setMessage(message);
		// set title
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setPositiveButton("OK", okListener);
		// show() is already called here, so the returned builder should not be shown again,
		// because each show() creates a new dialog. A null listener still lets its button close
		// the dialog.
		alertDialogBuilder.setNegativeButton("Cancel", cancelListener).show();
		return alertDialogBuilder;
	}
}
