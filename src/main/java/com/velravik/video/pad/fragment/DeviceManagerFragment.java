/*
 * Shows the user's devices in one list under three tabs (own devices, followed devices, devices
 * shared with the user). Each tab's list is fetched through the platform session and cached in its
 * own list. mCurrentList is what the row adapter renders, and every callback ends by repointing it
 * or notifying the adapter. On the own-devices tab a spinner filters rows by share state through
 * refreshListView, and a second request loads the account list of each privately shared device
 * into a nested ListView whose height is set by hand. Rows offer follow/unfollow, share controls
 * and a swipe-revealed action panel. Remote calls show one shared progress dialog and change the
 * local Device only in their success callbacks.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.activity.MessageActivity;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.LocationUtils;
import com.velravik.video.pad.view.MySwitch;
import com.velravik.video.pad.view.MySwitch.OnSwitchChangedListener;
import com.velravik.video.pad.view.slideexpandablelistview.SlideExpandableListAdapter;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.CloudState;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetDeviceShareListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Description: 设备管理界面
 */

public class DeviceManagerFragment extends BaseFragment implements OnClickListener,PlatformResultHandler,OnItemSelectedListener {
	/**
	 * The tab constants are also sent as the first argument of each device-list request, and the
	 * shared callbacks below route responses by comparing getRequestId() with them. Any id other
	 * than the first two is treated as TAB_FRIENDS_SHARE.
	 */
	private static final int TAB_FRIENDS_SHARE=2;
	private static final int TAB_MY_ATTENTTION=1;
	private static final int TAB_MY_DEVICE=0;
	/**
	 * Spinner positions. They must follow the order of the entries in the dev_show_category string
	 * array, which SpinnerAdapter shows in array order.
	 */
	private static final int SPINNER_INDEX_ALL = 0;
	private static final int SPINNER_INDEX_SHARE = 1;
	private static final int SPINNER_INDEX_NO_SHARE = 2;

	private Button mMyDeviceTab, mMyAttentionTab, mFriendsShareTab;
	
	private ProgressDialog mProgressDialog;
	
	private ManagerActivity mActivity;
	private ListView mDeviceListView;
	private Dialog mDevDetailDialog;
	private ProgressDialog mDetailProgressDialog;

	/**
	 * Per-tab caches, each replaced whole on a successful list response. mCurrentList points
	 * either at one of them or at a filtered copy built by refreshListView, and DeviceGroupAdapter
	 * reads only mCurrentList.
	 */
	private ArrayList<Device> mMyDeviceList = new ArrayList<Device>();
	private ArrayList<Device> mMyAttentionList = new ArrayList<Device>();
	private ArrayList<Device> mFriendsShareList = new ArrayList<Device>();
	private ArrayList<Device> mShareDeviceList = new ArrayList<Device>();
	private ArrayList<Device> mCurrentList = new ArrayList<Device>();

	private DeviceGroupAdapter mAdapter;
	/**
	 * Maps a device id to the nested ListView showing that device's private share accounts.
	 * getView fills it so share callbacks can resize and refresh the nested list without rebinding
	 * the row. Each bind overwrites the entry, so a lookup returns the ListView most recently
	 * bound for that id.
	 */
	private Map<String, ListView> mShareListViewMap = new HashMap<String, ListView>();

	private Spinner mDevCateGorySpinner;
	
	/**
	 * Last spinner position acted on. onItemSelected compares against it so that reselecting the
	 * same position does not refresh.
	 */
	private int mCurrentSpinnerIndex;
	private Button mCurrentTab;
	/**
	 * Read by getView, the delete dialog and the follow callbacks to choose the row layout and
	 * which remote call to make.
	 */
	private int mCurrentTabIndex=TAB_MY_DEVICE;
	// 指示展开列表
	private SlideExpandableListAdapter  mSlideAdapter;
	// 记录是否开启了更多操作
	private boolean mIsShowMoreAction;
	// 用于记录隐藏图标和显示图标
	private View mTempActionView, mTempAttentionBtn, mTempShareTv, mTempShareBtn,
			mTempOwnerTv, mTempMoreActionAlarmBtn, mTempMoreActionDetailBtn,
			mTempMoreActionSettingsBtn, mTempMoreActionShareBtn,
			mTempMoreActionDeleteBtn;

	private Device mTempDevice;
	
	/**
	 * Touch x positions in pixels. downX holds -1000 as a marker meaning the current gesture may
	 * not open the action panel.
	 */
	private int moveX, downX;
	private int mDetailDialogCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a ManagerActivity, or this cast throws ClassCastException. mActivity is
		// later used to start MessageActivity and DeviceSettingActivity and to build the
		// cloud-storage dialog.
		mActivity = (ManagerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_manager, container, false);
		mMyDeviceTab = (Button) view.findViewById(R.id.btn_my_device);
		mMyAttentionTab = (Button) view.findViewById(R.id.btn_my_attention);
		mFriendsShareTab = (Button) view.findViewById(R.id.btn_frientds_share);
		mDeviceListView = (ListView) view.findViewById(R.id.device_manager_expand_list);
		mDevCateGorySpinner=(Spinner) view.findViewById(R.id.dev_category_spinner);
		mMyDeviceTab.setOnClickListener(this);
		mMyAttentionTab.setOnClickListener(this);
		mFriendsShareTab.setOnClickListener(this);
		mAdapter = new DeviceGroupAdapter();
		// The slide adapter wraps mAdapter and is given the ids of each row's toggle button and
		// expandable area; it is the adapter actually set on the ListView, and collapseLastOpen is
		// called on it when tabs or share states change.
		mSlideAdapter=new SlideExpandableListAdapter(mAdapter, R.id.device_show_share_imgbtn, R.id.expandview);
		mDeviceListView.setAdapter(mSlideAdapter);
		mDevCateGorySpinner.setAdapter(new SpinnerAdapter());
		//spinner选择的监听
		mDevCateGorySpinner.setOnItemSelectedListener(this);
		// mCurrentTab must be non-null before selectTab runs, because selectTab deselects the old
		// tab button before selecting the new one.
		mCurrentTab=mMyDeviceTab;
		//初始化是查询“我的设备列表”
		selectTab(TAB_MY_DEVICE);
		return view;
	}
	
	/**
	 * Each case stores the new position, or returns early when it equals the stored one, so only a
	 * real change reaches refreshListView. A position outside 0–2 matches no case and refreshes
	 * with the old index.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
			//当前是查询“我的设备列表”
			case SPINNER_INDEX_ALL:
				if(mCurrentSpinnerIndex!=SPINNER_INDEX_ALL){
					mCurrentSpinnerIndex=SPINNER_INDEX_ALL;
				}else{
					return;
				}
				break;
			//当前是查询“我的设备列表”中的分享设备
			case SPINNER_INDEX_SHARE:
				if(mCurrentSpinnerIndex!=SPINNER_INDEX_SHARE){
					mCurrentSpinnerIndex=SPINNER_INDEX_SHARE;
				}else{
					return;
				}
				break;
			//当前是查询“我的设备列表”中的未分享设备
			case SPINNER_INDEX_NO_SHARE:
				if(mCurrentSpinnerIndex!=SPINNER_INDEX_NO_SHARE){
					mCurrentSpinnerIndex=SPINNER_INDEX_NO_SHARE;	
				}else{
					return;
				}
				break;
		}
		//根据不同分类更新列表
		refreshListView();
	}
	
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
	    super.onActivityCreated(savedInstanceState);  
	} 

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * 
	 * 功能：选中tab  0：我的设备  1：我的关注  2：分享给我的
	 * @param type
	 */
	private void selectTab(int type){
		// Collapses any share panel opened under the previous tab before the list content is
		// replaced.
		mSlideAdapter.collapseLastOpen();
		// The index is reset before setSelection. If the spinner reports the selection back
		// through onItemSelected, the equal index makes it return early instead of refreshing a
		// list whose data is still loading.
		mCurrentSpinnerIndex=SPINNER_INDEX_ALL;
		mDevCateGorySpinner.setSelection(SPINNER_INDEX_ALL);
		switch (type) {
		//我的设备
			case TAB_MY_DEVICE:
				// Each case follows the same pattern. It shows the progress dialog (the list
				// callbacks dismiss it), sends the request for that tab and moves the selected
				// state from the old tab button to the new one. The spinner is shown only on the
				// own-devices tab, the only tab refreshListView filters.
				showProgressDialog();
				mDevCateGorySpinner.setVisibility(View.VISIBLE);
				GetType commandId = GetType.MINE;
				requestDeviceList(TAB_MY_DEVICE, commandId);
				mCurrentTab.setSelected(false);
				mCurrentTab = mMyDeviceTab;
				mCurrentTabIndex = TAB_MY_DEVICE;
				mCurrentTab.setSelected(true);
				break;
			//我的关注
			case TAB_MY_ATTENTTION:
				showProgressDialog();
				mDevCateGorySpinner.setVisibility(View.GONE);
				commandId = GetType.ATTENTION;
				requestDeviceList(TAB_MY_ATTENTTION, commandId);
				mCurrentTab.setSelected(false);
				mCurrentTab = mMyAttentionTab;
				mCurrentTabIndex = TAB_MY_ATTENTTION;
				mCurrentTab.setSelected(true);
				break;
			//分享给我的
			case TAB_FRIENDS_SHARE:
				showProgressDialog();
				mDevCateGorySpinner.setVisibility(View.GONE);
				commandId = GetType.SHARE_WITH_ME;
				requestDeviceList(TAB_FRIENDS_SHARE, commandId);
				mCurrentTab.setSelected(false);
				mCurrentTab = mFriendsShareTab;
				mCurrentTabIndex = TAB_FRIENDS_SHARE;
				mCurrentTab.setSelected(true);
				break;
		}
	}
	
	private void requestDeviceList(int commandId,GetType type){
		// The tab constant goes in as the first argument so that the shared callbacks can route
		// the response. The fixed arguments 1 and 65535 are passed as they stand, and this
		// fragment is the handler for all three tabs.
		Velravik.getSession().getDeviceList(commandId, type, 1, 65535, this);
	}

	/**
	 * 显示正在加载框
	 */
	private void showProgressDialog() {
		// The dialog is built once and reused. It is not cancelable, so it stays up until a
		// callback dismisses it, and the isShowing check lets chained requests call this again
		// without showing it twice.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(R.string.wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	/**
	 * 结束加载
	 */
	private void dismissProgressDialog() {
		// Does nothing when the dialog was never built or is already hidden, so every callback can
		// call it whatever happened before.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		// A tab button reloads only when a different tab is tapped, so tapping the current tab
		// sends no request. close_btn dismisses the detail dialog and drops the reference.
		switch (v.getId()) {
			//关闭设备详细信息
			case R.id.close_btn:
				if (mDevDetailDialog != null && mDevDetailDialog.isShowing()) {
					mDevDetailDialog.dismiss();
					mDevDetailDialog = null;
				}
				break;
				//我的设备
			case R.id.btn_my_device:
				if(mCurrentTabIndex!=TAB_MY_DEVICE){
					selectTab(TAB_MY_DEVICE);
				}
				break;
				//我的关注
			case R.id.btn_my_attention:
				if(mCurrentTabIndex!=TAB_MY_ATTENTTION){
					selectTab(TAB_MY_ATTENTTION);
				}					
				break;
				//分享给我的
			case R.id.btn_frientds_share:
				if(mCurrentTabIndex!=TAB_FRIENDS_SHARE){
					selectTab(TAB_FRIENDS_SHARE);
				}	
				break;
			default:
				break;
		}
	}
	
	/**
	 * 重新设置分享列表的高
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Every row counts as the dp60 dimension instead of being measured. The sum, plus one
		// divider between each pair of rows, is written into the layout params so the nested list
		// shows all its accounts at once. Example: 3 accounts, dp60 resolving to 90 px and a 1 px
		// divider give 270 + 1 × 2 = 272 px. With 0 accounts the count minus one is -1, so the
		// height becomes minus the divider height.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			totalHeight += context.getResources().getDimensionPixelSize(R.dimen.dp60);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		LogUtil.d("listitem", params.height+"");
		listView.setLayoutParams(params);
	}
	
	
	/**
	 * First step of deleting a device that has cloud storage. On success it marks the device
	 * NOT_OPEN and calls delDevice, which removes the device and dismisses the progress dialog. On
	 * failure the chain stops and the device stays in the list.
	 */
	private void delDevCloudService(final Device device){
		Velravik.getSession().deleteCloudService(1, device.getDeviceId(), 1, new PlatformResultHandler() {
			@Override
			public void onSuccess(PlatformResult result) {
				device.setCloudState(CloudState.NOT_OPEN);
				delDevice(device);
			}
			@Override
			public void onOtherFailure(PlatformResult result, HttpException exception) {
				dismissProgressDialog();
				new HttpExceptionHandler(context).handler(exception);
			}
			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				dismissProgressDialog();
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}
		});
	}
	
	
	private void showDelCloudStorageDialog(final Device device){
		// Both buttons go on to delete the device. Yes first removes the cloud storage service
		// through delDevCloudService; No calls delDevice directly. Each shows the progress dialog
		// that the final callback dismisses.
		new AlertDialog.Builder(mActivity).setMessage(R.string.prompt_del_cloud_storage_service)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				delDevCloudService(device);
			}
		}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				delDevice(device);
			}
		}).create().show();
		
	}
	
	private void showDeleteDeviceDialog(final Device device){
		// What deleting means depends on the tab. On own devices the device is removed, on
		// shared-with-me the share to this user is removed, and on followed the device is set to
		// NOT_COLLECT.
		final String deviceId=device.getDeviceId();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.device_mananger_del_device_info);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgressDialog();
				// No branch matches any other tab value, in which case the progress dialog shown
				// above stays up.
				if(mCurrentTabIndex==TAB_MY_DEVICE){
					delDevice(device);
				}else if(mCurrentTabIndex==TAB_FRIENDS_SHARE){
					Velravik.getSession().deleteDeviceShare(TAB_FRIENDS_SHARE, deviceId, new PlatformResultHandler() {
						@Override
						public void onCommandExecFailure(PlatformResult result, int errorCode) {
							dismissProgressDialog();
							ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
						}

						@Override
						public void onOtherFailure(PlatformResult result, HttpException exception) {
							dismissProgressDialog();
							new HttpExceptionHandler(context).handler(exception);
						}

						@Override
						public void onSuccess(PlatformResult result) {
							dismissProgressDialog();
							// On success, the first entry in mCurrentList matching deviceId by ==
							// is removed. On these tabs mCurrentList is the tab's cache list
							// itself (set in the list callbacks), so the cache shrinks too, and
							// refreshListView only notifies the adapter.
							for(int i=0;i<mCurrentList.size();i++){
								if(mCurrentList.get(i).getDeviceId()==deviceId){
									mCurrentList.remove(i);
									break;
								}
							}
							refreshListView();
						}
					});
				}else if(mCurrentTabIndex==TAB_MY_ATTENTTION){
					// Same success handling as the share branch above, after clearing the follow
					// state on the platform.
					Velravik.getSession().setDeviceCollection(3, deviceId,CollectionType.NOT_COLLECT, new PlatformResultHandler() {
						@Override
						public void onCommandExecFailure(PlatformResult result, int errorCode) {
							dismissProgressDialog();
							ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
						}
						
						@Override
						public void onOtherFailure(PlatformResult result, HttpException exception) {
							dismissProgressDialog();
							new HttpExceptionHandler(context).handler(exception);
						}
						
						@Override
						public void onSuccess(PlatformResult result) {
							dismissProgressDialog();
							for(int i=0;i<mCurrentList.size();i++){
								if(mCurrentList.get(i).getDeviceId()==deviceId){
									mCurrentList.remove(i);
									break;
								}
							}
							refreshListView();
						}
					});
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void delDevice(final Device device){
		Velravik.getSession().deleteDevice(1, device.getDeviceId(), new PlatformResultHandler() {
			@Override
			public void onSuccess(PlatformResult result) {
				dismissProgressDialog();
				// Removes from mMyDeviceList instead of mCurrentList. When a spinner filter is
				// active, mCurrentList is a copy, and refreshListView rebuilds that copy from the
				// updated cache.
				for(int i=0;i<mMyDeviceList.size();i++){
					if(mMyDeviceList.get(i).getDeviceId()==device.getDeviceId()){
						mMyDeviceList.remove(i);
						break;
					}
				}
				refreshListView();
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException exception) {
				dismissProgressDialog();
				new HttpExceptionHandler(context).handler(exception);
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				dismissProgressDialog();
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}
		});
	}
	
	private void showSharePopView(View anchor){
		// The anchor's tag is the row's Device, set in getView. The popup has a fixed size of
		// dp400 by dp160.
		final Device device=(Device) anchor.getTag();
		View view=LayoutInflater.from(context).inflate(R.layout.pop_share_view, null);
		final PopupWindow popView=new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.dp400), context.getResources().getDimensionPixelSize(R.dimen.dp160));
		popView.setOutsideTouchable(true);
		popView.setFocusable(true);
		// A background drawable is set because PopupWindow on older Android releases does not
		// dismiss on outside touches without one, even when outside-touchable and focusable.
		popView.setBackgroundDrawable(new BitmapDrawable());
		int []location=new int[2];
		anchor.getLocationOnScreen(location);
		// Placed in absolute screen pixels, 250 left of and 110 above the anchor's top-left
		// corner. Example: an anchor at (1000, 500) puts the popup at (750, 390).
		popView.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]-250, location[1]-110);
		Button okBtn=(Button) view.findViewById(R.id.ok_btn);
		final EditText sharePersonalEdit=(EditText) view.findViewById(R.id.pop_share_to_personal_edit);
		TextView shareToSquareTv=(TextView) view.findViewById(R.id.pop_share_to_square_tv);
		shareToSquareTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A public share is requested only when the device is not already public;
				// otherwise a toast is shown. On success the private accounts are cleared, because
				// in this model a public device keeps no private accounts.
				if(device.getShareType()!=ShareType.PUBLIC){
					showProgressDialog();
					Velravik.getSession().shareDevice(6, device.getDeviceId(),ShareActionType.SET_PUBLIC_SHARE, null,new PlatformResultHandler() {
						@Override
						public void onSuccess(PlatformResult result) {
							dismissProgressDialog();
							device.setShareType(ShareType.PUBLIC);
							device.getPrivateShareList().clear();
							if(popView!=null&&popView.isShowing()){
								popView.dismiss();
							}
							refreshListView();
							if(mShareListViewMap.containsKey(device.getDeviceId())){
								setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
								((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
							}
							ToastUtil.showToast(R.string.device_manager_share_to_square_success);
						}
						@Override
						public void onOtherFailure(PlatformResult result, HttpException exception) {
							dismissProgressDialog();
							new HttpExceptionHandler(context).handler(exception);
							if(popView!=null&&popView.isShowing()){
								popView.dismiss();
							}
						}
						
						@Override
						public void onCommandExecFailure(PlatformResult result, int errorCode) {
							dismissProgressDialog();
							ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
							if(popView!=null&&popView.isShowing()){
								popView.dismiss();
							}
						}
					});
				}else{
					ToastUtil.showToast(R.string.device_manager_have_share_to_square);
				}
			}
		});
		
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty account field is rejected before any request is made.
				if(TextUtils.isEmpty(sharePersonalEdit.getText().toString())){
					ToastUtil.showToast(R.string.device_manager_input_share_account);
				}else{
					//先取消之前设置的共享
					if(device.getShareType()==ShareType.PUBLIC){
						showProgressDialog();
						// A public device first has its public share cancelled (request 7). Only
						// if that succeeds is the private share added (request 8). The progress
						// dialog stays up across both calls, and whichever callback ends the chain
						// dismisses it.
						Velravik.getSession().shareDevice(7, device.getDeviceId(),ShareActionType.CANCEL_PUBLIC_SHARE, null,new PlatformResultHandler() {
						@Override
						public void onSuccess(PlatformResult result) {
								// The share type is set to NONE before the second request. If
								// adding the account then fails, the local device still shows that
								// the public share was cancelled.
								device.setShareType(ShareType.NONE);
								Velravik.getSession().shareDevice(8, device.getDeviceId(),ShareActionType.ADD_PRIVATE_SHARE, 
										sharePersonalEdit.getText().toString(),new PlatformResultHandler() {
											@Override
											public void onSuccess(PlatformResult result) {
												dismissProgressDialog();
												if(popView!=null&&popView.isShowing()){
													popView.dismiss();
												}
												ToastUtil.showToast(R.string.device_manager_share_success);
												device.setShareType(ShareType.PRIVATE);
												// The account is read again from the edit field at
												// callback time and appended to the device's list.
												// The nested ListView is then resized, because its
												// height is fixed by
												// setListViewHeightBasedOnChildren and would not
												// grow on its own.
												device.getPrivateShareList().add(sharePersonalEdit.getText().toString());
												refreshListView();
												if(mShareListViewMap.containsKey(device.getDeviceId())){
													setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
													((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
												}
											}
											@Override
											public void onOtherFailure(PlatformResult result, HttpException exception) {
												dismissProgressDialog();
												new HttpExceptionHandler(context).handler(exception);
												refreshListView();
												if(popView!=null&&popView.isShowing()){
													popView.dismiss();
												}
												if(mShareListViewMap.containsKey(device.getDeviceId())){
													setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
													((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
												}
											}
											@Override
											public void onCommandExecFailure(PlatformResult result, int errorCode) {
												dismissProgressDialog();
												ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
												refreshListView();
												if(popView!=null&&popView.isShowing()){
													popView.dismiss();
												}
												if(mShareListViewMap.containsKey(device.getDeviceId())){
													setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
													((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
												}
											}
										});
								}
							
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								new HttpExceptionHandler(context).handler(exception);
								if(popView!=null&&popView.isShowing()){
									popView.dismiss();
								}
							}
							
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
								if(popView!=null&&popView.isShowing()){
									popView.dismiss();
								}
							}
						});
					}else{
						// A device that is not public needs only one request (9) to add the
						// private share. On success the type becomes PRIVATE and the account is
						// appended, as in the chained path.
						showProgressDialog();
						Velravik.getSession().shareDevice(9, device.getDeviceId(),ShareActionType.ADD_PRIVATE_SHARE, 
								sharePersonalEdit.getText().toString(),new PlatformResultHandler() {
									@Override
									public void onSuccess(PlatformResult result) {
										dismissProgressDialog();
										ToastUtil.showToast(R.string.device_manager_share_success);
										device.setShareType(ShareType.PRIVATE);
										device.getPrivateShareList().add(sharePersonalEdit.getText().toString());
										refreshListView();
										if(popView!=null&&popView.isShowing()){
											popView.dismiss();
										}
										if(mShareListViewMap.containsKey(device.getDeviceId())){
											setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
											((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
										}
									}
									@Override
									public void onOtherFailure(PlatformResult result, HttpException exception) {
										dismissProgressDialog();
										new HttpExceptionHandler(context).handler(exception);
										if(popView!=null&&popView.isShowing()){
											popView.dismiss();
										}
										refreshListView();
										if(mShareListViewMap.containsKey(device.getDeviceId())){
											setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
											((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
										}
									}
									@Override
									public void onCommandExecFailure(PlatformResult result, int errorCode) {
										dismissProgressDialog();
										ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
										mAdapter.notifyDataSetChanged();
										if(popView!=null&&popView.isShowing()){
											popView.dismiss();
										}
										if(mShareListViewMap.containsKey(device.getDeviceId())){
											setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
											((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
										}
									}
								});
					}
				}
			}
		});
	}
	
	/**
	 * Failure path for the three device-list requests. It points mCurrentList at the tab's
	 * previously cached list (empty before the first success), so the list shows the last known
	 * data for the tab named by getRequestId().
	 */
	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		dismissProgressDialog();
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
		if(result.getRequestId()==TAB_MY_DEVICE){
			mCurrentList=mMyDeviceList;
		}else if(result.getRequestId()==TAB_MY_ATTENTTION){
			mCurrentList=mMyAttentionList;
		}else{
			mCurrentList=mFriendsShareList;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Same routing as the failure above. The HTTP exception is passed to HttpExceptionHandler
	 * instead of showing an error-code toast.
	 */
	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		dismissProgressDialog();
		new HttpExceptionHandler(context).handler(exception);
		if(result.getRequestId()==TAB_MY_DEVICE){
			mCurrentList=mMyDeviceList;
		}else if(result.getRequestId()==TAB_MY_ATTENTTION){
			mCurrentList=mMyAttentionList;
		}else{
			mCurrentList=mFriendsShareList;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Converts the response into Device objects, replaces the matching tab cache and points
	 * mCurrentList at it. For own devices the progress dialog stays up while a second request (10)
	 * fetches account lists for the PRIVATE devices; every exit path of that chain dismisses it.
	 */
	@Override
	public void onSuccess(PlatformResult result) {		
		//我的设备列表
		if(result.getRequestId()==TAB_MY_DEVICE){			
				// mCurrentList is set to the full list whatever the spinner shows. selectTab
				// resets the spinner to ALL before sending the request, so the two agree.
				mMyDeviceList = (ArrayList<Device>) Device.transform(((GetDeviceListResult) result).getDeviceList());
				mCurrentList=mMyDeviceList;
				// Only PRIVATE devices are collected, so PUBLIC and NONE devices keep whatever
				// account list Device.transform gave them.
				final ArrayList<String>deviceIdList=new ArrayList<String>();
				if(mMyDeviceList.size()>0){
					//请求设备的用户分享列表
					for(Device device:mMyDeviceList){
						if(device.getShareType()==ShareType.PRIVATE){
							deviceIdList.add(device.getDeviceId());
						}
					}
					if(deviceIdList.size()>0){
						Velravik.getSession().getDeviceShareList(10, deviceIdList, 1, 65535, new PlatformResultHandler() {
							@Override
							public void onSuccess(PlatformResult result) {
								dismissProgressDialog();
								Map<String, List<String>> shareMap = ((GetDeviceShareListResult) result).getAllShareData();
								for (String deviceId : deviceIdList) {
									List<String> shareList = shareMap.get(deviceId);
									// For each requested id, a non-empty account list is assigned
									// to each cached device with an equal id, and the nested
									// ListView registered for that id, if any, is resized and
									// refreshed. Example: ids [A, B] with A → [u1, u2] and B → []
									// gives A two accounts and leaves B unchanged.
									if(shareList.size()!=0){
										for (Device device : mMyDeviceList) {
											if (device.getDeviceId().equals(deviceId)) {
												 device.setPrivateShareList((ArrayList<String>) shareList);
											}		
										}
										if(mShareListViewMap.containsKey(deviceId)){
											setListViewHeightBasedOnChildren(mShareListViewMap.get(deviceId));
											((SharePersonalAdapter)mShareListViewMap.get(deviceId).getAdapter()).notifyDataSetChanged();
										}
									}
								}
								// The outer adapter is notified once after all lists are assigned.
								// The failure callbacks notify too, so the devices still appear
								// when the account lists could not be loaded.
								mAdapter.notifyDataSetChanged();
							}
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								new HttpExceptionHandler(context).handler(exception);
								mAdapter.notifyDataSetChanged();
							}
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
								mAdapter.notifyDataSetChanged();
							}
						});
					}else{
						dismissProgressDialog();
						mAdapter.notifyDataSetChanged();
					}
				}else{
					dismissProgressDialog();
					mAdapter.notifyDataSetChanged();
				}
			//我的关注列表
		}else if(result.getRequestId()==TAB_MY_ATTENTTION){
			mMyAttentionList = (ArrayList<Device>) Device.transform(((GetDeviceListResult)result).getDeviceList());
			mCurrentList=mMyAttentionList;
			dismissProgressDialog();
			mAdapter.notifyDataSetChanged();
		//分享给我的列表
		}else{
			mFriendsShareList=(ArrayList<Device>) Device.transform(((GetDeviceListResult)result).getDeviceList());
			mCurrentList=mFriendsShareList;
			dismissProgressDialog();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 
	 * 功能：更新列表
	 */
	private void refreshListView() {
		// On the own-devices tab, mCurrentList is rebuilt from mMyDeviceList using the spinner
		// filter, so any change to a cached device shows up in the filtered view. The shared
		// filter keeps every type other than NONE. Example: [A public, B none, C private] shows A
		// and C under shared and B under not shared.
		if(mCurrentTabIndex==TAB_MY_DEVICE){
			switch (mCurrentSpinnerIndex) {
			//列表显示全部设备
			case SPINNER_INDEX_ALL:
				mCurrentList=mMyDeviceList;
				mAdapter.notifyDataSetChanged();
				break;
			//列表显示已分享设备
			case SPINNER_INDEX_SHARE:
				ArrayList<Device>shareList=new ArrayList<Device>();
				for(Device dev:mMyDeviceList){
					if(dev.getShareType()!=ShareType.NONE){
						shareList.add(dev);
					}
				}
				mCurrentList=shareList;
				mAdapter.notifyDataSetChanged();
				break;
			//列表显示未分享设备
			case SPINNER_INDEX_NO_SHARE:
				ArrayList<Device>noShareList=new ArrayList<Device>();
				for(Device dev:mMyDeviceList){
					if(dev.getShareType()==ShareType.NONE){
						noShareList.add(dev);
					}
				}
				mCurrentList=noShareList;
				mAdapter.notifyDataSetChanged();
				break;
			}
		}else{
			// The other tabs have no filter, and mCurrentList already is the tab cache, so
			// notifying the adapter is enough.
			mAdapter.notifyDataSetChanged();
		}		
	}

	/**
	 * Renders mCurrentList. Every bind reads the fragment's tab index and swipe state, so
	 * notifying after changing those fields redraws rows for the new mode.
	 */
	class DeviceGroupAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mCurrentList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCurrentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder mGroupHoler;
			// Holder pattern: the holder is stored as the row view's tag, and the row's touch
			// listener reads it back from there.
			if (convertView == null) {
				mGroupHoler = new GroupViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.expand_list_item_device, null);
				mGroupHoler.mDeviceImg = (ImageView) convertView.findViewById(R.id.device_photo_img);
				mGroupHoler.mDeviceNameTv = (TextView) convertView.findViewById(R.id.device_name_tv);
				mGroupHoler.mDeviceLocationTv = (TextView) convertView.findViewById(R.id.device_location_tv);
				mGroupHoler.mDeviceOnlineStateImg = (ImageView) convertView.findViewById(R.id.device_online_state_img);
				mGroupHoler.mDeviceOwnerTv = (TextView) convertView.findViewById(R.id.device_owner_name_tv);
				mGroupHoler.mDeviceAttentionBtn = (ImageButton) convertView.findViewById(R.id.device_attention_imgbtn);
				mGroupHoler.mDeviceShareTypeTv = (TextView) convertView.findViewById(R.id.device_share_type_tv);
				mGroupHoler.mShowShareLayoutImg = (ImageView) convertView.findViewById(R.id.device_show_share_imgbtn);
				mGroupHoler.mSharePublicRadioBtn = (RadioButton) convertView.findViewById(R.id.share_public_radio_btn);
				mGroupHoler.mSharePrivateRadioBtn = (RadioButton) convertView.findViewById(R.id.share_private_radio_btn);
				mGroupHoler.mShareToVideoSquareSwitch = (MySwitch) convertView.findViewById(R.id.share_to_video_square_switch);
				mGroupHoler.mSharePersonalListView = (ListView) convertView.findViewById(R.id.share_personal_listview);
				mGroupHoler.mDeviceActionLayout=(LinearLayout) convertView.findViewById(R.id.device_more_action_layout);
				mGroupHoler.mMoreActionAlarmLayout=convertView.findViewById(R.id.device_more_action_alarm_layout);
				mGroupHoler.mMoreActionDeleteLayout=convertView.findViewById(R.id.device_more_action_delete_layout);
				mGroupHoler.mMoreActionDetailLayout=convertView.findViewById(R.id.device_more_action_detail_layout);
				mGroupHoler.mMoreActionSettiongLayout=convertView.findViewById(R.id.device_more_action_setting_layout);
				mGroupHoler.mMoreActionShareLayout=convertView.findViewById(R.id.device_more_action_share_layout);
				mGroupHoler.mExpandLayout=(LinearLayout) convertView.findViewById(R.id.expandview);
				mGroupHoler.mShareRadionGroup=(RadioGroup) convertView.findViewById(R.id.share_radio_group);
				convertView.setTag(mGroupHoler);
			} else {
				mGroupHoler = (GroupViewHolder) convertView.getTag();
			}
			// The device is taken by position, and each listener below reads it from a tag set
			// during this bind. A recycled row view therefore acts on the device it currently
			// shows.
			final Device device = mCurrentList.get(position);
			// 设置图片
			Bitmap deviceThumb=FileUtils.getDeviceThumb(device.getDeviceId());
			//设置展开分享列表
			final SharePersonalAdapter shareAdapter=new SharePersonalAdapter(device);
			// A new SharePersonalAdapter is created on every bind. The nested ListView is
			// registered under the device id and sized immediately for that device's account
			// count.
			mShareListViewMap.put(device.getDeviceId(), mGroupHoler.mSharePersonalListView);
			mGroupHoler.mSharePersonalListView.setAdapter(shareAdapter);
			setListViewHeightBasedOnChildren(mGroupHoler.mSharePersonalListView);
			mGroupHoler.mDeviceImg.setTag(position);
			//设置图片
			if (deviceThumb != null) {
				mGroupHoler.mDeviceImg.setImageBitmap(deviceThumb);
			}else {
				mGroupHoler.mDeviceImg.setImageResource(R.drawable.device_default);
			}
			// 设置关注按钮状态
			if(device.getCollectionType()==CollectionType.COLLECT){
				mGroupHoler.mDeviceAttentionBtn.setImageResource(R.drawable.ic_attention_ok);
			}else{
				mGroupHoler.mDeviceAttentionBtn.setImageResource(R.drawable.ic_attention_cancel);
			}
			mGroupHoler.mDeviceAttentionBtn.setVisibility(View.VISIBLE);
			// 设置是否在线
			if (device.getOnlineType() == OnlineType.ONLINE) {
				mGroupHoler.mDeviceOnlineStateImg.setImageResource(R.drawable.online);
			} else {
				mGroupHoler.mDeviceOnlineStateImg.setImageResource(R.drawable.offline_gray);
			}
			//设置设备地址
			mGroupHoler.mDeviceLocationTv.setText(device.getLocation());
			// 设置设备名称，如果别名为空使用ID代替
			String nikeName = device.getAlias();
			// The name falls back to the device id when the alias is null or empty.
			if (TextUtils.isEmpty(nikeName)) {
				nikeName = device.getDeviceId();
			}
			mGroupHoler.mDeviceNameTv.setText(nikeName);
			// 设置设备主人名称，直接显示owner中携带的别名。
			mGroupHoler.mDeviceOwnerTv.setText(device.getOwnerAlias());
			
			//不同情况下展示不同的布局
			if(mCurrentTabIndex!=TAB_MY_DEVICE){
				// On the followed and shared-with-me tabs, the alarm, share and settings actions
				// are hidden and the owner replaces the share type. Detail and delete remain.
				// Collapsing here keeps a share panel from staying open on a row that has no
				// toggle.
				mGroupHoler.mMoreActionAlarmLayout.setVisibility(View.GONE);
				mGroupHoler.mMoreActionShareLayout.setVisibility(View.GONE);
				mGroupHoler.mMoreActionSettiongLayout.setVisibility(View.GONE);
				mGroupHoler.mDeviceShareTypeTv.setVisibility(View.GONE);
				mGroupHoler.mDeviceOwnerTv.setVisibility(View.VISIBLE);
				mGroupHoler.mShowShareLayoutImg.setVisibility(View.GONE);
				mSlideAdapter.collapseLastOpen();
			}else{
				mGroupHoler.mDeviceShareTypeTv.setVisibility(View.VISIBLE);
				mGroupHoler.mDeviceOwnerTv.setVisibility(View.GONE);
				mGroupHoler.mShowShareLayoutImg.setVisibility(View.VISIBLE);
				mGroupHoler.mMoreActionAlarmLayout.setVisibility(View.VISIBLE);
				mGroupHoler.mMoreActionShareLayout.setVisibility(View.VISIBLE);
				mGroupHoler.mMoreActionSettiongLayout.setVisibility(View.VISIBLE);
				// A device that shares nothing hides its toggle. The last open panel is collapsed
				// so a device that just stopped sharing does not keep its share list open.
				if(device.getShareType()==ShareType.NONE){
					mGroupHoler.mDeviceShareTypeTv.setText(R.string.device_manager_share_type_private);
					mGroupHoler.mShowShareLayoutImg.setVisibility(View.GONE);
					mSlideAdapter.collapseLastOpen();
				}else{
					mGroupHoler.mDeviceShareTypeTv.setText(R.string.device_manager_share_type_share);	
					mGroupHoler.mShowShareLayoutImg.setVisibility(View.VISIBLE);
				}
			}
			// The listener is removed before the radio state is set. Without this, the
			// programmatic check, or the previous row's listener on a recycled view, would send a
			// share request.
			mGroupHoler.mShareRadionGroup.setOnCheckedChangeListener(null);
			//设置单选按钮的状态
			if(device.getShareType()==ShareType.NONE){
				mGroupHoler.mSharePrivateRadioBtn.setChecked(true);
			}else{
				mGroupHoler.mSharePublicRadioBtn.setChecked(true);
			}
			//设置分享到广场按钮的状态
			if(device.getShareType()==ShareType.PUBLIC){
				mGroupHoler.mShareToVideoSquareSwitch.setStatus(true);
			}else{
				mGroupHoler.mShareToVideoSquareSwitch.setStatus(false);
			}
			// The tag lets the listener act on the device bound now, not on the one captured when
			// an older listener was made.
			mGroupHoler.mShareRadionGroup.setTag(device);
			//设置单选按钮的监听
			mGroupHoler.mShareRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
			    @Override  
			    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	// Child 0 of the group is taken as the public button, so the layout must keep
			    	// it first: the failure paths below re-check it to restore the previous state.
			    	final Device device=(Device) group.getTag();
			    	final RadioButton publicBtn=(RadioButton) group.getChildAt(0);
			    	final RadioButton childAt=(RadioButton) group.getChildAt(1);
			    	switch (checkedId) {
			    	/* 选中不分享：取消设备的所有分享
			    	 * 失败时恢复为分享状态
			    	 * */
			    	case R.id.share_private_radio_btn:
			    		// Only the no-share option sends a request, and only when the device
			    		// shares in some way: it cancels all sharing (1000). Success clears the
			    		// local accounts and refreshes. Selecting the public option matches no
			    		// case.
			    		if(device.getShareType()!=ShareType.NONE){
			    			showProgressDialog();
			    			Velravik.getSession().shareDevice(1000, device.getDeviceId(),ShareActionType.CANCEL_ALL_SHARE, null,new PlatformResultHandler() {
								
								@Override
								public void onSuccess(PlatformResult result) {
									dismissProgressDialog();
									device.setShareType(ShareType.NONE);
									device.getPrivateShareList().clear();
									refreshListView();
								}
								
								@Override
								public void onOtherFailure(PlatformResult result, HttpException exception) {
									dismissProgressDialog();
									// Re-checking the public button fires this listener again with
									// the public id, which matches no case, so no new request is
									// sent.
									publicBtn.setChecked(true);
									new HttpExceptionHandler(context).handler(exception);
								}
								
								@Override
								public void onCommandExecFailure(PlatformResult result, int errorCode) {
									dismissProgressDialog();
									publicBtn.setChecked(true);
									ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
								}
							});
			    		}
						break;
					}
			    }
			});
			// A rebind while an action panel is open closes it without animation and resets its
			// saved buttons. Any adapter notify, including those after remote changes, therefore
			// closes the panel.
			if(mTempActionView!=null){
				mTempActionView.clearAnimation();
				mTempActionView.setVisibility(View.GONE);
				mTempMoreActionAlarmBtn.setClickable(false);
				mTempMoreActionDetailBtn.setClickable(false);
				mTempMoreActionSettingsBtn.setClickable(false);
				mTempMoreActionShareBtn.setClickable(false);
				mTempMoreActionDeleteBtn.setClickable(false);
				mTempAttentionBtn.setClickable(true);
				mTempShareBtn.setClickable(true);
				mIsShowMoreAction=false;
			}
			//关注按钮监听事件，包括我的设备列表的关注按钮，我的关注列表
			mGroupHoler.mDeviceAttentionBtn.setTag(device);
			// Toggles the follow state: 100 unfollows and 2 follows. The icon and the local
			// CollectionType change only in the success callback.
			mGroupHoler.mDeviceAttentionBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					showProgressDialog();
					final Device device=(Device) v.getTag();
					if(device.getCollectionType()==CollectionType.COLLECT){						
						Velravik.getSession().setDeviceCollection(100, device.getDeviceId(),CollectionType.NOT_COLLECT, new PlatformResultHandler() {
							@Override
							public void onSuccess(PlatformResult result) {
								dismissProgressDialog();
								//刷新“我的关注列表”
								if(mCurrentTabIndex==TAB_MY_ATTENTTION){
									((ImageButton)v).setImageResource(R.drawable.ic_attention_cancel);
									device.setCollectionType(CollectionType.NOT_COLLECT);
									// On the followed tab an unfollowed device is removed from
									// mCurrentList, the tab cache, matched by ==. On other tabs
									// only the icon and flag change.
									for(int i=0;i<mCurrentList.size();i++){
										if(mCurrentList.get(i).getDeviceId()==device.getDeviceId()){
											mCurrentList.remove(i);
											break;
										}
									}
									refreshListView();
								}else{
									((ImageButton)v).setImageResource(R.drawable.ic_attention_cancel);
									device.setCollectionType(CollectionType.NOT_COLLECT);
								}								
							}
							
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								new HttpExceptionHandler(context).handler(exception);
							}
							
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
							}
						});
					}else{
						Velravik.getSession().setDeviceCollection(2, device.getDeviceId(),CollectionType.COLLECT, new PlatformResultHandler() {
							@Override
							public void onSuccess(PlatformResult result) {
								dismissProgressDialog();
								//刷新我的关注列表
								if(mCurrentTabIndex==TAB_MY_ATTENTTION){
									((ImageButton)v).setImageResource(R.drawable.ic_attention_ok);
									device.setCollectionType(CollectionType.COLLECT);
									refreshListView();
										
								}else{
									((ImageButton)v).setImageResource(R.drawable.ic_attention_ok);
									device.setCollectionType(CollectionType.COLLECT);
								}
							}
							
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								new HttpExceptionHandler(context).handler(exception);
							}
							
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
							}
						});
					}
				}
			});
			// Made clickable again because an open panel disables this button, and the row view
			// may be reused from such a row.
			mGroupHoler.mDeviceAttentionBtn.setClickable(true);
			//报警消息
			mGroupHoler.mMoreActionAlarmLayout.setTag(device);
			mGroupHoler.mMoreActionAlarmLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageActivity.startToActivity(mActivity, device.getDeviceId());
				}
			});
			// setOnClickListener makes a view clickable, so each action is set back to
			// non-clickable right after it. The swipe handler enables the actions only while the
			// panel is open.
			mGroupHoler.mMoreActionAlarmLayout.setClickable(false);
			//设备详情
			mGroupHoler.mMoreActionDetailLayout.setTag(device);
			mGroupHoler.mMoreActionDetailLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Device device = (Device) v.getTag();
					DeviceInfoDialogFragment dialog = new DeviceInfoDialogFragment();
					dialog.setDevice(device);
					dialog.show(getFragmentManager(), "DeviceInfoDialogFragment");
				}
			});
			mGroupHoler.mMoreActionDetailLayout.setClickable(false);
			//设备设置
			mGroupHoler.mMoreActionSettiongLayout.setTag(device);
			mGroupHoler.mMoreActionSettiongLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Device device=(Device) v.getTag();
					if(device.getOnlineType() != OnlineType.ONLINE){
						ToastUtil.showToast(R.string.main_device_more_setting_offline);
					}else{
						DeviceSettingActivity.startToActivity(mActivity, device.getDeviceId());
					}
				}
			});
			mGroupHoler.mMoreActionSettiongLayout.setClickable(false);
			//设备分享
			mGroupHoler.mMoreActionShareLayout.setTag(device);
			mGroupHoler.mMoreActionShareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSharePopView(v);
				}
			});
			mGroupHoler.mMoreActionShareLayout.setClickable(false);
			//设备删除
			mGroupHoler.mMoreActionDeleteLayout.setTag(device);
			mGroupHoler.mMoreActionDeleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An own device whose cloud state equals OPENED goes through the cloud-storage
					// dialog. Every other case uses the plain confirmation, whose meaning depends
					// on the tab.
					Device device=(Device) v.getTag();
					//删除我的设备列表中的云服务设备，需要先删除服务
					if(mCurrentTabIndex==TAB_MY_DEVICE&&device.getCloudState().equals(CloudState.OPENED)){
						showDelCloudStorageDialog(device);
					}else{
						showDeleteDeviceDialog(device);
					}
					
				}
			});
			mGroupHoler.mMoreActionDeleteLayout.setClickable(false);
			//分享到广场
			mGroupHoler.mShareToVideoSquareSwitch.setTag(device);
			// A switch value of 1 requests a public share (4); any other value cancels it (5). On
			// failure the switch is set back to its previous position, so it matches the device's
			// stored state again.
			mGroupHoler.mShareToVideoSquareSwitch.setOnSwitchChangedListener(new OnSwitchChangedListener() {
				@Override
				public void onSwitchChanged(MySwitch buttonView, int isChecked) {
					final Device device=(Device) buttonView.getTag();
					showProgressDialog();
					switch (isChecked) {
					//设置分享到广场中
					case 1:
						Velravik.getSession().shareDevice(4, device.getDeviceId(),ShareActionType.SET_PUBLIC_SHARE, null,new PlatformResultHandler() {
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								buttonView.setStatus(false);
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
							}
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								buttonView.setStatus(false);
								new HttpExceptionHandler(context).handler(exception);
							}
							@Override
							public void onSuccess(PlatformResult result) {
								dismissProgressDialog();
								// A successful public share clears the private accounts, as the
								// popup path does, and the nested list is resized to match.
								device.setShareType(ShareType.PUBLIC);
								device.getPrivateShareList().clear();
								refreshListView();
								if(mShareListViewMap.containsKey(device.getDeviceId())){
									setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
									((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
								}
							}
						});
						break;
						//设置取消分享到广场
					default:
						Velravik.getSession().shareDevice(5, device.getDeviceId(),ShareActionType.CANCEL_PUBLIC_SHARE, null,new PlatformResultHandler() {
							@Override
							public void onCommandExecFailure(PlatformResult result, int errorCode) {
								dismissProgressDialog();
								buttonView.setStatus(true);
								ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
							}
							@Override
							public void onOtherFailure(PlatformResult result, HttpException exception) {
								dismissProgressDialog();
								buttonView.setStatus(true);
								new HttpExceptionHandler(context).handler(exception);
							}
							@Override
							public void onSuccess(PlatformResult result) {
								dismissProgressDialog();
								// Cancelling the public share sets NONE and leaves the private
								// account list as it was.
								device.setShareType(ShareType.NONE);
								refreshListView();
								if(mShareListViewMap.containsKey(device.getDeviceId())){
									setListViewHeightBasedOnChildren(mShareListViewMap.get(device.getDeviceId()));
									((SharePersonalAdapter)mShareListViewMap.get(device.getDeviceId()).getAdapter()).notifyDataSetChanged();
								}
							}
						});
						break;
					}
				}
			});
			// The action panel starts hidden on every bind and is shown only by the swipe below.
			mGroupHoler.mDeviceActionLayout.setVisibility(View.GONE);
			// Swipe-to-reveal for the action panel. The holder is read from the row's tag, and
			// returning true consumes every event on the row.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					GroupViewHolder holder=(GroupViewHolder) v.getTag();
					TranslateAnimation tranAnim;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						//第一次正常显示操作动画，在第二次点击空白处时隐藏动画
						if(mIsShowMoreAction){
							// With a panel open anywhere, any touch-down on any row slides it
							// right by dp985 over 300 ms, hides it and disables its buttons. downX
							// then gets the marker so the same gesture cannot reopen a panel.
							tranAnim=new TranslateAnimation(0, context.getResources().getDimensionPixelSize(R.dimen.dp985), 0, 0);
							tranAnim.setFillAfter(true);
							tranAnim.setDuration(300);
							mTempActionView.startAnimation(tranAnim);
							mTempActionView.setVisibility(View.GONE);
							mTempMoreActionAlarmBtn.setClickable(false);
							mTempMoreActionDetailBtn.setClickable(false);
							mTempMoreActionSettingsBtn.setClickable(false);
							mTempMoreActionShareBtn.setClickable(false);
							mTempMoreActionDeleteBtn.setClickable(false);
							mTempAttentionBtn.setClickable(true);
							mTempShareBtn.setClickable(true);
							mIsShowMoreAction=false;
							downX=-1000;
						}else{
							//点击操作
							downX=-1000;
							if((int)event.getX()>900){
								downX=(int) event.getX();
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						moveX=(int) event.getX();
						// Opens the panel once a valid touch moves more than 30 px left. Example:
						// down at 950 and move to 915 gives 35, so it opens; a move to 930 gives
						// 20, so nothing happens yet.
						if(downX!=-1000&&!mIsShowMoreAction&&(downX-moveX)>30){
							tranAnim=new TranslateAnimation(context.getResources().getDimensionPixelSize(R.dimen.dp985), 0, 0, 0);
							tranAnim.setFillAfter(true);
							tranAnim.setDuration(300);
							holder.mDeviceActionLayout.startAnimation(tranAnim);
							holder.mDeviceActionLayout.setVisibility(View.VISIBLE);
							// This row's views are saved in the mTemp fields so that the next
							// touch-down or rebind can close this panel, even from another row.
							// mIsShowMoreAction allows only one open panel at a time.
							mTempActionView=holder.mDeviceActionLayout;
							mTempAttentionBtn=holder.mDeviceAttentionBtn;
							mTempShareTv=holder.mDeviceShareTypeTv;
							mTempShareBtn=holder.mShowShareLayoutImg;
							mTempOwnerTv=holder.mDeviceOwnerTv;
							mTempMoreActionAlarmBtn=holder.mMoreActionAlarmLayout;
							mTempMoreActionDetailBtn=holder.mMoreActionDetailLayout;
							mTempMoreActionSettingsBtn=holder.mMoreActionSettiongLayout;
							mTempMoreActionShareBtn=holder.mMoreActionShareLayout;
							mTempMoreActionDeleteBtn=holder.mMoreActionDeleteLayout;
							mTempAttentionBtn.setClickable(false);
							mTempShareBtn.setClickable(false);
							// Alarm, settings and share are enabled only on the own-devices tab,
							// where they are visible. Detail and delete are enabled on every tab.
							if(mCurrentTabIndex==TAB_MY_DEVICE){
								mTempMoreActionAlarmBtn.setClickable(true);
								mTempMoreActionSettingsBtn.setClickable(true);
								mTempMoreActionShareBtn.setClickable(true);
							}
							mTempMoreActionDetailBtn.setClickable(true);
							mTempMoreActionDeleteBtn.setClickable(true);
							mIsShowMoreAction=true;
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
					}
					return true;
				}
			});
			// Runs after the location text set above and receives the same text view, with the
			// device id, IP and stored location.
			LocationUtils.setLocation(mGroupHoler.mDeviceLocationTv, 
					device.getDeviceId(), 
					device.getIp(), 
					device.getLocation());
			return convertView;
		}
		
		/**
		 * Views of one device row, kept as the row view's tag.
		 */
		private class GroupViewHolder {
			private ImageView mDeviceImg, mDeviceOnlineStateImg, mShowShareLayoutImg;
			private TextView mDeviceNameTv, mDeviceLocationTv, mDeviceShareTypeTv, mDeviceOwnerTv;
			private ImageButton mDeviceAttentionBtn;
			private RadioButton mSharePublicRadioBtn, mSharePrivateRadioBtn;
			private MySwitch mShareToVideoSquareSwitch;
			private ListView mSharePersonalListView;
			private LinearLayout mDeviceActionLayout,mExpandLayout;
			private View mMoreActionAlarmLayout,mMoreActionDetailLayout,mMoreActionSettiongLayout,
			mMoreActionShareLayout,mMoreActionDeleteLayout;
			private RadioGroup mShareRadionGroup;
		}
	}
	
	/**
	 * Backed directly by the Device's private share list. Additions and removals made by the share
	 * callbacks appear after notifyDataSetChanged.
	 */
	private class SharePersonalAdapter extends BaseAdapter{
		private Device mDevice;
		public SharePersonalAdapter(Device device){
			this.mDevice=device;
		}		
		@Override
		public int getCount() {
			LogUtil.d("name","size = "+mDevice.getPrivateShareList().size());
			return mDevice.getPrivateShareList().size();
		}
		
		@Override
		public Object getItem(int position) {
			return mDevice.getPrivateShareList().get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareHolder mHolder;
			if(convertView==null){
				mHolder=new ShareHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_share_personal, null);
				mHolder.mShareNameTv=(TextView) convertView.findViewById(R.id.share_name_tv);
				mHolder.mDeleteBtn=(ImageButton) convertView.findViewById(R.id.share_delete_imgbtn);
				convertView.setTag(mHolder);
			}else{
				mHolder=(ShareHolder) convertView.getTag();
			}
			// getView indexes the list without a bound check, so the nested ListView must be
			// notified after every change to the list's size.
			ArrayList<String>shareList=mDevice.getPrivateShareList();
			LogUtil.d("name", shareList.get(position)+"  , position = "+position);
			mHolder.mShareNameTv.setText(shareList.get(position));
			mHolder.mDeleteBtn.setTag(position);
			mHolder.mDeleteBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The index comes from the button's tag set in this bind. The request sends
					// the account at the position captured when the listener was made, which is
					// the same value.
					final int index=(Integer)v.getTag();
					showProgressDialog();
					Velravik.getSession().shareDevice(1, mDevice.getDeviceId(),ShareActionType.CANCEL_SHARE, mDevice.getPrivateShareList().get(position),new PlatformResultHandler() {
						@Override
						public void onSuccess(PlatformResult result) {
							dismissProgressDialog();
							// The account is removed by index only after success, and the nested
							// list is resized. When the last account goes, the device becomes NONE
							// and the outer list refreshes, which hides its toggle and may move it
							// to the other spinner filter.
							mDevice.getPrivateShareList().remove(index);
							if(mShareListViewMap.containsKey(mDevice.getDeviceId())){
								setListViewHeightBasedOnChildren(mShareListViewMap.get(mDevice.getDeviceId()));
								((SharePersonalAdapter)mShareListViewMap.get(mDevice.getDeviceId()).getAdapter()).notifyDataSetChanged();
							}
							if(mDevice.getPrivateShareList().size()==0){
								mDevice.setShareType(ShareType.NONE);
								refreshListView();
							}
						}
						
						@Override
						public void onOtherFailure(PlatformResult result, HttpException exception) {
							dismissProgressDialog();
							new HttpExceptionHandler(context).handler(exception);
						}
						
						@Override
						public void onCommandExecFailure(PlatformResult result, int errorCode) {
							dismissProgressDialog();
							ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
						}
					});
				}
			});
			return convertView;
		}
		
		private class ShareHolder{
			private TextView mShareNameTv;
			private ImageButton mDeleteBtn;
		}
	}
	
	private class SpinnerAdapter extends BaseAdapter{
		/**
		 * The entries are read in a field initializer through getResources(), so the adapter must
		 * be built while the fragment is attached, as onCreateView does. Their order sets which
		 * SPINNER_INDEX each position means.
		 */
		List<String>devCateGoryList=Arrays.asList(getResources().getStringArray(R.array.dev_show_category)); 
		
		@Override
		public int getCount() {
			return devCateGoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return devCateGoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpinnerHolder holder;
			if(convertView==null){
				holder=new SpinnerHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_spinner_dev_category, null);
				holder.textView=(TextView) convertView.findViewById(R.id.dev_categroy_tv);
				convertView.setTag(holder);
			}else{
				holder=(SpinnerHolder) convertView.getTag();
			}
			holder.textView.setText(devCateGoryList.get(position));
			return convertView;
		}
		private class SpinnerHolder{
			TextView textView;
		}
		
	}
}
