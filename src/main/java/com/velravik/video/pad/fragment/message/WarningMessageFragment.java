/*
 * Shows one device's pushed warning messages in a list grouped by date, with pull-to-refresh,
 * load-more paging and server-side read marking. refreshData sends a paged getPushMsgList request
 * through the SDK session. onSuccess replaces the list (request id 0) or appends to it (id above
 * 0), then posts a code to mHandle, which rebuilds the display in updateAdapter. updateAdapter and
 * scroll-idle events call requestToSetMsgStatus to send setPushMsgRead for unread rows, and a
 * three-second Timer posts REQUEST_CHANGE_STATUS so the unread dots of visible rows get hidden.
 * The adapter also feeds the floating date header of DateHeaderListView.
 */
package com.velravik.video.pad.fragment.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.BaseActivity;
import com.velravik.video.pad.activity.ImageActivity;
import com.velravik.video.pad.activity.LiveVideoActivity;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.fragment.BaseFragment;
import com.velravik.video.pad.manager.ConfigManager;
import com.velravik.video.pad.utils.DateTimeUtils;
import com.velravik.video.pad.utils.bitmap.ImageHttpFetcher;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.constant.RecordStoreSite;
import com.velravik.video.sdk.platform.entity.PushMsg;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetPushMsgListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WarningMessageFragment extends BaseFragment implements PlatformResultHandler ,
        SwipeRefreshLayout.OnRefreshListener , DateHeaderListView.OnLoadMoreListener{


    /**
     * Number of messages asked for in each getPushMsgList page.
     */
    private final int GET_MSG_PAGE_SIZE = 150;
    /**
     * Upper bound on how many leading rows requestToSetMsgStatus handles right after a rebuild,
     * before real scroll positions are known.
     */
    private final int PAGE_SIZE = 6;
    /**
     * Codes for mHandle. onSuccess, the failure callbacks and the timer task post these codes, so
     * that list and view changes run in handleMessage on the handler's thread.
     */
    private final int REFRESH_MESSAGE = 0;
    private final int REFRESH_LOAD_MORE = 1;
    private final int NO_MORE_MESSAGE = 2;
    private final int GET_PUSH_MSG_FAILED = 3;
    private final int REQUEST_CHANGE_STATUS = 4;

    private LayoutInflater mInflater;
    private View mView;
    private DateHeaderListView mMessageView;
    private View mHeaderView;

    private List<PushMsg> mWarningMsgList;						//消息列表
    private String mDeviceId;								//当前设备的ID
    private MessageAdapter mAdapter;								//消息列表的适配器

    /**
     * Page of the latest list request. It is 1 after a refresh, incremented by each load-more, and
     * decremented again if that newest load-more fails.
     */
    private int mGetMsgPage;

    private ImageHttpFetcher mHttpFetcher;

    private SwipeRefreshLayout mSwipeRefresh;
    private SwipeRefreshLayout mEmptySwipeRefresh;

    /**
     * True while a forced refresh is pending. It blocks repeated onRefresh calls, and
     * ClickListener ignores clicks while it is set.
     */
    private boolean mIsRefreshing;
    /**
     * Total reported by the last list result; an empty load-more page compares it with the list
     * size to decide there is nothing more to load.
     */
    private int mMsgTotalSize;

    private boolean mIsChina;						//是否使用中国用户的相关功能
    /**
     * Ids already sent to setPushMsgRead since the last refreshData, so the same message is not
     * sent twice.
     */
    private List<String> mSetReadMsgList;
    /**
     * Request id of the latest list request: 0 for a fresh load and 1, 2, … for load-more pages. A
     * result's id tells onSuccess whether to replace or append.
     */
    private int mRequestId;

    /**
     * Latest values from onScroll; requestToSetMsgStatus and the REQUEST_CHANGE_STATUS handler
     * treat them as the visible range.
     */
    private int mFirstItem;
    private int mVisiableCount;
    private int mTotalCount;

    /**
     * Current shape of the floating header, so configureDateHeader re-inflates it only on first
     * use or when it switches between one and two lines.
     */
    private boolean mHasHeaderView;
    private boolean mSingleLine;

    private Timer mTimer;
    /**
     * Unread-dot views keyed by list position. getView fills the map, updateAdapter clears it, and
     * the handler hides the entries in the visible range.
     */
    private SparseArray<View> mStatusViewMap;

    /**
     * Set by updateAdapter after a rebuild. requestToSetMsgStatus then records row positions in
     * mNeedSetReadCache instead of flagging rows read at once, and setMsgStatusByCache applies the
     * flags on the next onScroll.
     */
    private boolean mNeedCache;
    private List<Integer> mNeedSetReadCache;


    @SuppressLint("HandlerLeak")
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_MESSAGE:
                    updateAdapter();
                    break;
                case REFRESH_LOAD_MORE:
                    mMessageView.onLoadMoreComplete();
                    updateAdapter();
                    break;
                case NO_MORE_MESSAGE:
                    mMessageView.onLoadMoreComplete();
                    ToastUtil.showToast(R.string.no_more_message);
                    break;
                case GET_PUSH_MSG_FAILED:
                    // msg.obj carries the Integer request id of the failed result.
                    int requestId = (Integer) msg.obj;
                    // Id 0 is a first-page refresh, so only the spinner has to stop.
                    if (requestId == 0) {
                        setRefreshStatus(false);
                    } else {
                        // Counters roll back only for the newest load-more. Example: page 3 with
                        // id 2 fails, the counters return to page 2 and id 1, and the next
                        // load-more asks for page 3 again; older failures leave the counters
                        // alone.
                        if (requestId == mRequestId) {
                            mGetMsgPage--;
                            mRequestId--;
                        }
                        mMessageView.onLoadMoreComplete();
                    }
                    break;
                case REQUEST_CHANGE_STATUS:
                    if(mStatusViewMap != null) {
                        View view;
                        // Covers positions mFirstItem to mFirstItem+mVisiableCount-1. Positions
                        // absent from the map (read rows, or rows not bound since the last
                        // rebuild) are skipped.
                        for (int i = 0; i < mVisiableCount; i++) {
                            view = mStatusViewMap.get(mFirstItem + i);
                            if(view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The device id travels in the arguments under the key that onActivityCreated reads; without
     * arguments the host activity is finished.
     */
    public static WarningMessageFragment newInstance(String deviceId) {
        WarningMessageFragment fragment = new WarningMessageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("com.velravik.video.pad.DEVICE_ID",deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mInflater = inflater;
        mView = inflater.inflate(R.layout.main_warn_msg_page, null);

        mSwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipe);
        mEmptySwipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.empty_swipe);

        mMessageView = (DateHeaderListView) mView.findViewById(R.id.list_view);
        // The header is inflated with the list as parent for layout params but is not attached.
        // Its second date line starts hidden, so the header begins single-line.
        mHeaderView = inflater.inflate(R.layout.time_title_header, mMessageView, false);
        mHeaderView.findViewById(R.id.header_date_title1).setVisibility(View.GONE);
        mMessageView.setDateHeader(mHeaderView);

        mSwipeRefresh.setOnRefreshListener(this);
        mEmptySwipeRefresh.setOnRefreshListener(this);
        mMessageView.setLoadMoreListener(this);

        mSwipeRefresh.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);
        mEmptySwipeRefresh.setColorScheme(android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark, android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark);

        // The list is still empty here, so the empty-state swipe layout is the one shown.
        showView();

        mIsChina = ConfigManager.isChina(getActivity());
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creates or clears the message list, so getCount and showView see an empty list rather
        // than null.
        initMessageData();

        mHttpFetcher = ((BaseActivity) getActivity()).getImageHttpFetcher();
        mAdapter = new MessageAdapter();
        mMessageView.setAdapter(mAdapter);
        // The adapter is also the scroll listener, so scroll positions drive both read marking and
        // the date header.
        mMessageView.setOnScrollListener(mAdapter);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mDeviceId = bundle.getString("com.velravik.video.pad.DEVICE_ID");
            // true starts at page 1 with request id 0 and shows the spinner.
            refreshData(true);
        } else { // 没有设备id就退出该界面
            getActivity().finish();
        }
    }

    /**
     * Swaps the floating date header for a freshly inflated one, hiding the second line when
     * singleLine is true. configureDateHeader calls it when the header changes between the today
     * form and the dated form.
     */
    public void refreshHeaderView(boolean singleLine) {
        mMessageView.removeViewInLayout(mHeaderView);
        mHeaderView = mInflater.inflate(R.layout.time_title_header, mMessageView, false);
        mHeaderView.findViewById(R.id.header_date_title1).setVisibility(singleLine ? View.GONE : View.VISIBLE);
        mMessageView.setDateHeader(mHeaderView);
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * needInit true restarts at page 1 with id 0; false asks for the next page with the next id.
     * The counters change before the result arrives, which is why the failure path undoes them.
     * Clearing mSetReadMsgList allows read requests to be sent again after a reload.
     */
    public void refreshData(boolean needInit) {
        if(mSetReadMsgList != null) {
            mSetReadMsgList.clear();
        }
        // For load-more this passes false: the swipe spinner stays off and the list's own
        // load-more indicator is used instead.
        setRefreshStatus(needInit);
        if (needInit) {
            mGetMsgPage = 1;
            mRequestId = 0;
        } else {
            mGetMsgPage++;
            mRequestId++;
        }
        requestGetPushList(mRequestId, mGetMsgPage, GET_MSG_PAGE_SIZE);
    }

    public void requestGetPushList(int requestId, int page, int pageSize) {
        // The result comes back through this fragment's PlatformResultHandler methods, carrying
        // the same request id.
        Velravik.getSession().getPushMsgList(requestId, mDeviceId, page, pageSize, this);
    }

    public void requestPushSetRead(int reqId, String msgId) { // 将msgId的消息设置为已读
        // The list position is passed as the request id; the success and failure callbacks do
        // nothing for setPushMsgRead.
        Velravik.getSession().setPushMsgRead(reqId, msgId, this);
    }

    /**
     * Applies the read flags deferred during a rebuild, then clears the cache and the flag, so it
     * acts once per rebuild. Called from onScroll.
     */
    private void setMsgStatusByCache() {
        if (mNeedCache && mNeedSetReadCache != null && mWarningMsgList.size() >= mNeedSetReadCache.size()) {
            for (Integer temp : mNeedSetReadCache) {
                mWarningMsgList.get(temp).setRead(true);
            }
            mNeedSetReadCache.clear();
            mNeedCache = false;
        }
    }

    /**
     * Sends setPushMsgRead for each unread message in a range whose id was not sent yet. After a
     * rebuild, the range is the first min(size, PAGE_SIZE) rows and their positions are cached.
     * Otherwise the range is the visible rows from onScroll, and each of those messages is flagged
     * read at once.
     */
    private void requestToSetMsgStatus() {
        if (mSetReadMsgList == null) {
            mSetReadMsgList = new ArrayList<String>();
        }

        int start = 0;
        int end = 0;
        int total = 0;
        if(mNeedCache) {
            total = mWarningMsgList.size();
            end = total;
            // total becomes size+1, so the i < total-1 check below lets every real row through.
            // Example: with 4 messages, end is 4 and total is 5, so rows 0 to 3 are all checked.
            total++;

            end = end > PAGE_SIZE ? PAGE_SIZE : end;
        } else {
            start = mFirstItem;
            end = mFirstItem + mVisiableCount;

            // In the scroll case the count comes from onScroll and includes the list's extra last
            // row.
            total = mTotalCount;
        }
        if(mNeedCache) {
            if(mNeedSetReadCache == null) {
                mNeedSetReadCache = new ArrayList<Integer>();
            } else {
                mNeedSetReadCache.clear();
            }
        }
        PushMsg tempMsg;
        for (int i = start; i < end; i++) {
            if(i < total - 1) { // the last position is the divider view
                tempMsg = mWarningMsgList.get(i);
                if (!tempMsg.isRead()) { // 判断当前消息的状态
                    if (!mSetReadMsgList.contains(tempMsg.getMsgId())) { //the message id did't send
                        // The row position doubles as the request id.
                        requestPushSetRead(i, tempMsg.getMsgId());
                        mSetReadMsgList.add(tempMsg.getMsgId());
                        if(mNeedCache) {
                            mNeedSetReadCache.add(i);
                        } else {
                            tempMsg.setRead(true);
                        }
                    }
                }
            }
        }
    }

    /*************
     * initiation the message list
     *************/
    private void initMessageData() {
        if (mWarningMsgList == null) {
            mWarningMsgList = new ArrayList<PushMsg>();
        } else {
            mWarningMsgList.clear();
        }

        // With the list now empty, this stops the spinner, shows the empty layout and restarts the
        // timer.
        updateAdapter();

    }

    /**
     * Rebuilds the display after the data changes. It stops the spinner and resets the dot map
     * (getView refills it), then notifies the adapter and toggles the empty and filled layouts. It
     * then starts deferred read marking for the first rows and restarts the three-second dot
     * timer.
     */
    private void updateAdapter() {
        setRefreshStatus(false);
        if(mAdapter == null) {
            mAdapter = new MessageAdapter();
            mMessageView.setAdapter(mAdapter);
        }
        if (mStatusViewMap == null) {
            mStatusViewMap = new SparseArray<View>();
        } else {
            mStatusViewMap.clear();
        }
        mAdapter.notifyDataSetChanged();
        showView();

        // On an empty list no read requests are sent.
        if(mWarningMsgList != null && mWarningMsgList.size() > 0 ) {
            mNeedCache = true;
            requestToSetMsgStatus();
        }

        // Stopping first leaves at most one pending task. stopTimer drops the cancelled Timer, and
        // startTimer then builds a new one, because a cancelled java.util.Timer refuses new tasks.
        stopTimer();
        startTimer();
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Runs once, 3000 ms later, on the Timer's own thread; it only posts REQUEST_CHANGE_STATUS
        // so that the views are touched in handleMessage.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mHandle != null) {
                    mHandle.obtainMessage(REQUEST_CHANGE_STATUS).sendToTarget();
                }
            }
        }, 3000);
    }

    private void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Exactly one of the two swipe layouts is visible: the list layout when messages exist, the
     * empty layout otherwise. Both use this fragment as their refresh listener.
     */
    private void showView() {
        if (mWarningMsgList != null && mWarningMsgList.size() > 0) {
            mSwipeRefresh.setVisibility(View.VISIBLE);
            mEmptySwipeRefresh.setVisibility(View.GONE);
        } else {
            mSwipeRefresh.setVisibility(View.GONE);
            mEmptySwipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    // When the view is forced to load the new data, please set the refresh status to show,
    // Call this method with false once the refresh is complete, or there is no data available.
    private void setRefreshStatus(boolean refreshing) {
        // Each layout is changed only when its current refreshing state differs from the requested
        // one.
        mIsRefreshing = refreshing;
        if (refreshing) {
            if (mSwipeRefresh != null && !mSwipeRefresh.isRefreshing()) {
                mSwipeRefresh.setRefreshing(refreshing);
            }
            if (mEmptySwipeRefresh != null && !mEmptySwipeRefresh.isRefreshing()) {
                mEmptySwipeRefresh.setRefreshing(refreshing);
            }
        } else {
            if (mSwipeRefresh != null && mSwipeRefresh.isRefreshing()) {
                mSwipeRefresh.setRefreshing(refreshing);
            }
            if (mEmptySwipeRefresh != null && mEmptySwipeRefresh.isRefreshing()) {
                mEmptySwipeRefresh.setRefreshing(refreshing);
            }
        }
    }

    /**
     * Holds one message and its row. A single instance serves the row's body and both buttons, and
     * the clicked view's id picks the action.
     */
    private class ClickListener implements View.OnClickListener { // 视频截图或基本信息的点击响应类

        private PushMsg mWarningMsg;
        private ViewHolder mHolder;

        public ClickListener(PushMsg warningMsg, ViewHolder holder) {
            mWarningMsg = warningMsg;
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // Every click is ignored while a refresh is pending.
            if(!mIsRefreshing) {
                // Opening an unread row hides its dot and sets the local read flag; no server
                // request is sent here.
                if (!mWarningMsg.isRead()) {
                    mHolder.mMsgStatus.setVisibility(View.GONE);
                    mWarningMsg.setRead(true);
                }
                Device device;
                switch (v.getId()) {
                    case R.id.body: // 观察抓拍图片
                        // The image fetcher downloads the snapshot if it has no file yet; if that
                        // fails, the click is just logged.
                        File file = mHttpFetcher.getFile(mWarningMsg.getAttPath());
                        if (file != null && file.exists()) {
                            Intent intent = new Intent(getActivity(), ImageActivity.class);
                            // ImageActivity receives the local snapshot path and is started for a
                            // result through the host activity.
                            intent.putExtra("com.velravik.video.pad.extra.REQUEST_CODE", 2);
                            intent.putExtra("com.velravik.video.pad.extra.FILE_PATH", file.getPath());
                            getActivity().startActivityForResult(intent, 1);
                        } else {
                            LogUtil.d("Message", "click the message " + mWarningMsg.getMsgId());
                        }
                        break;
                    case R.id.btn1: // 显示实时视频
                        device = app.getDeviceById(mWarningMsg.getDeviceId());
                        if (device != null) {
                            // Live video starts only for an online device. A device id the app
                            // does not know shows the cannot-play toast.
                            if (device.getOnlineType() == OnlineType.ONLINE) {
                                LiveVideoActivity.startActivity(context,mWarningMsg.getDeviceId());
                            } else {
                                ToastUtil.showToast(R.string.main_device_offline);
                            }
                        } else {
                            ToastUtil.showToast(R.string.cannot_play_video);
                        }
                        break;
                    case R.id.btn2:
                        device = app.getDeviceById(mWarningMsg.getDeviceId());
                        if (device != null) {
                            device.getDeviceType().equals(DeviceType.IPC);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Caches a row's child views. It is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        public TextView mTimeTitle;
        public TextView mTimeTitle1;
        public ImageView mTimePoint;
        public View mTimeLine;
        public View mMsgStatus;
        public RelativeLayout mTitleLayout;
        public TextView mDeviceName;
        public TextView mprompt;
        public TextView mDateTime;
        public RelativeLayout mBody;
        public TextView mMsgContent;
        public TextView mShowRealTimeVideo;
        public TextView mShowVideo;

        public ViewHolder() {

        }
    }

    /**
     * Binds mWarningMsgList rows, tracks scroll state for read marking and image loading, and
     * tells DateHeaderListView how to draw its floating date header.
     */
    private class MessageAdapter extends BaseAdapter implements AbsListView.OnScrollListener, DateHeaderListView.DateHeaderAdapter {

        private LayoutInflater mLayoutInflater;

        public MessageAdapter() {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when the list offers no recycled view.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.main_warn_msg_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mTitleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
                viewHolder.mTimePoint = (ImageView) convertView.findViewById(R.id.time_point);
                viewHolder.mTimeTitle = (TextView) convertView.findViewById(R.id.header_date_title);
                viewHolder.mTimeTitle1 = (TextView) convertView.findViewById(R.id.header_date_title1);
                viewHolder.mTimeLine = convertView.findViewById(R.id.time_line);
                viewHolder.mMsgStatus = convertView.findViewById(R.id.msg_read_status);
                viewHolder.mBody = (RelativeLayout) convertView.findViewById(R.id.body);
                viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.mprompt = (TextView) convertView.findViewById(R.id.prompt);
                viewHolder.mDateTime = (TextView) convertView.findViewById(R.id.msg_time);
                viewHolder.mMsgContent = (TextView) convertView.findViewById(R.id.msg_content);
                viewHolder.mShowRealTimeVideo = (TextView) convertView.findViewById(R.id.btn1);
                viewHolder.mShowVideo = (TextView) convertView.findViewById(R.id.btn2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The position indexes mWarningMsgList directly; getCount returns that list's size.
            final PushMsg pushMsg = mWarningMsgList.get(position);
            Device device = app.getDeviceById(pushMsg.getDeviceId());
            if(device != null) {
                // The device alias is shown, falling back to the device id when the alias is
                // empty.
                viewHolder.mDeviceName.setText(TextUtils.isEmpty(device.getAlias()) ? pushMsg.getDeviceId() : device.getAlias());
                boolean isOnline = device.getOnlineType().equals(OnlineType.ONLINE); //设备是否在线

                // Playback is enabled when the message has a record and either the record is on
                // the SD card of an online device or it is stored anywhere other than the SD card.
                // Example: a record on the SD card of an offline device gives a disabled, grey
                // button.
                if (pushMsg.isHasRecord()
                        && (isOnline && pushMsg.getRecordSite().equals(RecordStoreSite.SDCARD)
                        || !pushMsg.getRecordSite().equals(RecordStoreSite.SDCARD))) {
                    viewHolder.mShowVideo.setEnabled(true);
                    viewHolder.mShowVideo.setTextColor(getResources().getColor(R.color.bg_btn_blue));
                } else {
                    viewHolder.mShowVideo.setEnabled(false);
                    viewHolder.mShowVideo.setTextColor(getResources().getColor(R.color.txt_grey));
                }

                viewHolder.mShowRealTimeVideo.setEnabled(isOnline);
                if (isOnline) {
                    viewHolder.mShowRealTimeVideo.setTextColor(getResources().getColor(R.color.bg_btn_blue));
                } else {
                    viewHolder.mShowRealTimeVideo.setTextColor(getResources().getColor(R.color.txt_grey));
                }
            } else {
                // For a device the app does not know, both buttons are disabled and the raw device
                // id is shown as the name.
                viewHolder.mDeviceName.setText(pushMsg.getDeviceId());
                viewHolder.mShowRealTimeVideo.setEnabled(false);
                viewHolder.mShowVideo.setEnabled(false);
            }

            // Whatever came before, playback stays disabled when the message has no record.
            viewHolder.mShowVideo.setEnabled(viewHolder.mShowVideo.isEnabled() && pushMsg.isHasRecord());

            // 为了方便修改消息的读取状态图标
            viewHolder.mMsgStatus.setTag(position);
            if (pushMsg.isRead()) {
                viewHolder.mMsgStatus.setVisibility(View.GONE);
            } else {
                viewHolder.mMsgStatus.setVisibility(View.VISIBLE);
                // Only unread rows are registered for the timer-driven hide.
                mStatusViewMap.put(position, viewHolder.mMsgStatus);
            }

            // A new listener is made on each bind and shared by the body and both buttons.
            ClickListener listener = new ClickListener(pushMsg, viewHolder);
            viewHolder.mBody.setOnClickListener(listener);

            viewHolder.mDateTime.setText(
                    getString(R.string.msg_start_time,
                            DateTimeUtils.getDateTime(pushMsg.getCreateTime(), "HH:mm:ss"))); // 显示抓拍的开始时间

            viewHolder.mprompt.setText(getString(R.string.msg_type,
                    ConfigManager.getMsgContentType(getActivity(),pushMsg.getMsgType())));

            viewHolder.mMsgContent.setText(ConfigManager.getMsgContent(getActivity(), pushMsg.getMsgType()));// 显示消息类型

            // The first row gets the blue time point; all others get the light one.
            if (position == 0) {
                viewHolder.mTimePoint.setImageResource(R.drawable.ic_time_point_blue);
            } else {
                viewHolder.mTimePoint.setImageResource(R.drawable.ic_time_point_light);
            }

            // A date title appears on the first row and on any row whose date label differs from
            // the previous row's.
            if(needTitle(position)) { // 是否需要显示标题
                String headerValue = DateTimeUtils.getDivideDate(getActivity(), pushMsg.getCreateTime());
                if (headerValue.equals(getString(R.string.today))) {
                    viewHolder.mTimeTitle1.setVisibility(View.GONE);
                    viewHolder.mTimeTitle.setText(headerValue);
                } else {
                    viewHolder.mTimeTitle1.setVisibility(View.VISIBLE);
                    // A non-today label is split in two: characters 0 to 3 go on the first line,
                    // everything from index 5 on goes on the second, and the character at index 4
                    // is dropped.
                    viewHolder.mTimeTitle.setText(headerValue.substring(0, 4));
                    viewHolder.mTimeTitle1.setText(headerValue.substring(5, headerValue.length()));
                }
                viewHolder.mTitleLayout.setVisibility(View.VISIBLE); // 显示本条消息的标题
            } else {
                viewHolder.mTitleLayout.setVisibility(View.GONE); // 隐藏本条消息的标题
            }

            viewHolder.mShowVideo.setOnClickListener(listener);
            viewHolder.mShowRealTimeVideo.setOnClickListener(listener);

            return convertView;
        }

        @Override
        public int getCount() {
            return mWarningMsgList != null ? mWarningMsgList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null; needTitle and isMove rely on this at the ends of
            // the list.
            return (mWarningMsgList != null && position < getCount()) ? mWarningMsgList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof DateHeaderListView) {
                ((DateHeaderListView) view).controlDateHeader(firstVisibleItem);
            }
            mFirstItem = firstVisibleItem;
            mVisiableCount = visibleItemCount;
            mTotalCount = totalItemCount;
            mMessageView.setParams(firstVisibleItem, visibleItemCount, totalItemCount);
            // The first scroll after a rebuild applies the deferred read flags.
            setMsgStatusByCache();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While the list is touched or flinging, image loading pauses and the dot timer stops.
            // Once it settles, loading resumes, the visible rows are sent read requests and the
            // timer restarts, so dots vanish three seconds after scrolling ends.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                mHttpFetcher.setPauseWork(true);
                stopTimer();
            } else {
                mHttpFetcher.setPauseWork(false);
                requestToSetMsgStatus();
                startTimer();
            }
        }

        // 0: header hidden, 1: header visible, 2: header pushed by the next date group
        @Override
        public int getDateHeaderState(int position) {
            // There is no header for an empty list or a negative position.
            if (getCount() == 0 || position < 0) { // there is no data in the list
                return DATE_HEADER_GONE;
            } else if (isMove(position)) {
                return DATE_HEADER_PUSHED_UP;
            } else {
                return DATE_HEADER_VISIBLE;
            }
        }

        @Override
        public synchronized int configureDateHeader(View v, int position, int alpaha) {
            int result = 0;
            PushMsg msg = (PushMsg) getItem(position);
            String headerValue = DateTimeUtils.getDivideDate(getActivity(), msg.getCreateTime());
            if (!TextUtils.isEmpty(headerValue)) {
                TextView headerTextView = (TextView) v.findViewById(R.id.header_date_title);
                TextView headerTextView1 = (TextView) v.findViewById(R.id.header_date_title1);

                if(headerValue.equals(getString(R.string.today))) {
                    if (mHasHeaderView) {
                        if (!mSingleLine) {
                            refreshHeaderView(true);
                            mSingleLine = true;
                        }
                    } else {
                        mHasHeaderView = true;
                        refreshHeaderView(true);
                        mSingleLine = true;
                    }

                    // Texts are set only when they differ from what is already shown.
                    if (!headerValue.equals(headerTextView.getText())) {
                        headerTextView.setText(headerValue);
                    }

                    mMessageView.requestLayout();
                    result = 1;
                } else {
                    if (mHasHeaderView) {
                        if (mSingleLine) {
                            refreshHeaderView(false);
                            mSingleLine = false;
                        }
                    } else {
                        mHasHeaderView = true;
                        refreshHeaderView(false);
                        mSingleLine = false;
                    }
                    String value = headerValue.substring(0, 4);
                    if (!value.equals(headerTextView.getText())) {
                        headerTextView.setText(value);
                    }
                    value = headerValue.substring(5, headerValue.length());
                    if (!value.equals(headerTextView1.getText())) {
                        headerTextView1.setText(value);
                    }

                    mMessageView.requestLayout();
                    result = 2;
                }
            } else {
                LogUtil.d("message", "-------------------------------------> else null");
            }
            return result;
        }

        /**
         * True for position 0; otherwise true only when both rows exist, both labels are non-null
         * and the two labels differ.
         */
        private boolean needTitle(final int position) {
            if(position == 0) {
                return true;
            } else if (position < 0) {
                return false;
            } else {
                PushMsg msg = (PushMsg) getItem(position);
                PushMsg msgPrevious = (PushMsg) getItem(position - 1);
                if(msg == null || msgPrevious == null) {
                    return false;
                }
                String title = DateTimeUtils.getDivideDate(getActivity(), msg.getCreateTime());
                String previousTitle = DateTimeUtils.getDivideDate(getActivity(), msgPrevious.getCreateTime());

                if(previousTitle == null || title == null) {
                    return false;
                }
                if(title.equals(previousTitle)) {
                    return false;
                }
                return true;
            }
        }

        /**
         * True only when this row and the next both exist and have different non-null date labels,
         * so the last row is never pushed.
         */
        private boolean isMove(final int position) {
            PushMsg msg = (PushMsg) getItem(position);
            PushMsg msgNext = (PushMsg) getItem(position + 1);
            if(msg == null || msgNext == null) {
                return false;
            }
            String title = DateTimeUtils.getDivideDate(getActivity(), msg.getCreateTime());
            String nextTitle = DateTimeUtils.getDivideDate(getActivity(), msgNext.getCreateTime());

            if(title == null || nextTitle == null) {
                return false;
            }
            if(!title.equals(nextTitle)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void onRefresh() {
        // Ignores a second pull while one is pending; refreshData then shows the spinner.
        if(!mIsRefreshing) {
            mIsRefreshing = true;
            refreshData(true);
        }

    }

    @Override
    public void onLoadMore() {
        // Each call advances the page and the id, even while an earlier load-more is still
        // pending.
        refreshData(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implement Velravik SDK result handler
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // Only list-request failures are forwarded, with their request id, so handleMessage can
        // stop the spinner or roll back the counters.
        PlatformCmd cmd = result.getRequestCommand();
        if (PlatformCmd.getPushMsgList.equals(cmd)) {
            if (mHandle != null) {
                mHandle.obtainMessage(GET_PUSH_MSG_FAILED, result.getRequestId()).sendToTarget();
            }
        } else if (PlatformCmd.setPushMsgRead.equals(cmd)) {
        }
    }

    @Override
    public void onOtherFailure(PlatformResult arg0, HttpException arg1) {
        // Transport errors on the list request take the same failure path.
        if (PlatformCmd.getPushMsgList.equals(arg0.getRequestCommand()) && mHandle != null) {
            mHandle.obtainMessage(GET_PUSH_MSG_FAILED, arg0.getRequestId()).sendToTarget();
        }
    }

    @Override
    public void onSuccess(PlatformResult result) {
        PlatformCmd cmd = result.getRequestCommand();
        if (PlatformCmd.getPushMsgList.equals(cmd)) {
            // Any list result stops the spinner.
            setRefreshStatus(false);
            GetPushMsgListResult pushMsgResult = (GetPushMsgListResult) result;
            List<PushMsg> temp = pushMsgResult.getPushMsgList();
            mMsgTotalSize = pushMsgResult.getTotal();
            if (temp != null && temp.size() > 0) {
                if (mWarningMsgList == null) {
                    mWarningMsgList = new ArrayList<PushMsg>();
                } else {
                    // Id 0 replaces the list; higher ids append. Example: with 300 rows loaded, a
                    // 150-row page with id 2 makes 450 rows.
                    if (result.getRequestId() == 0) {
                        mWarningMsgList.clear();
                    }
                }
                mWarningMsgList.addAll(temp);

                // The app is handed the same list reference that this fragment keeps filling.
                app.setWarningMsgList(mWarningMsgList);
            } else {
                // For an empty page, a refresh clears the old rows, while a load-more whose list
                // already reaches the server total shows the no-more toast.
                if (result.getRequestId() == 0 && mWarningMsgList != null) {
                    mWarningMsgList.clear();
                }
                if (result.getRequestId() > 0) {
                    if (mMsgTotalSize == mWarningMsgList.size() && mHandle != null) {
                        mHandle.sendEmptyMessage(NO_MORE_MESSAGE);
                    }
                }
            }
            // The list has changed: the adapter is told in the same step, before anything redraws.
            mAdapter.notifyDataSetChanged();

            // A load-more result also closes the list's load-more indicator before the rebuild.
            if (mHandle != null) {
                if (result.getRequestId()> 0) {
                    mHandle.sendEmptyMessage(REFRESH_LOAD_MORE);
                } else {
                    mHandle.sendEmptyMessage(REFRESH_MESSAGE);
                }
            }
        } else if (PlatformCmd.setPushMsgRead.equals(cmd)) {
        }
    }
}
