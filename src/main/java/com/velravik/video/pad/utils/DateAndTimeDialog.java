/*
 * Builds a date-and-time picker dialog and posts the chosen value to a Handler. Calls chain in
 * this order: optionally setDateAndTime to preset the pickers, optionally setHandler, then
 * createBuilder, then show. Calling show before createBuilder fails because mBuilder is still
 * null. Without a preset, the pickers start at the current local time. The positive button formats
 * the choice into mTime and sends it as message what 2.
 */
package com.velravik.video.pad.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.velravik.video.hd.pad.R;

import java.util.Calendar;

/** 设置日期与时间的对话框 */
public class DateAndTimeDialog {

	private Context mContext;

	private String mDeviceTime;

	/**
	 * Decides whether createBuilder loads the parsed preset or the current time.
	 */
	private boolean hasSetTime = false;

	private AlertDialog.Builder mBuilder;

	private AlertDialog mDateAndTimeDialog;

	private Handler mHandler;

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;

	private int mYear;//2014
	/**
	 * Held 1-based as written in the text. DatePicker months are 0-based, so the value is shifted
	 * by one when loaded and again when read back.
	 */
	private int mMonth;//12
	private int mDay;//31
	private int mHour;//8
	private int mMin;//10
	public String mTime;

	public DateAndTimeDialog(Context context) {
		this.mContext = context;
	}

	/** 传入设备的时间 */
	public DateAndTimeDialog setDateAndTime(String dateAndTime) {
		this.mDeviceTime = dateAndTime;
		hasSetTime = true;
		// 格式:2014-01-01 01:00:00
		mYear = Integer.parseInt(mDeviceTime.substring(0, 4));
		// Fields are read at fixed offsets. For "2014-01-01 01:00:00" this gives year 2014, month
		// 1, day 1, hour 1 and minute 0, and the seconds are ignored. Shorter text throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		mMonth = Integer.parseInt(mDeviceTime.substring(5, 7));
		mDay = Integer.parseInt(mDeviceTime.substring(8, 10));
		mHour = Integer.parseInt(mDeviceTime.substring(11, 13));
		mMin = Integer.parseInt(mDeviceTime.substring(14, 16));

		return this;
	}

	/** 传入handler */
	public DateAndTimeDialog setHandler(Handler handler) {
		this.mHandler = handler;
		return this;
	}

	/** 创建对话框 */
	public DateAndTimeDialog createBuilder() {
		// 对话框UI视图
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater
				.inflate(R.layout.dialog_date_time_picker, null);

		mDatePicker = (DatePicker) dialogView.findViewById(R.id.dialog_pick_date);
		mTimePicker = (TimePicker) dialogView.findViewById(R.id.dialog_pick_time);
		mTimePicker.setIs24HourView(true);

		mBuilder = new AlertDialog.Builder(mContext);
		mBuilder.setView(dialogView);
		mBuilder.setTitle("");

		if (hasSetTime) {
			mDatePicker.init(mYear, mMonth - 1, mDay, null);
			mTimePicker.setCurrentHour(mHour);
			mTimePicker.setCurrentMinute(mMin);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), null);
			mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		}

		mBuilder.setPositiveButton(R.string.setting_tab_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int which) {
						mYear = mDatePicker.getYear();
						mMonth = mDatePicker.getMonth() + 1;
						mDay = mDatePicker.getDayOfMonth();
						mHour = mTimePicker.getCurrentHour();
						mMin = mTimePicker.getCurrentMinute();
						// Nothing is zero-padded, so 5 Jan 2014 at 8:07 becomes "2014-1-5 8:7:00".
						mTime = mYear + "-" + mMonth + "-" + mDay + " " + mHour
								+ ":" + mMin + ":00";
						if (mHandler != null) {
							// The message is sent only when a handler was set, with what 2 and the
							// time string as obj.
							mHandler.obtainMessage(2, mTime)
									.sendToTarget();
						}
					}
				});
		// Cancel only dismisses the dialog and sends nothing.
		mBuilder.setNegativeButton(android.R.string.cancel, null);
		return this;
	}

	/** 显示对话框 */
	public void show() {
		// Each call creates a new dialog from the same builder.
		mDateAndTimeDialog = mBuilder.create();
		mDateAndTimeDialog.show();
	}
}
