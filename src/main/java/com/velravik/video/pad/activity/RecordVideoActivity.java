/*
 * Plays back recorded video of one device channel, taken either from the device's SD card or from
 * the cloud platform, along a scrolling time line for one chosen day. Setup reads the intent
 * extras, picks the day and loads that day's record list off the main thread; the list reaches the
 * time line through mInitTimeLineHandler, which then asks the time line to scroll to a start
 * point. onPlayVideo, from the time line's listener interface, gets an offset from the day's
 * midnight and either starts device playback or first asks the platform for play info, which is
 * answered in onSuccess. Playback moves through mStateVideo (idle, starting, started, shown,
 * paused, stopping), and the synchronized start and stop methods poll that field until it returns
 * to idle. The audio track is fed only while mStateAudio is started.
 */
package com.velravik.video.pad.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.opengl.GlRenderer;
import com.velravik.video.opengl.MyGlSurfaceView;
import com.velravik.video.pad.entity.CloudRecordInfo;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.entity.DeviceRecordInfo;
import com.velravik.video.pad.record.listener.OnControllListener;
import com.velravik.video.pad.record.view.TimeLineView;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.utils.LightnessControl;
import com.velravik.video.pad.utils.VolumeControl;
import com.velravik.video.pad.view.VerticalSeekBar;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.cloud.CloudRecordPlayback;
import com.velravik.video.sdk.device.constant.RecordAction;
import com.velravik.video.sdk.device.constant.RecordListGetType;
import com.velravik.video.sdk.device.constant.RecordType;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.RecordInfo;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetRecordListResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.CloudRecordType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.entity.CloudRecord;
import com.velravik.video.sdk.platform.entity.CloudRecordPlayInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetCloudRecordListResult;
import com.velravik.video.sdk.platform.result.GetCloudRecordPlayInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;
import com.velravik.video.sdk.player.VelravikPlayer;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @description:回放播放界面
 */

public class RecordVideoActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener, VerticalSeekBar.OnSeekBarChangeListener, OnControllListener,
        VelravikPlayer.OnPlayerStateChangeListener, PlatformResultHandler {

    /**
     * Used both as the what of mInitTimeLineHandler messages and as the platform request id of the
     * record list. COMING marks the first load after opening, which may jump straight to
     * mStartTime.
     */
    public static final int COMING = 1;

    /**
     * Marks a reload after the user picks another day or channel; the handler stops current
     * playback first and then starts from the day's beginning.
     */
    public static final int SELECTED = 2;

    /**
     * Values of mSource. SD reads both the record list and the video from the device over
     * mConnection; platform reads both from the cloud session. A missing "source" extra falls back
     * to SD.
     */
    public static final int SRC_FROM_SD = 10;
    public static final int SRC_FROM_PLATFORM = 11;
    public static final int SRC_NO_START_TIME = 0;

    /**
     * handler适用常量
     */
    private static final int MSG_SHOW_TOAST = 0;
    /**
     * Each message sent to handler carries its view in obj and a visibility value or string
     * resource id in arg1, so background threads can change views through the main looper.
     */
    private static final int MSG_SET_VISIBILITY = 1;
    private static final int MSG_SET_TEXT = 2;

    /**
     * 播放器状态常量
     */
    public static final int STATE_IDLE = 0;
    /**
     * mStateVideo normally goes idle, starting, started, shown (the first frame, via
     * onVideoPlaying) and paused; a stop passes through stopping back to idle. mStateAudio uses
     * the same idle, starting, started and stopping values for the audio track.
     */
    public static final int STATE_STARTING = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_SHOW = 3;
    public static final int STATE_STOPING = 4;
    public static final int STATE_PAUSED = 5;

    private boolean initCloudPlayer;
    // 播放配置
    private GestureDetector gestureDetector;
    private Connection mConnection;
    private ProgressDialog mWaitProgressDialog;
    private Device mDevice;
    private int mChannel;
    private DeviceType mDeviceType;
    private int mSource;

    // 音视频
    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    /**
     * Audio track state. ReceiveCallback writes only while it is started, and onDestroy waits for
     * it to reach idle before releasing the track.
     */
    private int mStateAudio;
    private int mStateTalk;
    private int mStateVideo;
    private boolean mIsRecording = false;
    private boolean mIsTalking = false;
    private boolean mIsDestory = false;
    /**
     * Set once the user leaves or the activity is destroyed. The start callbacks check it so that
     * a connection finishing late does not go on to begin playback.
     */
    private boolean mIsBack = false;
    private Vibrator mVibrabtor;

    // 播放底部面板
    private View layout_live_video_loading;
    private TextView tv_live_video_loading;
    private View layout_live_video_control_top;
    private View layout_live_video_control_bottom;

    /**
     * Mirrors whether the control panels are shown, so that a single tap can toggle them.
     */
    private boolean mIsShowContorl = false;

    private View layout_live_video_vertical_seekbar_light;
    private View layout_live_video_vertical_seekbar_sound;

    private VerticalSeekBar vsb_live_video_vertical_seekbar_light;
    private VerticalSeekBar vsb_live_video_vertical_seekbar_sound;

    private ImageButton btn_live_video_back;
    private ImageButton btn_date_picker;
    private ImageButton btn_record_take_photo;
    private ImageButton btn_record_take_record;
    private ImageButton btn_record_control;
    private ImageButton btn_middle_play;
    private TimeLineView mTimeLineView;

    private Spinner mChannelSpinner;
    private ArrayList<String> channelList = new ArrayList<>();

    // 视频对象
    private VelravikPlayer mVelravikPlayer;
    private SurfaceView mSurface;
    private FrameLayout mSurfaceFrame;
    private SurfaceHolder mSurfaceHolder;
    private int mSurfaceWidth;
    private ProgressDialog mLoadingPd;

    private int mSurfaceHeight;
    private TextView tv_live_video_name;
    //  sd卡录像列表
    private ArrayList<RecordInfo> mRecordInfoList;
    /**
     * Shared between the SD paging thread and the device result callbacks, hence volatile.
     * mReqListIsOver ends the paging loop, and mResultIsBack allows the next page to be requested
     * only after the previous answer has arrived.
     */
    private volatile boolean mReqListIsOver;
    private volatile boolean mResultIsBack;
    /**
     * Epoch milliseconds at which the next device page request starts. It begins at the chosen
     * day's local midnight and moves forward page by page.
     */
    private long mReqListTimeStamp;
    //  后台录像列表
    private ArrayList<CloudRecordInfo> mCloudRecordInfoList = new ArrayList<>();
    private ArrayList<DeviceRecordInfo> mDeviceRecordInfoList = new ArrayList<>();
    //  后台回放
    private CloudRecordPlayback mCloudPlay;
    /**
     * Chosen day with a 1-based month, unlike Calendar.MONTH, which counts from 0.
     */
    private int mYear, mMonth, mDay;//按天请求
    private AlertDialog calendarDialog;
    /**
     * Epoch milliseconds to jump to on the first load, taken from the intent; 0 means start at the
     * day's beginning.
     */
    private long mStartTime;
    private MyGlSurfaceView mGlSurfaceView;

    /**
     * Packs the arguments into extras that initData reads back under the same keys. deviceType
     * travels as a Serializable, and source should be SRC_FROM_SD or SRC_FROM_PLATFORM.
     */
    public static void startActivity(Context context, String deviceId,
                                     int channle, DeviceType deviceType, long startTime, int source) {
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("channel", channle);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("source", source);

        context.startActivity(intent);
    }


    /**
     * handler,处理常见的UI消息
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper whichever thread sent the message; arg1 is read as a toast
            // string id, a visibility value or a text string id depending on what.
            switch (msg.what) {
                case MSG_SHOW_TOAST:
                    ToastUtil.showToast(msg.arg1);
                    break;
                case MSG_SET_VISIBILITY:
                    View view = (View) msg.obj;
                    view.setVisibility(msg.arg1);
                    break;
                case MSG_SET_TEXT:
                    TextView textView = (TextView) msg.obj;
                    textView.setText(msg.arg1);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Created while the activity is constructed, with no looper given, so it binds to the
     * constructing thread's looper, the main one. It receives COMING or SELECTED once the day's
     * record list is ready, from the SD paging thread or from the platform callbacks.
     */
    private Handler mInitTimeLineHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case COMING:
                    mTimeLineView.setRecordInfoList(mCloudRecordInfoList);
                    if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                        mWaitProgressDialog.dismiss();
                    }
                    // An empty list only shows a notice and nothing is played.
                    int size = mCloudRecordInfoList.size();
                    if (size == 0) {
                        ToastUtil.showToast(R.string.sd_record_records_none, Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(getString(R.string.sd_record_records_num, size), Toast.LENGTH_LONG);
                        if (mStartTime != 0) {
                            // This yields the milliseconds since local midnight of the selected
                            // day, the same base that onPlayVideo adds the offset to.
                            long time = mStartTime - formatDate(mYear, mMonth, mDay);//当天零点起的偏移
                            // The time line is locked against user scrolling while it jumps to the
                            // requested moment.
                            mTimeLineView.setCanScroll(false);
                            playBySelectTime(time);
                        } else {
                            mTimeLineView.setCanScroll(true);
                            // An offset of 1 ms from local midnight starts playback at the
                            // beginning of the day, and the user may scroll freely.
                            playBySelectTime(1);
                        }
                    }
                    break;
                case SELECTED:
                    // The stop runs off the main thread because stopPlayMedia is synchronized with
                    // the start methods and may poll with sleeps.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayMedia();
                        }
                    });
                    // The day may have changed, so the time line date is reset before the new list
                    // is handed over.
                    mTimeLineView.setDate(mYear, mMonth, mDay);
                    mTimeLineView.setRecordInfoList(mCloudRecordInfoList);
                    if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                        mWaitProgressDialog.dismiss();
                    }
                    int cloudRecordListSize = mCloudRecordInfoList.size();
                    if (cloudRecordListSize == 0) {
                        ToastUtil.showToast(getString(R.string.sd_record_records_none), Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(getString(R.string.sd_record_records_num, cloudRecordListSize), Toast.LENGTH_LONG);
                        mTimeLineView.setCanScroll(true);
                        playBySelectTime(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before listeners are attached, and both must happen before initData,
        // which reads and configures those views.
        findView();
        setListener();
        initData();
    }

    @Override
    public void onDestroy() {
        // Both flags are set first so that start callbacks still in flight see the activity going
        // away and do not start playback.
        mIsDestory = true;
        mIsBack = true;
        mSurface.setKeepScreenOn(false);
        mGlSurfaceView.setKeepScreenOn(false);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A track still playing is stopped here, since no playback stop may come any more.
                synchronized (RecordVideoActivity.this) {
                    if (mStateAudio == STATE_STARTED) {
                        mStateAudio = STATE_STOPING;
                        audioTrack.stop();
                        mStateAudio = STATE_IDLE;
                    }
                }
                // Waits until both the audio and talk states are idle before releasing the audio
                // objects. The loop ends only when both states are idle.
                while (mStateAudio != STATE_IDLE || mStateTalk != STATE_IDLE) {
                    SystemClock.sleep(300);
                }
                if (audioTrack != null) {
                    audioTrack.release();
                }
                if (audioRecord != null) {
                    audioRecord.release();
                }
            }
        });
        LightnessControl.restoreAutoBrightness(context);
        super.onDestroy();
    }

    private void findView() {
        // setContentView must come first; without it every findViewById below would find nothing.
        setContentView(R.layout.activity_record_video);
        // 视频界面
        mSurface = (SurfaceView) findViewById(R.id.player_surface);
        mGlSurfaceView = (MyGlSurfaceView) findViewById(R.id.player_gl_surface);
        mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        layout_live_video_loading = findViewById(R.id.layout_live_video_loading);
        tv_live_video_loading = (TextView) findViewById(R.id.tv_live_video_loading);
        tv_live_video_name = (TextView) findViewById(R.id.btn_live_video_name);
        layout_live_video_control_top = findViewById(R.id.layout_live_video_control_top);
        layout_live_video_control_bottom = findViewById(R.id.layout_live_video_control_bottom);
        layout_live_video_vertical_seekbar_light = findViewById(R.id.layout_live_video_vertical_seekbar_light);
        layout_live_video_vertical_seekbar_sound = findViewById(R.id.layout_live_video_vertical_seekbar_sound);

        btn_live_video_back = (ImageButton) findViewById(R.id.btn_live_video_back);
        btn_date_picker = (ImageButton) findViewById(R.id.btn_date_pick);
        btn_record_take_photo = (ImageButton) findViewById(R.id.btn_record_take_photo);
        btn_record_take_record = (ImageButton) findViewById(R.id.btn_record_take_record);
        btn_record_control = (ImageButton) findViewById(R.id.btn_record_control);
        btn_middle_play = (ImageButton) findViewById(R.id.btn_middle_play);
        mTimeLineView = (TimeLineView) findViewById(R.id.time_line);

        vsb_live_video_vertical_seekbar_light = (VerticalSeekBar) findViewById(R.id.vsb_live_video_vertical_seekbar_light);
        vsb_live_video_vertical_seekbar_sound = (VerticalSeekBar) findViewById(R.id.vsb_live_video_vertical_seekbar_sound);

        mChannelSpinner = (Spinner) findViewById(R.id.spinner_channel);
    }

    private void setListener() {
        // Touches on the video frame go to the gesture detector, and the time line reports play
        // and stop requests back to this activity.
        mSurfaceFrame.setOnTouchListener(this);
        btn_middle_play.setOnClickListener(this);
        btn_live_video_back.setOnClickListener(this);
        btn_date_picker.setOnClickListener(this);
        btn_record_control.setOnClickListener(this);
        btn_record_take_photo.setOnClickListener(this);
        btn_record_take_record.setOnClickListener(this);
        vsb_live_video_vertical_seekbar_light.setOnSeekBarChangeListener(this);
        vsb_live_video_vertical_seekbar_sound.setOnSeekBarChangeListener(this);
        mChannelSpinner.setOnItemSelectedListener(this);
        mTimeLineView.setOnControllListener(this);

    }

    /**
     * Sets up gestures, the surface, the volume and brightness bars, the audio track and recorder,
     * and the player with its renderer. It then reads the intent, builds the channel list, picks
     * the day and starts loading that day's records in the background.
     */
    private void initData() {
        mStateVideo = STATE_IDLE;
        mVibrabtor = (Vibrator) context
                .getSystemService(Service.VIBRATOR_SERVICE);
        gestureDetector = new GestureDetector(context, this);

        // The loading panel stays hidden until a playback start shows it.
        layout_live_video_loading.setVisibility(View.GONE);
        /*
         * 初始化播放器
         */
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);
        mSurfaceHolder.addCallback(mSurfaceCallback);
        setContorlVisibility(View.VISIBLE);

        //音量控制
        vsb_live_video_vertical_seekbar_sound.setMax(VolumeControl.MAX_VOLUME);
        vsb_live_video_vertical_seekbar_sound.setProgress(VolumeControl
                .getVolume(context));
        //屏幕亮度
        int lightness = LightnessControl.getLightness(context);
        // The brightness bar spans 0 to 255.
        vsb_live_video_vertical_seekbar_light.setMax(255);
        vsb_live_video_vertical_seekbar_light
                .setProgress(lightness);
        // Both audio objects use 8000 Hz mono 16-bit PCM with the smallest buffer the platform
        // reports. The track is in stream mode, so ReceiveCallback can write chunks as they
        // arrive.
        int buffersize = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffersize,
                AudioTrack.MODE_STREAM);

        buffersize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffersize);

        mSurface.setKeepScreenOn(true);
        mGlSurfaceView.setKeepScreenOn(true);
        /*
         * 创建播放器与渲染器
         */
        mVelravikPlayer = new VelravikPlayer(mSurface, mGlSurfaceView);
        mGlSurfaceView.setRenderer(new GlRenderer(mGlSurfaceView, mVelravikPlayer));
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // This activity receives the player's callbacks, among them onVideoPlaying and
        // onVideoTimout.
        mVelravikPlayer.setOnPlayerStateChangeListener(this);
        mVelravikPlayer.setRenderer((GlRenderer) mGlSurfaceView.getTag());

        mTimeLineView.setDate(mYear, mMonth, mDay);

        String deviceId = getIntent().getStringExtra("deviceId");
        mDevice = app.getDeviceById(deviceId);
        // Channels are 1-based, and a missing extra means channel 1.
        mChannel = getIntent().getIntExtra("channel", 1);
        mDeviceType = (DeviceType) getIntent().getSerializableExtra("deviceType");
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mSource = getIntent().getIntExtra("source", SRC_FROM_SD);

        // Those two device types have a single channel, so the spinner is hidden and no labels are
        // built.
        if (mDeviceType == DeviceType.IPC
                || mDeviceType == DeviceType.NVR_DANA) {//ipc nvr只有一个通道
            mChannelSpinner.setVisibility(View.GONE);
        } else {

            mChannelSpinner.setVisibility(View.VISIBLE);
            // Builds two-digit labels: i = 0 gives CH01, i = 8 gives CH09 and i = 9 gives CH10.
            for (int i = 0; i < mDevice.getChannelNum(); i++) {
                StringBuilder channel = new StringBuilder();
                channel.append("CH");
                if (i < 9) {
                    channel.append("0").append(i + 1);
                } else {
                    channel.append(i + 1);
                }
                channelList.add(channel.toString());
            }
            mChannelSpinner.setAdapter(new SpinnerAdapter());
            // Spinner positions are 0-based, so channel 3 selects position 2. onItemSelected
            // compares position + 1 with mChannel, so this initial selection does not trigger a
            // reload.
            mChannelSpinner.setSelection(mChannel - 1, true);
        }

        // With a start time, the day comes from it in the local time zone; otherwise today is
        // used. Calendar.MONTH is 0-based, hence the + 1.
        if (mStartTime != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mStartTime);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar calendar = Calendar.getInstance();
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        mTimeLineView.setDate(mYear, mMonth, mDay);
        mConnection = mDevice.getConnection();
        // The wait dialog stays up until mInitTimeLineHandler dismisses it once the list has
        // arrived.
        showWaitProgressDialog();
        mCloudPlay = new CloudRecordPlayback();
        // The load runs in the background because initRecordByDateArrayList is synchronized and
        // the SD path may wait on the device.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initRecordByDateArrayList(mYear, mMonth, mDay, COMING);
            }
        });
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by the user, and a second call
     * while it is visible changes nothing.
     */
    private void showWaitProgressDialog() {
        LogUtil.d("showwait", "show dialog");
        if (mWaitProgressDialog == null) {
            mWaitProgressDialog = new ProgressDialog(context);
            mWaitProgressDialog.setMessage(getString(R.string.sd_record_loading));
            mWaitProgressDialog.setIndeterminate(true);
            mWaitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mWaitProgressDialog.setCancelable(false);
        }
        if (!mWaitProgressDialog.isShowing()) {
            mWaitProgressDialog.show();
        }
    }

    /**
     * Collects the given day's records into mCloudRecordInfoList and then signals
     * mInitTimeLineHandler with type. The list is cleared first, so a failed load reaches the time
     * line as empty. For the SD source a new thread pages through the device list; for the
     * platform source a single request is made with type as its request id.
     */
    private synchronized void initRecordByDateArrayList(final int year, final int month, final int day, int type) {
        mReqListTimeStamp = formatDate(year, month, day);
        mResultIsBack = true;
        mCloudRecordInfoList.clear();

        if (mSource == SRC_FROM_SD) {
            mReqListIsOver = false;
            // 分页请求设备录像列表,直到当天的列表取完
            new Thread(new Runnable() {
                public void run() {
                    // The loop busy-checks the two volatile flags and sends one request of up to
                    // 30 records at a time, starting at mReqListTimeStamp. mResultIsBack is
                    // cleared before each send and set again at the end of each callback, so only
                    // one request is ever outstanding.
                    while (!mReqListIsOver) {
                        if (mResultIsBack && !mReqListIsOver) {
                            mResultIsBack = false;
                            mConnection.getRecordList(1, mChannel, mReqListTimeStamp, RecordListGetType.NEXT, 30, new DeviceResultHandler() {
                                @Override
                                public void onSuccess(DeviceResult result) {
                                    mRecordInfoList = (ArrayList<RecordInfo>) ((GetRecordListResult) result).getRecordInfo();
                                    // A null or empty page ends paging.
                                    if (mRecordInfoList == null) {
                                        mReqListIsOver = true;
                                    } else if (mRecordInfoList.size() == 0) {
                                        mReqListIsOver = true;
                                    } else if (mRecordInfoList.get(0).getStartTime() >= formatDate(mYear, mMonth, mDay)
                                            && mRecordInfoList.get(0).getStartTime() >= mReqListTimeStamp) {
                                        // A full page of 30 whose last record starts and ends
                                        // before the next midnight means more may follow. All its
                                        // records with a positive length are kept, and the stamp
                                        // moves past the last one. For example, if the last record
                                        // starts at midnight + 3 600 000 ms and lasts 60 000 ms,
                                        // the next request starts at midnight + 3 661 000 ms.
                                        if (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() < formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                && (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength()) <= formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                && mRecordInfoList.size() >= 30) {
                                            for (RecordInfo recordInfo : mRecordInfoList) {
                                                if (recordInfo.getLength() > 0) {
                                                    mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(),
                                                            1, recordInfo.getStartTime(),
                                                            recordInfo.getLength(), recordInfo.getRecordType()));
                                                }
                                            }
                                            mReqListTimeStamp = mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength() + 1000;
                                        } else {
                                            // A short page, or one that reaches past the day, is
                                            // the last. Its records are kept in order up to the
                                            // first one that starts at or after the next midnight
                                            // or ends after it.
                                            mReqListIsOver = true;
                                            for (int i = 0; i < mRecordInfoList.size(); i++) {
                                                if (mRecordInfoList.get(i).getStartTime() < formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                        && (mRecordInfoList.get(i).getStartTime() + mRecordInfoList.get(i).getLength()) <= formatDate(year, month, day) + 24 * 60 * 60 * 1000) {
                                                    if (mRecordInfoList.get(i).getLength() > 0) {
                                                        mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(),
                                                                1, mRecordInfoList.get(i).getStartTime(),
                                                                mRecordInfoList.get(i).getLength(), mRecordInfoList.get(i).getRecordType()));
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // A page that starts before the day or before the
                                        // requested stamp also ends paging without adding
                                        // anything.
                                        mReqListIsOver = true;
                                    }
                                    mResultIsBack = true;
                                }

                                @Override
                                public void onFailure(DeviceResult result, int errorCode) {
                                    // On failure the page is treated as empty, which ends paging
                                    // and keeps the pages already gathered.
                                    mRecordInfoList = new ArrayList<>();
                                    if (mRecordInfoList.size() == 0) {
                                        mReqListIsOver = true;
                                    } else if (mRecordInfoList.get(0).getStartTime() >= formatDate(mYear, mMonth, mDay)
                                            && mRecordInfoList.get(0).getStartTime() >= mReqListTimeStamp) {
                                        if (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() < formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                && (mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength()) <= formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                && mRecordInfoList.size() >= 30) {
                                            for (RecordInfo recordInfo : mRecordInfoList) {
                                                if (recordInfo.getLength() > 0) {
                                                    mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(),
                                                            1, recordInfo.getStartTime(),
                                                            recordInfo.getLength(), recordInfo.getRecordType()));
                                                }
                                            }
                                            mReqListTimeStamp = mRecordInfoList.get(mRecordInfoList.size() - 1).getStartTime() + mRecordInfoList.get(mRecordInfoList.size() - 1).getLength() + 1000;
                                        } else {
                                            mReqListIsOver = true;
                                            for (int i = 0; i < mRecordInfoList.size(); i++) {
                                                if (mRecordInfoList.get(i).getStartTime() < formatDate(year, month, day) + 24 * 60 * 60 * 1000
                                                        && (mRecordInfoList.get(i).getStartTime() + mRecordInfoList.get(i).getLength()) <= formatDate(year, month, day) + 24 * 60 * 60 * 1000) {
                                                    if (mRecordInfoList.get(i).getLength() > 0) {
                                                        mCloudRecordInfoList.add(new CloudRecordInfo(mDevice.getDeviceId(),
                                                                1, mRecordInfoList.get(i).getStartTime(),
                                                                mRecordInfoList.get(i).getLength(), mRecordInfoList.get(i).getRecordType()));
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        mReqListIsOver = true;
                                    }
                                    mResultIsBack = true;
                                }
                            });
                        }
                    }
                    // Sent once paging has ended, however it ended, so the wait dialog always
                    // closes.
                    mInitTimeLineHandler.obtainMessage(type).sendToTarget();
                }
            }).start();
        } else if (mSource == SRC_FROM_PLATFORM) {
            // The request id is type, which onSuccess and the two failure callbacks use to route
            // the answer to mInitTimeLineHandler.
            Velravik.getSession().getCloudRecordList(type, mDevice.getDeviceId(), mChannel, mReqListTimeStamp, 1, 65535, this);
        }

    }

    /**
     * Returns the epoch milliseconds of local midnight for the day by writing it as text and
     * parsing it in the default time zone. Month and day are zero-padded, so month 3 and day 7
     * become "-03-07 00:00:00". A parse failure is only printed, and the method then returns 0.
     */
    private long formatDate(int year, int month, int day) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append("-");
        if (month < 10) {
            sb.append(0);
        }
        sb.append(month);
        sb.append("-");
        if (day < 10) {
            sb.append(0);
        }
        sb.append(day);
        sb.append(" 00:00:00");

        Date date = null;
        long time = 0;
        try {
            date = format.parse(sb.toString());
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Only the surface size is recorded; creation and destruction need no action here.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d(TAG, "surfaceDestroyed");
        }

    };

    /**
     * Shows a single-choice calendar with the current day selected. Picking a date dismisses the
     * dialog, stores the day, shows the wait dialog and reloads with SELECTED in the background.
     */
    private void showDatePickerDialog() {
        CalendarPickerView dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog_calendar, null, false);
        Calendar nextYear = Calendar.getInstance();
        // The upper bound of the range is one day ahead of now, and the lower bound below is two
        // years back.
        nextYear.add(Calendar.DAY_OF_MONTH, 1);

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -2);

        Calendar selectDay = Calendar.getInstance();
        // mMonth is 1-based, while Calendar expects a 0-based month.
        selectDay.set(mYear, mMonth - 1, mDay);

        dialogView.init(lastYear.getTime(), nextYear.getTime()).withSelectedDate(selectDay.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        dialogView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(final Date date) {
                if (calendarDialog != null && calendarDialog.isShowing()) {
                    calendarDialog.dismiss();
                }
                Calendar cl = Calendar.getInstance();
                cl.setTime(date);
                mYear = cl.get(Calendar.YEAR);
                mMonth = cl.get(Calendar.MONTH) + 1;
                mDay = cl.get(Calendar.DAY_OF_MONTH);
                LogUtil.d("date", date.toLocaleString() + " :  " + date.toString() + "    --------" + mYear + "-" + mMonth + "-" + mDay);
                showWaitProgressDialog();
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        initRecordByDateArrayList(mYear, mMonth, mDay, SELECTED);
                    }
                });
            }

            @Override
            public void onDateUnselected(final Date date) {
            }
        });
        // The dialog is created on the first opening and reused on later ones.
        if (calendarDialog == null) {
            calendarDialog = new AlertDialog.Builder(context).setView(
                    dialogView).setCancelable(true).create();
            calendarDialog.setCanceledOnTouchOutside(true);
        }
        if (!dialogView.isShown()) {
            calendarDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click gives a 40 ms vibration before being dispatched.
        mVibrabtor.vibrate(40);
        switch (v.getId()) {
            // The middle play button and the control button both toggle between pause and resume.
            case R.id.btn_middle_play:
                onClickControl();
                break;
            case R.id.btn_live_video_back:
                onClickBack();
                break;
            case R.id.btn_record_take_photo:
                onClickCapture();
                break;
            case R.id.btn_record_control:
                onClickControl();
                break;
            case R.id.btn_date_pick:
                showDatePickerDialog();
                break;
        }
    }

    /**
     * 按钮控制播放与暂停
     */
    private void onClickControl() {
        // The toggle runs off the main thread. Only the shown and paused states switch, so a tap
        // while starting or stopping does nothing.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mStateVideo == STATE_SHOW) {
                    pauseVideo();
                } else if (mStateVideo == STATE_PAUSED) {
                    rePlayVideo();
                }

            }
        });

    }

    /**
     * 按钮截图
     */
    private void onClickCapture() {
        // A capture is taken only while frames are shown; a null file name means saving failed.
        if (mStateVideo == STATE_SHOW) {
            Bitmap b = mVelravikPlayer.getScreenshot();
            String name = FileUtils.saveSnapshot(Velravik.getSession().getUsername(), mDevice, b);
            if (name != null) {
                ToastUtil.showToast(R.string.main_device_control_snapshot_success);
            } else {
                ToastUtil.showToast(R.string.main_device_control_snapshot_failure);
            }
        }

    }

    /**
     * 按钮返回
     */
    private void onClickBack() {
        // mIsBack is set first so that start callbacks already under way stop short.
        mIsBack = true;

        mLoadingPd = new ProgressDialog(context);
        mLoadingPd.setCancelable(false);
        mLoadingPd.setIndeterminate(true);
        mLoadingPd.setInverseBackgroundForced(false);
        mLoadingPd.setMessage(context.getString(R.string.wait));
        // This dialog cannot be cancelled, so it blocks input while playback winds down.
        mLoadingPd.show();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Waits for any start or stop in progress, stops the session, and then waits for
                // idle, which for the SD source arrives only in the recordStop callback. Only then
                // is the activity finished, on the main thread.
                while (mStateVideo == STATE_STARTING
                        || mStateVideo == STATE_STOPING) {
                    SystemClock.sleep(300);
                }
                stopPlayMedia();
                while (mStateVideo != STATE_IDLE) {
                    SystemClock.sleep(300);
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingPd.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    //sd卡回放
    public synchronized void startSDPlayMedia(final long startTime) {
        // Polls every 300 ms until any previous session has reached idle, holding the activity's
        // monitor meanwhile, as the other synchronized playback methods do. It then marks the
        // state as starting.
        while (mStateVideo != STATE_IDLE) {
            SystemClock.sleep(300);
        }
        LogUtil.d(TAG, "startPlayMedia");
        mStateVideo = STATE_STARTING;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_live_video_name.setText(mDevice.getAlias());
                layout_live_video_loading.setVisibility(View.VISIBLE);
            }
        });
        handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                View.VISIBLE, 0, layout_live_video_loading));
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT,
                R.string.live_video_connect, 0, tv_live_video_loading));
        // Opens the device connection first; only on success is the video requested from
        // startTime, an absolute epoch time in milliseconds.
        mConnection.connect(1, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                // A stop made while connecting (a new time, day or channel) has the last word.
                if (mStateVideo != STATE_STARTING) {
                    return;
                }
                mStateVideo = STATE_STARTED;
                // If the user has already left, no stream is requested, and the state stays at
                // started.
                if (!mIsBack) {
                    handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT,
                            R.string.live_video_loading, 0,
                            tv_live_video_loading));
                    // The audio track is started only if it is not already playing, so a running
                    // track is reused.
                    if (mStateAudio != STATE_STARTED) {
                        mStateAudio = STATE_STARTING;
                        audioTrack.play();
                        mStateAudio = STATE_STARTED;
                    }
                    ReceiveCallback receiver = new ReceiveCallback();
                    // Video frames go to mVelravikPlayer and audio bytes to the new
                    // ReceiveCallback.
                    mConnection.recordPlayByVideoRaw(1, mChannel, startTime,
                            mVelravikPlayer, receiver,
                            new DeviceResultHandler() {
                                @Override
                                public void onSuccess(DeviceResult result) {
                                    // The player is readied for this device type. The state stays
                                    // started until onVideoPlaying raises it to shown.
                                    mVelravikPlayer.preStart(false, mDevice.getDeviceType());
                                    mStateVideo = STATE_STARTED;
                                    if (mIsBack) {
                                        return;
                                    }
                                }

                                @Override
                                public void onFailure(DeviceResult result, int errorCode) {
                                    // A failed stream request is retried at the same time in the
                                    // background: a stop, then a new start, which waits for idle.
                                    if (!mIsBack) {
                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopPlayMedia();
                                                startSDPlayMedia(startTime);
                                            }

                                        });
                                        mStateVideo = STATE_STARTED;
                                        btn_record_control
                                                .setImageResource(R.drawable.ic_record_control_pause_normal);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                // A connection failure resets the state, tells the user and closes the activity.
                mStateVideo = STATE_IDLE;
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
                        R.string.main_video_device_item_connect_fail, 0));
                handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                        View.GONE, 0, layout_live_video_loading));
                finish(); //Connect fail.
            }
        });
    }

    //后台平台回放
    public synchronized void startCloudPlayMedia(final CloudRecordPlayInfo devRecordInfo) {
        // Same waiting rule as startSDPlayMedia: polls until the previous session is idle, then
        // marks the state as starting.
        while (mStateVideo != STATE_IDLE) {
            SystemClock.sleep(300);
        }
        LogUtil.d("debug", "startCloudPlayMedia  line 747");
        LogUtil.d(TAG, "startPlayMedia");
        mStateVideo = STATE_STARTING;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_live_video_name.setText(mDevice.getAlias());
                layout_live_video_loading.setVisibility(View.VISIBLE);
            }
        });
        handler
                .sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                        View.VISIBLE, 0, layout_live_video_loading));
        handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT,
                R.string.live_video_connect, 0, tv_live_video_loading));

        // There is no connection step on this path, since the play info from the platform is all
        // that is needed, so the loading text follows right away.
        if (!mIsBack) {
            LogUtil.d("debug", "startCloudPlayMedia  line 766");
            handler.sendMessage(handler.obtainMessage(MSG_SET_TEXT,
                    R.string.live_video_loading, 0, tv_live_video_loading));
            if (mStateAudio != STATE_STARTED) {
                mStateAudio = STATE_STARTING;
                audioTrack.play();
                mStateAudio = STATE_STARTED;
            }
            // The player is readied before the cloud stream is handed frames and audio.
            mVelravikPlayer.preStart(false, mDeviceType);
            ReceiveCallback receiver = new ReceiveCallback();
            boolean isSucceed = mCloudPlay.playByVideoRaw(devRecordInfo, mVelravikPlayer, receiver);
            LogUtil.d("debug", "startCloudPlayMedia  line 778");
            // If the cloud stream cannot start, the player is stopped, the state returns to idle
            // and the activity closes.
            if (!isSucceed) {
                mVelravikPlayer.stop();
                mStateVideo = STATE_IDLE;
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
                        R.string.main_video_device_item_start_live_video_fail, 0));
                handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                        View.GONE, 0, layout_live_video_loading));
                finish(); //Start live video fail.
            } else {
                if (!mIsBack) {
                    mCloudPlay
                            .setOnErrorListener(new CloudRecordPlayback.PlaybackErrorListener() {
                                @Override
                                public void onPlaybackError(
                                        CloudRecordPlayback playback) {
                                    if (!mIsBack) {
                                        // The state is set to started so that the background
                                        // stopPlayMedia takes the stopping path instead of
                                        // returning early on idle or stopping.
                                        mStateVideo = STATE_STARTED;
                                        AsyncTask.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTimeLineView.stopScroll(103);
                                                stopPlayMedia();
                                            }


                                        });
                                        context.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btn_record_control
                                                        .setImageResource(R.drawable.ic_record_control_pause_normal);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        } else {
            // When the user is leaving, the state goes straight back to idle so the wait in
            // onClickBack can end.
            mStateVideo = STATE_IDLE;
        }
    }


    public synchronized void pausePlayMedia() {
        // SD path: the local player pauses and PAUSE is sent to the device. The cloud path pauses
        // both the player and the cloud stream, then updates state and buttons on the main thread.
        if (mSource == SRC_FROM_SD) {
            mVelravikPlayer.pause();
            mConnection.recordAction(1, mChannel, RecordAction.PAUSE,
                    new DeviceResultHandler() {
                        @Override
                        public void onSuccess(DeviceResult result) {
                            mStateVideo = STATE_PAUSED;
                            btn_record_control
                                    .setImageResource(R.drawable.ic_record_control_play_normal);
                            btn_middle_play.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(DeviceResult result, int errorCode) {
                            // The failure path does the same as success, so the screen shows
                            // paused either way.
                            mStateVideo = STATE_PAUSED;
                            btn_record_control
                                    .setImageResource(R.drawable.ic_record_control_play_normal);
                            btn_middle_play.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            mVelravikPlayer.pause();
            mCloudPlay.pause();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStateVideo = STATE_PAUSED;
                    btn_record_control
                            .setImageResource(R.drawable.ic_record_control_play_normal);
                    btn_middle_play.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public synchronized void rePlayMedia() {
        // Mirrors pausePlayMedia: SD sends PLAY to the device, the cloud path resumes its stream,
        // and both end in the shown state with the pause icon.
        if (mSource == SRC_FROM_SD) {
            mVelravikPlayer.resume();
            mConnection.recordAction(1, mChannel, RecordAction.PLAY,
                    new DeviceResultHandler() {
                        @Override
                        public void onSuccess(DeviceResult result) {
                            mStateVideo = STATE_SHOW;
                            btn_record_control
                                    .setImageResource(R.drawable.ic_record_control_pause_normal);
                            btn_middle_play.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(DeviceResult result, int errorCode) {
                            mStateVideo = STATE_SHOW;
                            btn_record_control
                                    .setImageResource(R.drawable.ic_record_control_pause_normal);
                            btn_middle_play.setVisibility(View.GONE);
                        }
                    });
        } else {
            mVelravikPlayer.resume();
            mCloudPlay.resume();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStateVideo = STATE_SHOW;
                    btn_record_control
                            .setImageResource(R.drawable.ic_record_control_pause_normal);
                    btn_middle_play.setVisibility(View.GONE);
                }
            });
        }
    }

    public synchronized void stopPlayMedia() {
        LogUtil.d(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------718");
        // Returns at once when idle or already stopping, so repeated stop requests collapse into
        // one.
        if (mStateVideo == STATE_IDLE || mStateVideo == STATE_STOPING) {
            LogUtil.d(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------721");
            return;
        }
        // Audio stops first, so ReceiveCallback drops any audio that arrives during the stop.
        if (mStateAudio == STATE_STARTED) {
            mStateAudio = STATE_STOPING;
            audioTrack.stop();
            mStateAudio = STATE_IDLE;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                View.VISIBLE, 0, layout_live_video_loading));
        handler
                .sendMessage(handler.obtainMessage(MSG_SET_TEXT,
                        R.string.live_video_close, 0, tv_live_video_loading));
        LogUtil.d(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------730");
        // Waits out any audio track start or stop in progress before video is marked as stopping.
        while (mStateAudio == STATE_STARTING || mStateAudio == STATE_STOPING) {
            SystemClock.sleep(300);
            LogUtil.d(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------733");
        }
        mStateVideo = STATE_STOPING;
        LogUtil.d(TAG, "stopPlayMedia:stateVideo = " + mStateVideo + "--------746  channel:" + mChannel);
        // For SD the state returns to idle only inside the recordStop callback, on success and
        // failure alike; the start methods and onClickBack wait for that.
        if (mSource == SRC_FROM_SD) {
            mVelravikPlayer.stop();
            mConnection.recordStop(1, mChannel, new DeviceResultHandler() {
                @Override
                public void onSuccess(DeviceResult result) {
                    mStateVideo = STATE_IDLE;
                    LogUtil.d(TAG, "stopPlayMedia ------------state_idle");
                    handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY, View.GONE, 0, layout_live_video_loading));
                    mTimeLineView.videoStopOk();
                    mVelravikPlayer.drawBlack();
                    btn_record_control.setImageResource(R.drawable.ic_record_control_pause_normal);
                    btn_middle_play.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(DeviceResult result, int errorCode) {
                    mStateVideo = STATE_IDLE;
                    LogUtil.d(TAG, "stopPlayMedia ------------state_idle");
                    handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY, View.GONE, 0, layout_live_video_loading));
                    mTimeLineView.videoStopOk();
                    mVelravikPlayer.drawBlack();
                    btn_record_control.setImageResource(R.drawable.ic_record_control_pause_normal);
                    btn_middle_play.setVisibility(View.GONE);
                }
            });
        } else {
            // The cloud stop is synchronous here, so idle is set directly.
            mVelravikPlayer.stop();
            mCloudPlay.stop();
            mStateVideo = STATE_IDLE;
            LogUtil.d(TAG, "stopPlayMedia cloud------------state_idle");
            handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY, View.GONE, 0, layout_live_video_loading));
            mTimeLineView.videoStopOk();
            mVelravikPlayer.drawBlack();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_record_control.setImageResource(R.drawable.ic_record_control_pause_normal);
                    btn_middle_play.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Writes each received PCM chunk to the audio track in full. Null chunks, and chunks arriving
     * while the track is not started, are dropped.
     */
    private class ReceiveCallback implements Connection.LiveAudioReceiver {

        @Override
        public void onReceiveAudio(byte[] audio) {
            if (audioTrack != null && audio != null && mStateAudio == STATE_STARTED) {
                audioTrack.write(audio, 0, audio.length);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through onClickBack so that playback is stopped before the activity
            // finishes; returning true keeps the default back handling from running.
            case KeyEvent.KEYCODE_BACK:
                onClickBack();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The update is posted so the bar reads the volume after super.onKeyDown below has
                // let the system change it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        vsb_live_video_vertical_seekbar_sound.setProgress(VolumeControl
                                .getVolume(context));
                    }
                });
                break;
            // Muting sets both the bar and the stream volume to 0.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                vsb_live_video_vertical_seekbar_sound.setProgress(0);
                VolumeControl.setVolume(context, 0);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setContorlVisibility(int visibility) {
        // Any value other than GONE or INVISIBLE counts as shown, and all four panels take the
        // same visibility.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mIsShowContorl = false;
        } else {
            mIsShowContorl = true;
        }
        layout_live_video_control_top.setVisibility(visibility);
        layout_live_video_control_bottom.setVisibility(visibility);
        layout_live_video_vertical_seekbar_light.setVisibility(visibility);
        layout_live_video_vertical_seekbar_sound.setVisibility(visibility);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                                  boolean fromUser) {
        // While dragging, brightness is applied only on multiples of 25 and volume only on
        // multiples of 10, and the exact value is applied when the drag ends. For example,
        // dragging brightness to 130 applies 125 on the way and 130 on release.
        if (fromUser) {
            if (seekBar == vsb_live_video_vertical_seekbar_light) {
                if (progress % 25 == 0) {
                    LightnessControl.setLightness(context, progress);
                }
            } else if (seekBar == vsb_live_video_vertical_seekbar_sound) {
                if (progress % 10 == 0) {
                    VolumeControl.setVolume(context, progress);
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        if (seekBar == vsb_live_video_vertical_seekbar_light) {
            LightnessControl.setLightness(context, seekBar.getProgress());
        } else if (seekBar == vsb_live_video_vertical_seekbar_sound) {
            VolumeControl.setVolume(context, seekBar.getProgress());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event lets the detector receive the rest of the gesture, so
        // onSingleTapUp can fire.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Controls toggle only while frames are shown; in every other state the tap is consumed
        // without effect.
        if (mStateVideo == STATE_SHOW) {
            if (mIsShowContorl) {
                setContorlVisibility(View.GONE);
                LogUtil.d(TAG, "Control bar: GONE");
            } else {
                setContorlVisibility(View.VISIBLE);
                LogUtil.d(TAG, "Control bar: VISIBLE");
            }
        }
        return true;
    }

    @Override
    public void onPlayVideo(final long startTime) {
        LogUtil.d("starttime", startTime + "");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mSource == SRC_FROM_SD) {
                    startSDPlayMedia(formatDate(mYear, mMonth, mDay) + startTime);
                } else {//从平台获取url
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWaitProgressDialog();
                        }
                    });
                    Velravik.getSession().getCloudRecordPlayInfo(10, mDevice.getDeviceId(), mChannel, formatDate(mYear, mMonth, mDay) + startTime, RecordVideoActivity.this);
                }
            }
        });

    }


    @Override
    public void onStopVideo() {
        // The stop runs in the background because stopPlayMedia may sleep while polling.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                stopPlayMedia();
            }
        });
    }


    public void playVideo() {
        mTimeLineView.startScroll();
    }

    public void pauseVideo() {
        pausePlayMedia();
        mTimeLineView.stopScroll(102);
    }

    public void rePlayVideo() {
        rePlayMedia();
        mTimeLineView.startScroll();
    }

    /**
     * selectTime is an offset in milliseconds from the day's midnight, handed on to the time line.
     */
    public void playBySelectTime(final long selectTime) {
        mTimeLineView.scrollToTime(selectTime);
    }

    /**
     * 视频开始显示时回调
     */
    @Override
    public void onVideoPlaying(int channel) {
        // The first frame is showing: the state rises to shown, which enables pause, capture and
        // control toggling, and the time line starts moving.
        mStateVideo = STATE_SHOW;
        layout_live_video_loading.setVisibility(View.GONE);
        mTimeLineView.videoPlayOk();
        playVideo();
    }

    @Override
    public void onVideoSizeChange(int arg0, int arg1, int arg2) {

    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        // For list requests the handler is still notified so the wait dialog closes. The list was
        // cleared when the load began, so the time line receives it empty and shows the no-records
        // notice.
        if (result.getRequestId() == COMING || result.getRequestId() == SELECTED) {
            mInitTimeLineHandler.obtainMessage(result.getRequestId()).sendToTarget();
        }
        // Request id 10 is the play info asked for by onPlayVideo. On failure the dialog closes
        // and the time line is told that playback has stopped.
        if (result.getRequestId() == 10) {
            if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                mWaitProgressDialog.dismiss();
            }
            mTimeLineView.videoStopOk();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_get_error, 0));
        }
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {
        // Network failures are routed the same way as command failures.
        if (result.getRequestId() == COMING || result.getRequestId() == SELECTED) {
            mInitTimeLineHandler.obtainMessage(result.getRequestId()).sendToTarget();
        }
        if (result.getRequestId() == 10) {
            if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                mWaitProgressDialog.dismiss();
            }
            mTimeLineView.videoStopOk();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_get_error, 0));
        }
    }

    @Override
    public void onSuccess(PlatformResult result) {
        if (result.getRequestId() == COMING || result.getRequestId() == SELECTED) {
            // A new list replaces the old one; each record keeps its start and length, and its
            // type maps to PLAN for plan records and ALARM for all others.
            mCloudRecordInfoList = new ArrayList<CloudRecordInfo>();
            List<CloudRecord> cList = ((GetCloudRecordListResult) result).getCloudRecordList();
            for (CloudRecord c : cList) {
                CloudRecordInfo info = new CloudRecordInfo();
                info.setStartTime(c.getStartTime());
                info.setTimeLen(c.getLength());
                info.setRecordType((c.getType() == CloudRecordType.PLAN) ? RecordType.PLAN : RecordType.ALARM);
                mCloudRecordInfoList.add(info);
            }
            mInitTimeLineHandler.obtainMessage(result.getRequestId()).sendToTarget();
        }
        if (result.getRequestId() == 10) {
            if (mWaitProgressDialog != null && mWaitProgressDialog.isShowing()) {
                LogUtil.d("debug", "progress dismiss");
                mWaitProgressDialog.dismiss();
            }
            // An empty play info list is reported as an error, and the time line is told playback
            // has stopped.
            if (((GetCloudRecordPlayInfoResult) result).getCloudRecordPlayInfoList().size() == 0) {
                LogUtil.d("debug", "cloudlist size  == 0");
                mTimeLineView.videoStopOk();
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.cloud_play_get_error, 0));
                return;
            }

            CloudRecordPlayInfo info = ((GetCloudRecordPlayInfoResult) result).getCloudRecordPlayInfoList().get(0);
            LogUtil.d("debug", "invoke startCloudPlayMedia");
            // Only the first play info entry is used. startCloudPlayMedia is synchronized and
            // waits for idle on this callback's thread.
            startCloudPlayMedia(info);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position is 0-based. Only a real change of channel reloads, and the SELECTED reload
        // stops current playback first.
        if (position + 1 != mChannel) {
            showWaitProgressDialog();
            mChannel = position + 1;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    initRecordByDateArrayList(mYear, mMonth, mDay, SELECTED);
                }
            });
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onVideoTimout() {
        // On a video timeout the player stops at once and the user is told. The session teardown
        // runs on a new thread because stopPlayMedia may sleep.
        mVelravikPlayer.stop();
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,
                R.string.main_video_device_item_start_live_video_fail, 0));
        handler.sendMessage(handler.obtainMessage(MSG_SET_VISIBILITY,
                View.GONE, 0, layout_live_video_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTimeLineView.stopScroll(103);
                stopPlayMedia();
            }

        }).start();
    }

    /**
     * Shows the CH labels from channelList. Selection is handled by position alone, so getItem
     * returns nothing.
     */
    class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView channelTv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A fresh row is inflated only when none is recycled; its holder is kept in the view's
            // tag so reused rows skip the lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_channel, null);
                viewHolder.channelTv = (TextView) convertView.findViewById(R.id.spinner_channel_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.channelTv.setText(channelList.get(position));
            return convertView;
        }
    }
}
