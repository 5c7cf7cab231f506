/*
 * Device-admin receiver with no overrides, so the platform's default callbacks apply.
 */
package com.alnozo.broadcast;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
