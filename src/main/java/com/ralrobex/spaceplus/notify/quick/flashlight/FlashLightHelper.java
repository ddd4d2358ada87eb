/*
 * Keeps no torch state of its own: the caller passes the state it believes and stores whatever
 * toggle returns.
 */
package com.ralrobex.spaceplus.notify.quick.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.ralsadex.framework.log.NLog;

/**
 * Switches the camera torch (CameraManager, API 23+) of the first camera that has a flash.
 */
public class FlashLightHelper {

    private static final String TAG = "FlashLightHelper";

    /**
     * Sets the torch to the opposite of currentlyOn and returns the resulting state: !currentlyOn,
     * or false (off) when there is no torch or switching fails.
     */
    public static boolean toggle(Context context, boolean currentlyOn) {
        // CameraManager.setTorchMode only exists from API 23, so older devices always report off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Takes the first id, in getCameraIdList order, whose camera reports a flash.
            String cameraId = findTorchCamera(cameraManager);
            if (cameraId == null) {
                return false;
            }
            cameraManager.setTorchMode(cameraId, !currentlyOn);
            return !currentlyOn;
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return false;
        }
    }

    private static String findTorchCamera(CameraManager cameraManager) throws Exception {
        for (String id : cameraManager.getCameraIdList()) {
            // get() can return null; Boolean.TRUE.equals treats that as no flash.
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                return id;
            }
        }
        return null;
    }
}
