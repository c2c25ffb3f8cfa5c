/*
 * Fragment for editing a device channel's on-screen display (OSD): it fetches the current OsdInfo
 * from the device connection, fills the checkboxes, radio groups and spinners, and places two
 * preview labels inside a container at percent coordinates. The user can drag those labels, and
 * onTouch keeps them within the container's bounds. On OK, onClick turns the labels' screen
 * positions back into percents and copies every changed setting into the fetched mOsdInfo in
 * place. It sends that object only if something differs. Results for both commands come back
 * through onSuccess and onFailure, and initData must run only after a successful fetch because it
 * dereferences mOsdInfo.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.OsdDateFormat;
import com.velravik.video.sdk.device.constant.OsdDateTimeAttr;
import com.velravik.video.sdk.device.constant.OsdTimeFormat;
import com.velravik.video.sdk.device.entity.OsdInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOsdInfoResult;
import com.velravik.video.sdk.platform.constant.DeviceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance acts as the listener for touches, checkboxes, radio groups, OK clicks and device
 * results, and tells the sources apart by view id or request command.
 */
public class DevOSDSettingFragment extends BaseFragment implements View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		DeviceResultHandler, View.OnClickListener {
	/**
	 * Set in onAttach; holds the device, its selected 1-based channel and the progress dialog used
	 * by both requests.
	 */
	private DeviceSettingActivity mActivity;
	private CheckBox mDevNameChk;
	private CheckBox mTimeFormatChk;
	private LinearLayout mChannelLayout;
	private Spinner mDevChannelSpinner;
	private Spinner mDateFormatSpinner;
	private RadioGroup mTimeFormatGroup;
	private RadioGroup mWeekStateGroup;
	private RadioGroup mTimeStyleGroup;
	private RadioButton mTimeFormat24hBtn;
	private RadioButton mTimeFormat12hBtn;
	private RadioButton mShowWeekBtn;
	private RadioButton mHideWeekBtn;
	private RadioButton mTransparentBtn;
	private RadioButton mGlintBtn;
	private ArrayAdapter<String> mChannelNumAdapter;
	private ArrayAdapter<String> mTimeFormatAdapter;
	/**
	 * Backs mChannelNumAdapter directly, so initData appends to this list and then notifies the
	 * adapter.
	 */
	private List<String> mChannelNumList = new ArrayList<String>();
	/**
	 * Parallel to mTimeFormatStrList: spinner position i shows label i and maps to the enum at
	 * index i, so both lists must be built in the same order.
	 */
	private List<OsdDateFormat> mTimeFormatList;
	private List<String> mTimeFormatStrList;
	private RelativeLayout mContainer;
	private TextView mDeviceNameTV;
	private TextView mChannelNameTV;
	private TextView mDevTimeTV;
	private TextView mDevOtherInfo1TV;
	private TextView mDevOtherInfo2TV;

	private int mDevNameWidth;
	private int mDevNameHeight;
	private int mDevTimeWidth;
	private int mDevTimeHeight;
	/**
	 * Offset of the touch point inside the dragged label, recorded on ACTION_DOWN so the label
	 * keeps the same grab point while it moves.
	 */
	private int mCurrXInView;
	private int mCurrYInView;
	/**
	 * Container size and screen position, cached once the container has a non-zero width; both are
	 * needed to convert between pixels and percents.
	 */
	private int mContainerWidth;
	private int mContainerHeight;
	private int[] mContainerLocation = new int[2];
	private int[] mViewLocation = new int[2];
	/**
	 * The object fetched from the device; onClick changes it in place and setOsdInfo sends this
	 * same instance.
	 */
	private OsdInfo mOsdInfo;
	private OsdInfo mCurrOsdInfo;
	/**
	 * Pending radio-group choices; onClick compares them with mOsdInfo to detect a change.
	 */
	private OsdDateTimeAttr mCurrTimeAttr;
	private OsdTimeFormat mCurrTimeFormat;
	private boolean mNeedInvalidate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a DeviceSettingActivity; any other host throws
		// ClassCastException here.
		mActivity = (DeviceSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.dev_osd_setting_page, null);

		// Index order here fixes the mapping between spinner positions and date formats used by
		// initData and onClick.
		mTimeFormatList = new ArrayList<OsdDateFormat>();
		mTimeFormatStrList = new ArrayList<String>();
		mTimeFormatList.add(OsdDateFormat.DD_MM_YYYY);
		mTimeFormatStrList.add("dd-MM-yyyy日月年");
		mTimeFormatList.add(OsdDateFormat.DD_MM_YYYY_WORD);
		mTimeFormatStrList.add("dd日MM月yyyy年");
		mTimeFormatList.add(OsdDateFormat.MM_DD_YYYY);
		mTimeFormatStrList.add("MM-dd-yyyy月日年");
		mTimeFormatList.add(OsdDateFormat.MM_DD_YYYY_WORD);
		mTimeFormatStrList.add("MM月dd日yyyy年");
		mTimeFormatList.add(OsdDateFormat.YYYY_MM_DD);
		mTimeFormatStrList.add("yyyy-MM-dd年月日");
		mTimeFormatList.add(OsdDateFormat.YYYY_MM_DD_WORD);
		mTimeFormatStrList.add("yyyy年MM月dd日");

		mDevNameChk = (CheckBox) rootView.findViewById(R.id.device_name_chk);
		mTimeFormatChk = (CheckBox) rootView.findViewById(R.id.time_format_chk);
		mChannelLayout = (LinearLayout) rootView
				.findViewById(R.id.channel_layout);
		// Hidden until initData knows the device type; only non-IPC devices show a channel picker.
		mChannelLayout.setVisibility(View.GONE);
		mDevChannelSpinner = (Spinner) rootView
				.findViewById(R.id.dev_channel_spinner);
		mDateFormatSpinner = (Spinner) rootView
				.findViewById(R.id.time_format_spinner);
		mTimeFormatGroup = (RadioGroup) rootView
				.findViewById(R.id.time_format_group);
		mWeekStateGroup = (RadioGroup) rootView
				.findViewById(R.id.week_show_group);
		mTimeStyleGroup = (RadioGroup) rootView
				.findViewById(R.id.show_style_group);
		mTimeFormat24hBtn = (RadioButton) rootView
				.findViewById(R.id.btn_time_format_24h);
		mTimeFormat12hBtn = (RadioButton) rootView
				.findViewById(R.id.btn_time_format_12h);
		mShowWeekBtn = (RadioButton) rootView.findViewById(R.id.btn_show_week);
		mHideWeekBtn = (RadioButton) rootView.findViewById(R.id.btn_hide_week);
		mTransparentBtn = (RadioButton) rootView
				.findViewById(R.id.btn_transparent_style);
		mGlintBtn = (RadioButton) rootView.findViewById(R.id.btn_glint_style);
		mContainer = (RelativeLayout) rootView
				.findViewById(R.id.video_area_layout);
		mDeviceNameTV = (TextView) rootView.findViewById(R.id.device_name_tv);
		mChannelNameTV = (TextView) rootView.findViewById(R.id.dev_name_tv);
		mDevTimeTV = (TextView) rootView.findViewById(R.id.dev_time_tv);
		mDevOtherInfo1TV = (TextView) rootView
				.findViewById(R.id.dev_other_info1_tv);
		mDevOtherInfo2TV = (TextView) rootView
				.findViewById(R.id.dev_other_info2_tv);

		// Listeners are registered before any data arrives, so the setChecked calls in initData
		// fire onCheckedChanged, which shows, hides and fills the preview labels to match the
		// fetched settings.
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		mDevNameChk.setOnCheckedChangeListener(this);
		mTimeFormatChk.setOnCheckedChangeListener(this);
		mChannelNameTV.setOnTouchListener(this);
		mDevTimeTV.setOnTouchListener(this);
		mTimeFormatGroup.setOnCheckedChangeListener(this);
		mWeekStateGroup.setOnCheckedChangeListener(this);
		mTimeStyleGroup.setOnCheckedChangeListener(this);
		mChannelNumAdapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, mChannelNumList);
		mChannelNumAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDevChannelSpinner.setAdapter(mChannelNumAdapter);
		mDevChannelSpinner
				.setOnItemSelectedListener(new SpinnerItemSelectedListener(
						R.id.dev_channel_spinner));
		mTimeFormatAdapter = new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_item, mTimeFormatStrList);
		mTimeFormatAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDateFormatSpinner.setAdapter(mTimeFormatAdapter);
		mDateFormatSpinner
				.setOnItemSelectedListener(new SpinnerItemSelectedListener(
						R.id.time_format_spinner));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDeviceNameTV.setText(mActivity.mDevice.getAlias());
		// The request is asynchronous; the form stays unfilled until onSuccess calls initData.
		getOsdInfo();
	}

	/**
	 * Called only from onSuccess for getOsdInfo. For a non-IPC device with 4 channels and
	 * mDeviceChannel 3, the list becomes four tab-padded labels "1" to "4" and selection index 2
	 * is chosen, because channels are 1-based and positions are 0-based.
	 */
	private void initData() {
		if (mActivity.mDevice.getDeviceType() != DeviceType.IPC) {
			mChannelLayout.setVisibility(View.VISIBLE);
			int totalNum = mActivity.mDevice.getChannelNum();
			for (int i = 0; i < totalNum; i++) {
				mChannelNumList.add("\t" + (i + 1) + "\t");
			}
			mChannelNumAdapter.notifyDataSetChanged();
			mDevChannelSpinner.setSelection(mActivity.mDeviceChannel - 1);
		} else {
			mChannelLayout.setVisibility(View.GONE);
		}
		mDevNameChk.setChecked(mOsdInfo.isShowChannelName());
		mTimeFormatChk.setChecked(mOsdInfo.isShowDateTime());
		mCurrTimeFormat = mOsdInfo.getTimeFormat();
		if (mOsdInfo.getTimeFormat() == OsdTimeFormat._24_HOUR) {
			mTimeFormat24hBtn.setChecked(true);
		} else {
			mTimeFormat12hBtn.setChecked(true);
		}
		if (mOsdInfo.isShowWeek()) {
			mShowWeekBtn.setChecked(true);
		} else {
			mHideWeekBtn.setChecked(true);
		}
		mCurrTimeAttr = mOsdInfo.getDateTimeAttr();
		if (mOsdInfo.getDateTimeAttr() == OsdDateTimeAttr.TRANSPARENCY) {
			mTransparentBtn.setChecked(true);
		} else {
			mGlintBtn.setChecked(true);
		}
		// The device's date format is mapped to a spinner position through the parallel list built
		// in onCreateView.
		int timeFormatIndex = mTimeFormatList.indexOf(mOsdInfo.getDateFormat());
		mDateFormatSpinner.setSelection(timeFormatIndex);

		// Needed before the percent-to-pixel conversion below; if the container has not been laid
		// out yet, its width is 0 and both labels get zero margins.
		initContainerInfo();

		int x = mOsdInfo.getChannelNameX();
		int y = mOsdInfo.getChannelNameY();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mChannelNameTV
				.getLayoutParams();
		// Percent to pixels, multiplying before dividing so integer division does not truncate
		// early: x 25 with a width of 800 gives 25 * 800 / 100 = 200 px.
		params.leftMargin = (x) * mContainerWidth / 100;
		params.topMargin = (y) * mContainerHeight / 100;
		mChannelNameTV.setLayoutParams(params);

		x = mOsdInfo.getDateTimeX();
		y = mOsdInfo.getDateTimeY();
		RelativeLayout.LayoutParams devTimeParams = (RelativeLayout.LayoutParams) mDevTimeTV
				.getLayoutParams();
		devTimeParams.leftMargin = (x) * mContainerWidth / 100;
		devTimeParams.topMargin = (y) * mContainerHeight / 100;
		mDevTimeTV.setLayoutParams(devTimeParams);

		mContainer.invalidate();
	}

	/**
	 * A width of 0 means the container has not been measured, so nothing is cached and the next
	 * call tries again.
	 */
	private void initContainerInfo() {
		if (mContainerWidth == 0) {
			mContainerWidth = mContainer.getWidth();
			mContainerHeight = mContainer.getHeight();
			mContainer.getLocationOnScreen(mContainerLocation);
		}
	}

	/**
	 * IPC devices are always queried on channel 1, other devices on the channel chosen in the
	 * activity; the reply reaches onSuccess or onFailure on this fragment.
	 */
	private void getOsdInfo() {
		mActivity.showProgressDialog(getString(R.string.get_osdinfo));
		if (mActivity.mDevice.getDeviceType() == DeviceType.IPC) {
			mActivity.mDevice.getConnection().getOsdInfo(0, 1, this);
		} else {
			mActivity.mDevice.getConnection().getOsdInfo(0,
					mActivity.mDeviceChannel, this);
		}
	}

	/**
	 * Sends mOsdInfo after onClick has written the edited values into it.
	 */
	private void setOsdInfo() {
		mActivity.showProgressDialog(getString(R.string.set_osdinfo));
		if (mActivity.mDevice.getDeviceType() == DeviceType.IPC) {
			mActivity.mDevice.getConnection().setOsdInfo(0, 1, mOsdInfo, this);
		} else {
			mActivity.mDevice.getConnection().setOsdInfo(0,
					mActivity.mDeviceChannel, mOsdInfo, this);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mNeedInvalidate = false;
		initContainerInfo();
		switch (view.getId()) {
		case R.id.dev_name_tv:
			if (mDevNameWidth == 0) {
				mDevNameWidth = view.getWidth();
			}
			if (mDevNameHeight == 0) {
				mDevNameHeight = view.getHeight();
			}
			break;
		case R.id.dev_time_tv:
			if (mDevTimeWidth == 0) {
				mDevTimeWidth = view.getWidth();
			}
			if (mDevTimeHeight == 0) {
				mDevTimeHeight = view.getHeight();
			}
			break;
		default:
			break;
		}

		int currX = (int) event.getRawX();
		int currY = (int) event.getRawY();
		// ACTION_MASK strips the pointer-index bits so that multi-touch actions still match the
		// plain action constants.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			view.getLocationOnScreen(mViewLocation);
			// Example: a raw x of 350 on a label whose left edge is at 300 gives an offset of 50,
			// so a later move to raw x 400 places the left edge at 350.
			mCurrXInView = currX - mViewLocation[0];
			mCurrYInView = currY - mViewLocation[1];
			LogUtil.d("hu", "down ---> view location x : "
					+ (currX - mCurrXInView));
			LogUtil.d("hu", "down ---> view location y : "
					+ (currY - mCurrYInView));
			LogUtil.d("hu", "down ---> container location x : "
					+ mContainerLocation[0]);
			LogUtil.d("hu", "down ---> container location y : "
					+ mContainerLocation[1]);
			break;
		case MotionEvent.ACTION_MOVE:
			// New screen position of the label's top-left corner, keeping the grab offset.
			int locationX = currX - mCurrXInView;
			int locationY = currY - mCurrYInView;
			// only move the label while it stays fully inside the container
			if (mContainerLocation[0] > locationX
					|| mContainerLocation[1] > locationY
					|| view.getWidth() + locationX > mContainerLocation[0]
							+ mContainerWidth
					|| view.getHeight() + locationY > mContainerLocation[1]
							+ mContainerHeight) {

			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
						.getLayoutParams();
				// Margins are relative to the container: a label at screen x 350 in a container
				// starting at x 100 gets leftMargin 250.
				params.leftMargin = locationX - mContainerLocation[0];
				params.topMargin = locationY - mContainerLocation[1];
				view.setLayoutParams(params);
				// Redraw only when a move was accepted; a rejected move leaves the label where it
				// was.
				mNeedInvalidate = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			LogUtil.d("hu", "up ---> view location x : "
					+ (currX - mCurrXInView));
			LogUtil.d("hu", "up ---> view location y : "
					+ (currY - mCurrYInView));
			LogUtil.d("hu", "up ---> container location x : "
					+ mContainerLocation[0]);
			LogUtil.d("hu", "up ---> container location y : "
					+ mContainerLocation[1]);
			break;
		default:
			break;
		}
		if (mNeedInvalidate) {
			mContainer.invalidate();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		switch (btn.getId()) {
		case R.id.device_name_chk:
			if (isChecked) {
				mChannelNameTV.setVisibility(View.VISIBLE);
				mChannelNameTV.setText(mActivity.mDevice.getAlias());
			} else {
				mChannelNameTV.setVisibility(View.GONE);
			}
			break;
		case R.id.time_format_chk:
			if (isChecked) {
				mDevTimeTV.setVisibility(View.VISIBLE);
				// The preview shows the current local time, not text built from the chosen date or
				// time format.
				mDevTimeTV.setText(new Date(System.currentTimeMillis())
						.toLocaleString());
				mDateFormatSpinner.setEnabled(true);
				mTimeFormatGroup.setEnabled(true);
				mTimeFormat24hBtn.setEnabled(true);
				mTimeFormat12hBtn.setEnabled(true);
				mWeekStateGroup.setEnabled(true);
				mShowWeekBtn.setEnabled(true);
				mHideWeekBtn.setEnabled(true);
				mTimeStyleGroup.setEnabled(true);
				mTransparentBtn.setEnabled(true);
				mGlintBtn.setEnabled(true);
			} else {
				mDevTimeTV.setVisibility(View.GONE);
				mDateFormatSpinner.setEnabled(false);
				mTimeFormatGroup.setEnabled(false);
				mTimeFormat24hBtn.setEnabled(false);
				mTimeFormat12hBtn.setEnabled(false);
				mWeekStateGroup.setEnabled(false);
				mShowWeekBtn.setEnabled(false);
				mHideWeekBtn.setEnabled(false);
				mTimeStyleGroup.setEnabled(false);
				mTransparentBtn.setEnabled(false);
				mGlintBtn.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.time_format_group:
			if (R.id.btn_time_format_24h == checkedId) {
				mCurrTimeFormat = OsdTimeFormat._24_HOUR;
			} else {
				mCurrTimeFormat = OsdTimeFormat._12_HOUR;
			}
			break;
		case R.id.show_style_group:
			if (R.id.btn_transparent_style == checkedId) {
				mCurrTimeAttr = OsdDateTimeAttr.TRANSPARENCY;
			} else {
				mCurrTimeAttr = OsdDateTimeAttr.FLICKER;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		mActivity.dismissProgressDialog();
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.getOsdInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.get_osdinfo_failed);
			mActivity.onBackPressed();
		} else if (DeviceCmd.setOsdInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.set_osdinfo_failed);
		}
	}

	@Override
	public void onSuccess(DeviceResult result) {
		mActivity.dismissProgressDialog();
		DeviceCmd cmd = result.getRequestCommand();
		if (DeviceCmd.getOsdInfo.equals(cmd)) {
			// The getOsdInfo command is answered with a GetOsdInfoResult, so the cast relies on
			// that pairing.
			GetOsdInfoResult osdInfoResult = (GetOsdInfoResult) result;
			mOsdInfo = osdInfoResult.getOsdInfo();
			initData();
		} else if (DeviceCmd.setOsdInfo.equals(cmd)) {
			ToastUtil.showToast(R.string.set_osdinfo_success);
			// After a successful save the page closes, so the edited mOsdInfo is not shown again
			// here.
			mActivity.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			boolean needSave = false;
			// Positions come from the labels' real screen locations, so they include any drag made
			// since the data was loaded.
			int[] channelNameLocation = new int[2];
			mChannelNameTV.getLocationOnScreen(channelNameLocation);
			// Converts pixels back to percent, rounding to the nearest value. For example,
			// 199 px of an 800 px width gives 25.
			int channelNameX = Math.round((channelNameLocation[0] - mContainerLocation[0])
					* 100f / mContainerWidth);
			int channelNameY = Math.round((channelNameLocation[1] - mContainerLocation[1])
					* 100f / mContainerHeight);
			// When the channel-name visibility changes to shown, its position is written too; when
			// it stays shown, only coordinates that changed are updated.
			if (mOsdInfo.isShowChannelName() != mDevNameChk.isChecked()) {
				needSave = true;
				mOsdInfo.setShowChannelName(mDevNameChk.isChecked());
				if (mDevNameChk.isChecked()) {
					mOsdInfo.setChannelNameX(channelNameX);
					mOsdInfo.setChannelNameY(channelNameY);
				}
			} else if (mOsdInfo.isShowChannelName()) {
				if (channelNameX != mOsdInfo.getChannelNameX()) {
					needSave = true;
					mOsdInfo.setChannelNameX(channelNameX);
				}
				if (channelNameY != mOsdInfo.getChannelNameY()) {
					needSave = true;
					mOsdInfo.setChannelNameY(channelNameY);
				}
			}
			int[] devTimeLocation = new int[2];
			mDevTimeTV.getLocationOnScreen(devTimeLocation);
			int devTimeX = Math.round((devTimeLocation[0] - mContainerLocation[0]) * 100f
					/ mContainerWidth);
			int devTimeY = Math.round((devTimeLocation[1] - mContainerLocation[1]) * 100f
					/ mContainerHeight);
			if (channelNameX < 0) {
				channelNameX = 0;
			}
			if (channelNameY < 0) {
				channelNameY = 0;
			}
			// Same rule as for the channel name, and the selected spinner position is mapped back
			// to a date format through mTimeFormatList.
			if (mOsdInfo.isShowDateTime() != mTimeFormatChk.isChecked()) {
				needSave = true;
				mOsdInfo.setShowDateTime(mTimeFormatChk.isChecked());
				if (mTimeFormatChk.isChecked()) {
					if (mOsdInfo.getDateFormat() != mTimeFormatList
							.get(mDateFormatSpinner.getSelectedItemPosition())) {
						mOsdInfo.setDateFormat(mTimeFormatList
								.get(mDateFormatSpinner
										.getSelectedItemPosition()));
					}
					mOsdInfo.setDateTimeX(devTimeX);
					mOsdInfo.setDateTimeY(devTimeY);
				}
			} else if (mOsdInfo.isShowDateTime()) {
				if (mOsdInfo.getDateFormat() != mTimeFormatList
						.get(mDateFormatSpinner.getSelectedItemPosition())) {
					needSave = true;
					mOsdInfo.setDateFormat(mTimeFormatList
							.get(mDateFormatSpinner.getSelectedItemPosition()));
				}
				if (devTimeX != mOsdInfo.getDateTimeX()) {
					needSave = true;
					mOsdInfo.setDateTimeX(devTimeX);
				}
				if (devTimeY != mOsdInfo.getDateTimeY()) {
					needSave = true;
					mOsdInfo.setDateTimeY(devTimeY);
				}
			}
			// The time format, week display and style are compared whether or not the date and
			// time are shown.
			if (mOsdInfo.getTimeFormat() != mCurrTimeFormat) {
				needSave = true;
				mOsdInfo.setTimeFormat(mCurrTimeFormat);
			}
			if (mOsdInfo.isShowWeek() != mShowWeekBtn.isChecked()) {
				needSave = true;
				mOsdInfo.setShowWeek(mShowWeekBtn.isChecked());
			}
			if (mOsdInfo.getDateTimeAttr() != mCurrTimeAttr) {
				needSave = true;
				mOsdInfo.setDateTimeAttr(mCurrTimeAttr);
			}
			// With no difference, no request is sent and the page stays open.
			if (needSave) {
				setOsdInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The date format takes effect only when onClick reads the spinner's selected position; this
	 * listener only keeps the spinner id to tell the two spinners apart.
	 */
	final class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
		private int mSpinnerId;

		public SpinnerItemSelectedListener(int viewId) {
			mSpinnerId = viewId;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (mSpinnerId) {
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			switch (mSpinnerId) {
			default:
				break;
			}
		}
	}

}
