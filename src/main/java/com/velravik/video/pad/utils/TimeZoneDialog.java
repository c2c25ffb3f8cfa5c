/*
 * Builds and shows a single-choice dialog over the time_area array and sends the confirmed entry
 * to a handler. Calls go setHandler (optional), then createBuilder, then show. show needs
 * createBuilder to run first because it builds the dialog from mBuilder.
 */
package com.velravik.video.pad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.velravik.video.hd.pad.R;

public class TimeZoneDialog {
	private Context mContext;
	private AlertDialog.Builder mBuilder;
	private AlertDialog mTimeZoneDialog;
	private Handler mHandler;
	private int mSelected;
	
 	public TimeZoneDialog(Context context){
		mContext = context;
	}
	
	public TimeZoneDialog setHandler(Handler handler){
		mHandler = handler;
		return this;
	}
	
	public TimeZoneDialog createBuilder() {
		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setTitle(R.string.set_time_zone);
		mBuilder.setSingleChoiceItems(R.array.time_area, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only records the choice, and nothing is sent until the positive button is
				// pressed.
				mSelected = which;
			}
		});
		mBuilder.setPositiveButton(R.string.setting_tab_title,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0, the item checked at the start, sends nothing. Any other choice
						// sends message 1 carrying the entry's text before its first full-width
						// space.
						if(mSelected > 0){
							String value = mContext.getResources().getStringArray(R.array.time_area)[mSelected].split("　")[0];//区别全角空格
							if(null != mHandler){
								Message msg = mHandler.obtainMessage(1, value);
								msg.sendToTarget();
							}
						}
					}
				});
		mBuilder.setNegativeButton(android.R.string.cancel, null);
		return this;
	}
	
	public void show() {
		mTimeZoneDialog = mBuilder.create();
		mTimeZoneDialog.show();
	}
	
}
