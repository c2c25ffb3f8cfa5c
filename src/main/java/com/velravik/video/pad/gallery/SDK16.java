/*
 * Wraps View.postOnAnimation, which needs API level 16, behind one static call.
 */
package com.velravik.video.pad.gallery;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
