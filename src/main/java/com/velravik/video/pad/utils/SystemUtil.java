/*
 * Reports whether the device declares a camera flash, asking the application-wide package manager.
 */
package com.velravik.video.pad.utils;

import android.content.pm.PackageManager;

import com.velravik.video.pad.App;

public class SystemUtil {
     public static boolean isCameraFlash(){
    	 return App.getInstance_2().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
     }
}
