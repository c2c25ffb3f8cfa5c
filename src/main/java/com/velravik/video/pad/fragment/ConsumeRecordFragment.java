/*
 * Lists cloud-service orders placed between two dates the user picks. onCreateView wires the views
 * and calls initDate, which sets a default range from the first day of the current month to
 * tomorrow. Tapping a start or end control opens a calendar dialog, and the isStartTime flag
 * decides which bound the chosen day replaces. The query button checks that end is after start,
 * shows a spinner and asks the session for the order list with this fragment as handler. The
 * result callbacks post to mHandler, which refills mOrderRecordsList, dismisses the spinner and
 * refreshes RecordsAdapter.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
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
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PaymentState;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.DeviceChannel;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServiceOrderListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ConsumeRecordFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

    /**
     * Message codes that the result callbacks send to mHandler, one for a delivered order list and
     * one for any failure.
     */
    private final static int HANDLER_GET_ORDER_LIST_SUCCESS = 1;
    private final static int HANDLER_GET_ORDER_LIST_FAILED = 2;
    private AlertDialog calendarDialog;
    private ManagerActivity mActivity;
    private TextView mSelectedStartTimeTv;
    private TextView mSelectedEndTimeTv;
    private ImageView mSelectedStartTimeBtn;
    private ImageView mSelectedEndTimeBtn;
    /**
     * Set by showDatePickerDialog and read later in onDateSelected, so it records which bound the
     * open dialog edits.
     */
    private boolean isStartTime;
    /**
     * Months in these fields are 1-based (Calendar.MONTH + 1), and formatDate subtracts 1 again.
     */
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    private int mEndYear;
    private int mEndMonth;
    private int mEndDay;

    /**
     * Local-midnight epoch millis of the chosen start and end days; these, not the text views, are
     * what the query sends.
     */
    private long mStartTime;
    private long mEndTime;

    private Button mQueryBtn;

    private ListView mRecordsListview;

    private ViewStub mEmptyViewStub;

    private TextView mEmptyInfoTv;

    private RecordsAdapter mRecrodsAdapter;
    /**
     * Backing list for RecordsAdapter; only mHandler changes it, and it calls notifyDataSetChanged
     * afterwards.
     */
    private ArrayList<HistoryCloudOrder> mOrderRecordsList = new ArrayList<HistoryCloudOrder>();
    private ProgressDialog mWaitProgressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ManagerActivity.
        mActivity = (ManagerActivity) activity;
    }

    /**
     * Kept so mHandler can look up information_tv after creation.
     */
    View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_consume_records, null);

        mSelectedStartTimeTv = (TextView) view.findViewById(R.id.consume_start_time_tv);
        mSelectedEndTimeTv = (TextView) view.findViewById(R.id.consume_end_time_tv);

        mSelectedStartTimeBtn = (ImageView) view.findViewById(R.id.consume_start_time_select_btn);
        mSelectedEndTimeBtn = (ImageView) view.findViewById(R.id.consume_end_time_select_btn);

        mQueryBtn = (Button) view.findViewById(R.id.consume_query_btn);

        mRecordsListview = (ListView) view.findViewById(R.id.consume_record_listview);

        mEmptyViewStub = (ViewStub) view.findViewById(R.id.empty_view);

        mSelectedEndTimeBtn.setOnClickListener(this);
        mSelectedStartTimeBtn.setOnClickListener(this);
        mSelectedStartTimeTv.setOnClickListener(this);
        mSelectedEndTimeTv.setOnClickListener(this);
        mQueryBtn.setOnClickListener(this);

        mRecrodsAdapter = new RecordsAdapter();
        mRecordsListview.setAdapter(mRecrodsAdapter);
        // The list shows the stub when the adapter count is 0 and hides it otherwise; making a
        // ViewStub visible inflates it.
        mRecordsListview.setEmptyView(mEmptyViewStub);

        initDate();

        return view;
    }

    /**
     * Defaults the range to the 1st of this month through tomorrow, so on the 15th the end is the
     * 16th; on a month's last day, add() rolls the end into the next month.
     */
    private void initDate() {
        Calendar defaultStartCal = Calendar.getInstance();
        mStartYear = defaultStartCal.get(Calendar.YEAR);
        mStartMonth = defaultStartCal.get(Calendar.MONTH) + 1;
        // The day is forced to 1 and read back, so mStartDay is always 1 here.
        defaultStartCal.set(Calendar.DAY_OF_MONTH, 1);
        mStartDay = defaultStartCal.get(Calendar.DAY_OF_MONTH);
        mStartTime = formatDate(mStartYear, mStartMonth, mStartDay);

        Calendar defaultEndCal = Calendar.getInstance();
        // The end bound is midnight at the start of its day, so using tomorrow keeps all of
        // today's orders inside the range.
        defaultEndCal.add(Calendar.DAY_OF_MONTH, 1);
        mEndYear = defaultEndCal.get(Calendar.YEAR);
        mEndMonth = defaultEndCal.get(Calendar.MONTH) + 1;
        mEndDay = defaultEndCal.get(Calendar.DAY_OF_MONTH);
        mEndTime = formatDate(mEndYear, mEndMonth, mEndDay);

        // Text is appended unpadded as year.month.day, so month 3 day 1 ends in ".3.1".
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
     * Turns a 1-based month and a day into epoch millis at 00:00:00.000 in the default time zone.
     * Calendar is lenient by default, so an out-of-range day such as 31 in a 30-day month rolls
     * into the next month instead of throwing.
     */
    private long formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the spinner only on first use and reuses it afterwards. It cannot be cancelled, so it
     * stays up until mHandler dismisses it on success or failure.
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
                // Both values are midnights, so choosing the same day for start and end gives
                // equality and is rejected with a toast.
                if (mEndTime <= mStartTime) {
                    ToastUtil.showToast(R.string.consume_record_select_date_error);
                } else {
                    showWaitProgressDialog();

                    requestConsumeOrderList();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Passes an empty channel list and this fragment as handler; the answer comes back through
     * onSuccess, onCommandExecFailure or onOtherFailure.
     */
    private void requestConsumeOrderList() {
        ArrayList<DeviceChannel> devChannelList = new ArrayList<DeviceChannel>();
        Velravik.getSession().getCloudServiceOrderList(1, devChannelList, mStartTime, mEndTime, 1, 65535, this);
    }

    /**
     * Offers dates from three years back to two days ahead and preselects the bound being edited.
     * Picking a day closes the dialog and overwrites either the start or the end fields. The two
     * bounds are not compared here; that check waits for the query button.
     */
    private void showDatePickerDialog(boolean isStartTime, int defaultYear, int defaultMonth, int defaultDay) {
        this.isStartTime = isStartTime;

        View calendarView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_calendar, null, false);

        CalendarPickerView dialogView = (CalendarPickerView) calendarView;

        final Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, 2);

        final Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.YEAR, -3);

        Calendar selectedDate = Calendar.getInstance();
        // Only year, month and day are set, so the preselected value keeps the current time of
        // day.
        selectedDate.set(defaultYear, defaultMonth - 1, defaultDay);

        dialogView.init(minDate.getTime(), maxDate.getTime())
                .withSelectedDate(selectedDate.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
        dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                // The dialog is dismissed first, before the chosen day is written into the fields.
                if (calendarDialog != null && calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                if (ConsumeRecordFragment.this.isStartTime) {
                    mStartYear = cal.get(Calendar.YEAR);
                    mStartMonth = cal.get(Calendar.MONTH) + 1;
                    mStartDay = cal.get(Calendar.DAY_OF_MONTH);
                    // Recomputed straight away so the next query check and request use the new
                    // day.
                    mStartTime = formatDate(mStartYear, mStartMonth, mStartDay);

                    // Cleared first because the append calls below would otherwise add to the old
                    // date text.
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

        // A new dialog wrapping the freshly inflated calendar is built whenever no dialog is
        // currently showing.
        if (calendarDialog == null || !calendarDialog.isShowing()) {
            calendarDialog = new AlertDialog.Builder(context)
                    .setView(calendarView)
                    .setCancelable(true)
                    .create();
            calendarDialog.setCanceledOnTouchOutside(true);
        }
        if (!dialogView.isShown()) {
            calendarDialog.show();
        }
    }

    /**
     * Reads mOrderRecordsList directly, so its count and rows follow whatever mHandler last put
     * there; the item id is simply the position.
     */
    private class RecordsAdapter extends BaseAdapter {
        private static final int ITEM_VIEW_TYPE_WHITE_BG = 1;
        private static final int ITEM_VIEW_TYPE_GREY_BG = 2;

        public int getCount() {
            return mOrderRecordsList.size();
        }

        public Object getItem(int position) {
            return mOrderRecordsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is supplied; recycled rows reuse the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_consume_record, null);
                holder.recordBgLayout = (LinearLayout) convertView.findViewById(R.id.consume_records_bg);
                holder.billNumTv = (TextView) convertView.findViewById(R.id.bill_number);
                holder.productNameTv = (TextView) convertView.findViewById(R.id.product_name);
                holder.moneyTv = (TextView) convertView.findViewById(R.id.pay_number);
                holder.payStateTv = (TextView) convertView.findViewById(R.id.pay_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows alternate backgrounds by position: even rows white and odd rows
            // background_blue. The background is set on every call because recycled rows keep
            // their old colour.
            if (position % 2 == 0) {
                holder.recordBgLayout.setBackgroundResource(R.color.white);
            } else {
                holder.recordBgLayout.setBackgroundResource(R.color.background_blue);
            }

            HistoryCloudOrder orderInfo = mOrderRecordsList.get(position);
            holder.billNumTv.setText(orderInfo.getOrderId());
            holder.productNameTv.setText(orderInfo.getCloudService().getName());
            // Shows the amount's double value followed directly by the currency name, with no
            // separator between them.
            holder.moneyTv.setText(new StringBuilder(String.valueOf(orderInfo.getPrice().getMoney().doubleValue())).append(orderInfo.getPrice().getCurrency().getName()).toString());

            // Any state other than PAID, not only an explicit failure, shows the failure text.
            holder.payStateTv.setText(orderInfo.getPaymentState() == PaymentState.PAID ? getString(R.string.cloud_service_pay_success) : getString(R.string.cloud_service_pay_failed));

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

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment. The callbacks hand results to it so that the list and views change inside
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GET_ORDER_LIST_SUCCESS:
                    // information_tv is looked up lazily in the root view on the first result and
                    // then cached.
                    if (mEmptyInfoTv == null) {
                        mEmptyInfoTv = (TextView) view.findViewById(R.id.information_tv);
                    }

                    dismissWaitProgressDialog();
                    // Clearing before addAll makes each query replace the earlier results instead
                    // of adding to them.
                    mOrderRecordsList.clear();

                    // 将服务器返回的消费记录列表更新到显示列表
                    mOrderRecordsList.addAll((ArrayList<HistoryCloudOrder>) msg.obj);

                    // The text is only changed for an empty result; with count 0 the list then
                    // shows its empty view.
                    if (mOrderRecordsList.size() == 0) {
                        mEmptyInfoTv.setText(R.string.cloud_service_consume_record_alert_no_records);
                    }

                    mRecrodsAdapter.notifyDataSetChanged();

                    break;
                case HANDLER_GET_ORDER_LIST_FAILED:
                    if (mEmptyInfoTv == null) {
                        mEmptyInfoTv = (TextView) view.findViewById(R.id.information_tv);
                    }

                    dismissWaitProgressDialog();
                    // On failure, earlier rows are dropped, so the list goes empty and shows the
                    // failure text.
                    mOrderRecordsList.clear();
                    mEmptyInfoTv.setText(R.string.cloud_service_consume_record_alert_get_failed);
                    ToastUtil.showToast(R.string.consume_record_get_record_failed);

                    mRecrodsAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    /**
     * All three callbacks filter on the request command, so results for other platform commands
     * are ignored.
     */
    public void onCommandExecFailure(PlatformResult platformResult, int errorCode) {
        if (PlatformCmd.getCloudServiceOrderList == platformResult.getRequestCommand() && mHandler != null) {
            mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_FAILED).sendToTarget();
        }
    }

    public void onOtherFailure(PlatformResult platformResult, HttpException exception) {
        if (PlatformCmd.getCloudServiceOrderList == platformResult.getRequestCommand() && mHandler != null) {
            mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_FAILED).sendToTarget();
        }
    }

    public void onSuccess(PlatformResult result) {
        if (PlatformCmd.getCloudServiceOrderList == result.getRequestCommand() && mHandler != null) {
            // The cast holds because the command check above ensures this is the order-list
            // result; the list travels to mHandler as msg.obj.
            mHandler.obtainMessage(HANDLER_GET_ORDER_LIST_SUCCESS, ((GetCloudServiceOrderListResult) result).getHistoryCloudOrderList())
                    .sendToTarget();
        }
    }
}
