/*
 * Builds or edits one SD-card recording plan and sends it to the device. onActivityCreated takes
 * the plan to edit from the host activity, or starts a new one with defaults. The user picks start
 * and end times in time-picker dialogs and toggles weekdays in a list. The add button then checks
 * the times and passes the plan to the device connection. The weekday list and the add handler
 * share mWeekStatusArray, which onActivityCreated fills; the adapter and item clicks read it only
 * after that. onSuccess and onFailure close the progress dialog that the request opened.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.utils.DateTimeUtils;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.RecordPlanState;
import com.velravik.video.sdk.device.entity.RecordPlan;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;

import java.util.Calendar;

/**
 * 设备SD卡定时计划添加设置界面
 */
public class DevSdcardPlanAddFragment extends BaseFragment implements View.OnClickListener, 
		AdapterView.OnItemClickListener, DeviceResultHandler {
	
	/** 开始时间*/
	private LinearLayout mStartTimeL;
	/** 结束时间*/
	private LinearLayout mEndTimeL;
	/** 开始时间显示*/
	private TextView mStartTimeTV;
	/** 结束时间显示*/
	private TextView mEndTimeTV;
	/** 星期列表*/
	private ListView mWeekListView;
	/** 星期列表适配器*/
	private WeekAdapter mAdapter;

	/** 星期数据文本*/
	private String[] mWeekArray;
	/** 星期数据状态*/
	private boolean[] mWeekStatusArray;
	/** Activity类型*/
	private DeviceSettingActivity mActivity;
	/** 临时录制计划实体，用于收集要设置的数据*/
	private RecordPlan mTempRecordPlan;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to DeviceSettingActivity, which supplies the device, the
		// channel, the plan being edited and the free plan ids; any other host throws
		// ClassCastException.
		mActivity = (DeviceSettingActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.dev_add_sdcard_plan_page, null);
		mStartTimeL = (LinearLayout)mainView.findViewById(R.id.sdplan_start_time_rl);
		mEndTimeL = (LinearLayout)mainView.findViewById(R.id.sdplan_end_time_rl);
		mStartTimeTV = (TextView)mainView.findViewById(R.id.sdplan_start_time_content_tv);
		mEndTimeTV = (TextView)mainView.findViewById(R.id.sdplan_end_content_tv);
		mWeekListView = (ListView)mainView.findViewById(R.id.sdplan_week_lv);
		// 添加按钮
		mainView.findViewById(R.id.btn_add_sdplan).setOnClickListener(this);
		mStartTimeL.setOnClickListener(this);
		mEndTimeL.setOnClickListener(this);
		mWeekListView.setOnItemClickListener(this);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWeekArray = getResources().getStringArray(R.array.week_day);
		// This is the activity's own object, not a copy, so in edit mode the setters below change
		// the activity's plan directly; null means a new plan is being added.
		mTempRecordPlan = mActivity.mRecordPlan;
		if (mTempRecordPlan == null) {
			mTempRecordPlan = new RecordPlan();
			if (mActivity.mRecordIds != null && mActivity.mRecordIds.size() > 0) {
				// 取第一个可用的计划编号
				for (Integer id : mActivity.mRecordIds) {
					mTempRecordPlan.setId(id);
					break;
				}
			}
			// A new plan covers the whole day with no weekday selected, since a fresh boolean[7]
			// is all false.
			mTempRecordPlan.setStartTime("00:00:00");
			mTempRecordPlan.setEndTime("23:59:59");
			mTempRecordPlan.setWeek(new boolean[7]);
		}
		mStartTimeTV.setText(mTempRecordPlan.getStartTime());
		mEndTimeTV.setText(mTempRecordPlan.getEndTime());
		// The adapter and onItemClick read and toggle this array in place; it is written back to
		// the plan only when the add button passes validation.
		mWeekStatusArray = mTempRecordPlan.getWeek();
		// Every plan sent from this screen is marked open, including one being edited.
		mTempRecordPlan.setStatus(RecordPlanState.OPEN);
		mAdapter = new WeekAdapter();
		mWeekListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sdplan_start_time_rl:
			showTimePickerDialog(mStartTimeTV);
			break;

		case R.id.sdplan_end_time_rl:
			showTimePickerDialog(mEndTimeTV);
			break;
			
		case R.id.btn_add_sdplan:
			// The picker writes its result into these text views, so the text on screen is exactly
			// what is validated and sent.
			String startTime = mStartTimeTV.getText().toString();
			String endTime = mEndTimeTV.getText().toString();
			if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
				ToastUtil.showToast(R.string.prompt_empty_time);
			}else {
				long startLong = DateTimeUtils.convertStringTimeToLong(startTime, "HH:mm:ss");
				long endLong = DateTimeUtils.convertStringTimeToLong(endTime, "HH:mm:ss");
				// Both strings are parsed with the same pattern, so comparing the longs orders
				// times within one day; 08:00:00 to 08:00:00 passes, while 22:00:00 to 06:00:00 is
				// rejected, so a plan cannot cross midnight.
				if (startLong > endLong) {
					ToastUtil.showToast(R.string.prompt_start_time_error);
				}else {
					mTempRecordPlan.setStartTime(startTime); // HH:mm:ss
					mTempRecordPlan.setEndTime(endTime);
					mTempRecordPlan.setWeek(mWeekStatusArray);
					requestSetRecordPlanInfo();
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 请求设置设备的录制计划
	 */
	private void requestSetRecordPlanInfo(){
		// The dialog is dismissed in both onSuccess and onFailure, each of which checks the
		// result's command before reacting.
		mActivity.showProgressDialog(getString(R.string.setting));
		mActivity.mDevice.getConnection().setRecordPlan(
				0, mActivity.mDeviceChannel, mTempRecordPlan, this);
	}
	
	
	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		DeviceCmd command = result.getRequestCommand();
		if (DeviceCmd.setRecordPlan.equals(command)) {
			ToastUtil.showToast(R.string.failed_prompt);
		}
	}
	
	@Override
	public void onSuccess(DeviceResult result) {
		mActivity.dismissProgressDialog();
		DeviceCmd command = result.getRequestCommand();
		if (DeviceCmd.setRecordPlan.equals(command)) {
			ToastUtil.showToast(R.string.success_prompt);
			// 判断是否编辑计划，如果是，则将存储数据清空并返回
			if (mActivity.mRecordPlan != null) {
				mActivity.mRecordPlan = null;
				mActivity.onBackPressed();
			}
		}
	}

	/**
	 * 显示时间选择器对话框
	 * @param tv 显示所选时间的控件
	 */
	private void showTimePickerDialog(final TextView tv){
		// The dialog opens at the current clock time, not at the time already shown in tv.
		final Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(System.currentTimeMillis());
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String hour,min;
				// Single digits get a leading zero and seconds are fixed at 00, so hour 7 and
				// minute 5 become "07:05:00", matching the HH:mm:ss pattern parsed in onClick.
				hour = hourOfDay > 9 ? String.valueOf(hourOfDay) : "0"
						+ hourOfDay;
				min = minute > 9 ? String.valueOf(minute) : "0"
						+ minute;
				tv.setText(new StringBuilder().append(hour).append(":").append(min).append(":00").toString());
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		timePickerDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes both the weekday names and this status array, so the two must have the
		// same length; invalidateViews then redraws the rows so getView reads the new flag.
		if (mWeekStatusArray[position]) {
			mWeekStatusArray[position] = false;
		}else {
			mWeekStatusArray[position] = true;
		}
		((ListView) parent).invalidateViews();
	}

	private final class ViewHolder{
		/**星期文本显示*/
		TextView weekNameTv;
		/**星期选择*/
		ImageView weekCheckImg;
	}
	
	private class WeekAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 until onActivityCreated loads the weekday names.
			return mWeekArray != null ? mWeekArray.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mWeekArray != null && mWeekArray.length > 0 ? mWeekArray[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when
			// no convertView is given, so every view must be reset below.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.dev_sdcard_plan_week_list_item, null);
				viewHolder.weekNameTv = (TextView)convertView.findViewById(R.id.week_name_tv);
				viewHolder.weekCheckImg = (ImageView)convertView.findViewById(R.id.week_checek_img);
				
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.weekNameTv.setText(mWeekArray[position]);
			// The image's selected state shows whether this weekday is in the plan.
			if (mWeekStatusArray[position]) {
				viewHolder.weekCheckImg.setSelected(true);
			}else {
				viewHolder.weekCheckImg.setSelected(false);
			}
			return convertView;
		}
	}

}
