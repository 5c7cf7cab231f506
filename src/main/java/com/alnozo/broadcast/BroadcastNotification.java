/*
 * Handles three notification actions by their action string. "flash" toggles the camera torch held
 * in a static Camera, "camera" opens the app that resolves image capture, and "caculator" opens
 * the package found as the calculator. NotificationHelper.enabled decides whether the torch is
 * opened or released, and it is rewritten after each attempt.
 */
package com.alnozo.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.alnozo.util.AppUtils;
import com.alnozo.util.NotificationHelper;

public class BroadcastNotification extends BroadcastReceiver {

    /**
     * Static so that the camera opened by one broadcast is still held when a later receiver
     * instance releases it.
     */
    private static Camera flashlight;

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("flash")) {
            try {
                if (NotificationHelper.enabled) {
                    flashlight = Camera.open();
                    Camera.Parameters params = flashlight.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flashlight.setParameters(params);
                    // The preview is started so that the torch mode set above takes effect on this
                    // camera API.
                    flashlight.startPreview();
                }else {
                    flashlight.stopPreview();
                    flashlight.release();
                    flashlight = null;
                }
            } catch (Exception ex) {
            }
            // The state follows whether the camera is held, so a failed open or release leaves it
            // matching the torch.
            NotificationHelper.enabled = flashlight == null;

        } else if (intent.getAction().equals("camera")) {
            PackageManager manager = context.getPackageManager();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Launches whichever app resolves the image-capture intent on this device, if any.
            ComponentName camera = captureIntent.resolveActivity(manager);
            if (camera != null)
                AppUtils.launchApp(context, camera.getPackageName());


        } else if (intent.getAction().equals("caculator")){
            // Launches whichever package findCalculatorPackage returns for this device.
            AppUtils.launchApp(context, AppUtils.findCalculatorPackage(context));
        }
    }
}
