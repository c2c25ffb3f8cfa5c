/*
 * Shows a device list beside up to four live video panes, and lets the user play, arrange and
 * manage devices. The login mode (account, local or public) decides which device list feeds the
 * adapter, which spinner entries appear and which bottom-bar actions stay visible.
 * currentSelectFrame is the shared index of the selected pane. The title, the row highlight, the
 * bottom-bar actions and previous/next all read it. Lists are filled by platform requests, a LAN
 * search or paged public requests, and platform replies sent to this fragment are routed by
 * request command in onSuccess and the two failure callbacks. Split and full-screen toggles attach
 * or remove pane fragments, change their screen state and hide the surrounding chrome.
 */
package com.velravik.video.pad.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.DeviceAddTypeActivity;
import com.velravik.video.pad.activity.DeviceCloudServiceInfoActivity;
import com.velravik.video.pad.activity.DeviceCloudServiceOpenActivity;
import com.velravik.video.pad.activity.DeviceSettingActivity;
import com.velravik.video.pad.activity.MainActivity;
import com.velravik.video.pad.activity.MessageActivity;
import com.velravik.video.pad.activity.RecordVideoActivity;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.constant.ScreenState;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.LiveVideoFragment.OnClickBottomBarItemListener;
import com.velravik.video.pad.fragment.LiveVideoFragment.OnClickVideoListener;
import com.velravik.video.pad.fragment.LiveVideoFragment.OnDvrScreenShowFullBtnListener;
import com.velravik.video.pad.fragment.LiveVideoFragment.OnVideoStateChangeListener;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.DeviceUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.LocationUtils;
import com.velravik.video.pad.view.PullToRefreshListView;
import com.velravik.video.pad.view.PullToRefreshListView.OnLoadMoreListener;
import com.velravik.video.pad.view.PullToRefreshListView.OnRefreshListener;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDevice;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.CloudState;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.entity.CloudStateInfo;
import com.velravik.video.sdk.platform.entity.DeviceChannel;
import com.velravik.video.sdk.platform.entity.HistoryCloudOrder;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudServiceCurrentOrderResult;
import com.velravik.video.sdk.platform.result.GetCloudStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.GetPublicDeviceListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainDeviceFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener, OnDvrScreenShowFullBtnListener, OnRefreshListener, PlatformResultHandler,
		OnItemSelectedListener, OnVideoStateChangeListener, OnClickVideoListener, OnClickBottomBarItemListener,
		OnLoadMoreListener {

	/**
	 * Request id passed with the public-device refresh call in onRefresh.
	 */
	private final int REQUEST_OPERATE_REFRESH = 10;
	private final int REQUEST_OPERATE_LOAD_MORE = 20;

	/**
	 * Platform session read in initData and used for list, cloud, collection, share and delete
	 * calls. Its username also keys thumbnail lookups, and bindData falls back to the "local" key
	 * when it is null.
	 */
	private Session session;
	private View layoutContainer;
	private View layoutTitle;
	private View layoutType;
	private View layoutBottom;
	private View layoutBottomCollection;
	private View layoutBottomShare;
	private View layoutBottomMore;
	private PullToRefreshListView listView;
	private Spinner spinner;

	private ImageButton ibtnSplit;
	private ImageButton ibtnFourFullscreen;
	private TextView tvDeviceType;
	private TextView tvDeviceArrow;
	private TextView tvDeviceName;
	private ImageView ivBottomCollection;
	private ImageView ivVerLine;
	/**
	 * Row containers for the panes: showOneSplit shows group 1 when the selected pane index is 2
	 * or 3 and group 0 otherwise, so group 0 holds panes 0 and 1 and group 1 holds panes 2 and 3.
	 */
	private View[] layoutVideoGroup = new View[2];
	/**
	 * Background view per pane. In split mode the selected pane's view gets the highlight shape
	 * and the others are made transparent.
	 */
	private View[] layoutVideo = new View[4];

	private ProgressDialog mWaitProgressDialog;// 等待框

	/**
	 * Stays null until the spinner's first onItemSelected call under an account login. Its
	 * getNum() is then sent as the request id of getDeviceList and compared with the reply's id in
	 * onSuccess.
	 */
	private GetType listType = null;
	private DeviceAdapter adapter;
	private PopupWindow popupWindow;

	/**
	 * Set true in initData so the first onStart skips the manual refresh. The initial data came
	 * from the application cache, and later onStart calls refresh the list.
	 */
	private boolean isFirstCreate = false;
	private boolean isSplit = false;
	private boolean isOneFullScreen = false;
	private boolean isFourFullScreen = false;
	private boolean isDvrFullScreen = false;

	/**
	 * Container padding saved by showFullScreen before it zeroes the padding, and restored by
	 * showNormalScreen.
	 */
	private int containerPaddingLeft;
	private int containerPaddingTop;
	private int containerPaddingRight;
	private int containerPaddingBottom;

	/**
	 * The array index equals the id given in initLiveVideoFragment and the pos that onClickVideo
	 * receives.
	 */
	private LiveVideoFragment[] videoFragment = new LiveVideoFragment[4];
	/**
	 * Index 0 to 3 of the pane that list taps, bottom-bar actions and previous/next act on. It
	 * starts at 0, the only pane attached at creation.
	 */
	private int currentSelectFrame;
	/**
	 * Timer and task that hide the four-screen full-screen button 5 seconds after a pane tap. Both
	 * are replaced on every tap in split mode.
	 */
	private Timer fourFullScreenTimer;
	private TimerTask fourFullScreenTimerTask;

	private List<Device> attentionDeviceList; // 关注的设备列表
	private List<Device> shareDeviceList; // 共享给我的设备列表
	private List<Device> myDeviceList; // 我的设备列表
	private List<Device> locaDeviceList; // 本地设备列表
	private List<Device> mPublicDevList;

	/**
	 * Page number of the public list. A refresh resets it to 1, and load-more increments it before
	 * the request. It is decremented again when the page is empty or the request fails, so after
	 * page 1 an empty page 2 leaves it at 1 and the next attempt asks for page 2 again.
	 */
	int currentPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_device, null);
		// Order matters: initData creates the four panes that setListener registers callbacks on,
		// and the device lists that initViews hands to the adapter.
		initData();
		findViews(view);
		setListener();
		initViews();

		return view;
	}

	/**
	 * Account login reuses the lists cached on the application object, so the first screen shows
	 * without a request. Local login registers a new empty list with the application, and public
	 * login starts with an empty list that onRefresh fills.
	 */
	private void initData() {
		isFirstCreate = true;
		session = Velravik.getSession();
		if (AccountUtil.isAuthorLogin()) {
			myDeviceList = app.getMyDeviceList();
			shareDeviceList = app.getShareDeviceList();
			attentionDeviceList = app.getAttentionDeviceList();
		} else if (AccountUtil.isLocalLogin()) {
			locaDeviceList = new ArrayList<Device>();
			app.setLocalDeviceeList(locaDeviceList);
		} else if (AccountUtil.isPublicLogin()) {
			mPublicDevList = new ArrayList<Device>();
		}

		// 初始化视频播放页面
		initLiveVideoFragment();
	}

	private void findViews(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_main_device_list);
		spinner = (Spinner) view.findViewById(R.id.spinner_main_device_type);
		ibtnSplit = (ImageButton) view.findViewById(R.id.ibtn_main_device_split);
		ibtnFourFullscreen = (ImageButton) view.findViewById(R.id.ibtn_main_device_fullscreen_four);
		tvDeviceType = (TextView) view.findViewById(R.id.tv_main_device_title_type);
		tvDeviceArrow = (TextView) view.findViewById(R.id.tv_main_device_title_arrow);
		tvDeviceName = (TextView) view.findViewById(R.id.tv_main_device_title_name);

		layoutVideoGroup[0] = view.findViewById(R.id.layout_main_device_live_video_group_0);
		layoutVideoGroup[1] = view.findViewById(R.id.layout_main_device_live_video_group_1);

		layoutVideo[0] = view.findViewById(R.id.layout_main_device_live_video_0_bg);
		layoutVideo[1] = view.findViewById(R.id.layout_main_device_live_video_1_bg);
		layoutVideo[2] = view.findViewById(R.id.layout_main_device_live_video_2_bg);
		layoutVideo[3] = view.findViewById(R.id.layout_main_device_live_video_3_bg);

		layoutContainer = view.findViewById(R.id.layout_main_device_container);
		layoutTitle = view.findViewById(R.id.layout_main_device_title);
		layoutType = view.findViewById(R.id.layout_main_device_type);
		layoutBottom = view.findViewById(R.id.layout_main_device_bottom);
		layoutBottomCollection = view.findViewById(R.id.layout_main_device_bottom_collection);
		layoutBottomShare = view.findViewById(R.id.layout_main_device_bottom_share);
		ivBottomCollection = (ImageView) view.findViewById(R.id.iv_main_device_bottom_collection);
		layoutBottomMore = view.findViewById(R.id.layout_main_device_bottom_more);
		ivVerLine = (ImageView) view.findViewById(R.id.iv_main_device_ver_line);
	}

	/**
	 * Registers this fragment for list, spinner, button and bottom-bar events, and for the state,
	 * previous/next and DVR full-button callbacks of each of the four panes.
	 */
	private void setListener() {
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		spinner.setOnItemSelectedListener(this);
		ibtnSplit.setOnClickListener(this);
		ibtnFourFullscreen.setOnClickListener(this);

		layoutBottomCollection.setOnClickListener(this);
		layoutBottomShare.setOnClickListener(this);
		layoutBottomMore.setOnClickListener(this);
		for (int i = 0; i < 4; i++) {
			videoFragment[i].setOnVideoStateChangeListener(this);
			videoFragment[i].setOnClickPreNextListener(this);
			videoFragment[i].setOnDvrScreenShowFullBtnListener(this);
		}
	}

	/**
	 * Local and public logins hide the collection, share and more items and the divider, leaving
	 * only the account login with the bottom-bar actions. Public login also drops the long-press
	 * menu and enables paged load-more.
	 */
	private void initViews() {
		if (AccountUtil.isAuthorLogin()) {
			// The order of this string array must match positions 0, 1 and 2 in onItemSelected,
			// which map to MINE, ATTENTION and SHARE_WITH_ME.
			spinner.setAdapter(new SpinnerAdapter(getResources().getStringArray(R.array.main_device_type_for_account)));

			// Starts on the owned list, which matches the MINE type set by the spinner's first
			// callback.
			adapter = new DeviceAdapter(myDeviceList);
			listView.setAdapter(adapter);
			listView.setCanRefresh(true);
		} else if (AccountUtil.isLocalLogin()) {
			layoutBottomCollection.setVisibility(View.GONE);
			layoutBottomShare.setVisibility(View.GONE);
			layoutBottomMore.setVisibility(View.GONE);
			ivVerLine.setVisibility(View.GONE);
			spinner.setAdapter(new SpinnerAdapter(getResources().getStringArray(R.array.main_device_type_for_local)));
			adapter = new DeviceAdapter(locaDeviceList);
			listView.setAdapter(adapter);
			listView.setCanRefresh(true);
		} else if (AccountUtil.isPublicLogin()) {
			layoutBottomCollection.setVisibility(View.GONE);
			layoutBottomShare.setVisibility(View.GONE);
			layoutBottomMore.setVisibility(View.GONE);
			ivVerLine.setVisibility(View.GONE);
			listView.setOnItemLongClickListener(null);
			listView.setOnLoadListener(this);
			spinner.setAdapter(new SpinnerAdapter(getResources().getStringArray(R.array.main_device_type_for_public)));
			adapter = new DeviceAdapter(mPublicDevList);
			listView.setAdapter(adapter);
			listView.setCanRefresh(true);
			listView.setCanLoadMore(true);
		}
	}

	/**
	 * Creates all four panes but attaches only pane 0. showFourSplit attaches the other three
	 * later. The click listener is set on every pane, including the ones not yet attached.
	 */
	private void initLiveVideoFragment() {
		videoFragment[0] = new LiveVideoFragment();
		videoFragment[0].setId(0);
		videoFragment[1] = new LiveVideoFragment();
		videoFragment[1].setId(1);
		videoFragment[2] = new LiveVideoFragment();
		videoFragment[2].setId(2);
		videoFragment[3] = new LiveVideoFragment();
		videoFragment[3].setId(3);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.layout_main_device_live_video_0, videoFragment[0]);
		// commitAllowingStateLoss does not throw if the activity state was already saved, at the
		// cost of the transaction possibly being lost on restore.
		transaction.commitAllowingStateLoss();
		videoFragment[0].setScreenState(ScreenState.one);
		for (int i = 0; i < 4; i++) {
			videoFragment[i].setOnClickVideoListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first start after creation skips the refresh. Every later start reloads the
		// list through the pull-to-refresh path.
		if (isFirstCreate) {
			isFirstCreate = false;
		} else {
			listView.pull2RefreshManually();
		}
	}

	@Override
	public void onClick(View v) {
		// The split button toggles between the one-pane and four-pane layouts.
		if (v == ibtnSplit) {
			if (isSplit) {
				showOneSplit();
			} else {
				showFourSplit();
			}
		} else if (v == layoutBottomCollection) {
			onClickCollection();
		} else if (v == layoutBottomShare) {
			onClickShare();
		} else if (v == layoutBottomMore) {
			// Opens the more popup for the device in the selected pane. onClickMore does nothing
			// when that pane has no device.
			onClickMore(v, videoFragment[currentSelectFrame].getCurrentDevice());
		} else if (v == ibtnFourFullscreen) {
			oncClickFourFullScreen();
		}
	}

	/**
	 * Last device tapped, long-pressed or chosen for cloud service. onSuccess reads it when the
	 * current cloud order reply arrives.
	 */
	private Device mLongClickDevice;

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The list view's position is offset by one from the adapter's data, so position 1 is
		// device 0. The same offset is used in onItemLongClick.
		Device device = this.adapter.list.get(position - 1);
		mLongClickDevice = device;
		OnlineType onLineType = device.getOnlineType();

		if (onLineType != OnlineType.ONLINE) {
			// 设备不在线时，不能进行直播
			ToastUtil.showToast(R.string.main_device_offline);
		} else {
			// A device with no type, or of type NVR_DANA, is ignored without any message.
			DeviceType type = device.getDeviceType();
			if (null != type) {
				if (type == DeviceType.NVR_DANA) {
					// DVR-N 订制型设备不予以播放
					return;
				}
			} else {
				return;
			}
			// Keeps one device in one pane. If another pane is actively streaming this device,
			// playback is refused. If that pane holds it but is idle, its device is cleared so the
			// selected pane can take it.
			for (int i = 0; i < 4; i++) {
				if (i != currentSelectFrame) {
					Device dev = videoFragment[i].getCurrentDevice();
					if (device.equals(dev)) {
						CmdState state = videoFragment[i].getVideoStatus();
						if (state != CmdState.idle) {
							// 设备已经在别的窗口播放
							ToastUtil.showToast(R.string.main_device_playing_by_other);
							return;
						} else {
							// 设备在别的窗口播放但处于空闲状态，停止播放直播视频流
							videoFragment[i].setDevice(null);
						}
					}
				}
			}

			videoFragment[currentSelectFrame].playLiveVideo(device);
			videoFragment[currentSelectFrame].hideControlBar();
			// Hides the four-screen full-screen button whenever playback starts in the selected
			// pane.
			ibtnFourFullscreen.setVisibility(View.GONE);
			// Rebinds the tapped row at once. notifyDataSetChanged then redraws every row so the
			// previously highlighted row loses its highlight.
			DeviceHolder holder = (DeviceHolder) view.getTag();
			holder.bindData(device);
			updateTitle(device);
			// 更改选中的DeviceItem背景
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnVideoStateChange(LiveVideoFragment fragment, Device device, CmdState state) {
		// Only the selected pane's state changes refresh the row highlight and title. Changes in
		// other panes are ignored here.
		if (fragment == videoFragment[currentSelectFrame]) {
			adapter.notifyDataSetChanged();
			updateTitle(device);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

		// Android calls onItemSelected once after a spinner adapter is set. Under account login
		// that first call only sets MINE and returns without a request, because the cached owned
		// list is already shown.
		if (AccountUtil.isAuthorLogin()) {
			// 第一次加载数据不用通过网络请求
			if (listType == null) {
				listType = GetType.MINE;
				this.adapter.notifyDataSetChanged();
				return;
			}
			// Shows the cached list for the chosen type at once when it exists, then the refresh
			// below fetches fresh data under the new listType.
			if (position == 0) {
				listType = GetType.MINE;
				if (myDeviceList != null) {
					this.adapter.setDataSource(myDeviceList);
				}
			} else if (position == 1) {
				listType = GetType.ATTENTION;
				if (attentionDeviceList != null) {
					this.adapter.setDataSource(attentionDeviceList);
				}
			} else if (position == 2) {
				listType = GetType.SHARE_WITH_ME;
				if (shareDeviceList != null) {
					this.adapter.setDataSource(shareDeviceList);
				}
			}
		}

		LogUtil.d("MainDeviceFragment", "Sinnper 被选择了 / listType : " + listType);
		// Every selection in any login mode triggers a refresh. In local and public mode the
		// position is not read, so all entries reload the same source.
		listView.pull2RefreshManually();
		// 更改下拉框,需要用新的数据源重现加载
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

	/**
	 * Redraws the rows without changing the adapter's data source.
	 */
	public void notifyListRefreshed() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设备下拉列表刷新
	 */
	@Override
	public void onRefresh() {
		if (AccountUtil.isAuthorLogin()) {
			// The request id is listType's number, so onSuccess can tell which list a reply
			// belongs to. Page 1 with size 65535 asks for up to 65535 devices at once.
			// Precondition: listType must already be set by the spinner callback, because getNum()
			// is called on it.
			session.getDeviceList(listType.getNum(), listType, 1, 65535, this);
		} else if (AccountUtil.isLocalLogin()) {
			// Searches the LAN for devices of every type. A success replaces the local list and
			// hands it to the application again. A failure only ends the refresh animation and
			// keeps the old rows.
			Connection.searchLanDevice(0, DeviceType.ALL, new DeviceResultHandler() {

				@Override
				public void onSuccess(DeviceResult result) {
					listView.onRefreshComplete();
					List<LanDevice> mLocalDeviceList = ((SearchLanDeviceResult) result).getLanDeviceList();
					if (locaDeviceList == null) {
						locaDeviceList = new ArrayList<Device>();
					} else {
						locaDeviceList.clear();
					}
					// transformLan returns a new list that replaces the field. The application is
					// therefore given the new list, and the adapter is repointed to it.
					locaDeviceList = Device.transformLan(mLocalDeviceList);
					app.setLocalDeviceeList(locaDeviceList);
					if (adapter == null) {
						adapter = new DeviceAdapter(locaDeviceList);
						listView.setAdapter(adapter);
					} else {
						adapter.setDataSource(locaDeviceList);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(DeviceResult result, int errorCode) {
					listView.onRefreshComplete();
				}
			});
		} else if (AccountUtil.isPublicLogin()) {
			// A refresh always restarts at page 1 with 20 devices per page.
			currentPage = 1;
			Session.getPublicDeviceList(REQUEST_OPERATE_REFRESH, currentPage, 20, new PlatformResultHandler() {

				@Override
				public void onSuccess(PlatformResult result) {
					listView.onRefreshComplete();
					PlatformCmd cmd = result.getRequestCommand();
					if (cmd == PlatformCmd.getPublicDeviceList) {
						GetPublicDeviceListResult ret = (GetPublicDeviceListResult) result;
						if (mPublicDevList == null) {
							mPublicDevList = new ArrayList<Device>();
						} else {
							mPublicDevList.clear();
						}
						List<Device> devices = Device.transform(ret.getDeviceList());
						// 把在线和离线的设备分开排列
						DeviceUtil.sortOnlineDevice(devices, mPublicDevList);
						if (adapter == null) {
							adapter = new DeviceAdapter(mPublicDevList);
							listView.setAdapter(adapter);
						} else {
							adapter.setDataSource(mPublicDevList);
							adapter.notifyDataSetChanged();
						}
					}

				}

				@Override
				public void onOtherFailure(PlatformResult result, HttpException exception) {
					listView.onRefreshComplete();
				}

				@Override
				public void onCommandExecFailure(PlatformResult result, int errorCode) {
					listView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments the page. For example, after a refresh on page 1 this requests page 2.
		++currentPage;
		Session.getPublicDeviceList(1, currentPage, 20, new PlatformResultHandler() {

			@Override
			public void onSuccess(PlatformResult result) {
				listView.onLoadMoreComplete();
				PlatformCmd cmd = result.getRequestCommand();
				if (cmd == PlatformCmd.getPublicDeviceList) {
					GetPublicDeviceListResult ret = (GetPublicDeviceListResult) result;
					List<Device> devices = Device.transform(ret.getDeviceList());
					// An empty page shows a toast and rolls the page back without touching the
					// list.
					if (devices == null || devices.size() == 0) {
						currentPage--;
						ToastUtil.showToast(R.string.nothing, Toast.LENGTH_LONG);
						return;
					}
					if (mPublicDevList == null) {
						mPublicDevList = new ArrayList<Device>();
					}
					// 把在线和离线的设备分开排列
					DeviceUtil.sortOnlineDevice(devices, mPublicDevList);
					if (adapter == null) {
						adapter = new DeviceAdapter(mPublicDevList);
						listView.setAdapter(adapter);
					} else {
						adapter.setDataSource(mPublicDevList);
						adapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException exception) {
				// Failures roll the page back so the same page is asked for next time.
				currentPage--;
				listView.onLoadMoreComplete();
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				currentPage--;
				listView.onLoadMoreComplete();
			}
		});
	}

	/**
	 * 主动去请求我的设备列表的云存储状态
	 */
	public void requestMyDevicesCloudState(List<Device> devList) {
		if (devList.size() == 0) {
			return;
		}
		ArrayList<DeviceChannel> devInfoList = new ArrayList<DeviceChannel>();
		for (Device dev : devList) {
			DeviceChannel devInfo = new DeviceChannel(dev.getDeviceId(), 1);
			devInfoList.add(devInfo);
		}
		session.getCloudState(1, devInfoList, this);
	}

	@Override
	public void onSuccess(PlatformResult result) {
		// Device list reply: stores the list in the application cache and re-reads the field from
		// the cache, so the field and the cache hold the same list.
		if (result.getRequestCommand() == PlatformCmd.getDeviceList) {
			listView.onRefreshComplete();
			GetDeviceListResult ret = (GetDeviceListResult) result;
			List<Device> list = Device.transform(ret.getDeviceList());
			// The request id tells which list this reply fills. Only the owned list triggers a
			// cloud-state request, since bindData shows the cloud icon only for the MINE type.
			if (ret.getRequestId() == GetType.MINE.getNum()) {
				app.setMyDeviceList(list);
				myDeviceList = app.getMyDeviceList();
				requestMyDevicesCloudState(myDeviceList);
			} else if (ret.getRequestId() == GetType.ATTENTION.getNum()) {
				app.setAttentionDeviceList(list);
				attentionDeviceList = app.getAttentionDeviceList();
			} else if (ret.getRequestId() == GetType.SHARE_WITH_ME.getNum()) {
				app.setShareDeviceList(list);
				shareDeviceList = app.getShareDeviceList();
			}

			// The adapter switches only if the reply matches the type shown now. For example, if
			// MINE was requested and the user then picked ATTENTION, the late MINE reply updates
			// only the cache and field, and the attention rows stay on screen.
			if (listType.getNum() == result.getRequestId()) {
				this.adapter.setDataSource(list);
				this.adapter.notifyDataSetChanged();
			}
		} else if (result.getRequestCommand() == PlatformCmd.getCloudState) { // 刷新我的设备列表云存储状态
			// Matches states to owned devices by device id. A device missing from the reply keeps
			// its previous cloud state, and each device stops at its first match.
			List<CloudStateInfo> cloudStateInfoList = ((GetCloudStateResult) result).getCloudStates();
			for (Device dev : myDeviceList) {
				for (CloudStateInfo devCloudState : cloudStateInfoList) {
					if (dev.getDeviceId().equals(devCloudState.getDeviceId())) {
						dev.setCloudState(devCloudState.getCloudState());
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if (result.getRequestCommand() == PlatformCmd.getCloudServiceCurrentOrder) {
			disMissWaitDialog();
			// A null order opens the page for opening the service, and an existing order opens its
			// details. Both use channel 1.
			HistoryCloudOrder historyCloudOrder = ((GetCloudServiceCurrentOrderResult) result).getCloudOrder();
			// Uses the device whose cloud service row was last chosen in the more popup.
			Device device = mLongClickDevice;
			if (historyCloudOrder == null) {
				// 没有当前订单，进入开通界面
				DeviceCloudServiceOpenActivity.startActivity(context, device.getDeviceId(), 1);
			} else {
				DeviceCloudServiceInfoActivity.startActivity(context, historyCloudOrder.getCloudService(),
						device.getDeviceId(), 1,
						historyCloudOrder.getOrderId(), historyCloudOrder.getServiceTime(),
						historyCloudOrder.getStartTime(), historyCloudOrder.getExpireTime());
			}
		}
	}

	/**
	 * Ends the refresh or closes the wait dialog for the matching request, then shows the platform
	 * error text. The error text is shown for every command, including collection changes sent
	 * with this fragment as handler.
	 */
	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		if (result.getRequestCommand() == PlatformCmd.getDeviceList) {
			listView.onRefreshComplete();
		} else if (result.getRequestCommand() == PlatformCmd.getCloudState) {

		} else if (result.getRequestCommand() == PlatformCmd.getCloudServiceCurrentOrder) {
			disMissWaitDialog();
		}
		ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
	}

	/**
	 * Same routing as onCommandExecFailure, but the error is an HTTP exception and goes to
	 * HttpExceptionHandler instead of a toast.
	 */
	@Override
	public void onOtherFailure(PlatformResult result, HttpException exception) {
		if (result.getRequestCommand() == PlatformCmd.getDeviceList) {
			listView.onRefreshComplete();
		} else if (result.getRequestCommand() == PlatformCmd.getCloudState) {

		} else if (result.getRequestCommand() == PlatformCmd.getCloudServiceCurrentOrder) {
			disMissWaitDialog();
		}
		new HttpExceptionHandler(context).handler(exception);
	}

	/**
	 * Keeps a reference to whichever list it is given. setDataSource only swaps that reference, so
	 * callers must call notifyDataSetChanged. The list field is also read directly by onItemClick,
	 * onItemLongClick and the previous/next handlers.
	 */
	private class DeviceAdapter extends BaseAdapter {

		private List<Device> list;

		public DeviceAdapter(List<Device> list) {
			this.list = list;
		}

		public void setDataSource(List<Device> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int id) {
			return list.get(id);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Device device = list.get(position);
			DeviceHolder holder;
			// Inflates a row only when no recycled view is given, and keeps its holder in the view
			// tag for reuse.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.list_item_main_device_list, null);
				holder = new DeviceHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DeviceHolder) convertView.getTag();
			}
			holder.bindData(device);
			return convertView;
		}

	}

	private class DeviceHolder {
		private View layoutThumbnailBackGround;
		private ImageView ivThumbnail;
		private ImageView ivIcon;
		private TextView tvLocation;
		private TextView tvName;
		private ImageView ivOnlineType;
		private ImageView ivCloudServiceState;

		public DeviceHolder(View view) {
			layoutThumbnailBackGround = view.findViewById(R.id.layout_main_device_list_item_bg);
			ivThumbnail = (ImageView) view.findViewById(R.id.iv_main_device_list_item_thumbnail);
			ivIcon = (ImageView) view.findViewById(R.id.iv_main_device_list_item_icon);
			tvLocation = (TextView) view.findViewById(R.id.tv_main_device_list_item_location);
			tvName = (TextView) view.findViewById(R.id.iv_main_device_list_item_name);
			ivOnlineType = (ImageView) view.findViewById(R.id.iv_main_device_list_item_online_type);
			ivCloudServiceState = (ImageView) view.findViewById(R.id.cloud_service_state_iv);
		}

		/**
		 * Fills one row from a device. Rows are redrawn on every notifyDataSetChanged, so the
		 * highlight and icons always follow the current pane and list type.
		 */
		public void bindData(Device device) {
			// 名称
			String name = device.getAlias();
			// An empty or null alias falls back to the device id. updateTitle uses the same rule.
			if (TextUtils.isEmpty(name)) {
				name = device.getDeviceId();
			}
			tvName.setText(name);

			LogUtil.d("MainDeviceFragment",
					"id : " + device.getDeviceId() + " / ip : " + device.getIp() + " / location : "
							+ device.getLocation());
			// 地址
			if (AccountUtil.isAuthorLogin()) {
				LocationUtils.setLocation(tvLocation, device.getDeviceId(), device.getIp(), device.getLocation());
			} else if (AccountUtil.isLocalLogin()) {
				tvLocation.setText(device.getIp());
			} else if (AccountUtil.isPublicLogin()) {
				LocationUtils.setLocation(tvLocation, device.getDeviceId(), device.getIp(), device.getLocation());
			}
			// 在线状态
			if (device.getOnlineType() == OnlineType.ONLINE) {
				ivOnlineType.setImageResource(R.drawable.online);
			} else {
				ivOnlineType.setImageResource(R.drawable.offline_black);
			}
			// 背景色
			if (device.equals(videoFragment[currentSelectFrame].getCurrentDevice())) {
				layoutThumbnailBackGround.setBackgroundResource(R.drawable.bg_main_device_item_shape);
			} else {
				layoutThumbnailBackGround.setBackgroundResource(android.R.color.transparent);
			}
			// 缩略图
			Bitmap bitmap;

			// Thumbnails are looked up by session username and device id, or by "local" and device
			// id when there is no session.
			if (session != null) {
				bitmap = FileUtils.getDeviceThumb(session.getUsername(), device.getDeviceId());
			} else {
				bitmap = FileUtils.getDeviceThumb("local", device.getDeviceId());
			}
			// Without a thumbnail the image is cleared and the placeholder icon is shown instead.
			if (bitmap == null) {
				ivThumbnail.setImageBitmap(null);
				ivIcon.setVisibility(View.VISIBLE);
			} else {
				ivThumbnail.setImageBitmap(bitmap);
				ivIcon.setVisibility(View.GONE);
			}

			// 云存储图标
			if (listType == GetType.MINE && device.getCloudState() == CloudState.OPENED) {
				ivCloudServiceState.setVisibility(View.VISIBLE);
			} else {
				ivCloudServiceState.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showFourSplit() {

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The selected pane is already attached to its own container, so only the other three are
		// added. For example, with pane 2 selected, panes 0, 1 and 3 are added.
		if (currentSelectFrame != 0) {
			transaction.add(R.id.layout_main_device_live_video_0, videoFragment[0]);
		}
		if (currentSelectFrame != 1) {
			transaction.add(R.id.layout_main_device_live_video_1, videoFragment[1]);
		}
		if (currentSelectFrame != 2) {
			transaction.add(R.id.layout_main_device_live_video_2, videoFragment[2]);
		}
		if (currentSelectFrame != 3) {
			transaction.add(R.id.layout_main_device_live_video_3, videoFragment[3]);
		}
		transaction.commitAllowingStateLoss();
		isSplit = true;
		ibtnSplit.setImageResource(R.drawable.main_device_title_split_four);
		// In split mode the selected pane's background carries the highlight shape.
		layoutVideo[currentSelectFrame].setBackgroundResource(R.drawable.bg_main_device_item_shape);

		layoutVideoGroup[0].setVisibility(View.VISIBLE);
		layoutVideoGroup[1].setVisibility(View.VISIBLE);
		// All four panes move to the four state and redraw, and the DVR paging control is hidden
		// while split.
		for (int i = 0; i < 4; i++) {
			layoutVideo[i].setVisibility(View.VISIBLE);
			videoFragment[i].setScreenState(ScreenState.four);
			videoFragment[i].updateScreen();
			// 分割的时候隐藏dvr左右滑动控制
			videoFragment[i].showDvrViewPager(false);
		}

	}

	/**
	 * Removes every pane except the selected one, which keeps its stream and container.
	 */
	private void showOneSplit() {
		isSplit = false;
		ibtnSplit.setImageResource(R.drawable.main_device_title_split_one);
		layoutVideo[currentSelectFrame].setBackgroundResource(android.R.color.transparent);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < 4; i++) {
			if (i != currentSelectFrame) {
				transaction.remove(videoFragment[i]);
			}
		}
		transaction.commitAllowingStateLoss();
		// The selected pane goes to the one-pane state and shows the DVR pager unless it plays an
		// IPC. The others go to the hide state and their backgrounds are hidden.
		for (int i = 0; i < 4; i++) {
			if (i == currentSelectFrame) {
				videoFragment[i].setScreenState(ScreenState.one);
				layoutVideo[i].setVisibility(View.VISIBLE);
				if (videoFragment[i].getCurrentDevType() != DeviceType.IPC) {
					videoFragment[i].showDvrViewPager(true);
				}
			} else {
				videoFragment[i].setScreenState(ScreenState.hide);
				layoutVideo[i].setVisibility(View.GONE);
			}
		}

		// Shows only the row group that holds the selected pane: panes 0 and 1 are in group 0, and
		// panes 2 and 3 are in group 1.
		if (currentSelectFrame > 1) {
			layoutVideoGroup[0].setVisibility(View.GONE);
			layoutVideoGroup[1].setVisibility(View.VISIBLE);
		} else {
			layoutVideoGroup[0].setVisibility(View.VISIBLE);
			layoutVideoGroup[1].setVisibility(View.GONE);
		}
		videoFragment[currentSelectFrame].updateScreen();
		ibtnFourFullscreen.setVisibility(View.GONE);
	}

	@Override
	public boolean onClickVideo(LiveVideoFragment fragment, int pos) {
		// Pane taps act only in split mode. The tapped pane becomes the selected one, the title
		// follows its device and only its background is highlighted. The method always returns
		// false.
		if (isSplit) {
			for (int i = 0; i < 4; i++) {
				if (i == pos) {
					layoutVideo[i].setBackgroundResource(R.drawable.bg_main_device_item_shape);
					currentSelectFrame = i;
					Device device = videoFragment[i].getCurrentDevice();
					updateTitle(device);
				} else {
					layoutVideo[i].setBackgroundResource(android.R.color.transparent);
				}
			}
			// 处理点击4分屏显示 全屏按钮 逻辑
			if (fourFullScreenTimer != null) {
				fourFullScreenTimer.cancel();
				fourFullScreenTimer = null;
			}

			if (fourFullScreenTimerTask != null) {
				fourFullScreenTimerTask.cancel();
				fourFullScreenTimerTask = null;
			}
			fourFullScreenTimer = new Timer();
			fourFullScreenTimerTask = new TimerTask() {

				@Override
				public void run() {
					// The timer runs on a background thread, so the hide is posted to the UI
					// thread. The identity check keeps a runnable queued by an older task from
					// clearing the fields that already belong to a newer timer.
					final TimerTask task = this;
					ibtnFourFullscreen.post(new Runnable() {

						@Override
						public void run() {
							if (fourFullScreenTimerTask == task) {
								fourFullScreenTimer = null;
								fourFullScreenTimerTask = null;
							}
							ibtnFourFullscreen.setVisibility(View.GONE);
						}
					});
				}
			};
			ibtnFourFullscreen.setVisibility(View.VISIBLE);
			// 超过五秒自动隐藏全屏按钮
			fourFullScreenTimer.schedule(fourFullScreenTimerTask, 5000L);
			// Redraws the list so the highlighted row follows the newly selected pane.
			adapter.notifyDataSetChanged();
		}
		return false;
	}

	/**
	 * 刷新播放视频时头部状态栏的状态
	 * 
	 * @param device
	 */
	public void updateTitle(Device device) {
		// The type label comes from the device's source list. Devices with no such list get the
		// local or public label according to the login mode, and the collection icon follows the
		// device's collection state.
		if (device != null) {
			if (device.getGetType() == GetType.MINE) {
				tvDeviceType.setText(R.string.main_device_type_mine);
			} else if (device.getGetType() == GetType.ATTENTION) {
				tvDeviceType.setText(R.string.main_device_type_attention);
			} else if (device.getGetType() == GetType.SHARE_WITH_ME) {
				tvDeviceType.setText(R.string.main_device_type_share);
			} else {
				if (AccountUtil.isLocalLogin()) {
					tvDeviceType.setText(R.string.main_device_tyoe_local);
				} else if (AccountUtil.isPublicLogin()) {
					tvDeviceType.setText(R.string.main_device_type_public);
				}
			}
			String name = device.getAlias();
			if (TextUtils.isEmpty(name)) {
				name = device.getDeviceId();
			}
			tvDeviceName.setText(name);
			tvDeviceArrow.setVisibility(View.VISIBLE);
			tvDeviceName.setVisibility(View.VISIBLE);
			if (device.getCollectionType() == CollectionType.COLLECT) {
				ivBottomCollection.setImageResource(R.drawable.main_device_collection_select);
			} else {
				ivBottomCollection.setImageResource(R.drawable.bg_live_video_bottom_item_collection_selector);
			}
		} else {
			ivBottomCollection.setImageResource(R.drawable.bg_live_video_bottom_item_collection_selector);
			tvDeviceType.setText(R.string.main_device_not_play_any);
			tvDeviceArrow.setVisibility(View.INVISIBLE);
			tvDeviceName.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClickPrevious(Device device) {
		// Walks the adapter list backward to find the closest playable device before the current
		// one. A device from another list than listType starts the search at the end. For example,
		// in [A, B, C] with C playing and all online, B is played. The search does not wrap, and a
		// toast is shown when nothing earlier qualifies.
		List<Device> list = adapter.list;
		int index = list.size() - 1;
		boolean isGet = false;
		if (device.getGetType() != listType) {
			isGet = true;
		}
		while (index >= 0) {
			Device dev = list.get(index);
			// Entries are skipped until the current device is found. The current device itself,
			// offline devices, untyped devices and NVR_DANA devices are never chosen.
			if (!isGet) {
				if (dev.equals(device)) {
					isGet = true;
				}
				index--;
				continue;
			}
			if (dev.equals(device)) {
				index--;
				continue;
			}
			if (dev.getOnlineType() != OnlineType.ONLINE) {
				index--;
				continue;
			}
			DeviceType type = dev.getDeviceType();
			if (null != type) {
				if (type == DeviceType.NVR_DANA) {
					// DVR-N 订制型设备不予以播放
					index--;
					continue;
				}
			} else {
				index--;
				continue;
			}
			videoFragment[currentSelectFrame].playLiveVideo(dev);
			videoFragment[currentSelectFrame].hideControlBar();
			ibtnFourFullscreen.setVisibility(View.GONE);
			// Reuses the pane-tap handling so that in split mode the title, highlight and
			// full-screen button timer are refreshed.
			onClickVideo(videoFragment[currentSelectFrame], currentSelectFrame);
			return;
		}
		ToastUtil.showToast(R.string.main_device_control_previous);
	}

	@Override
	public void onClickNext(Device device) {
		// Mirror of onClickPrevious that walks forward from the current device. For example, in
		// [A, B, C] with A playing and all online, B is played. A toast is shown when nothing
		// later qualifies.
		List<Device> list = adapter.list;
		boolean isGet = false;
		if (device.getGetType() != listType) {
			isGet = true;
		}
		for (int i = 0, size = list.size(); i < size; i++) {
			Device dev = list.get(i);
			if (!isGet) {
				if (dev.equals(device)) {
					isGet = true;
				}
				continue;
			}
			if (dev.equals(device)) {
				continue;
			}
			if (dev.getOnlineType() != OnlineType.ONLINE) {
				continue;
			}
			DeviceType type = dev.getDeviceType();
			if (null != type) {
				if (type == DeviceType.NVR_DANA) {
					// DVR-N 订制型设备不予以播放
					continue;
				}
			} else {
				continue;
			}
			videoFragment[currentSelectFrame].playLiveVideo(dev);
			videoFragment[currentSelectFrame].hideControlBar();
			ibtnFourFullscreen.setVisibility(View.GONE);
			onClickVideo(videoFragment[currentSelectFrame], currentSelectFrame);
			return;
		}
		ToastUtil.showToast(R.string.main_device_control_next);
	}

	@Override
	public void onClickOneFullScreen() {
		// The pane's own full-screen control toggles the one-pane full-screen state.
		if (isOneFullScreen) {
			showNormalScreen();
		} else {
			showFullScreen();
		}
	}

	private void oncClickFourFullScreen() {
		// The four-screen button checks the full-screen flag that matches the current layout, so
		// it also works in one-pane mode.
		if (isSplit) {
			if (isFourFullScreen) {
				showNormalScreen();
			} else {
				showFullScreen();
			}
		} else {
			if (isOneFullScreen) {
				showNormalScreen();
			} else {
				showFullScreen();
			}
		}
	}

	/**
	 * 进入全屏
	 */
	private void showFullScreen() {
		// Only the flag for the current layout is set, and onKeyDown leaves full screen when
		// either flag is set.
		if (isSplit) {
			isFourFullScreen = true;
		} else {
			isOneFullScreen = true;
		}
		layoutTitle.setVisibility(View.GONE);
		layoutType.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		((MainActivity) context).setTitleVisibility(View.GONE);
		// The padding is saved before being zeroed so showNormalScreen can restore it. The host
		// activity must be a MainActivity for the title call above to work.
		containerPaddingLeft = layoutContainer.getPaddingLeft();
		containerPaddingTop = layoutContainer.getPaddingTop();
		containerPaddingRight = layoutContainer.getPaddingRight();
		containerPaddingBottom = layoutContainer.getPaddingBottom();
		layoutContainer.setPadding(0, 0, 0, 0);
		// In split mode the panes stay in the four state and only redraw at the larger size, while
		// one pane switches to the full state.
		if (isSplit) {
			for (int i = 0; i < 4; i++) {
				videoFragment[i].setScreenState(ScreenState.four);
				videoFragment[i].updateScreen();
			}
		} else {
			videoFragment[currentSelectFrame].setScreenState(ScreenState.full);
			videoFragment[currentSelectFrame].updateScreen();
		}
	}

	/**
	 * 退出全屏
	 */
	private void showNormalScreen() {
		// Clears the flag for the current layout, shows the chrome again and restores the padding
		// saved by showFullScreen.
		if (isSplit) {
			isFourFullScreen = false;
		} else {
			isOneFullScreen = false;
		}
		layoutTitle.setVisibility(View.VISIBLE);
		layoutType.setVisibility(View.VISIBLE);
		layoutBottom.setVisibility(View.VISIBLE);
		((MainActivity) context).setTitleVisibility(View.VISIBLE);
		layoutContainer.setPadding(containerPaddingLeft, containerPaddingTop, containerPaddingRight,
				containerPaddingBottom);
		if (isSplit) {
			for (int i = 0; i < 4; i++) {
				videoFragment[i].setScreenState(ScreenState.four);
				videoFragment[i].updateScreen();
			}
		} else {
			videoFragment[currentSelectFrame].setScreenState(ScreenState.one);
			videoFragment[currentSelectFrame].updateScreen();
		}
	}

	/**
	 * 收藏设备与取消收藏设备
	 */
	private void onClickCollection() {
		// Toggles the collection of the device in the selected pane. The local state and icon
		// change right away, without waiting for the reply. The reply comes to this fragment,
		// whose onSuccess has no branch for it, so only failures show a message.
		final Device device = videoFragment[currentSelectFrame].getCurrentDevice();
		if (device == null) {
			// 未播放任何视频
		} else {
			if (device.getCollectionType() == CollectionType.COLLECT) {
				session.setDeviceCollection(0, device.getDeviceId(), CollectionType.NOT_COLLECT, this);
				device.setCollectionType(CollectionType.NOT_COLLECT);
				ivBottomCollection.setImageResource(R.drawable.bg_live_video_bottom_item_collection_selector);
			} else {
				session.setDeviceCollection(0, device.getDeviceId(), CollectionType.COLLECT, this);
				device.setCollectionType(CollectionType.COLLECT);
				ivBottomCollection.setImageResource(R.drawable.main_device_collection_select);
			}
		}
	}

	private void onClickShare() {
		// Only the device owner, whose session username equals the owner account, may share.
		// Others get a tip toast.
		Device device = videoFragment[currentSelectFrame].getCurrentDevice();
		if (device == null) {
			// 未播放任何视频
		} else {
			// 分享
			if (session.getUsername().equals(device.getOwnerAccount())) {
				// 是我的设备，允许分享
				showSharePopupWindow(layoutBottomShare, device);
			} else {
				// 不能分享
				ToastUtil.showToast(R.string.main_device_share_tips);
			}
		}
	}

	/**
	 * Builds the share popup above the anchor. Public sharing is refused if the device is already
	 * public. Private sharing needs an account, and if the device is public, its public share is
	 * cancelled first and the private share is sent in that success callback. The popup closes
	 * right after the request is sent, without waiting for the reply.
	 */
	private void showSharePopupWindow(View anchor, final Device shared) {
		View contentView = context.getLayoutInflater().inflate(R.layout.pop_main_device_share, null);
		TextView tvPublic = (TextView) contentView.findViewById(R.id.tv_main_device_bottom_share_public);
		Button btnOk = (Button) contentView.findViewById(R.id.btn_main_device_bottom_share_private);
		final EditText etAccount = (EditText) contentView.findViewById(R.id.et_main_device_bottom_share_private);
		tvPublic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Device device = shared;
				if (device == null) {
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					if (device.getShareType() == ShareType.PUBLIC) {
						ToastUtil.showToast(R.string.device_manager_have_share_to_square);
						popupWindow.dismiss();
						popupWindow = null;
					} else {
						setSharePublic(device);
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String account = etAccount.getText().toString();
				// An empty account shows a prompt and also closes the popup.
				if (TextUtils.isEmpty(account)) {
					ToastUtil.showToast(R.string.device_manager_input_share_account);
					popupWindow.dismiss();
					popupWindow = null;
				} else {
					final Device device = shared;
					if (device == null) {
						popupWindow.dismiss();
						popupWindow = null;
					} else {
						if (device.getShareType() == ShareType.PUBLIC) {
							session.shareDevice(0, device.getDeviceId(), ShareActionType.CANCEL_PUBLIC_SHARE, null,
									new PlatformResultHandler() {

										@Override
										public void onSuccess(PlatformResult result) {
											device.setShareType(ShareType.NONE);
											setSharePrivate(device, account);
										}

										@Override
										public void onCommandExecFailure(PlatformResult result, int code) {
											ToastUtil.showToast(ErrorCode.getPlatformErrorString(code));
										}

										@Override
										public void onOtherFailure(PlatformResult result, HttpException e) {
											new HttpExceptionHandler(context).handler(e);
										}
									});
						} else {
							setSharePrivate(device, account);
						}
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});

		// Fixed size from dimension resources. The transparent background lets the focusable popup
		// close on an outside touch.
		popupWindow = new PopupWindow(context);
		popupWindow.setContentView(contentView);
		Resources res = context.getResources();
		popupWindow.setWidth(res.getDimensionPixelSize(R.dimen.dp500));
		popupWindow.setHeight(res.getDimensionPixelSize(R.dimen.dp160));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// The popup needs the input method so the account field can raise the keyboard, and resize
		// mode keeps the field visible.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 显示PopupWindow
		int[] location = new int[2];
		// Places the popup's top-left corner dp162 above the anchor's on-screen top-left corner.
		anchor.getLocationOnScreen(location);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0],
				location[1] - (int) res.getDimension(R.dimen.dp162));
	}

	private void setSharePublic(final Device device) {
		session.shareDevice(0, device.getDeviceId(), ShareActionType.SET_PUBLIC_SHARE, null,
				new PlatformResultHandler() {

					@Override
					public void onSuccess(PlatformResult result) {
						// On success the device is marked public and its private share accounts
						// are cleared, so the public and private states never coexist locally.
						device.setShareType(ShareType.PUBLIC);
						device.getPrivateShareList().clear();
						ToastUtil.showToast(R.string.device_manager_share_to_square_success);
					}

					@Override
					public void onCommandExecFailure(PlatformResult result, int code) {
						ToastUtil.showToast(ErrorCode.getPlatformErrorString(code));
					}

					@Override
					public void onOtherFailure(PlatformResult result, HttpException e) {
						new HttpExceptionHandler(context).handler(e);
					}
				});
	}

	public void setSharePrivate(final Device device, final String account) {
		session.shareDevice(0, device.getDeviceId(), ShareActionType.ADD_PRIVATE_SHARE, account,
				new PlatformResultHandler() {

					@Override
					public void onSuccess(PlatformResult result) {
						// On success the device is marked private and the account is added to its
						// private share list. Failures leave the device unchanged.
						device.setShareType(ShareType.PRIVATE);
						device.getPrivateShareList().add(account);
						ToastUtil.showToast(R.string.device_manager_share_success);
					}

					@Override
					public void onCommandExecFailure(PlatformResult result, int code) {
						ToastUtil.showToast(ErrorCode.getPlatformErrorString(code));
					}

					@Override
					public void onOtherFailure(PlatformResult result, HttpException e) {
						new HttpExceptionHandler(context).handler(e);
					}
				});
	}

	/**
	 * 更多设置
	 * 
	 * @param anchor
	 */
	private void onClickMore(final View anchor, final Device device) {
		// Every row is visible by default with height dp280. An owner without cloud support loses
		// the cloud service row (dp240). A non-owner keeps only info and delete (dp80). Local
		// login keeps only setting (dp80).
		if (device != null) {
			View contentView = context.getLayoutInflater().inflate(R.layout.pop_main_device_more, null);
			TextView tvCloudService = (TextView) contentView.findViewById(R.id.tv_main_device_more_cloud_service);
			TextView tvCloud = (TextView) contentView.findViewById(R.id.tv_main_device_more_cloud);
			TextView tvAlarm = (TextView) contentView.findViewById(R.id.tv_main_device_more_alarm);
			TextView tvInfo = (TextView) contentView.findViewById(R.id.tv_main_device_more_info);
			TextView tvShare = (TextView) contentView.findViewById(R.id.tv_main_device_more_share);
			TextView tvSetting = (TextView) contentView.findViewById(R.id.tv_main_device_more_setting);
			TextView tvDelete = (TextView) contentView.findViewById(R.id.tv_main_device_more_delete);

			Resources res = context.getResources();
			int width = res.getDimensionPixelSize(R.dimen.dp200);
			int height = res.getDimensionPixelSize(R.dimen.dp280);

			if (AccountUtil.isAuthorLogin()) {
				if (session.getUsername().equals(device.getOwnerAccount())) {
					// 设备所有者，具有完全权限
					if (device.getCloudState() == CloudState.NOT_SUPPERT) {
						// 设备不支持云存储，隐藏云存储服务选项
						tvCloudService.setVisibility(View.GONE);
						height = res.getDimensionPixelSize(R.dimen.dp240);
					}
				} else {
					// 非设备所有者，仅具有部分权限
					tvCloud.setVisibility(View.GONE);
					tvAlarm.setVisibility(View.GONE);
					tvShare.setVisibility(View.GONE);
					tvSetting.setVisibility(View.GONE);
					tvCloudService.setVisibility(View.GONE);
					height = res.getDimensionPixelSize(R.dimen.dp80);
				}
			} else if (AccountUtil.isLocalLogin()) {
				tvCloudService.setVisibility(View.GONE);
				tvCloud.setVisibility(View.GONE);
				tvAlarm.setVisibility(View.GONE);
				tvShare.setVisibility(View.GONE);
				tvInfo.setVisibility(View.GONE);
				tvDelete.setVisibility(View.GONE);
				height = res.getDimensionPixelSize(R.dimen.dp80);
			}

			// An offline device's setting row is relabelled as network setting.
			// onClickDeviceSetting sends offline devices to the add flow.
			if (device != null && device.getOnlineType() == OnlineType.OFFLINE) {
				tvSetting.setText(R.string.net_setting);
			}
			tvCloudService.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The wait dialog opens before the order request and is closed by the
					// getCloudServiceCurrentOrder branches of the result callbacks.
					showWaitDialog();
					onClickCloudService(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			tvCloud.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickCloud(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			tvAlarm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickAlarmInfo(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			tvInfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickDeviceInfo(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			tvShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is dismissed before the share popup opens, because
					// showSharePopupWindow reassigns popupWindow. Dismissing afterward would close
					// the new share popup.
					popupWindow.dismiss();
					popupWindow = null;
					onClickShareSetting(device);
				}
			});

			tvSetting.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickDeviceSetting(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			tvDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickDeleteDevice(device);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});

			popupWindow = new PopupWindow(context);
			popupWindow.setContentView(contentView);
			popupWindow.setWidth(width);
			popupWindow.setHeight(height);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Drops the popup below the anchor, shifted dp23 right and dp1 down.
			popupWindow.showAsDropDown(anchor, getResources().getDimensionPixelSize(R.dimen.dp23),
					getResources().getDimensionPixelSize(R.dimen.dp1));
		}
	}

	private void showWaitDialog() {
		// The dialog is created once and reused. It cannot be cancelled by the user, so it stays
		// until disMissWaitDialog runs.
		if (mWaitProgressDialog == null) {
			mWaitProgressDialog = new ProgressDialog(context);
			mWaitProgressDialog.setCancelable(false);
			mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mWaitProgressDialog.setIndeterminate(true);
			mWaitProgressDialog.setMessage(getResources().getString(R.string.wait));
		}
		if (!mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.show();
		}
	}

	private void disMissWaitDialog() {
		// Safe to call when the dialog was never created or is already hidden.
		if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
			mWaitProgressDialog.dismiss();
		}
	}

	/**
	 * 请求当前订单详情
	 * 
	 * @param device
	 */
	private void requestCurrentCloudInfo(Device device) {
		Session session = Velravik.getSession();
		// Asks for the current order of channel 1, and the reply goes to this fragment's
		// onSuccess. The session is read again from Velravik here instead of the field.
		session.getCloudServiceCurrentOrder(1, new DeviceChannel(device.getDeviceId(), 1), this);
	}

	/**
	 * 云存储服务
	 */
	private void onClickCloudService(final Device device) {
		// The device is recorded before the request because the reply handler reads
		// mLongClickDevice.
		mLongClickDevice = device;
		requestCurrentCloudInfo(device);
	}

	/**
	 * 进入云存储回放界面
	 * 
	 * @param device
	 */
	private void onClickCloud(Device device) {
		// Opens cloud recording playback from the platform for channel 1, with no start time.
		RecordVideoActivity.startActivity(context, device.getDeviceId(), 1, device.getDeviceType(), RecordVideoActivity.SRC_NO_START_TIME, RecordVideoActivity.SRC_FROM_PLATFORM);
	}

	/**
	 * 进入报警信息界面
	 * 
	 * @param device
	 */
	private void onClickAlarmInfo(Device device) {
		// 跳转到报警记录页面
		MessageActivity.startToActivity(context, device.getDeviceId());
	}

	/**
	 * 进入设备详细信息界面
	 * 
	 * @param device
	 */
	private void onClickDeviceInfo(Device device) {
		DeviceInfoDialogFragment dialog = new DeviceInfoDialogFragment();
		dialog.setDevice(device);
		dialog.show(getFragmentManager(), "DeviceInfoDialogFragment");
	}

	/**
	 * The share popup opened from the more menu is anchored on the bottom share item, like the
	 * bottom-bar share.
	 */
	private void onClickShareSetting(Device device) {
		showSharePopupWindow(layoutBottomShare, device);
	}

	/**
	 * 进入设备设置界面
	 * 
	 * @param device
	 */
	private void onClickDeviceSetting(Device device) {
		// An online device opens its settings. An offline one opens the add flow in
		// network-setting mode, always with the IPC type.
		if (device.getOnlineType() == OnlineType.ONLINE) {
			// 设备在线进入设备设置界面
			DeviceSettingActivity.startToActivity(context, device.getDeviceId());
		} else {
			// 设备不在线进入添加设备页面
			DeviceAddTypeActivity.startActivityForResult(getActivity(), device.getDeviceId(), DeviceType.IPC, DeviceAddTypeActivity.NETWORK_SETTING);
		}
	}

	/**
	 * 删除设备
	 * 
	 * @param device
	 */
	private void onClickDeleteDevice(Device device) {
		// An owned device with cloud service OPENED first asks whether to delete the service too.
		// For owned devices getCloudState must not be null here, because equals is called on it.
		if (device.getGetType() == GetType.MINE && device.getCloudState().equals(CloudState.OPENED)) {
			showDelCloudStorageDialog(device);
		} else {
			showDelDeviceDialog(device);
		}
	}

	/**
	 * OK removes the device the way its source list requires: MINE deletes it, ATTENTION removes
	 * the collection and SHARE_WITH_ME removes the share. Playback stops at the first pane showing
	 * the device right away, before any server reply, and the title is cleared.
	 */
	private void showDelDeviceDialog(final Device device) {
		DialogFragment dialog = new DialogFragment() {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(R.string.main_device_more_delete_tips);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (device.getGetType() == GetType.MINE) {
							delDevice(device);
						} else if (device.getGetType() == GetType.ATTENTION) {
							deleteDeviceCollection(device);
						} else if (device.getGetType() == GetType.SHARE_WITH_ME) {
							deleteDeviceShare(device);
						}

						// 如果删除的设备正在播放，停止播放并清空右上角的设备title
						for (int i = 0; i < 4; i++) {
							if (device.equals(videoFragment[i].getCurrentDevice())) {
								videoFragment[i].setDevice(null);
								updateTitle(null);
								break;
							}
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				return builder.create();
			}
		};
		dialog.show(getFragmentManager(), dialog.getClass().getName());
	}

	/**
	 * 提示用户是否同时删除设备的云存储服务
	 * 
	 * @param device
	 */
	private void showDelCloudStorageDialog(final Device device) {
		DialogFragment dialog = new DialogFragment() {
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(R.string.prompt_del_cloud_storage_service);
				// Yes deletes the cloud service and then the device. No deletes only the device
				// and leaves the service alone.
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDevCloudService(device);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDevice(device);
					}
				});
				return builder.create();
			}
		};
		dialog.show(getFragmentManager(), dialog.getClass().getName());
	}

	/**
	 * 删除设备云存储
	 * 
	 * @param device
	 */
	private void delDevCloudService(final Device device) {
		// The device is deleted only after the cloud service deletion succeeds. On failure an
		// error is shown and the device stays.
		session.deleteCloudService(0, device.getDeviceId(), 1, new PlatformResultHandler() {

			@Override
			public void onSuccess(PlatformResult result) {
				// 删除设备云存储成功，设置云存储状态为未开通，然后删除设备
				device.setCloudState(CloudState.NOT_OPEN);
				delDevice(device);
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException e) {
				new HttpExceptionHandler(context).handler(e);
			}
		});
	}

	/**
	 * 删除设备
	 * 
	 * @param device
	 */
	private void delDevice(final Device device) {
		// On success the list is refreshed, which asks again for the type shown now, so the
		// removed device disappears.
		session.deleteDevice(0, device.getDeviceId(), new PlatformResultHandler() {

			@Override
			public void onSuccess(PlatformResult result) {
				listView.pull2RefreshManually();
				ToastUtil.showToast(R.string.main_device_more_delete_success);
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException e) {
				new HttpExceptionHandler(context).handler(e);
			}
		});
	}

	/**
	 * 删除关注设备
	 * 
	 * @param device
	 */
	private void deleteDeviceCollection(final Device device) {
		// Removes the device from the followed list, then refreshes the list on success.
		session.setDeviceCollection(0, device.getDeviceId(), CollectionType.NOT_COLLECT, new PlatformResultHandler() {

			@Override
			public void onSuccess(PlatformResult result) {
				listView.pull2RefreshManually();
				ToastUtil.showToast(R.string.main_device_more_delete_success);
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException e) {
				new HttpExceptionHandler(context).handler(e);
			}
		});
	}

	/**
	 * 删除分享给用户的权限
	 * 
	 * @param device
	 */
	private void deleteDeviceShare(final Device device) {
		// Drops the share given to this user, then refreshes the list on success.
		session.deleteDeviceShare(0, device.getDeviceId(), new PlatformResultHandler() {

			@Override
			public void onSuccess(PlatformResult result) {
				listView.pull2RefreshManually();
				ToastUtil.showToast(R.string.main_device_more_delete_success);
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
				ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException e) {
				new HttpExceptionHandler(context).handler(e);
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same offset of one as onItemClick. The menu is anchored at the row's location
		// text, and returning true consumes the long press so no item click follows.
		Device device = adapter.list.get(position - 1);
		mLongClickDevice = device;
		DeviceHolder holder = (DeviceHolder) view.getTag();
		onClickMore(holder.tvLocation, device);
		return true;
	}

	/**
	 * Not a framework callback: the host activity must forward key presses. Any key while in full
	 * screen restores the normal layout and is consumed, and otherwise false lets the activity
	 * handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isFourFullScreen || isOneFullScreen) {
			showNormalScreen();
			return true;
		}
		return false;
	}

	@Override
	public void onDvrScreenClickShowFullBtn(boolean showFullBtn) {
		// A pane reports whether its DVR view wants the full-screen button shown.
		ibtnFourFullscreen.setVisibility(showFullBtn ? View.VISIBLE : View.GONE);
	}

	/**
	 * Pairs a device id with a channel number.
	 */
	public static class DeviceInfo {
		private String deviceId;
		private int chanNo;

		public DeviceInfo(String deviceId, int chanNo) {
			this.deviceId = deviceId;
			this.chanNo = chanNo;
		}
	}

	/**
	 * Spinner adapter over a fixed string array. Each recycled view keeps its TextView in the tag.
	 */
	private class SpinnerAdapter extends BaseAdapter {

		private String[] items;

		public SpinnerAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.main_device_type_item, null);
				textView = (TextView) convertView.findViewById(R.id.tv_main_device_type);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(items[position]);
			return convertView;
		}
	}
}
