/*
 * Lets the user pick a start day and an end day, asks the session for cloud-service orders in that
 * range, and lists them. Each end of the range is kept twice: as year, month (1 to 12) and day
 * fields for display, and as a local-midnight millisecond value for the request. The picker dialog
 * updates whichever end isStartTime names. The query is asynchronous, with this activity as the
 * PlatformResultHandler; each callback posts a message to mHandler, which refills
 * mOrderRecordsList and refreshes RecordsAdapter, and that adapter reads the list directly.
 */
package com.velravik.video.pad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PaymentState;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServiceOrderListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConsumeRecordActivity extends BaseActivity implements
		View.OnClickListener, PlatformResultHandler {
	private TextView mSelectedStartTimeTv;
	private TextView mSelectedEndTimeTv;
	private ImageView mSelectedStartTimeBtn;
	private ImageView mSelectedEndTimeBtn;
	private Button mQueryBtn;
	private ListView mRecordsListview;
	private RecordsAdapter mRecrodsAdapter;
	private TextView mEmptyInfoTv;

	private ProgressDialog mWaitProgressDialog;
	private AlertDialog calendarDialog;

	/**
	 * Backing list for RecordsAdapter, changed in place with clear and addAll so the adapter keeps
	 * the same reference.
	 */
	private ArrayList<HistoryCloudOrder> mOrderRecordsList = new ArrayList<HistoryCloudOrder>();

	/**
	 * Records which end of the range the open picker edits; the date listener reads it when a day
	 * is chosen.
	 */
	private boolean isStartTime;
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mEndYear;
	private int mEndMonth;
	private int mEndDay;
	/**
	 * Milliseconds at local midnight of the chosen day, always produced by formatDate.
	 */
	private long mStartTime;
	private long mEndTime;
	private ViewStub mEmptyViewStub;

	private static final int HANDLER_GET_ORDER_LIST_SUCCESS = 1;
	private static final int HANDLER_GET_ORDER_LIST_FAILED = 2;
	/**
	 * Created without a Looper argument while the activity is constructed, so it is bound to the
	 * main thread's Looper; SDK callbacks reach the views only through the messages it handles.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_GET_ORDER_LIST_SUCCESS:
				// The view is looked up the first time a result arrives and then cached, so later
				// results reuse it.
				if (mEmptyInfoTv == null) {
					mEmptyInfoTv = (TextView) findViewById(R.id.information_tv);
				}
				dismissWaitProgressDialog();
				mOrderRecordsList.clear();
				mOrderRecordsList.addAll((ArrayList<HistoryCloudOrder>) msg.obj);
				// The no-records text is set only when the query returns zero rows; the list's
				// empty view then shows it.
				if (mOrderRecordsList.size() == 0) {
					mEmptyInfoTv
							.setText(R.string.cloud_service_consume_record_alert_no_records);
				}
				mRecrodsAdapter.notifyDataSetChanged();
				break;

			case HANDLER_GET_ORDER_LIST_FAILED:
				if (mEmptyInfoTv == null) {
					mEmptyInfoTv = (TextView) findViewById(R.id.information_tv);
				}
				dismissWaitProgressDialog();
				// Cleared so that a failed query does not leave rows from an earlier successful
				// one on screen.
				mOrderRecordsList.clear();
				mEmptyInfoTv
						.setText(R.string.cloud_service_consume_record_alert_get_failed);
				ToastUtil.showToast(R.string.consume_record_get_record_failed);
				mRecrodsAdapter.notifyDataSetChanged();
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_records);
		mSelectedStartTimeTv = (TextView) findViewById(R.id.consume_start_time_tv);
		mSelectedEndTimeTv = (TextView) findViewById(R.id.consume_end_time_tv);
		mSelectedStartTimeBtn = (ImageView) findViewById(R.id.consume_start_time_select_btn);
		mSelectedEndTimeBtn = (ImageView) findViewById(R.id.consume_end_time_select_btn);
		mQueryBtn = (Button) findViewById(R.id.consume_query_btn);
		mRecordsListview = (ListView) findViewById(R.id.consume_record_listview);
		mEmptyViewStub = ((ViewStub) findViewById(R.id.empty_view));
		mSelectedEndTimeBtn.setOnClickListener(this);
		mSelectedStartTimeBtn.setOnClickListener(this);
		mSelectedStartTimeTv.setOnClickListener(this);
		mSelectedEndTimeTv.setOnClickListener(this);
		mQueryBtn.setOnClickListener(this);
		mRecrodsAdapter = new RecordsAdapter();
		mRecordsListview.setAdapter(mRecrodsAdapter);
		// The ViewStub serves as the list's empty view and is shown while mOrderRecordsList has no
		// items.
		mRecordsListview.setEmptyView(mEmptyViewStub);
		initDate();
	}

	/**
	 * Sets the default range to the first day of the current month through tomorrow. On the 17th,
	 * for example, start is day 1 and end is day 18, both at 00:00 local time; on a month's last
	 * day, the add rolls the end into day 1 of the next month, and year if needed.
	 */
	private void initDate() {

		Calendar startCal = Calendar.getInstance();
		mStartYear = startCal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 stores 1 to 12; formatDate subtracts it again.
		mStartMonth = startCal.get(Calendar.MONTH) + 1;
		startCal.set(Calendar.DAY_OF_MONTH, 1);
		mStartDay = startCal.get(Calendar.DAY_OF_MONTH);
		mStartTime = formatDate(mStartYear, mStartMonth, mStartDay);

		Calendar endCal = Calendar.getInstance();
		endCal.add(Calendar.DAY_OF_MONTH, 1);
		mEndYear = endCal.get(Calendar.YEAR);
		mEndMonth = endCal.get(Calendar.MONTH) + 1;
		mEndDay = endCal.get(Calendar.DAY_OF_MONTH);
		mEndTime = formatDate(mEndYear, mEndMonth, mEndDay);

		// append adds to any text the layout already gives these views, in year.month.day form
		// without zero padding, so March shows as 3.
		mSelectedStartTimeTv.append(String.valueOf(mStartYear));
		mSelectedStartTimeTv.append(".");
		mSelectedStartTimeTv.append(String.valueOf(mStartMonth));
		mSelectedStartTimeTv.append(".");
		mSelectedStartTimeTv.append(String.valueOf(mStartDay));
		mSelectedEndTimeTv.append(String.valueOf(mEndYear));
		mSelectedEndTimeTv.append(".");
		mSelectedEndTimeTv.append(String.valueOf(mEndMonth));
		mSelectedEndTimeTv.append(".");
		mSelectedEndTimeTv.append(String.valueOf(mEndDay));
	}

	/**
	 * Expects a 1-based month. It starts from the current time, overwrites the date and zeroes
	 * every time field, so it returns epoch milliseconds of that day's local midnight, and two
	 * picks of the same day give equal values.
	 */
	private long formatDate(int year, int month, int day) {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month - 1);
		date.set(Calendar.DAY_OF_MONTH, day);
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date.getTimeInMillis();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created once and reused. It cannot be cancelled, so it stays up until a result message calls
	 * dismissWaitProgressDialog.
	 */
	private void showWaitProgressDialog() {
		if (mWaitProgressDialog == null) {
			mWaitProgressDialog = new ProgressDialog(context);
			mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitProgressDialog.setIndeterminate(true);
			mWaitProgressDialog.setCancelable(false);
			mWaitProgressDialog.setMessage(getString(R.string.wait));
		}
		if (!mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	private void dismissWaitProgressDialog() {
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consume_start_time_tv:
		case R.id.consume_start_time_select_btn:
			showDatePickerDialog(true, mStartYear, mStartMonth, mStartDay);
			break;
		case R.id.consume_end_time_tv:
		case R.id.consume_end_time_select_btn:
			showDatePickerDialog(false, mEndYear, mEndMonth, mEndDay);
			break;
		case R.id.consume_query_btn:
			// Both values are midnights, so choosing the same day for start and end is rejected
			// along with an end before the start.
			if (mEndTime <= mStartTime) {
				ToastUtil.showToast(R.string.consume_record_select_date_error);
				break;
			}
			showWaitProgressDialog();
			requestConsumeOrderList();
			break;
		}
	}

	/**
	 * Sends the millisecond range with this activity as the handler; the answer arrives in
	 * onSuccess, onCommandExecFailure or onOtherFailure.
	 */
	private void requestConsumeOrderList() {
		Velravik.getSession().getCloudServiceOrderList(1, null, mStartTime,
				mEndTime, 1, 0xffff, this);
	}

	/**
	 * Month is 1-based. The picker allows days from three years ago up to two days ahead and
	 * preselects the given day.
	 */
	private void showDatePickerDialog(boolean isStartTime, int year, int month,
			int day) {
		this.isStartTime = isStartTime;
		CalendarPickerView calendarView = (CalendarPickerView) getLayoutInflater()
				.inflate(R.layout.dialog_calendar, null, false);
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.DATE, 2);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -3);
		Calendar currentCal = Calendar.getInstance();
		// The month is converted back to 0-based; the time of day stays at the current time, which
		// is enough for the picker to select that day.
		currentCal.set(year, month - 1, day);
		calendarView.init(lastYear.getTime(), nextYear.getTime())
				.withSelectedDate(currentCal.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE);
		calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {
				// The dialog closes on the first pick, so each opening yields at most one
				// selection.
				if (calendarDialog != null && calendarDialog.isShowing()) {
					calendarDialog.dismiss();
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				if (ConsumeRecordActivity.this.isStartTime) {
					mStartYear = cal.get(Calendar.YEAR);
					mStartMonth = cal.get(Calendar.MONTH) + 1;
					mStartDay = cal.get(Calendar.DAY_OF_MONTH);
					mStartTime = formatDate(mStartYear, mStartMonth, mStartDay);
					// Cleared first because the new text is built with append.
					mSelectedStartTimeTv.setText("");
					mSelectedStartTimeTv.append(String.valueOf(mStartYear));
					mSelectedStartTimeTv.append(".");
					mSelectedStartTimeTv.append(String.valueOf(mStartMonth));
					mSelectedStartTimeTv.append(".");
					mSelectedStartTimeTv.append(String.valueOf(mStartDay));
				} else {
					mEndYear = cal.get(Calendar.YEAR);
					mEndMonth = cal.get(Calendar.MONTH) + 1;
					mEndDay = cal.get(Calendar.DAY_OF_MONTH);
					mEndTime = formatDate(mEndYear, mEndMonth, mEndDay);
					mSelectedEndTimeTv.setText("");
					mSelectedEndTimeTv.append(String.valueOf(mEndYear));
					mSelectedEndTimeTv.append(".");
					mSelectedEndTimeTv.append(String.valueOf(mEndMonth));
					mSelectedEndTimeTv.append(".");
					mSelectedEndTimeTv.append(String.valueOf(mEndDay));
				}
			}
		});
		calendarDialog = new AlertDialog.Builder(context).setView(
				calendarView).setCancelable(true).create();
		calendarDialog.setCanceledOnTouchOutside(true);

		// A freshly inflated view is not yet attached to a window, so isShown is false and the
		// dialog is shown.
		if (!calendarView.isShown()) {
			calendarDialog.show();
		}

	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int strId) {
		// Results for other commands are ignored; this and onOtherFailure post the same failure
		// message.
		if (PlatformCmd.getCloudServiceOrderList == result.getRequestCommand()) {
			if (mHandler != null) {
				mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_FAILED)
						.sendToTarget();
			}
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {
	if (PlatformCmd.getCloudServiceOrderList == result.getRequestCommand()) {
			if (mHandler != null) {
				mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_FAILED)
						.sendToTarget();
			}
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// The result is cast to GetCloudServiceOrderListResult only after the command check
		// confirms its type.
		if (PlatformCmd.getCloudServiceOrderList == result.getRequestCommand()) {
			if (mHandler != null) {
				mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_SUCCESS,
						((GetCloudServiceOrderListResult) result)
								.getHistoryCloudOrderList()).sendToTarget();
			}
		}
	}

	/**
	 * Reads the outer mOrderRecordsList directly, so notifyDataSetChanged must follow every change
	 * to that list.
	 */
	private class RecordsAdapter extends BaseAdapter {

		private static final int ITEM_VIEW_TYPE_WHITE_BG = 1;
		private static final int ITEM_VIEW_TYPE_GREY_BG = 2;

		@Override
		public int getCount() {
			return mOrderRecordsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrderRecordsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they do not stay tied to an order across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its child views are
			// cached in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_item_consume_record, null);
				holder.recordBgLayout = (LinearLayout) convertView
						.findViewById(R.id.consume_records_bg);
				holder.billNumTv = (TextView) convertView
						.findViewById(R.id.bill_number);
				holder.productNameTv = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.moneyTv = (TextView) convertView
						.findViewById(R.id.pay_number);
				holder.payStateTv = (TextView) convertView
						.findViewById(R.id.pay_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Alternates row colours by position: rows 0, 2 and 4 are white, rows 1, 3 and 5 use
			// background_blue.
			if (position % 2 == 0) {
				holder.recordBgLayout.setBackgroundResource(R.color.white);
			} else {
				holder.recordBgLayout
						.setBackgroundResource(R.color.background_blue);
			}
			HistoryCloudOrder orderInfo = mOrderRecordsList.get(position);
			holder.billNumTv.setText(orderInfo.getOrderId());//设置订单号
			holder.productNameTv.setText(orderInfo.getCloudService().getName());//设置服务名称
			// Shows the amount as a double followed directly by the currency name with no
			// separator; a money value of 12.5 prints "12.5" and then the name.
			holder.moneyTv.setText(new StringBuilder().append(
					orderInfo.getPrice().getMoney().doubleValue()).append(
					orderInfo.getPrice().getCurrency().getName()));
			// Only PaymentState.PAID shows the success text; every other state shows the failure
			// text.
			holder.payStateTv
					.setText(orderInfo.getPaymentState() == PaymentState.PAID ? getString(R.string.cloud_service_pay_success)
							: getString(R.string.cloud_service_pay_failed));
			return convertView;
		}

		private final class ViewHolder {
			LinearLayout recordBgLayout;
			TextView billNumTv;
			TextView productNameTv;
			TextView moneyTv;
			TextView payStateTv;
		}

	}
}
