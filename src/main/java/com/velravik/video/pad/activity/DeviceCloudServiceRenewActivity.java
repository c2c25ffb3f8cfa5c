/*
 * Shows a device's current cloud storage package, lets the user pick a renewal length and fetches
 * its price before going on to payment. The launching screen passes the package details as Intent
 * extras through startActivity. Picking 1 to 12 months on the seek bar sends a price request to
 * the platform session, tagged with a new request id. The platform callbacks act only on the reply
 * whose id matches the latest request; they store the price and post a message to mHandler, which
 * updates the price area. The confirm button opens payment only when the agreement box is checked,
 * a length is chosen and a price is held.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.comboseekbar.ComboSeekBar;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.Country;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.entity.CloudService;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.entity.Price;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServiceRenewPriceResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 用户点击续费 按钮之后的界面。
 */
public class DeviceCloudServiceRenewActivity extends BaseActivity 
							implements OnItemClickListener, 
										PlatformResultHandler, 
										OnClickListener{
	
	private static final String EXTRA_DEVICE_ID = "device_id";
	/** 要续费的设备的通道号。 */
	private static final String EXTRA_CHAN_NO = "chan_no";
	/**
	 * The CloudService is stored as a Serializable extra, so onCreate reads it back with
	 * getSerializableExtra.
	 */
	private static final String EXTRA_CLOUD_SERVICE_TYPE = "service_type";
	/** 当前已购买的云存储套餐的时长（以天为单位，例如30表示1个月，60表示2个月，90表示3个月）。 */
	private static final String EXTRA_TIME_LEN = "time_len";
	/** 当前已购买的云存储套餐的起始时间（UNIX时间戳单位为秒）。 */
	private static final String EXTRA_START_TIME = "start_time";
	/**
	 * Order id of the current package; it is sent with every price request and passed on to the
	 * payment screen.
	 */
	private static final String EXTRA_ORDER_ID = "order_id";
	
	/**
	 * Message codes that the platform callbacks post to mHandler; they report how the latest price
	 * request ended.
	 */
	private static final int HANDLER_RENEW_CLOUD_SERVICE_SUCCESS = 1;
	private static final int HANDLER_RENEW_CLOUD_SERVICE_FAILED = 2;
	
	
	private TextView mPackageNameTv;	//套餐名称
	private TextView mPackageTimeLenTv;		//当前续费套餐的时长。
	private TextView mPackageStartTimeTv;	//套餐起始时间。
	
	private ComboSeekBar mRenewSeekbar;
	
	private TextView mPriceTv;			//当前价格。
	private TextView mAboutUsTv;		//关于服务协议的文字描述
	private Button mOkBtn;				//确定续费
	
	/**
	 * Shown in place of the price when the latest request failed or returned no price, so the user
	 * can retry.
	 */
	private Button mReqPriceAgainBtn;	//重新获取价格。
	
	private CheckBox mAgreeCheckBox;
	private ProgressBar mWaitPriceProgress;  //等待价格加载的进度条。
	
	private ImageButton mBackBtn;
	private TextView mTitleTv;
	
	/**
	 * 设备的云存储服务类型。
	 */
	private CloudService mOrigServiceType;
	/** 当前已购买的云存储套餐的时长（以天为单位，例如30表示1个月，60表示2个月，90表示3个月）。 */
	private int mPackageTimeLen;
	/** 当前已购买的云存储套餐的起始时间（UNIX时间戳单位为秒）。 */
	private long mPackageStartTime;
	private String mPackageOrderId;
	
	private String mDevId;
	/**
	 * Falls back to 1 when the launching Intent carries no channel extra.
	 */
	private int mChanNo;
	/**
	 * 对续费时长进行滑动时，文本框中的数据。
	 */
	private ArrayList<String> timeStrList = new ArrayList<String>();
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * view changes below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_RENEW_CLOUD_SERVICE_SUCCESS:
				dismissWaitProgressDialog();
				// A success reply with no price is shown the same way as a failure, with the retry
				// button.
				if (mSelectedPriceInfo == null) {
					mWaitPriceProgress.setVisibility(View.INVISIBLE);
					mPriceTv.setVisibility(View.INVISIBLE);
					mReqPriceAgainBtn.setVisibility(View.VISIBLE);
				} else {
					mWaitPriceProgress.setVisibility(View.INVISIBLE);
					mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
					mPriceTv.setVisibility(View.VISIBLE);
					DecimalFormat df = new DecimalFormat("0.00");
					df.format(mSelectedPriceInfo.getMoney());
					// Two decimals followed directly by the currency text, e.g. a money value of
					// 30 gives "30.00" plus the currency string.
					mPriceTv.setText(df.format(mSelectedPriceInfo.getMoney()) 
									+ mSelectedPriceInfo.getCurrency());
				}
				break;
			case HANDLER_RENEW_CLOUD_SERVICE_FAILED:
				dismissWaitProgressDialog();
				mWaitPriceProgress.setVisibility(View.INVISIBLE);
				mPriceTv.setVisibility(View.INVISIBLE);
				mReqPriceAgainBtn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * timeLen is in days and startTime in UNIX seconds; onCreate and initPackageInfo read these
	 * extras back and depend on them.
	 */
	public static void startActivity(Context fromContext, String devId, int chanNo,
			CloudService serviceType, int timeLen, long startTime, String orderId) {
		Intent intent = new Intent();
		intent.setClass(fromContext, DeviceCloudServiceRenewActivity.class);
		intent.putExtra(EXTRA_CLOUD_SERVICE_TYPE, serviceType);
		intent.putExtra(EXTRA_TIME_LEN, timeLen);
		intent.putExtra(EXTRA_START_TIME, startTime);
		intent.putExtra(EXTRA_ORDER_ID, orderId);
		intent.putExtra(EXTRA_DEVICE_ID, devId);
		intent.putExtra(EXTRA_CHAN_NO, chanNo);
		fromContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_device_cloud_service_renew);
		
		mPackageNameTv = (TextView)findViewById(R.id.cloud_service_renew_package_content_tv);
		mPackageTimeLenTv = (TextView)findViewById(R.id.cloud_service_renew_time_content_tv);
		mPackageStartTimeTv = (TextView)findViewById(R.id.cloud_service_renew_start_time_content_tv);
		mRenewSeekbar = (ComboSeekBar)findViewById(R.id.cloud_service_package_time_seekbar);
		mPriceTv = (TextView)findViewById(R.id.cloud_service_package_price_tv);
		mAboutUsTv = (TextView)findViewById(R.id.cloud_service_about_us_text);
		mOkBtn = (Button)findViewById(R.id.cloud_service_ok_btn);
		mReqPriceAgainBtn = (Button)findViewById(R.id.cloud_service_price_req_price_again_btn);
		mAgreeCheckBox = (CheckBox)findViewById(R.id.cloud_service_about_us_agree_checkbox);
		mWaitPriceProgress = (ProgressBar)findViewById(R.id.cloud_service_price_progress);
		
		
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mTitleTv = (TextView) findViewById(R.id.title_function);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTv.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mRenewSeekbar.setOnItemClickListener(this);
		mOkBtn.setOnClickListener(this);
		mReqPriceAgainBtn.setOnClickListener(this);
		
		mTitleTv.setText(ColorString.getString(Color.WHITE, this.getString(R.string.cloud_service_renew)));
		
		// The extras must be read before initPackageInfo, which calls getName on mOrigServiceType.
		mOrigServiceType = (CloudService) getIntent().
				getSerializableExtra(EXTRA_CLOUD_SERVICE_TYPE);
		mPackageTimeLen = getIntent().getIntExtra(EXTRA_TIME_LEN, 0);
		mPackageStartTime = getIntent().getLongExtra(EXTRA_START_TIME, 0);
		mPackageOrderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
		mDevId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
		mChanNo = getIntent().getIntExtra(EXTRA_CHAN_NO, 1);
		
		initPackageInfo();
		initComboSeekBar();
		initAboutUsTv();
		
		showWaitProgressDialog();
		requestSelectedPrice(mOrigServiceType,mSelectedTimeOfDay);
		
	}
	
	/**
	 * The title bar back button also goes through here, so both paths close the screen with the
	 * same slide animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	
	/**
	 * Created on first use by showWaitProgressDialog and reused afterwards.
	 */
	private ProgressDialog mWaitProgressDialog;
	
	/**
	 * 初始化要续费的套餐的数据，显示到对应的视图中。
	 */
	private void initPackageInfo() {
		mPackageNameTv.setText(mOrigServiceType.getName());
		// Integer division turns days into whole months, e.g. 90 gives 3 and 45 gives 1.
		mPackageTimeLenTv.setText(mPackageTimeLen / 30 + getString(R.string.cloud_service_month));	//转换为月单位的时长表示法。
		// The multiply happens in long because mPackageStartTime is a long; a missing extra gives
		// 0, which is the 1970 epoch date.
		Date date = new Date(mPackageStartTime*1000);  //秒转换为毫秒
		// Formatted in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		mPackageStartTimeTv.setText(dateFormat.format(date).toString());
	}
	
	private void initComboSeekBar() {
		// Fills the list with "1" to "12" (months), so seek bar position p maps to p+1 months.
		for (int i = 1; i < 13; i++) {
			timeStrList.add(String.valueOf(i));
		}
		mRenewSeekbar.setColor(context.getResources().getColor(R.color.actionbar_blue));
		mRenewSeekbar.setAdapter(timeStrList);
	}
	
	/**
	 * 初始化关于我们的文字描述。
	 */
	private void initAboutUsTv() {
		SpannableString spanStr = new SpannableString(getString(R.string.cloud_service_package_velravik_service));
		// The whole service text becomes one blue, underlined link that opens the service protocol
		// screen.
		spanStr.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
				startActivity(new Intent(context, RegistVelravikProtocalActivity.class));
			}
		}, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
		mAboutUsTv.setMovementMethod(LinkMovementMethod.getInstance());
		// Appended after any text the layout already holds, giving: agree text, " (", link, ")".
		mAboutUsTv.append(getString(R.string.cloud_service_package_about_us_agree));
		mAboutUsTv.append(" (");
		mAboutUsTv.append(spanStr);
		mAboutUsTv.append(")");
	}
	
	private void showWaitProgressDialog() {
		if (mWaitProgressDialog == null) {
			mWaitProgressDialog = new ProgressDialog(context);
			mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitProgressDialog.setIndeterminate(true);
			// Not cancelable, so it stays up until dismissWaitProgressDialog is called from
			// mHandler.
			mWaitProgressDialog.setCancelable(false);
			mWaitProgressDialog.setMessage(getString(R.string.wait));
		}
		if (!mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.show();
		}
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void dismissWaitProgressDialog() {
		if (mWaitProgressDialog != null) {
			if (mWaitProgressDialog.isShowing()) {
				mWaitProgressDialog.dismiss();
			}
		}
	}
	
	/**
	 * 用户被选中的云存储套餐的续费时长，以天为单位。
	 */
	private int mSelectedTimeOfDay;
	/**
	 * Null while a request is pending, after a failure, or when the server returned no price;
	 * onClick refuses to pay while it is null.
	 */
	private Price mSelectedPriceInfo;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Months times 30 days, e.g. position 2 gives "3" and 90 days.
		mSelectedTimeOfDay = Integer.valueOf(timeStrList.get(position))*30;
		requestSelectedPrice(mOrigServiceType,mSelectedTimeOfDay);
	}
	
	/**
	 * A new id is taken for each request, so replies to older requests no longer match and are
	 * ignored.
	 */
	private int mReqIdToGetPrice;
	
	/**
	 * 请求价格。
	 */
	private void requestSelectedPrice(CloudService serviceType, int day) {
		// No request is sent while no service type is known or no length has been picked.
		if (serviceType != null && day != 0) {
			// The old price is cleared first, so the confirm button cannot pay a stale amount
			// while the new price loads.
			mSelectedPriceInfo = null;
			mPriceTv.setText("");
			mWaitPriceProgress.setVisibility(View.VISIBLE);
			mPriceTv.setVisibility(View.INVISIBLE);
			mReqPriceAgainBtn.setVisibility(View.INVISIBLE);
			
			HistoryCloudOrder historyOrder = new HistoryCloudOrder();
			historyOrder.setDeviceId(mDevId);
			historyOrder.setChannel(mChanNo);
			historyOrder.setOrderId(mPackageOrderId);
			// Pre-increment makes the id sent equal to the stored one that the callbacks compare
			// against; the country is fixed to CHINA.
			Velravik.getSession().getCloudServiceRenewPrice(++mReqIdToGetPrice, 
					historyOrder, day, Country.CHINA, DeviceCloudServiceRenewActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retries with the length last picked; it does nothing if no length was ever picked.
		case R.id.cloud_service_price_req_price_again_btn:
			requestSelectedPrice(mOrigServiceType, mSelectedTimeOfDay);
			break;
		case R.id.cloud_service_ok_btn:
			/**
			 * 需要全部完成之后才能跳转到支付界面.
			 */
			if (mAgreeCheckBox.isChecked() == false) {
				ToastUtil.showToast(R.string.cloud_service_read_velravik_service_alert);
				break;
			}
			if (mSelectedTimeOfDay == 0) {
				ToastUtil.showToast(R.string.cloud_service_select_renew_pacakge_alert);
				break;
			}
			if (mSelectedPriceInfo == null) {
				ToastUtil.showToast(R.string.cloud_service_get_price_alert);
				break;
			} else {
				// Passes the chosen days and the price that was fetched, so payment uses the
				// amount the user saw.
				DeviceCloudServicePayActivity.startActivity(context, 
						12, 
						mDevId, mChanNo, mPackageOrderId, 
						mOrigServiceType.getId(), mOrigServiceType.getName(), mSelectedTimeOfDay,Country.CHINA,
						mSelectedPriceInfo);
				break;
			}
		// Control reaches here only by its own case; every earlier branch ends with break.
		case R.id.btn_back_to_home:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		PlatformCmd cmd = result.getRequestCommand();
		if (cmd == PlatformCmd.getCloudServiceRenewPrice) {
			if (mReqIdToGetPrice == result.getRequestId()) {
				if (mHandler != null) {
					mHandler.obtainMessage(
							HANDLER_RENEW_CLOUD_SERVICE_FAILED).sendToTarget();
				}
			}
		}
		
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		PlatformCmd cmd = result.getRequestCommand();
		if (cmd == PlatformCmd.getCloudServiceRenewPrice) {
			if (mReqIdToGetPrice == result.getRequestId()) {
				if (mHandler != null) {
					mHandler.obtainMessage(
							HANDLER_RENEW_CLOUD_SERVICE_FAILED).sendToTarget();
				}
			}
		}
		
	}

	@Override
	public void onSuccess(PlatformResult result) {
		PlatformCmd cmd = result.getRequestCommand();
		if (cmd == PlatformCmd.getCloudServiceRenewPrice) {
			if (mReqIdToGetPrice == result.getRequestId()) {
				// The price is stored before the message is posted, so handleMessage sees it. The
				// cast relies on results for this command being GetCloudServiceRenewPriceResult.
				mSelectedPriceInfo = ((GetCloudServiceRenewPriceResult) result).getPrice();
				if (mHandler != null) {
					mHandler.obtainMessage(
							HANDLER_RENEW_CLOUD_SERVICE_SUCCESS).sendToTarget();
				}
			}
		}
	}

	
}
