/*
 * Shows a device's share-related system messages in a date-grouped list with pull-to-refresh, and
 * marks the unread ones in view as read. refreshData asks the session for the list, and the
 * PlatformResultHandler callbacks post the outcome to mHandle, which swaps the loaded list in,
 * refreshes the adapter and switches between the list's and the empty view's swipe layouts. The
 * adapter doubles as the scroll listener: its scroll values drive requestToSetMsgStatus, which
 * sends read requests for unread rows in view. A 3-second timer then posts a message that hides
 * the unread dots of the visible rows through mStatusViewMap.
 */
package com.velravik.video.pad.fragment.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.BaseFragment;
import com.velravik.video.pad.fragment.DeviceInfoDialogFragment;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.utils.DateTimeUtils;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.SystemMsgType;
import com.velravik.video.sdk.platform.entity.SystemMsg;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetSystemMsgListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SystemMsgFragment extends BaseFragment implements PlatformResultHandler, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Used both as the request code for getSystemMsgList and as the handler message code that
	 * carries its result.
	 */
	private static final int REQUEST_GET_SYSTEM_PUSH_MSG = 0;

	/**
	 * Handler message code posted by the timer task to hide the unread dots of the visible rows.
	 */
	private static final int REQUEST_CHANGE_STATUS = 1;

	/**
	 * Number of rows treated as visible right after a load, before onScroll has reported real
	 * scroll values.
	 */
	private final int PAGE_SIZE = 4;
	
	/**
	 * Span types for ClickListener; only TYPE_SEE_DEVICE_INFO has a case in its onClick.
	 */
	private final int TYPE_SEE_USER_INFO = 0;
	
	private final int TYPE_SEE_DEVICE_INFO = 1;
	
	private boolean mIsChina;

	private String mDeviceId;

	private DateHeaderListView mSystemMsgView;

	private MessageAdapter mAdapter;

	private List<SystemMsg> mSystemMsgList;

	private List<SystemMsg> mLoadedMsgList;

	private SwipeRefreshLayout mSwipeRefresh;
	
	private SwipeRefreshLayout mEmptySwipeRefresh;

	/**
	 * Ids for which a read request has already been sent, so scrolling back over a row does not
	 * send it again; it is not cleared on refresh in this class.
	 */
	private List<Integer> mSetReadMsgList;

	/**
	 * Positions whose read flag is set on the next onScroll instead of at once, so a freshly
	 * loaded row still draws its unread dot.
	 */
	private List<Integer> mNeedSetReadCache;

	/**
	 * Maps a list position to the unread dot of a row drawn as unread; the timer's message hides
	 * the entries for the visible positions.
	 */
	private SparseArray<ImageView> mStatusViewMap;

	/**
	 * This and the next two fields hold the latest values from onScroll and are read by
	 * requestToSetMsgStatus and the handler.
	 */
	private int mFirstItem;

	private int mTotalCount;

	private int mVisiableCount;

	/**
	 * True from a load that found messages until the next onScroll, selecting the first-page mode
	 * of requestToSetMsgStatus.
	 */
	private boolean mNeedCache;

	private Timer mTimer;

	public static SystemMsgFragment newInstance(String deviceId) {
		return newInstance(deviceId, false);
	}

	/**
	 * The argument keys written here are read back in onActivityCreated.
	 */
	public static SystemMsgFragment newInstance(String deviceId, boolean needLoad) {
		SystemMsgFragment instance = new SystemMsgFragment();
		Bundle args = new Bundle();
		args.putString("com.velravik.video.pad.DEVICE_ID", deviceId);
		args.putBoolean("com.velravik.video.pad.extra.NEED_LOAD_DATA", needLoad);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.main_system_msg_page, null);
		mIsChina = ConfigManager.isChina(getActivity());
		mSystemMsgView = (DateHeaderListView) rootView.findViewById(R.id.list_view);
		mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		mEmptySwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.empty_swipe);
		// Inflated with the list as parent only for layout params and not attached; the list keeps
		// it as its pinned date header.
		View headerView = inflater.inflate(R.layout.time_title_header, mSystemMsgView, false);
		mSystemMsgView.setDateHeader(headerView);
		mSwipeRefresh.setEnabled(true);
		mEmptySwipeRefresh.setEnabled(true);
		mSwipeRefresh.setOnRefreshListener(this);
		mEmptySwipeRefresh.setOnRefreshListener(this);
		// The empty layout is shown until a load finds messages, so a pull on the empty screen can
		// still refresh.
		mSwipeRefresh.setVisibility(View.GONE);
		mEmptySwipeRefresh.setVisibility(View.VISIBLE);
		mSwipeRefresh.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
		mEmptySwipeRefresh.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new MessageAdapter();
		mSystemMsgView.setAdapter(mAdapter);
		mSystemMsgView.setOnScrollListener(mAdapter);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mDeviceId = bundle.getString("com.velravik.video.pad.DEVICE_ID");
			boolean needLoad = bundle.getBoolean("com.velravik.video.pad.extra.NEED_LOAD_DATA", false);
			// The adapter must exist before this call, because the result path goes through
			// updateAdapter and getView.
			refreshData();
		} else {
			// Without arguments there is no device id to query, so the host activity is closed.
			getActivity().finish();
		}
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	private void requestSystemMessage() {
		// The result arrives in onSuccess or one of the failure callbacks below, which relay it to
		// mHandle.
		Velravik.getSession().getSystemMsgList(REQUEST_GET_SYSTEM_PUSH_MSG, mDeviceId, 1, 100, this);
	}

	public void requestToSetSystemMsgRead(int position, int readId) {
		// The row position goes in as the request code; the callbacks in this class act only on
		// the list command, so replies to these requests change nothing here.
		Velravik.getSession().setSystemMsgRead(position, readId, this);
	}

	/**
	 * Runs from the first onScroll after a load; flags deferred in first-page mode become read
	 * here, while their dots stay until the timer hides them.
	 */
	private void setMsgStatusByCache() {
		if (mNeedSetReadCache != null) {
			for (Integer position : mNeedSetReadCache) {
				mSystemMsgList.get(position).setHasRead(true);
			}
			mNeedSetReadCache.clear();
		}
	}

	/**
	 * 设置当前可见但未读的message状态
	 */
	private void requestToSetMsgStatus() {
		if (mSetReadMsgList == null) {
			mSetReadMsgList = new ArrayList<Integer>();
		}
		int firstItem = 0;
		int lastItem = 0;
		int totalCount = 0;
		// First-page mode: positions from 0 are checked. With 10 messages, totalCount becomes 11
		// and lastItem min(10, 4) = 4, so rows 0 to 3 are checked; with 2 messages, totalCount is
		// 3 and rows 0 and 1. The increment offsets the i < totalCount - 1 test below.
		if (mNeedCache) {
			mNeedSetReadCache = new ArrayList<Integer>();
			totalCount = mSystemMsgList.size();
			lastItem = totalCount;
			totalCount++;
			if (lastItem > PAGE_SIZE) {
				lastItem = PAGE_SIZE;
			}
			firstItem = 0;
		} else {
			// Scroll mode uses the list's reported window: with first 3, visible 5 and total 8, i
			// runs 3 to 7 and the test below keeps 3 to 6.
			firstItem = mFirstItem;
			lastItem = firstItem + mVisiableCount;
			totalCount = mTotalCount;
		}
		for (int i = firstItem; i < lastItem; i++) {
			if (i < totalCount - 1) {
				SystemMsg sysMsg = mSystemMsgList.get(i);
				// Already-read rows and ids already sent are skipped, so each id is requested at
				// most once.
				if (!sysMsg.isHasRead() && !mSetReadMsgList.contains(sysMsg.getId())) {
					requestToSetSystemMsgRead(i, sysMsg.getId());
					mSetReadMsgList.add(sysMsg.getId());
					if (mNeedCache) {
						// In first-page mode the flag is set later by setMsgStatusByCache, so
						// getView still draws and registers the dot before it is hidden.
						mNeedSetReadCache.add(i);
					} else {
						sysMsg.setHasRead(true);
					}
				}
			}
		}
	}

	public void refreshData() {
		// The old messages stay shown until onSuccess replaces them.
		if (mSystemMsgList == null) {
			mSystemMsgList = new ArrayList<SystemMsg>();
		}
		// The spinner is started only on the layout that is showing, and only if it is not
		// spinning already.
		if (mSwipeRefresh.getVisibility() == View.VISIBLE && !mSwipeRefresh.isRefreshing()) {
			mSwipeRefresh.setRefreshing(true);
		}
		if (mEmptySwipeRefresh.getVisibility() == View.VISIBLE && !mSwipeRefresh.isRefreshing()) {
			mEmptySwipeRefresh.setRefreshing(true);
		}
		requestSystemMessage();
	}

	private void updateAdapter() {
		if (mAdapter == null) {
			mAdapter = new MessageAdapter();
			mSystemMsgView.setAdapter(mAdapter);
		}
		if (mStatusViewMap == null) {
			mStatusViewMap = new SparseArray<ImageView>();
		} else {
			// Positions in the map refer to the previous list, so it is emptied and getView fills
			// it again for the new data.
			mStatusViewMap.clear();
		}
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() > 0) {
			mSwipeRefresh.setVisibility(View.VISIBLE);
			mEmptySwipeRefresh.setVisibility(View.GONE);
		} else {
			mSwipeRefresh.setVisibility(View.GONE);
			mEmptySwipeRefresh.setVisibility(View.VISIBLE);
		}
		// After a load that found messages, the first page is marked in first-page mode because
		// onScroll has not yet reported positions.
		if (mSystemMsgList != null && mSystemMsgList.size() > 0) {
			mNeedCache = true;
			requestToSetMsgStatus();
		}
		// A cancelled Timer cannot be reused, so the old one is dropped and a new one schedules
		// the dot hiding 3 seconds after this load.
		stopTimer();
		startTimer();
	}

	/**
	 * A no-argument Handler uses the looper of the thread creating the fragment, so adapter and
	 * view updates from the callbacks run there.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_GET_SYSTEM_PUSH_MSG:
				setRefreshComplete();
				// 0 means success, -100 a transport failure and any other value a platform error
				// code; the spinner stops in every case and a failed load keeps the old list.
				int errorCode = (Integer) msg.obj;
				if (errorCode == 0) {
					mSystemMsgList = mLoadedMsgList;
					updateAdapter();
				}
				break;
			case REQUEST_CHANGE_STATUS:
				if (mStatusViewMap != null) {
					// Only dots at visible positions are hidden; with mFirstItem 5 and
					// mVisiableCount 3 that is positions 5, 6 and 7.
					for (int i = 0; i < mVisiableCount; i++) {
						int pos = mFirstItem + i;
						ImageView imgView = mStatusViewMap.get(pos);
						if (imgView != null) {
							imgView.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// One-shot task: TimerTask runs on the Timer's own thread, so it only posts a message and
		// leaves the view work to mHandle.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mHandle != null) {
					mHandle.obtainMessage(REQUEST_CHANGE_STATUS).sendToTarget();
				}
			}
		}, 3000);
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Caches the views of one recycled row so getView does not look them up again on reuse.
	 */
	private class ViewHolder {
		public RelativeLayout mBody;
		public View mMsgStatus;
		public TextView mDeviceName;
		public TextView mMsgTime;
		public TextView mMsgContent;
		public TextView mTimeTitle;
		public TextView mTimeTitle1;
		public RelativeLayout mTitleLayout;
	}

	/**
	 * Adapter for the message rows; it also tracks scrolling to mark rows read and feeds the
	 * list's pinned date header.
	 */
	private class MessageAdapter extends BaseAdapter implements AbsListView.OnScrollListener, DateHeaderListView.DateHeaderAdapter {
		private LayoutInflater mLayoutInflater;

		public MessageAdapter() {
			mLayoutInflater = LayoutInflater.from(getActivity());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.main_system_msg_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTitleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
				viewHolder.mBody = (RelativeLayout) convertView.findViewById(R.id.body);
				viewHolder.mTimeTitle = (TextView) convertView.findViewById(R.id.header_date_title);
				viewHolder.mTimeTitle1 = (TextView) convertView.findViewById(R.id.header_date_title1);
				viewHolder.mMsgStatus = convertView.findViewById(R.id.msg_read_status);
				viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.dev_name);
				viewHolder.mMsgTime = (TextView) convertView.findViewById(R.id.msg_time);
				viewHolder.mMsgContent = (TextView) convertView.findViewById(R.id.msg_content);
				// Needed for the ClickableSpan links set below to receive taps.
				viewHolder.mMsgContent.setMovementMethod(LinkMovementMethod.getInstance());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row text reads the share message's alias and user name, and falls back to the
			// device id only for the name line when the alias is empty.
			SystemMsg sysMsg = mSystemMsgList.get(position);
			//设置设备名称
			if (TextUtils.isEmpty(sysMsg.getShareMsg().getDeviceAlias())) {
				viewHolder.mDeviceName.setText(sysMsg.getDeviceId());				
			}else{
				viewHolder.mDeviceName.setText(sysMsg.getShareMsg().getDeviceAlias());
			}

			//设置消息创建时间
			viewHolder.mMsgTime.setText(DateTimeUtils.getDateTime(sysMsg.getCreateTime(), "HH:mm:ss"));
			
			String startStr, endStr, msgBody, middleStr;
			SpannableString sp;
			int start, end;
			String blank = " ";
			if (sysMsg.getSystemMsgType() == SystemMsgType.CANEL_SHARE) {
				startStr = getString(R.string.msg_cancel_start) +blank;
				middleStr = blank+getString(R.string.msg_cancel_middle)+ blank;
				endStr = blank+getString(R.string.msg_cancel_end);
				// Span offsets follow the concatenation order: if startStr has 5 characters and
				// the alias 3, the device span covers 5 to 8, and the user span starts at 8 plus
				// middleStr's length.
				msgBody = startStr+sysMsg.getShareMsg().getDeviceAlias()+ middleStr+ sysMsg.getShareMsg().getUserName() +endStr;
				sp = new SpannableString(msgBody);
				// 将设备名称设置为可点击
				start = startStr.length();
				end = start + sysMsg.getShareMsg().getDeviceAlias().length();
				sp.setSpan(new ClickListener(TYPE_SEE_DEVICE_INFO, sysMsg), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);				
				// 将取消共享者名称设置为可点击
				start = end + middleStr.length();
				end = start + sysMsg.getShareMsg().getUserName().length();
				sp.setSpan(new ClickListener(TYPE_SEE_USER_INFO, sysMsg), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}else{				
				startStr = getString(R.string.msg_add_start) +blank;
				middleStr = blank+getString(R.string.msg_add_middle)+ blank;
				endStr = blank+getString(R.string.msg_add_end);
				// Here the user name comes first: if startStr has 5 characters and the name 4, the
				// user span covers 5 to 9 and the device span starts at 9 plus middleStr's length.
				msgBody = startStr+sysMsg.getShareMsg().getUserName()+ middleStr+ sysMsg.getShareMsg().getDeviceAlias() +endStr;
				sp = new SpannableString(msgBody);
				// 将分享者名称设置为可点击
				start = startStr.length();
				end = start + sysMsg.getShareMsg().getUserName().length();
				sp.setSpan(new ClickListener(TYPE_SEE_USER_INFO, sysMsg), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);				
				// 将设备名称设置为可点击
				start = end + middleStr.length();
				end = start + sysMsg.getShareMsg().getDeviceAlias().length();
				sp.setSpan(new ClickListener(TYPE_SEE_DEVICE_INFO, sysMsg), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);				
			}
			viewHolder.mMsgContent.setText(sp);
			// Tapping the text outside a span is routed to the same handler as the row body.
			viewHolder.mMsgContent.setOnClickListener(new ViewClickListener(sysMsg, viewHolder));
			// 判断是否需要设置时间标题为可见
			if (needTitle(position)) {
				String strDatetime = DateTimeUtils.getDivideDate(getActivity(), sysMsg.getCreateTime());
				if (strDatetime.equals(getString(R.string.today))) {
					viewHolder.mTimeTitle1.setVisibility(View.GONE);
					viewHolder.mTimeTitle.setText(strDatetime);
				} else {
					viewHolder.mTimeTitle1.setVisibility(View.VISIBLE);
					// For dates other than today the first four characters go to one view and the
					// text from index 5 on to the other, so these strings need at least 5
					// characters.
					viewHolder.mTimeTitle.setText(strDatetime.substring(0, 4));
					viewHolder.mTimeTitle1.setText(strDatetime.substring(5, strDatetime.length()));
				}
				viewHolder.mTitleLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mTitleLayout.setVisibility(View.GONE);
			}

			// Rows are recycled, so the read dot's visibility and map entry are set again for
			// every bind.
			viewHolder.mMsgStatus.setTag(position);
			if (sysMsg.isHasRead()) {
				viewHolder.mMsgStatus.setVisibility(View.GONE);
			} else {
				viewHolder.mMsgStatus.setVisibility(View.VISIBLE);
				mStatusViewMap.put(position, (ImageView) viewHolder.mMsgStatus);
			}
			viewHolder.mBody.setOnClickListener(new ViewClickListener(sysMsg, viewHolder));
			return convertView;
		}

		@Override
		public int getCount() {
			return mSystemMsgList != null ? mSystemMsgList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mSystemMsgList != null && position < getCount() ? mSystemMsgList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Besides storing the window, the first call after a load applies the deferred read flags.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (view instanceof DateHeaderListView) {
				((DateHeaderListView) view).controlDateHeader(firstVisibleItem);
			}
			mSystemMsgView.setParams(firstVisibleItem, visibleItemCount, totalItemCount);
			mFirstItem = firstVisibleItem;
			mVisiableCount = visibleItemCount;
			mTotalCount = totalItemCount;
			if (mNeedCache) {
				mNeedCache = false;
				setMsgStatusByCache();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, the rows now in view are marked and the timer is armed to hide
			// their dots; a touch-driven scroll stops the timer.
			if (scrollState == SCROLL_STATE_IDLE) {
				requestToSetMsgStatus();
				startTimer();
			} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				stopTimer();
			}
		}

		/**
		 * Tells DateHeaderListView whether the pinned header is hidden, fixed, or being pushed by
		 * the next date section.
		 */
		@Override
		public int getDateHeaderState(int position) {
			int length = getCount();
			if (length == 0 || position < 0) {
				// 不显示日期标题
				return DATE_HEADER_GONE;
			} else {
				// 2: 标题正在被推走, 1: 标题固定显示
				return isMove(position) ? DATE_HEADER_PUSHED_UP : DATE_HEADER_VISIBLE;
			}
		}

		@Override
		public int configureDateHeader(View view, int position, int offset) {
			int state = 0;
			SystemMsg sysMsg = (SystemMsg) getItem(position);
			String strDatetime = DateTimeUtils.getDivideDate(getActivity(), sysMsg.getCreateTime());
			if (!TextUtils.isEmpty(strDatetime)) {
				TextView tv1, tv2;
				tv1 = (TextView) view.findViewById(R.id.header_date_title);
				tv2 = (TextView) view.findViewById(R.id.header_date_title1);
				if (strDatetime.equals(getString(R.string.today))) {
					tv2.setVisibility(View.GONE);
					tv1.setText(strDatetime);
					mSystemMsgView.requestLayout();
					state = 1;
				} else {
					tv2.setVisibility(View.VISIBLE);
					tv1.setText(strDatetime.substring(0, 4));
					tv2.setText(strDatetime.substring(5, strDatetime.length()));
					mSystemMsgView.requestLayout();
					state = 2;
				}
			}
			return state;
		}

		/**
		 * A row shows its date title when it is first or when its date bucket differs from the row
		 * before; with rows dated today, today, earlier, titles show at 0 and 2.
		 */
		private boolean needTitle(int position) {
			if (position == 0) {
				return true;
			} else if (position < 0) {
				return false;
			} else {
				SystemMsg msg1 = (SystemMsg) getItem(position);
				SystemMsg msg2 = (SystemMsg) getItem(position - 1);
				if (msg1 != null && msg2 != null) {
					String strDate1 = DateTimeUtils.getDivideDate(getActivity(), msg1.getCreateTime());
					String strDate2 = DateTimeUtils.getDivideDate(getActivity(), msg2.getCreateTime());
					if (strDate2 == null || strDate1 == null) {
						return false;
					}
					return !strDate1.equals(strDate2);
				}
			}
			return false;
		}

		/**
		 * True when the next row falls in another date bucket, meaning that row's title is about
		 * to push the pinned header up.
		 */
		private boolean isMove(int position) {
			SystemMsg msg1 = (SystemMsg) getItem(position);
			SystemMsg msg2 = (SystemMsg) getItem(position + 1);
			if (msg1 == null || msg2 == null) {
				return false;
			} else {
				String strDate1 = DateTimeUtils.getDivideDate(getActivity(), msg1.getCreateTime());
				String strDate2 = DateTimeUtils.getDivideDate(getActivity(), msg2.getCreateTime());
				if (strDate2 == null || strDate1 == null) {
					return false;
				}
				return !strDate1.equals(strDate2);
			}
		}
	}

	/**
	 * Stops whichever spinner is running; called for every list result, success or failure.
	 */
	private void setRefreshComplete() {
		if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
			mSwipeRefresh.setRefreshing(false);
		}
		if (mEmptySwipeRefresh != null && mEmptySwipeRefresh.isRefreshing()) {
			mEmptySwipeRefresh.setRefreshing(false);
		}
	}

	// 下拉刷新当前系统消息
	@Override
	public void onRefresh() {
		refreshData();
	}

	@Override
	public void onCommandExecFailure(PlatformResult result, int errorCode) {
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.getSystemMsgList.equals(cmd)) {
			if (mHandle != null) {
				mHandle.obtainMessage(REQUEST_GET_SYSTEM_PUSH_MSG, errorCode).sendToTarget();
			}
		}
	}

	@Override
	public void onOtherFailure(PlatformResult result, HttpException e) {
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.getSystemMsgList.equals(cmd)) {
			if (mHandle != null) {
				// -100 stands for a transport failure and, being non-zero, leaves the current list
				// in place.
				mHandle.obtainMessage(REQUEST_GET_SYSTEM_PUSH_MSG, -100).sendToTarget();
			}
		}
	}

	@Override
	public void onSuccess(PlatformResult result) {
		PlatformCmd cmd = result.getRequestCommand();
		if (PlatformCmd.getSystemMsgList.equals(cmd)) {
			GetSystemMsgListResult res = (GetSystemMsgListResult) result;
			// The handler swaps the list in and refreshes the adapter in the same step. 0 means
			// success.
			mLoadedMsgList = res.getSystemMsgList();
			if (mHandle != null) {
				mHandle.obtainMessage(REQUEST_GET_SYSTEM_PUSH_MSG, 0).sendToTarget();
			}
		}
	}

	/**
	 * Handles taps on a row body or its text by clearing the unread dot and flag locally.
	 */
	class ViewClickListener implements View.OnClickListener {
		private SystemMsg mSystemMsg;
		private ViewHolder mViewHolder;

		public ViewClickListener(SystemMsg msg, ViewHolder viewHolder) {
			mSystemMsg = msg;
			mViewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			if (mSystemMsg != null) {
				switch (v.getId()) {
				case R.id.body:
				case R.id.msg_content:
					// Only the local flag and the dot change here; no read request is sent.
					if (!mSystemMsg.isHasRead()) {
						mViewHolder.mMsgStatus.setVisibility(View.GONE);
						mSystemMsg.setHasRead(true);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Span action for a name in the message text; for the device name it opens a details dialog.
	 */
	private class ClickListener extends ClickableSpan {
		private SystemMsg mSysMsg;
		private int mType;

		public ClickListener(int type, SystemMsg msg) {
			mType = type;
			mSysMsg = msg;
		}

		@Override
		public void onClick(View v) {
			if (mSysMsg != null) {
				switch (mType) {				
				case TYPE_SEE_DEVICE_INFO:
					String did = mSysMsg.getDeviceId();
					// A device found through app.getDeviceById is shown in full; otherwise the
					// dialog is built from the message's share data.
					Device dev = app.getDeviceById(did);
					DeviceInfoDialogFragment deviceInfo = new DeviceInfoDialogFragment();
					if (dev != null) {
						deviceInfo.setDevice(dev);
					} else {
						deviceInfo.setShareSystemMsg(mSysMsg.getShareMsg());
					}
					deviceInfo.show(getFragmentManager(), "DeviceInfoDialogFragment");
					break;
				}
			}
		}
	}
}
