/*
 * Shows one camera's details in a dialog. The name, id, owner and share type are filled at once
 * from either a Device or a share SystemMsg. Manufacturer info is then fetched from the platform
 * session and, for a Device only, memory-card sizes are fetched over the device's connection. Each
 * remote request has its own spinner: facturerDlg for the platform call and deviceInfoDlg for the
 * card call. Each reply callback fills or hides its section and closes its spinner. setDevice or
 * setShareSystemMsg has to be called before the dialog is shown, since onCreateView reads them.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.DeviceDetails;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetDeviceDetailsResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.SystemMsg;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDialogFragment extends DialogFragment implements
		DeviceResultHandler, PlatformResultHandler {

	/**
	 * Activity stored in onAttach; it is used to inflate the layout, to format byte sizes and to
	 * build the HTTP error handler.
	 */
	private Activity context;
	private Device device;
	/**
	 * Taken from the device in initViews; the memory-card request is sent through it.
	 */
	private Connection connection;
	/**
	 * Spinner for the memory-card request, created only on the Device path.
	 */
	private ProgressDialogFragment deviceInfoDlg;
	/**
	 * Spinner for the manufacturer request, created on both paths and closed by whichever platform
	 * callback arrives.
	 */
	private ProgressDialogFragment facturerDlg;

	/**
	 * 分享信息
	 */
	private SystemMsg.ShareSystemMsg msg;

	private RelativeLayout closeBtnLayout;

	/**
	 * *******设备信息*********
	 */
	private TextView devNameTv;
	private TextView devIdTv;
	private TextView devOwnerTv;
	/**
	 * 分享人
	 */
	private TextView devFromNameTv;
	/**
	 * 分享权限
	 */
	private TextView devFromShareTypeTv;

	/**
	 * *******生产厂商信息*******
	 */
	private RelativeLayout devInfoLayout;
	private ImageView devPicImg;// LOGO
	private TextView devFactoryTv;
	private TextView devModelTv;
	private TextView devPhoneTv;
	private TextView devFactoryWebsiteTv;

	/**
	 * ********存储卡信息********
	 */
	private RelativeLayout storageLayout;
	private TextView storageSpaceTv;
	private TextView storageUsableSpaceTv;

	private Session session;
	/**
	 * Channel passed to the device-details request: 1 for an IPC device, 0 for any other type.
	 */
	private int devChannel;

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LayoutInflater mInflater;
		View view;
		// Inflated with the stored activity and no parent, so the container argument is not used.
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.dialog_dev_detail, null);
		// findViews has to run first, since setListener and initViews use the views it stores.
		findViews(view);
		setListener();
		initViews();
		return view;
	}

	private void findViews(View view) {
		closeBtnLayout = (RelativeLayout) view
				.findViewById(R.id.close_btn_layout);

		devNameTv = (TextView) view.findViewById(R.id.dev_name_content_tv);
		devIdTv = (TextView) view.findViewById(R.id.dev_id_content_tv);
		devOwnerTv = (TextView) view.findViewById(R.id.dev_owner_content_tv);
		devFromNameTv = (TextView) view
				.findViewById(R.id.dev_from_name_content_tv);
		devFromShareTypeTv = (TextView) view.findViewById(R.id.dev_from_share_type_content_tv);
		storageLayout = (RelativeLayout) view.findViewById(R.id.storage_info_layout);
		storageSpaceTv = (TextView) view.findViewById(R.id.space_info_content_tv);
		storageUsableSpaceTv = (TextView) view.findViewById(R.id.space_usable_info_content_tv);

		devInfoLayout = (RelativeLayout) view
				.findViewById(R.id.dev_info_layout);
		devPicImg = (ImageView) view.findViewById(R.id.dev_pic_img);
		devFactoryTv = (TextView) view
				.findViewById(R.id.dev_factory_content_tv);
		devModelTv = (TextView) view.findViewById(R.id.dev_model_content_tv);
		devPhoneTv = (TextView) view.findViewById(R.id.dev_phone_content_tv);
		devFactoryWebsiteTv = (TextView) view
				.findViewById(R.id.dev_factory_website_content_tv);

	}

	private void setListener() {
		closeBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismissAllowingStateLoss still closes the dialog after the activity has saved
				// its state, where a plain dismiss would throw.
				DeviceInfoDialogFragment.this.dismissAllowingStateLoss();
			}
		});

	}

	private void initViews() {
		if (device == null && msg == null) {
			// Nothing to show once recreated by the system without a device or message; not shown
			// as a dialog either, which dismissing has already dropped.
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return;
		}
		// The spinner is shown before the request goes out, so the reply callback has a spinner to
		// close.
		facturerDlg = new ProgressDialogFragment();
		facturerDlg.show(getFragmentManager(), "facturerDlg");
		session = Velravik.getSession();
		List<String> devids_list = new ArrayList<String>();
		// The platform lookup takes a list, which here holds just one id: the device's if set,
		// else the message's. The first entry of the reply therefore belongs to it.
		devids_list.add(device != null ? device.getDeviceId() : msg.getDeviceId());

		// A Device takes precedence when both a Device and a message were set.
		if (device != null) {
			devNameTv.setText(device.getAlias());
			devIdTv.setText(device.getDeviceId());
			devOwnerTv.setText(device.getOwnerAccount());
			devFromNameTv.setText(device.getOwnerAlias());
			
			devFromShareTypeTv.setText(getRStringShareType(device
					.getShareType()));

			connection = device.getConnection();
			devChannel = device.getDeviceType() == DeviceType.IPC ? 1 : 0;

			deviceInfoDlg = new ProgressDialogFragment();
			deviceInfoDlg.show(getFragmentManager(), "deviceInfoDlg");
			
			// Two requests start here, and each reply closes only its own spinner.
			session.getDeviceOtherInfo(0, devids_list, this);
			connection.getDeviceDetail(0, devChannel, this);
		} else {
			// For a share message, the user name stands for both owner and sharer. The access
			// shown is private for an ADD_SHARE message and none for any other type, and no
			// storage request is made.
			devNameTv.setText(msg.getDeviceAlias());
			devIdTv.setText(msg.getDeviceId());
			devOwnerTv.setText(msg.getUserName());
			devFromNameTv.setText(msg.getUserName());
			if(msg.getMsgType() == SystemMsgType.ADD_SHARE){
				devFromShareTypeTv.setText(getRStringShareType(ShareType.PRIVATE));
			}else{
				devFromShareTypeTv.setText(getRStringShareType(ShareType.NONE));
			}

			session.getDeviceOtherInfo(0, devids_list, this);
		}

		// requestWindowFeature works here because DialogFragment sets the returned view as the
		// dialog's content only after onCreateView returns, and the feature must be requested
		// before that.
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
	}

	
	public void setShareSystemMsg(SystemMsg.ShareSystemMsg msg) {
		this.msg = msg;
	}

	public void setDevice(Device dev) {
		this.device = dev;
	}

	/**
	 * Maps a share type to its string resource id. PRIVATE and PUBLIC get their own texts; NONE,
	 * or any value not listed, gives no_sharing.
	 */
	private int getRStringShareType(ShareType shareType) {
		int shareTypeString = R.string.no_sharing;
		
		switch (shareType) {
		case PRIVATE:
			shareTypeString = R.string.private_sharing;
			break;
		
		case PUBLIC:
			shareTypeString = R.string.public_sharing;
			break;

		case NONE:
			shareTypeString = R.string.no_sharing;
			break;
		}
		return shareTypeString;
	}
	
	/**
	 * Public and static, so the system can recreate it with the activity. A recreated one has no
	 * request left to close it, so it closes itself.
	 */
	public static class ProgressDialogFragment extends DialogFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				setShowsDialog(false);
				dismissAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getString(R.string.wait));
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			return pDialog;
		}
	}

	/**
	 * Here and in the other replies: one that reaches a dialog the system has destroyed with its
	 * screen is dropped, as that dialog's spinners are gone.
	 */
	@Override
	public void onSuccess(PlatformResult platformResult) {
		if (!isAdded()) {
			return;
		}
		// Only one id was requested, so the first entry is this device's info.
		DeviceOtherInfo dof = ((GetDeviceOtherInfoResult) platformResult)
				.getDeviceOtherInfos().get(0);
		// A product code containing "OEM" or "oem" anywhere hides the manufacturer section instead
		// of filling it.
		if (dof.getProductCode().contains("OEM")
				|| dof.getProductCode().contains("oem")) {
			devInfoLayout.setVisibility(View.GONE);
			facturerDlg.dismissAllowingStateLoss();
		} else {
			devFactoryTv.setText(dof.getFacName());
			devFactoryWebsiteTv.setText(dof.getFacMallSite());
			devPhoneTv.setText(dof.getFacPhoneNumber());
			devModelTv.setText(dof.getProductCode());

			devInfoLayout.setVisibility(View.VISIBLE);
			facturerDlg.dismissAllowingStateLoss();

			// The logo is fetched off the main thread and set on the image once loaded. An empty
			// or null path leaves the image as inflated.
			final String imgUrl = dof.getFacLogoPath();

			if (!TextUtils.isEmpty(imgUrl)) {
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... arg0) {
						return NetUtil.loadBitmap(arg0[0]);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						devPicImg.setImageBitmap(result);
					}

				}.executeAllowingLoss(imgUrl);
			}
		}
	}

	@Override
	public void onCommandExecFailure(PlatformResult platformResult, int errCode) {
		if (!isAdded()) {
			return;
		}
		// On a platform error code the manufacturer section is hidden, its spinner closed and the
		// matching error text toasted.
		devInfoLayout.setVisibility(View.GONE);
		facturerDlg.dismissAllowingStateLoss();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errCode));
	}

	@Override
	public void onOtherFailure(PlatformResult platformResult,
							   HttpException httpException) {
		if (!isAdded()) {
			return;
		}
		devInfoLayout.setVisibility(View.GONE);
		facturerDlg.dismissAllowingStateLoss();
		// Failures other than an error code go to the shared HTTP exception handler, built with
		// the stored activity.
		new HttpExceptionHandler(context).handler(httpException);
	}

	@Override
	public void onSuccess(DeviceResult deviceResult) {
		if (!isAdded()) {
			return;
		}
		storageLayout.setVisibility(View.VISIBLE);
		// The reply is cast to the details result, as getDeviceDetail is the only device request
		// this class sends.
		DeviceDetails details = ((GetDeviceDetailsResult)deviceResult).getDeviceDetails();
		// formatFileSize turns the card's byte counts into short readable text such as "512 MB".
		storageSpaceTv.setText(Formatter.formatFileSize(context, details.getSdcardSize()));
		storageUsableSpaceTv.setText(Formatter.formatFileSize(context, details.getSdcardFree()));
		deviceInfoDlg.dismissAllowingStateLoss();
	}

	@Override
	public void onFailure(DeviceResult deviceResult, int errCode) {
		if (!isAdded()) {
			return;
		}
		// A failed card query hides the storage section and closes its spinner.
		storageLayout.setVisibility(View.GONE);
		deviceInfoDlg.dismissAllowingStateLoss();
	}
}
