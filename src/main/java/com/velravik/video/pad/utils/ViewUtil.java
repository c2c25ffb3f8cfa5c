/*
 * Helpers that measure views on screen. They read the status bar height through a reflected
 * internal resource, give a view's screen position, and scale that position into camera preview
 * coordinates.
 */
package com.velravik.video.pad.utils;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;
import android.widget.RelativeLayout;

import com.velravik.video.pad.App;

import java.lang.reflect.Field;

/**
 * 关于view的操作的工具类
 * 
 *
 */
public class ViewUtil {
	
	/**
	 * 获取手机状态栏高度
	 * @return
	 */
	public static int getStatusBarHeight(){
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Any failure in the reflective lookup is printed and leaves the height at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = App.getInstance_2().getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * 获取某个view相对于屏幕左上角的位置
	 * @param view
	 * @return
	 */
	public static int[] getViewPositionInScreen(View view){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}
	
	/**
	 * 获取某个view相对于摄像头画面的位置
	 * 
	 * @param view
	 * 			待定位的视图
	 * @param previewSize
	 * 			摄像头画面大小
	 * @param screenSize
	 * 			屏幕大小
	 * @return int[]
	 * 			int[0] 待定位的视图在摄像机画面x方向上的坐标
	 * 			int[1] 待定位的视图在摄像机画面y方向上的坐标
	 * 			int[2] 待定位的视图在摄像机画面x方向上的长度
	 * 			int[3] 待定位的视图在摄像机画面y方向上的长度
	 */
	public static int[] getViewPositionInScreen(RelativeLayout scanZoneView, Camera.Size previewSize, Point screenSize){
		int[] location = new int[4];
		int[] pos = getViewPositionInScreen(scanZoneView);
		// Each value is scaled by the preview-to-screen ratio on its own axis and rounded by
		// adding 0.5 before truncating. For example, x 270 on a 1080-wide screen with a 1920-wide
		// preview gives 480. The view must already be measured, or the width and height come out
		// 0.
		location[0] = (int)((pos[0] + 0F) / screenSize.x * previewSize.width + 0.5F);
		location[1] = (int)((pos[1] + 0F) / screenSize.y * previewSize.height + 0.5F);
		location[2] = (int)((scanZoneView.getMeasuredWidth() + 0F) / screenSize.x * previewSize.width + 0.5F);
		location[3] = (int)((scanZoneView.getMeasuredHeight() + 0F) / screenSize.y * previewSize.height + 0.5F);
		return location;
	}
}
