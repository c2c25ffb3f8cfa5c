/*
 * Lets the user move a device's cloud service to another package, fetches the price difference for
 * the chosen package and hands it to the payment screen. onCreate reads the current subscription
 * from the launching intent and asks the session for the package list. The three
 * PlatformResultHandler callbacks post message codes to mHandler, and handleMessage updates the
 * views. mCloudPackageInfoList and mCloudPackageSelectedList are kept parallel by index and drive
 * both the adapter and the radio clicks. Price requests carry a counter, mReqIdToGetPrice, and
 * only results whose request id equals its current value change the price shown.
 */
package com.velravik.video.pad.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.entity.Price;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServiceUpdatePriceResult;
import com.velravik.video.sdk.platform.result.GetCloudServicesResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**	
 * 升级套餐
 * */
public class DeviceCloudServiceUpdateActivity extends BaseActivity implements PlatformResultHandler,View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Intent extra keys written by startActivity and read back in onCreate; both sides must use
	 * the same key for each value.
	 */
	private static final String EXTRA_CLOUD_SERVICE_TYPE = "cloud_service_type";
	private static final String EXTRA_DEVICE_ID = "device_id";
	private static final String EXTRA_CHAN_NO = "chan_no";
	private static final String EXTRA_ORDER_ID = "order_id";
	private static final String EXTRA_START_TIME = "start_time";
	private static final String EXTRA_END_TIME = "end_time";
	
	/**
	 * The package the user has now, compared by id to preselect its row, to show a zero price and
	 * to disable rows with a lower id. It is dereferenced without a null check, so the extra must
	 * be present.
	 */
	private CloudService mOrinCloudServiceType;
	private String mDevId;
	private int mChanNo;
	private String mOrderId;
	/**
	 * Both times are in seconds, as initTimeTv multiplies them by 1000 before building a Date.
	 */
	private long mStartTime;
	private long mEndTime;
	
	
	private ListView mPackageInfoListview;
	private Button mOkBtn;
	private CheckBox mAgreeCheckBox;//同意软件服务协议
	private TextView mAboutUsTv;
	private ProgressBar mWaitPriceProgress;//等待获取下了价格的进度条
	private Button mReqPriceAgainBtn;//在请求套餐价格失败后出现重新请求价格的按钮
	private TextView mPriceTv;//显示套餐价格的TextView
	/**
	 * Index i of this list and of mCloudPackageSelectedList describe the same package; the
	 * selection list is filled once, in handleMessage, from this one.
	 */
	private ArrayList<CloudService> mCloudPackageInfoList = new ArrayList<CloudService> ();
	private ArrayList<Boolean> mCloudPackageSelectedList = new ArrayList<Boolean> ();
	private ImageButton mBackBtn;
	private TextView mTitleTv;
	
	private TextView mUsedRangeTimeTv;//云服务过期?-?时间
	private TextView mRemainedTimeTv;//云服务剩余时间还有?天
	
	
	private CloudPacakgeInfoAdapter mPackageInfoAdapter;
	private ProgressDialog mWaitProgressDialog;
	
	/**
	 * Whole days left on the current subscription, set in initTimeTv and passed on to the payment
	 * screen.
	 */
	private int mRemainedDay;
	private CloudService mSelectedCloudServiceType;//在mCloudPacakgeInfoList中选择的CloudService 
	/**
	 * Incremented on every price request, and also when the original package is reselected, so any
	 * response still in flight no longer matches and is dropped.
	 */
	private int mReqIdToGetPrice;//记录请求价格的id
	/**
	 * Null means no usable price: it is cleared before each request and set only by a matching
	 * onSuccess, and the OK button refuses to continue while it is null.
	 */
	private Price mSelectedPriceInfo;//选定服务所对应的价格信息
	
	private static final int HANDLER_GET_CLOUD_SERVICES_SUCCESS = 1;
	private static final int HANDLER_GET_CLOUD_SERVICES_FAILED = 2;
	private static final int HANDLER_UPDATE_CLOUD_SERVICE_SUCCESS = 3;//请求价格成功
	private static final int HANDLER_UPDATE_CLOUD_SERVICE_FAILED = 4;//请求价格失败
	
	/**
	 * Receives the codes posted by the platform callbacks, and all view changes for those results
	 * are made here in handleMessage.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_GET_CLOUD_SERVICES_SUCCESS:
				dismissWaitProgressDialog();//隐藏之前显示的等在dialog
				if(mCloudPackageInfoList.size() > 0){
					for(int i = 0; i < mCloudPackageInfoList.size(); i++){
						// Ids are compared, not objects. If no id matches, no row starts checked
						// and mSelectedCloudServiceType stays null until the user clicks a row.
						if(mOrinCloudServiceType.getId() == mCloudPackageInfoList.get(i).getId()){//表示默认选择用户原先所使用的套餐
							mCloudPackageSelectedList.add(true);
							mSelectedCloudServiceType = mCloudPackageInfoList.get(i);
						}else{
							mCloudPackageSelectedList.add(false);
						}
						
					}
					initPackageInfoListView();
					// The preselected row is the current package, so the difference is shown as
					// zero without asking the server.
					mSelectedPriceInfo = null;
					mPriceTv.setText("0.00"+"RMB");
					mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
					mWaitPriceProgress.setVisibility(View.INVISIBLE);
					mPriceTv.setVisibility(View.VISIBLE);
					
				}else{
					ToastUtil.showToast(R.string.cloud_service_get_service_failed);
					finish();
				}
				break;
			case HANDLER_GET_CLOUD_SERVICES_FAILED:
				dismissWaitProgressDialog();
				ToastUtil.showToast(R.string.cloud_service_get_service_failed);
				finish();
				break;
			case HANDLER_UPDATE_CLOUD_SERVICE_SUCCESS:
				// A success whose price is null is treated like a failure, and the retry button is
				// shown instead of a price.
				if(mSelectedPriceInfo == null){
					mWaitPriceProgress.setVisibility(View.INVISIBLE);
					mPriceTv.setVisibility(View.INVISIBLE);
					mReqPriceAgainBtn.setVisibility(View.VISIBLE);
				}else{
					mWaitPriceProgress.setVisibility(View.INVISIBLE);
					mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
					mPriceTv.setVisibility(View.VISIBLE);
					// The "0.00" pattern always gives two decimals, e.g. 12.5 becomes "12.50" and
					// then the currency is appended, giving "12.50" followed by that currency.
					DecimalFormat df = new DecimalFormat("0.00");
					String temp = df.format(mSelectedPriceInfo.getMoney());
					
					mPriceTv.setText(df.format(mSelectedPriceInfo.getMoney())+mSelectedPriceInfo.getCurrency());
				}
				
				break;
			case HANDLER_UPDATE_CLOUD_SERVICE_FAILED:
				mWaitPriceProgress.setVisibility(View.INVISIBLE);
				mPriceTv.setVisibility(View.INVISIBLE);
				mReqPriceAgainBtn.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	};
	
	
	
	
	/**
	 * Builds an explicit intent carrying the current subscription. serviceType is read back with
	 * getSerializableExtra, and the times are expected in seconds.
	 */
	public static void startActivity(Context context,CloudService serviceType,String devId,int chanNo,String orderId,long startTime,long endTime){
		Intent i = new Intent();
		i.setClass(context,DeviceCloudServiceUpdateActivity.class);
		
		i.putExtra(EXTRA_CLOUD_SERVICE_TYPE, serviceType);
		i.putExtra(EXTRA_DEVICE_ID, devId);
		i.putExtra(EXTRA_CHAN_NO, chanNo);
		i.putExtra(EXTRA_ORDER_ID, orderId);
		i.putExtra(EXTRA_START_TIME, startTime);
		i.putExtra(EXTRA_END_TIME, endTime);
		
		context.startActivity(i);
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_cloud_service_update);
		
		mPackageInfoListview = (ListView)findViewById(R.id.cloud_service_update_package_info_listview);
		mOkBtn = (Button)findViewById(R.id.cloud_service_ok_btn);
		mAgreeCheckBox = (CheckBox)findViewById(R.id.cloud_service_about_us_agree_checkbox);
		mWaitPriceProgress = (ProgressBar)findViewById(R.id.cloud_service_price_progress);
		mReqPriceAgainBtn = (Button)findViewById(R.id.cloud_service_price_req_price_again_btn);
		mAboutUsTv = (TextView)findViewById(R.id.cloud_service_about_us_text);
		mPriceTv = (TextView)findViewById(R.id.cloud_service_package_price_difference_tv);
		mUsedRangeTimeTv = (TextView)findViewById(R.id.cloud_service_update_time_used_range_tv);
		mRemainedTimeTv = (TextView)findViewById(R.id.cloud_service_update_time_used_remaind_time_tv);
		
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
        mTitleTv = (TextView) findViewById(R.id.title_function);
        mBackBtn.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);
		
		//获得上个界面传递过来的参数信息
		Intent i = getIntent();
		mOrinCloudServiceType = (CloudService) i.getSerializableExtra(EXTRA_CLOUD_SERVICE_TYPE);
		mDevId = i.getStringExtra(EXTRA_DEVICE_ID);
		// A missing channel defaults to 1, and missing times default to 0, which initTimeTv
		// renders as the epoch date.
		mChanNo = i.getIntExtra(EXTRA_CHAN_NO, 1);
		mOrderId = i.getStringExtra(EXTRA_ORDER_ID);
		mStartTime = i.getLongExtra(EXTRA_START_TIME, 0);
		mEndTime = i.getLongExtra(EXTRA_END_TIME, 0);
		
		
		mBackBtn.setOnClickListener(this);
		mAgreeCheckBox.setOnCheckedChangeListener(this);
		mOkBtn.setOnClickListener(this);
		mReqPriceAgainBtn.setOnClickListener(this);
		mTitleTv.setText(ColorString.getString(Color.WHITE, getString(R.string.cloud_service_update)));
		
		initAboutUsTv();
		// The dialog is not cancelable and stays up until handleMessage receives either
		// package-list result.
		showWaitProgressDialog();
		requestCloudPacakgeInfo();
		initTimeTv();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onDestroy() {
		dismissWaitProgressDialog();
		super.onDestroy();
	}
	
	/**
	 * Sizes the list to the sum of its rows so that every package shows without inner scrolling.
	 * For example, 3 rows of 60px with a 1px divider give 60*3 + 1*2 = 182px. Each row is built by
	 * the adapter and measured with a zero spec, which is the unconstrained mode.
	 */
	private void setListViewHeightBasedOnChild(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (count - 1));

        listView.setLayoutParams(params);
    }
	private void showWaitProgressDialog(){
		if(mWaitProgressDialog == null){
			// Created once and reused, so repeated calls never stack dialogs.
			mWaitProgressDialog = new ProgressDialog(context);
			mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitProgressDialog.setIndeterminate(true);
			mWaitProgressDialog.setCancelable(false);
			mWaitProgressDialog.setMessage(getString(R.string.wait));
		}
		if(!mWaitProgressDialog.isShowing()){
			mWaitProgressDialog.show();
		}	
	}
	
	/**
	 * Does nothing if the dialog was never created or is already hidden, so onDestroy can call it
	 * unconditionally.
	 */
	private void dismissWaitProgressDialog(){
		if(mWaitProgressDialog != null && mWaitProgressDialog.isShowing()){
			mWaitProgressDialog.dismiss();
		}
	}
	
	private void initTimeTv(){
		Date startTimeDate = new Date(mStartTime * 1000);
		Date endTimeDate = new Date(mEndTime * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		mUsedRangeTimeTv.setText(sdf.format(startTimeDate)+"-"+sdf.format(endTimeDate));
	
		Calendar currentDate = Calendar.getInstance();
		// Integer division truncates partial days: an end time 216000 s after now gives 216000 /
		// 86400 = 2 days. An expired service gives zero or a negative count.
		mRemainedDay = (int) (((mEndTime - currentDate.getTimeInMillis()/1000)) / (60*60*24));//通过到期时间和当前时间相减来计算出剩余天数
		mRemainedTimeTv.setText(getString(R.string.cloud_service_remained_days, mRemainedDay));
		
	}
	
	private void initAboutUsTv(){
		// The whole agreement label is made clickable, blue and underlined. LinkMovementMethod
		// must be set on the TextView for the ClickableSpan to receive taps.
		SpannableString serviceString = new SpannableString(getString(R.string.cloud_service_package_velravik_service));
		serviceString.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					startActivity(new Intent(context, RegistVelravikProtocalActivity.class));
				}
			}, 0, serviceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			serviceString.setSpan(new ForegroundColorSpan(Color.BLUE), 0, serviceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			serviceString.setSpan(new UnderlineSpan(), 0, serviceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mAboutUsTv.setMovementMethod(LinkMovementMethod.getInstance());
			mAboutUsTv.append(getString(R.string.cloud_service_package_about_us_agree));
			mAboutUsTv.append(" (");
			mAboutUsTv.append(serviceString);
			mAboutUsTv.append(")");
			
	}
	
	private void initPackageInfoListView() {
		mPackageInfoAdapter = new CloudPacakgeInfoAdapter();
		mPackageInfoListview.setAdapter(mPackageInfoAdapter);
		// Must run after setAdapter, because the height is computed from the adapter's rows.
		setListViewHeightBasedOnChild(mPackageInfoListview);
	}
	
	private void requestCloudPacakgeInfo(){
		// Uses request id 1. The list result is matched only by command, so this id is not checked
		// later.
		Velravik.getSession().getCloudServices(1, this);
	}
	
	/**
	 * Does nothing for a null selection, e.g. a retry before any row was chosen.
	 */
	private void requestSelectedPrice(CloudService serviceType){
		if(serviceType != null){
			if(serviceType.getId() == mOrinCloudServiceType.getId()){//当选择的订单时原套餐，则直接显示0.00RMB
				// Bumping the id without sending a request makes any in-flight price response
				// stale, so it cannot overwrite the zero shown here.
				mReqIdToGetPrice ++;
				mSelectedPriceInfo = null;
				mPriceTv.setText("0.00"+"RMB");
				mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
				mWaitPriceProgress.setVisibility(View.INVISIBLE);
				mPriceTv.setVisibility(View.VISIBLE);
			}else{
				mSelectedPriceInfo = null;
				mPriceTv.setText("");
				mWaitPriceProgress.setVisibility(View.VISIBLE);
				mPriceTv.setVisibility(View.INVISIBLE);
				mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
				// The order describes the current subscription, and the target package is
				// mSelectedCloudServiceType. The pre-increment gives the id that the callbacks
				// compare against.
				HistoryCloudOrder priceOrder = new HistoryCloudOrder();
				priceOrder.setChannel(mChanNo);
				priceOrder.setOrderId(mOrderId);
				priceOrder.setDeviceId(mDevId);
				priceOrder.setCloudService(mOrinCloudServiceType);
				Velravik.getSession().getCloudServiceUpdatePrice(++mReqIdToGetPrice, priceOrder, mSelectedCloudServiceType, Country.CHINA, this);
			}
			
			
		}
		
	}

	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back_to_home:
			onBackPressed();
			break;
		case R.id.item_package_select_btn:{
			// The tag is the row position set in getView, so it indexes both parallel lists.
			int chooseid = (Integer) v.getTag();
			// Clears the previously checked row before checking the clicked one, so at most one
			// entry is true.
			int position = mCloudPackageSelectedList.indexOf(true);
			if(position != -1){
				mCloudPackageSelectedList.set(position, false);
			}
			mCloudPackageSelectedList.set(chooseid, true);
			// A price is requested only when the selection actually changes, so clicking the
			// already-checked row sends nothing.
			if(mSelectedCloudServiceType == null || mSelectedCloudServiceType.getId() != mCloudPackageInfoList.get(chooseid).getId()){
				mSelectedCloudServiceType = mCloudPackageInfoList.get(chooseid);
				requestSelectedPrice(mSelectedCloudServiceType);
			}
			mPackageInfoAdapter.notifyDataSetChanged();
			
			break;
		}
		case R.id.cloud_service_ok_btn:
			{
				if(!mAgreeCheckBox.isChecked()){//必须同意Danale的服务协议
					ToastUtil.showToast(R.string.cloud_service_read_velravik_service_alert);
				}else{
					// Checks run in order: agreement first, then a package different from the
					// current one, then a fetched price. Each failure shows a toast and stops.
					if(mSelectedCloudServiceType == null || mSelectedCloudServiceType.getId() == mOrinCloudServiceType.getId()){//所选择的套餐不能和原来的套餐一致
						ToastUtil.showToast(R.string.cloud_service_change_package_alert);
					}else{
						if(mSelectedPriceInfo == null){//必须获取到了价格信息
							ToastUtil.showToast(R.string.cloud_service_get_price_alert);
						}else{
							DeviceCloudServicePayActivity.startActivity(context, 11, mDevId, mChanNo, mOrderId, mSelectedCloudServiceType.getId(), mSelectedCloudServiceType.getName(), mRemainedDay, Country.CHINA,mSelectedPriceInfo);
						}
					}
				}
				break;
			}
		case R.id.cloud_service_price_req_price_again_btn:
			// Retries with whatever package is currently selected.
			requestSelectedPrice(mSelectedCloudServiceType);
			break;
		}
		
	}
	
	private final class ViewHolder {
		
		public TextView packageInfoTv;
		public RadioButton packageSelectBtn;
	}
	
	/**
	 * Reads both parallel lists by position, and getView is also called by
	 * setListViewHeightBasedOnChild for measuring.
	 */
	private class CloudPacakgeInfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCloudPackageInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCloudPackageInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_cloud_service_package_info, null);
				holder.packageInfoTv = (TextView)convertView.findViewById(R.id.item_package_info_tv);
				holder.packageSelectBtn = (RadioButton)convertView.findViewById(R.id.item_package_select_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.packageInfoTv.setText(mCloudPackageInfoList.get(position).getName());
			// Rows are recycled, so the checked state, tag and listener are reset on every bind to
			// keep them matched to this position.
			holder.packageSelectBtn.setChecked(mCloudPackageSelectedList.get(position));
			holder.packageSelectBtn.setTag(position);
			holder.packageSelectBtn.setOnClickListener(DeviceCloudServiceUpdateActivity.this);
			
			// Packages whose id is lower than the current one are disabled, so their radio buttons
			// cannot be clicked and therefore cannot be selected.
			if(mCloudPackageInfoList.get(position).getId() < mOrinCloudServiceType.getId()){//在套餐选择过程中，原来用户使用的套餐以上的套餐才是合法的
				holder.packageInfoTv.setEnabled(false);
				holder.packageSelectBtn.setEnabled(false);
			}else{
				holder.packageInfoTv.setEnabled(true);
				holder.packageSelectBtn.setEnabled(true);
			}
			return convertView;
		}
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		// A list failure closes the screen via handleMessage. A price failure counts only if its
		// request id is still the current one.
		PlatformCmd command = result.getRequestCommand();
		if(command == PlatformCmd.getCloudServices){
			if(mHandler != null){
				mHandler.obtainMessage(HANDLER_GET_CLOUD_SERVICES_FAILED).sendToTarget();
			}
		}else if(command == PlatformCmd.getCloudServiceUpdatePrice){
			// Results from older price requests are ignored, so the views reflect only the latest
			// selection.
			if(mReqIdToGetPrice == result.getRequestId()){
				if(mReqIdToGetPrice == result.getRequestId()){
					if(mHandler != null){
						mHandler.obtainMessage(HANDLER_UPDATE_CLOUD_SERVICE_FAILED).sendToTarget();
					}
				}
			}
		}
		
	}
	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		PlatformCmd command = result.getRequestCommand();
		if(command == PlatformCmd.getCloudServices){
			if(mHandler != null){
				mHandler.obtainMessage(HANDLER_GET_CLOUD_SERVICES_FAILED).sendToTarget();
			}
		}else if(command == PlatformCmd.getCloudServiceUpdatePrice){
			// Same routing as onCommandExecFailure, used for transport-level failures.
			if(mReqIdToGetPrice == result.getRequestId()){
				if(mReqIdToGetPrice == result.getRequestId()){
					if(mHandler != null){
						mHandler.obtainMessage(HANDLER_UPDATE_CLOUD_SERVICE_FAILED).sendToTarget();
					}
				}
			}
		}
	}
	@Override
	public void onSuccess(PlatformResult result) {
		PlatformCmd command = result.getRequestCommand();
		if(command == PlatformCmd.getCloudServices){//保存套餐列表
			// Appends to the list, and an empty result is reported as a failure so the screen
			// closes instead of showing no packages.
			mCloudPackageInfoList.addAll(((GetCloudServicesResult)result).getCloudServices());
			if(mHandler != null){
				if(mCloudPackageInfoList.size() > 0){
					mHandler.obtainMessage(HANDLER_GET_CLOUD_SERVICES_SUCCESS).sendToTarget();
				}else{
					mHandler.obtainMessage(HANDLER_GET_CLOUD_SERVICES_FAILED).sendToTarget();
				}
			}
		}else if(command == PlatformCmd.getCloudServiceUpdatePrice && mReqIdToGetPrice == result.getRequestId()){
			mSelectedPriceInfo = ((GetCloudServiceUpdatePriceResult)result).getPrice();
			if(mReqIdToGetPrice == result.getRequestId()){
				if(mHandler != null){
					mHandler.obtainMessage(HANDLER_UPDATE_CLOUD_SERVICE_SUCCESS).sendToTarget();
				}
			}
		}
	}
	
}
