/*
 * Plays live video from one device at a time, either a single-channel IPC or a DVR/NVR-family
 * device whose channels are shown in pages of up to four DvrScreenView screens, and hosts its
 * audio, talk-back, recording, snapshot, PTZ and settings controls. Play, stop, page and reconnect
 * requests become VideoTask objects; addTask replaces the pending queue and runTask executes one
 * task only while videoStatus is neither starting nor stoping. Device command results return
 * through onSuccess and onFailure, which move the chain connect, then setChannel for DVR types,
 * then startLiveVideo, update videoStatus, notify the state listener and call runTask again to
 * drain what is queued. Audio, talk, PTZ and settings commands address channel for IPC devices and
 * mDvrFullChannel for the other types. videoStatus, audioState and talkState are read and written
 * from the UI thread, Timer threads and background runnables alike.
 */
package com.velravik.video.pad.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.opengl.GlRenderer;
import com.velravik.video.opengl.MyGlSurfaceView;
import com.velravik.video.pad.activity.RecordVideoActivity;
import com.velravik.video.pad.constant.CmdState;
import com.velravik.video.pad.constant.ScreenState;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.FileUtils;
import com.velravik.video.pad.view.ControlViewPager;
import com.velravik.video.pad.view.DvrScreenView;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.GetOrientaionResult;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.player.VelravikPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for player state, connection errors, device command results,
 * touches, clicks, incoming live audio, the DVR screen views' callbacks, channel list clicks and
 * gestures, so every one of these callbacks reads and writes the same fields declared below.
 */
public class LiveVideoFragment extends BaseFragment implements VelravikPlayer.OnPlayerStateChangeListener,
		Connection.OnConnectionErrorListener, DeviceResultHandler, View.OnTouchListener, View.OnClickListener,
		Connection.LiveAudioReceiver, DvrScreenView.OnChangeDvrScreenStateListener,
		DvrScreenView.OnSingleClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DvrScreenView.PlayChannelsCallback, GestureDetector.OnGestureListener, DvrScreenView.OnDvrPtzControlListener {

	/**
	 * onSingleTapUp and onSingleClick ask this listener first; if it returns true the fragment
	 * leaves the control bars as they are.
	 */
	public void setOnClickVideoListener(OnClickVideoListener listener) {
		onClickVideoListener = listener;
	}

	private OnClickVideoListener onClickVideoListener;

	public void setOnDvrScreenShowFullBtnListener(OnDvrScreenShowFullBtnListener listener) {
		onDvrScreenShowFullBtnListener = listener;
	}

	private OnDvrScreenShowFullBtnListener onDvrScreenShowFullBtnListener;
	private Device device;
	/**
	 * Only a starting value: runTask overwrites it from the task's device on every start and stop
	 * task, and setDevice(null) puts it back to IPC.
	 */
	private DeviceType devType = DeviceType.IPC;
	/**
	 * 1 for an IPC. runTask sets 0 for DVR types, which address mDvrFullChannel instead.
	 */
	private int channel = 1;
	// 界面
	private RelativeLayout mDvrViewLayout;
	/**
	 * The pager holds one DvrScreenView per page from mDvrViewList; its scrolling is turned off
	 * while one channel is enlarged, mDvrScreenType 3.
	 */
	private ControlViewPager mDvrViewPager;
	private ListView mDvrChannelListView;
	private DvrChannelAdapter mDvrChannelAdapter;
	private PopupWindow mPopWindow;
	private TextView mNumPopTv;
	/**
	 * Pages built by initDvrViewList; mDvrCurrentPager indexes into this list, so it must hold at
	 * least one page before any DVR start, setChannel or failure path calls get(mDvrCurrentPager).
	 */
	private ArrayList<DvrScreenView> mDvrViewList = new ArrayList<DvrScreenView>();
	/**
	 * Channel numbers 1..N shown by the side list; initDvrChannelListView only appends, so runTask
	 * clears it before rebuilding for a new device.
	 */
	private ArrayList<Integer> mChannelList = new ArrayList<Integer>();
	private DvrScreenPagerAdapter mDvrPagerAdapter;
	private DvrScreenPagerChangedListener mDvrPagerChangedListener;

	// 用于确定手指松开位置（包括界面和手指绝对位置）
	private int lastDownX;
	private int lastDownY;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Bounds of the visible video surface, recomputed on every touch of the channel list, in the
	 * same coordinates as the touch X shifted left by half the screen width; they clamp the drag
	 * popup and feed determinePart.
	 */
	private int fragmentLeft;
	private int fragmentRight;
	private int fragmentTop;
	private int fragmentBottom;
	/**
	 * Set on a finger down and cleared in onUp; onScroll and onDvrScroll send PTZ commands only
	 * while it is true.
	 */
	private boolean isTouchDown;
	/**
	 * Set by onStop when a non-IPC device was playing; recoverDvrView consumes it once to reattach
	 * the saved adapters instead of rebuilding the pages.
	 */
	private boolean isSaveDvrViewState;

	// Fragment显示的四画面的位置
	private int mDvrCurrentScreenPosition = -1;
	// Fragment当前是写的哪一页
	private int mDvrCurrentPager = 0;

	/**
	 * 3 is the value onChangeDvrScreenState stores when one DVR screen is enlarged: it disables
	 * paging, turns list clicks into enlarge requests, blocks the drag popup and makes
	 * showControlBar show the bottom and right bars. initDvrParameters leaves it at 4.
	 */
	private int mDvrScreenType = 0;

	// 当前单页全屏情况下话路
	private int mDvrFullChannel = 0;

	// 用于记录总共有多少个画面
	private int mChannleNum = 0;

	// 中间画面显示
	private SurfaceView surfaceView;
	private MyGlSurfaceView mGlSurfaceView;
	private ImageView ivLogo;
	private View layoutLoading;
	private TextView tvLoading;

	// 上下两边的控制条显示
	private View layoutTitle;
	private TextView tvTitleType;
	private TextView tvTitleName;
	private View layoutBottom;
	private View layoutBottomAudio;
	private ImageView ivBottomAudio;
	private View layoutBottomTalk;
	private ImageView ivBottomTalk;
	private View layoutBottomLast;
	private ImageView ivBottomLast;
	private View layoutBottomPlay;
	private ImageView ivBottomPlay;
	private View layoutBottomNext;
	private ImageView ivBottomNext;
	private View layoutBottomSetting;
	private ImageView ivBottomSetting;
	private View layoutBottomFullscreen;
	private ImageView ivBottomFullscreen;

	// 右边控制区域
	private View layoutRight;
	private View layoutRightSnapshotBackground;
	private ImageView ivRightSnapshot;
	private View layoutRightRecordBackground;
	private ImageView ivRightRecord;
	private View layoutRightSdcardBackground;
	private ImageView ivRightSdcard;
	private View layoutRightCloudstoreBackground;
	private ImageView ivRightCloudstore;

	// 录像提示
	private boolean isShowControlBar;
	/**
	 * True only while connection.startRecord reported success; stopRecord clears it first, and the
	 * settings dialog refuses quality changes while it is set.
	 */
	private boolean isRecord;
	private View layoutRecord;
	private ImageView ivRecord;
	private Animation recordAnimation;
	private GestureDetector gestureDetector;

	// 当前屏幕的显示模式，单画面，四画面，全屏
	private ScreenState screenState = ScreenState.hide;

	// 是否是自动播放
	private boolean isAutoPlay = true;

	public Device getCurrentDevice() {
		return device;
	}

	public DeviceType getCurrentDevType() {
		return devType;
	}

	/************************** 以下属性音频 ***************************************/
	private boolean isPlayAudio;
	/**
	 * Goes idle, starting, started, stoping and back to idle; onReceiveAudio writes samples only
	 * in started, and startRecord and stopRecord use it to start or stop device audio only when
	 * the user is not listening.
	 */
	private CmdState audioState = CmdState.idle;
	private AudioTrack audioTrack;

	/************************** 以下属性对讲 ***************************************/
	private CmdState talkState = CmdState.idle;
	private AudioRecord audioRecord = null;
	/**
	 * Talk-back capture is 8000 Hz, mono, 16-bit PCM, the same format initView gives the playback
	 * AudioTrack; a 640-byte read in talk() is 320 samples, which is 40 ms at 8000 Hz.
	 */
	private final int sampleRateInHz = 8000;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/************************** 以下属性视频质量 ***************************************/
	private final int VIDEO_QUALITY_FULL = 60;
	/**
	 * The per-layout quality values chosen in setScreenState and in onSuccess for connect and
	 * setChannel; in the settings dialog's bands 25 falls in 1–25, 45 in 26–50 and 60 in 51–75.
	 */
	private final int VIDEO_QUALITY_ONE = 45;
	private final int VIDEO_QUALITY_FOUR = 25;
	/**
	 * Current quality sent to the device; the settings dialog writes it directly and onSuccess
	 * resets it from screenState on each connect and setChannel.
	 */
	private int videoQuality = VIDEO_QUALITY_ONE;

	/****************************** 以下属性镜像 **************************************/
	private Orientation orientation = Orientation.UPRIGHT;

	/****************************** 以下属性视频任务 **************************************/
	private VelravikPlayer velravikPlayer;
	/**
	 * idle to starting when runTask issues connect, started when startLiveVideo succeeds, show 500
	 * ms after onVideoPlaying, stoping when a stop task is issued and idle again on stop success
	 * or any handled failure. Most controls require show, and runTask waits while it is starting
	 * or stoping.
	 */
	private CmdState videoStatus = CmdState.idle;
	/**
	 * Holds at most the requests added by the latest addTask call.
	 */
	private LinkedList<VideoTask> taskList = new LinkedList<VideoTask>();

	/***************************** 以下是对话框 **************************************/
	@SuppressLint("ValidFragment")
	private class SettingDialog extends DialogFragment implements View.OnClickListener,
			SeekBar.OnSeekBarChangeListener {

		private SeekBar seekBar;
		private TextView tvValue;
		private TextView tvCurrent;
		private View layoutUpright;
		private View layoutHorizontal;
		private View layoutVertical;
		private View layout180;
		private TextView tvUpright;
		private TextView tvHorizontal;
		private TextView tvVertical;
		private TextView tv180;
		private ImageView ivUpright;
		private ImageView ivHorizontal;
		private ImageView ivVertical;
		private ImageView iv180;

		/**
		 * Highlight color for the selected orientation option; the others are reset to white.
		 */
		private int textColor = Color.parseColor("#33A1C9");

		/**
		 * The dialog is a non-static inner class that reads and writes the fragment's orientation,
		 * videoQuality, device, devType and channel fields directly, so its changes are seen at
		 * once by ptzControl and by later quality commands.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_live_video_setting, null);
			findViews(view);
			setListener();
			initView();
			return view;
		}

		private void findViews(View view) {
			seekBar = (SeekBar) view.findViewById(R.id.video_quality_seekbar);
			tvValue = (TextView) view.findViewById(R.id.video_quality_value_tv);
			tvCurrent = (TextView) view.findViewById(R.id.video_quality_current);
			layoutUpright = view.findViewById(R.id.video_screen_upright_rl);
			layoutHorizontal = view.findViewById(R.id.video_screen_horizontal_rl);
			layoutVertical = view.findViewById(R.id.video_screen_vertical_rl);
			layout180 = view.findViewById(R.id.video_screen_180_rl);
			tvUpright = (TextView) view.findViewById(R.id.video_screen_upright_tv);
			tvHorizontal = (TextView) view.findViewById(R.id.video_screen_horizontal_tv);
			tvVertical = (TextView) view.findViewById(R.id.video_screen_vertical_tv);
			tv180 = (TextView) view.findViewById(R.id.video_screen_180_tv);
			ivUpright = (ImageView) view.findViewById(R.id.video_screen_upright_img);
			ivHorizontal = (ImageView) view.findViewById(R.id.video_screen_horizontal_img);
			ivVertical = (ImageView) view.findViewById(R.id.video_screen_vertical_img);
			iv180 = (ImageView) view.findViewById(R.id.video_screen_180_img);
		}

		private void setListener() {
			layoutUpright.setOnClickListener(this);
			layoutHorizontal.setOnClickListener(this);
			layoutVertical.setOnClickListener(this);
			layout180.setOnClickListener(this);

			seekBar.setOnSeekBarChangeListener(this);
		}

		/**
		 * setListener ran first, so if videoQuality differs from the bar's current progress this
		 * fires onProgressChanged, which fills the value and band labels.
		 */
		private void initView() {
			seekBar.setProgress(videoQuality);
		}

		@Override
		public void onStart() {
			super.onStart();
			// Every time the dialog starts, the window is made 80 percent opaque and the four
			// orientation options are reset before the current one is highlighted.
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.alpha = 0.8f;
			window.setAttributes(params);

			ivUpright.setImageResource(R.drawable.video_screen_upright_normal);
			ivHorizontal.setImageResource(R.drawable.video_screen_horizontal_normal);
			ivVertical.setImageResource(R.drawable.video_screen_vertical_normal);
			iv180.setImageResource(R.drawable.video_screen_180_normal);

			Resources res = getResources();
			tvUpright.setTextColor(res.getColor(android.R.color.white));
			tvHorizontal.setTextColor(res.getColor(android.R.color.white));
			tvVertical.setTextColor(res.getColor(android.R.color.white));
			tv180.setTextColor(res.getColor(android.R.color.white));

			if (orientation == Orientation.UPRIGHT) {
				ivUpright.setImageResource(R.drawable.video_screen_upright_pressed);
				tvUpright.setTextColor(textColor);
			} else if (orientation == Orientation.HORIZONTAL) {
				ivHorizontal.setImageResource(R.drawable.video_screen_horizontal_pressed);
				tvHorizontal.setTextColor(textColor);
			} else if (orientation == Orientation.VERTICAL) {
				ivVertical.setImageResource(R.drawable.video_screen_vertical_pressed);
				tvVertical.setTextColor(textColor);
			} else if (orientation == Orientation.TURN180) {
				iv180.setImageResource(R.drawable.video_screen_180_pressed);
				tv180.setTextColor(textColor);
			}
		}

		@Override
		public void onClick(View v) {
			ivUpright.setImageResource(R.drawable.video_screen_upright_normal);
			ivHorizontal.setImageResource(R.drawable.video_screen_horizontal_normal);
			ivVertical.setImageResource(R.drawable.video_screen_vertical_normal);
			iv180.setImageResource(R.drawable.video_screen_180_normal);

			Resources res = getResources();
			tvUpright.setTextColor(res.getColor(android.R.color.white));
			tvHorizontal.setTextColor(res.getColor(android.R.color.white));
			tvVertical.setTextColor(res.getColor(android.R.color.white));
			tv180.setTextColor(res.getColor(android.R.color.white));

			// Viewers of a public device they do not own cannot change orientation; the dialog
			// closes without sending anything.
			if (device.getShareType() == ShareType.PUBLIC
					&& !device.getOwnerAccount().equals(Velravik.getSession().getUsername())) {
				ToastUtil.showToast(R.string.main_device_control_public_orientation);
				dismissAllowingStateLoss();
			} else {
				// Each branch acts only when the tapped option differs from the current
				// orientation, so tapping the selected option just closes the dialog; the command
				// uses request id 0 and a null handler, and the local orientation is updated
				// before any reply.
				if (v == layoutUpright && orientation != Orientation.UPRIGHT) {
					orientation = Orientation.UPRIGHT;
					if (devType == DeviceType.IPC) {
						device.getConnection().setOrientation(0, channel, Orientation.UPRIGHT, null);
					} else {
						device.getConnection().setOrientation(0, mDvrFullChannel, Orientation.UPRIGHT, null);
					}
					ivUpright.setImageResource(R.drawable.video_screen_upright_pressed);
					tvUpright.setTextColor(textColor);
				} else if (v == layoutHorizontal && orientation != Orientation.HORIZONTAL) {
					orientation = Orientation.HORIZONTAL;
					if (devType == DeviceType.IPC) {
						device.getConnection().setOrientation(0, channel, Orientation.HORIZONTAL, null);
					} else {
						device.getConnection().setOrientation(0, mDvrFullChannel, Orientation.HORIZONTAL, null);
					}
					ivHorizontal.setImageResource(R.drawable.video_screen_horizontal_pressed);
					tvHorizontal.setTextColor(textColor);
				} else if (v == layoutVertical && orientation != Orientation.VERTICAL) {
					orientation = Orientation.VERTICAL;
					if (devType == DeviceType.IPC) {
						device.getConnection().setOrientation(0, channel, Orientation.VERTICAL, null);
					} else {
						device.getConnection().setOrientation(0, mDvrFullChannel, Orientation.VERTICAL, null);
					}
					ivVertical.setImageResource(R.drawable.video_screen_vertical_pressed);
					tvVertical.setTextColor(textColor);
				} else if (v == layout180 && orientation != Orientation.TURN180) {
					orientation = Orientation.TURN180;
					if (devType == DeviceType.IPC) {
						device.getConnection().setOrientation(0, channel, Orientation.TURN180, null);
					} else {
						device.getConnection().setOrientation(0, mDvrFullChannel, Orientation.TURN180, null);
					}
					iv180.setImageResource(R.drawable.video_screen_180_pressed);
					tv180.setTextColor(textColor);
				}
				dismissAllowingStateLoss();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Ignored while recording. Progress below 1 is pushed back to 1, which re-enters this
			// method with 1. Otherwise the value is kept and labelled by band, for example 60
			// falls in 51–75.
			if (!isRecord) {
				if (progress < 1) {
					seekBar.setProgress(1);
				} else {
					videoQuality = progress;
					tvCurrent.setText(Integer.toString(progress));
					if (videoQuality >= 1 && videoQuality <= 25) {
						tvValue.setText(R.string.main_device_live_video_quality_ld);
					} else if (videoQuality >= 26 && videoQuality <= 50) {
						tvValue.setText(R.string.main_device_live_video_quality_sd);
					} else if (videoQuality >= 51 && videoQuality <= 75) {
						tvValue.setText(R.string.main_device_live_video_quality_hd);
					} else if (videoQuality >= 76 && videoQuality <= 100) {
						tvValue.setText(R.string.main_device_live_video_quality_ud);
					}
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The quality is sent only when the finger lifts, so dragging sends one command rather
			// than one per step; while recording a toast is shown and nothing is sent.
			if (isRecord) {
				ToastUtil.showToast(R.string.main_device_control_record_video_quality);
			} else {
				int i = devType == DeviceType.IPC ? channel : mDvrFullChannel;
				device.getConnection().setVideoQuality(0, i, videoQuality, null);
			}
		}

	}

	/**
	 * findViews must run before setListener and initView, which use the views it stores; initView
	 * also creates the AudioTrack released in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_video, null);
		findViews(view);
		setListener();
		initView();
		return view;
	}

	@Override
	public void onDestroyView() {
		// The AudioTrack is created once per view in initView, so it is released with the view.
		audioTrack.release();
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void findViews(View view) {
		LogUtil.d("DanaDevSession", "oncreateview");
		// Both a plain SurfaceView and a GL surface are looked up; the player is given both, and
		// DvrChannelListOnTouchListener measures whichever of them is visible.
		surfaceView = (SurfaceView) view.findViewById(R.id.sv_live_video);

		mGlSurfaceView = (MyGlSurfaceView) view.findViewById(R.id.player_gl_surface);

		ivLogo = (ImageView) view.findViewById(R.id.iv_live_video_logo);

		layoutLoading = view.findViewById(R.id.layout_live_video_loading);
		tvLoading = (TextView) view.findViewById(R.id.tv_live_video_loading);

		layoutTitle = view.findViewById(R.id.layout_live_video_title);
		tvTitleType = (TextView) view.findViewById(R.id.tv_live_video_title_type);
		tvTitleName = (TextView) view.findViewById(R.id.tv_live_video_title_name);

		layoutBottom = view.findViewById(R.id.layout_live_video_bottom);
		layoutBottomAudio = view.findViewById(R.id.layout_live_video_bottom_sound);
		ivBottomAudio = (ImageView) view.findViewById(R.id.iv_live_video_bottom_sound);
		layoutBottomTalk = view.findViewById(R.id.layout_live_video_bottom_talk);
		ivBottomTalk = (ImageView) view.findViewById(R.id.iv_live_video_bottom_talk);
		layoutBottomLast = view.findViewById(R.id.layout_live_video_bottom_last);
		ivBottomLast = (ImageView) view.findViewById(R.id.iv_live_video_bottom_last);
		layoutBottomPlay = view.findViewById(R.id.layout_live_video_bottom_play);
		ivBottomPlay = (ImageView) view.findViewById(R.id.iv_live_video_bottom_play);
		layoutBottomNext = view.findViewById(R.id.layout_live_video_bottom_next);
		ivBottomNext = (ImageView) view.findViewById(R.id.iv_live_video_bottom_next);
		layoutBottomSetting = view.findViewById(R.id.layout_live_video_bottom_setting);
		ivBottomSetting = (ImageView) view.findViewById(R.id.iv_live_video_bottom_setting);
		layoutBottomFullscreen = view.findViewById(R.id.layout_live_video_bottom_fullscreen);
		ivBottomFullscreen = (ImageView) view.findViewById(R.id.iv_live_video_bottom_fullscreen);

		layoutRight = view.findViewById(R.id.layout_live_video_right);
		layoutRightSnapshotBackground = view.findViewById(R.id.layout_live_video_right_snapshot_bg);
		ivRightSnapshot = (ImageView) view.findViewById(R.id.iv_live_video_right_snapshot);
		layoutRightRecordBackground = view.findViewById(R.id.layout_live_video_right_record_bg);
		ivRightRecord = (ImageView) view.findViewById(R.id.iv_live_video_right_record);
		layoutRightSdcardBackground = view.findViewById(R.id.layout_live_video_right_sdcard_bg);
		ivRightSdcard = (ImageView) view.findViewById(R.id.iv_live_video_right_sdcard);
		layoutRightCloudstoreBackground = view.findViewById(R.id.layout_live_video_right_cloudstore_bg);
		ivRightCloudstore = (ImageView) view.findViewById(R.id.iv_live_video_right_cloudstore);

		layoutRecord = view.findViewById(R.id.layout_live_video_record);
		ivRecord = (ImageView) view.findViewById(R.id.iv_live_video_record);

		/************************************ 四画面 *********************************************/
		mDvrViewPager = (ControlViewPager) view.findViewById(R.id.dvr_screen_view_pager);
		mDvrViewLayout = (RelativeLayout) view.findViewById(R.id.dvr_screen_layout);
		mDvrChannelListView = (ListView) view.findViewById(R.id.dvr_select_channel_lv);
	}

	private void setListener() {
		surfaceView.setOnTouchListener(this);
		mGlSurfaceView.setOnTouchListener(this);
		layoutBottomAudio.setOnClickListener(this);
		layoutBottomTalk.setOnClickListener(this);
		layoutBottomLast.setOnClickListener(this);
		layoutBottomPlay.setOnClickListener(this);
		layoutBottomNext.setOnClickListener(this);
		layoutBottomSetting.setOnClickListener(this);
		layoutBottomFullscreen.setOnClickListener(this);
		layoutRightSnapshotBackground.setOnClickListener(this);
		layoutRightRecordBackground.setOnClickListener(this);
		layoutRightSdcardBackground.setOnClickListener(this);
		layoutRightCloudstoreBackground.setOnClickListener(this);

		/********************************* 四画面 ***************************************/
		mDvrPagerChangedListener = new DvrScreenPagerChangedListener();
		mDvrViewPager.setOnPageChangeListener(mDvrPagerChangedListener);
		mDvrChannelListView.setOnItemClickListener(this);
		mDvrChannelListView.setOnItemLongClickListener(this);
		mDvrChannelListView.setOnTouchListener(new DvrChannelListOnTouchListener());
	}

	private void initView() {
		// The player draws into the two surfaces; render-when-dirty means the GL view redraws only
		// when a frame is requested, not continuously.
		velravikPlayer = new VelravikPlayer(surfaceView, mGlSurfaceView);
		mGlSurfaceView.setRenderer(new GlRenderer(mGlSurfaceView, velravikPlayer));
		mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		velravikPlayer.setOnPlayerStateChangeListener(this);
		// The cast requires the GL view's tag to hold a GlRenderer by this point.
		velravikPlayer.setRenderer((GlRenderer) mGlSurfaceView.getTag());
		showLogo();
		surfaceView.setFocusable(true);
		surfaceView.setClickable(true);
		surfaceView.setLongClickable(true);

		mGlSurfaceView.setFocusable(true);
		mGlSurfaceView.setClickable(true);
		mGlSurfaceView.setLongClickable(true);

		// Local logins hide the cloud button; public logins hide talk-back, snapshot, record, SD
		// card and cloud.
		if (AccountUtil.isLocalLogin()) {
			layoutRightCloudstoreBackground.setVisibility(View.GONE);
		} else if (AccountUtil.isPublicLogin()) {
			layoutBottomTalk.setVisibility(View.GONE);
			layoutRightSnapshotBackground.setVisibility(View.GONE);
			layoutRightRecordBackground.setVisibility(View.GONE);
			layoutRightSdcardBackground.setVisibility(View.GONE);
			layoutRightCloudstoreBackground.setVisibility(View.GONE);
		}

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(true);

		// Playback uses the smallest streaming buffer the platform accepts for 8000 Hz mono 16-bit
		// PCM; onReceiveAudio writes device audio into it.
		int bufferSizeInBytes = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);

		// With no previous/next listener registered before the view is created, the fullscreen,
		// previous and next buttons stay hidden.
		if (onClickBottomBarItemListener == null) {
			layoutBottomFullscreen.setVisibility(View.GONE);
			layoutBottomLast.setVisibility(View.GONE);
			layoutBottomNext.setVisibility(View.GONE);
		}

		// Full display size in pixels; only screenWidth is used, halved, to shift raw touch X in
		// the channel list listener.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * Rebuilds the pages and the channel list for channelNum channels and attaches a fresh
	 * adapter; for 6 channels this gives pages [1,2,3,4] and [5,6] and a list 1..6. Callers clear
	 * mChannelList first, since initDvrChannelListView appends.
	 */
	public void initDvrPagerView(int channelNum) {
		mDvrViewList.clear();
		LogUtil.d("list", mDvrViewList.size() + "--------310");
		initDvrViewList(channelNum);
		initDvrChannelListView(channelNum);
		mDvrPagerAdapter = new DvrScreenPagerAdapter();
		mDvrViewPager.setAdapter(mDvrPagerAdapter);
		mDvrPagerAdapter.notifyDataSetChanged();
		mDvrViewPager.setCanScroll(true);
	}

	/**
	 * Null-safe so it can be called before the view has been created.
	 */
	public void showDvrViewPager(boolean isShow) {
		if (mDvrViewLayout != null) {
			mDvrViewLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Appends channel numbers 1..channelNum, so calling it twice without clearing mChannelList
	 * would list each channel twice.
	 */
	private void initDvrChannelListView(int channelNum) {
		for (int i = 0; i < channelNum; i++) {
			mChannelList.add(i + 1);
		}
		mDvrChannelAdapter = new DvrChannelAdapter();
		mDvrChannelListView.setAdapter(mDvrChannelAdapter);
		mDvrChannelAdapter.notifyDataSetChanged();
	}

	/**
	 * Splits channels into full pages of four plus one partial page: 10 channels give result 2 and
	 * remain 2, so pages [1–4], [5–8] and [9,10]; 0 channels give no pages. Each page reports its
	 * events back to this fragment and gets the current devType.
	 */
	private void initDvrViewList(int channelNum) {

		// 每页四个话路：1 - 4 , 5 - 8 , ...
		int result = 0;
		int remain_result = 0;
		mChannleNum = channelNum;
		result = mChannleNum / 4;
		remain_result = mChannleNum % 4;
		int i = 0;
		int pagePosition = 0;
		ArrayList<Integer> channelsList;
		for (i = 0; i < result; i++) {
			channelsList = new ArrayList<Integer>();
			pagePosition = i;
			channelsList.add(i * 4 + 1);
			channelsList.add(i * 4 + 2);
			channelsList.add(i * 4 + 3);
			channelsList.add(i * 4 + 4);
			DvrScreenView dvrView = new DvrScreenView(context, channelsList);
			dvrView.setOnChangeDvrScreenStateListener(this);
			dvrView.setOnSingleClickListener(this);
			dvrView.setPlayChannelsCallback(this);
			dvrView.setOnDvrPtzControlListener(this);
			dvrView.setDevType(devType);
			mDvrViewList.add(dvrView);
		}
		if (remain_result != 0) {
			channelsList = new ArrayList<Integer>();
			pagePosition = result;
			for (i = 0; i < remain_result; i++) {
				channelsList.add(pagePosition * 4 + 1 + i);
			}
			DvrScreenView dvrView = new DvrScreenView(context, channelsList);
			dvrView.setOnChangeDvrScreenStateListener(this);
			dvrView.setOnSingleClickListener(this);
			dvrView.setPlayChannelsCallback(this);
			dvrView.setOnDvrPtzControlListener(this);
			dvrView.setDevType(devType);
			mDvrViewList.add(dvrView);
		}

	}

	// Lifecycle
	@Override
	public void onStart() {
		super.onStart();
		// Restarts playback when the fragment becomes visible, unless the user stopped it with the
		// play button, which clears isAutoPlay.
		if (device != null && isAutoPlay) {
			playLiveVideo(device);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any active stream when the fragment is hidden; for DVR types the page state is
		// flagged so the next start on the same device restores it through recoverDvrView rather
		// than rebuilding it.
		if (device != null && videoStatus != CmdState.idle) {
			stopLiveVideo();
			if (devType != DeviceType.IPC) {
				isSaveDvrViewState = true;
			}
		}
	}

	// 底部栏上一个、下一个点击监听
	private OnClickBottomBarItemListener onClickBottomBarItemListener;

	/**
	 * Implemented by the host to move to the previous or next device and to switch to full screen;
	 * registering it also makes initView show those buttons.
	 */
	public interface OnClickBottomBarItemListener {
		void onClickPrevious(Device currentDevice);

		void onClickNext(Device currentDevice);

		void onClickOneFullScreen();
	}

	public void setOnClickPreNextListener(OnClickBottomBarItemListener onClickPreNextListener) {
		this.onClickBottomBarItemListener = onClickPreNextListener;
	}

	/**
	 * One click handler for every control; each branch delegates to the matching onClick method.
	 */
	@Override
	public void onClick(View v) {
		if (v == layoutBottomAudio) {
			onClickAudio();
		} else if (v == layoutBottomTalk) {
			onClickTalk();
		} else if (v == layoutBottomLast) {
			onClickLast();
		} else if (v == layoutBottomPlay) {
			onClickPlay();
		} else if (v == layoutBottomNext) {
			onClickNext();
		} else if (v == layoutBottomSetting) {
			onClickSetting();
		} else if (v == layoutBottomFullscreen) {
			onClickFullscreen();
		} else if (v == layoutRightSnapshotBackground) {
			onClickSnapshot();
		} else if (v == layoutRightRecordBackground) {
			onClickRecord();
		} else if (v == layoutRightSdcardBackground) {
			onClickSdcard();
		} else if (v == layoutRightCloudstoreBackground) {
			onClickCloudstore();
		}
	}

	// 画面编号，点击画面时回传给监听器
	private int id;

	/**
	 * The value passed back to OnClickVideoListener so the host can tell which fragment was
	 * tapped.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/************************** 用于设置当前设备类型 *********************/
	public void setType(DeviceType devType) {
		// runTask replaces devType from the task's device on start and stop, so this value matters
		// only until then, for example for the pages initDvrViewList builds.
		this.devType = devType;
	}

	/************************* 用于显示提示信息 *********************************/

	public void showLoading(int id) {
		// id is a string resource shown under the progress indicator; the logo is hidden while it
		// shows.
		ivLogo.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
		tvLoading.setText(id);
	}

	public void showLogo() {
		ivLogo.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.GONE);
	}

	public void hideLogoLoading() {
		ivLogo.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.GONE);
	}

	/**************************** 设置控制板 *********************************/

	public void showControlBar() {
		// Null checks let this run before the views exist. For DVR types outside the enlarged
		// state only the channel list is shown; with one channel enlarged, and for IPC devices,
		// the bottom and right bars appear and the title appears only in full screen. IPC devices
		// never show the channel list.
		isShowControlBar = true;

		if (layoutBottom != null && layoutRight != null && layoutTitle != null && mDvrChannelListView != null) {
			if (devType != DeviceType.IPC) {
				if (mDvrScreenType == 3) {
					if (screenState == ScreenState.full) {
						layoutTitle.setVisibility(View.VISIBLE);
						if (device == null) {
							tvTitleName.setText("");
						} else {
							tvTitleName.setText(device.getAlias());
						}
					} else {
						layoutTitle.setVisibility(View.GONE);
					}
					layoutBottom.setVisibility(View.VISIBLE);
					layoutRight.setVisibility(View.VISIBLE);
					mDvrChannelListView.setVisibility(View.VISIBLE);
				} else {
					mDvrChannelListView.setVisibility(View.VISIBLE);
				}
			} else {
				if (screenState == ScreenState.full) {
					layoutTitle.setVisibility(View.VISIBLE);

					if (device == null) {
						tvTitleName.setText("");
					} else {
						tvTitleName.setText(device.getAlias());
					}
				} else {
					layoutTitle.setVisibility(View.GONE);
				}
				layoutBottom.setVisibility(View.VISIBLE);
				layoutRight.setVisibility(View.VISIBLE);
				mDvrChannelListView.setVisibility(View.GONE);
			}
		}
	}

	public void hideControlBar() {
		isShowControlBar = false;

		// Hides all bars regardless of device type; only the flag is updated when the views are
		// not yet created.
		if (layoutBottom != null && layoutRight != null && layoutTitle != null && mDvrChannelListView != null) {
			mDvrChannelListView.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
			layoutRight.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.GONE);
		}
	}

	/************************ 屏幕模式设置 ***********************************/

	public void setScreenState(final ScreenState state) {
		// The hide state, and any other state not listed, returns right after being stored.
		// Switching to four stops recording, talk-back and audio. If the quality already matches
		// the new layout nothing is sent; otherwise, unless recording, IPC quality is changed
		// after 2000 ms, for example one with quality 60 becomes 45.
		screenState = state;
		switch (state) {
		case full:
			showControlBar();
			break;
		case one:
		case four:
			hideControlBar();
			break;
		default:
			return;
		}
		if (device == null) {
			return;
		}

		if (state == ScreenState.four) {
			if (isRecord) {
				stopRecord();
			}
			if (talkState != CmdState.idle) {
				stopTalk();
			}
			if (audioState != CmdState.idle) {
				isPlayAudio = false;
				stopAudio();
			}
		}

		if ((state == ScreenState.one && videoQuality == VIDEO_QUALITY_ONE)
				|| (state == ScreenState.four && videoQuality == VIDEO_QUALITY_FOUR)
				|| (state == ScreenState.full && videoQuality == VIDEO_QUALITY_FULL)) {
			return;
		}

		if (!isRecord) {
			final Device dev = device;
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer fires on its own thread; if the device changed or was cleared in
					// the 2 seconds, the stale request is dropped.
					if (!dev.equals(device)) {
						return;
					}
					if (videoStatus == CmdState.started || videoStatus == CmdState.show) {

						if (dev.getDeviceType() == DeviceType.IPC) {
							Connection connection = device.getConnection();
							if (state == ScreenState.one) {
								videoQuality = VIDEO_QUALITY_ONE;
							} else if (state == ScreenState.four) {
								videoQuality = VIDEO_QUALITY_FOUR;
							} else if (state == ScreenState.full) {
								videoQuality = VIDEO_QUALITY_FULL;
							}
							connection.setVideoQuality(0, channel, videoQuality, null);
						}
					}
				}
			}, 2000);
		}
	}

	/**
	 * Redraws fifteen times at 100 ms intervals, about 1.5 seconds, on a background task: black
	 * while idle, the current frame otherwise, so the surface repaints after a layout change.
	 */
	public void updateScreen() {
		if (velravikPlayer != null) {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 15; i++) {
						SystemClock.sleep(100);
						if (videoStatus == CmdState.idle) {
							velravikPlayer.drawBlack();
						} else {
							velravikPlayer.refreshVideo();
						}
					}
				}
			});
		}
	}

	/************************* 视频连接 **************************************/

	private OnVideoStateChangeListener listener;

	/**
	 * The task only runs now if nothing is starting or stopping; otherwise it waits for the
	 * callback that calls runTask.
	 */
	public void playLiveVideo(Device device) {
		addTask(new VideoTask(device, TaskType.startvideo));
		runTask();
		isAutoPlay = true;
	}

	/**
	 * Called on the first frames; after 500 ms status moves from started to show, a thumbnail is
	 * taken from the player and saved for the device, and the host is told on the UI thread.
	 */
	@Override
	public void onVideoPlaying(int channle) {
		hideLogoLoading();
		if (devType != DeviceType.IPC) {
			mDvrViewList.get(mDvrCurrentPager).dismissLoadingProgress();
		}
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (videoStatus == CmdState.started) {
					videoStatus = CmdState.show;
				}
				Bitmap bitmap = velravikPlayer.getScreenshot();
				FileUtils.saveDeviceThumb(device, bitmap);
				if (listener != null) {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.OnVideoStateChange(LiveVideoFragment.this, device, videoStatus);
						}
					});
				}
			}
		}, 500);
	}

	@Override
	public void onVideoSizeChange(int channle, int width, int height) {

	}

	/**
	 * Stops the same channel and channel list as the running task by copying them from
	 * mCurrentTask, so a stop can only follow a task that has run; the device is kept so play can
	 * restart it.
	 */
	public void stopLiveVideo() {
		if (isRecord) {
			stopRecord();
		}
		Device dev = device;
		VideoTask task = new VideoTask(dev, TaskType.stopvideo, true);
		task.setVideoChannel(mCurrentTask.videoChannel);
		task.setChannelList(mCurrentTask.channelList);
		addTask(task);
		runTask();
	}

	/**
	 * Clearing a playing device queues a stop that nulls device once it is issued; setting a
	 * device only stores it, and playback starts through playLiveVideo or onStart.
	 */
	public void setDevice(Device device) {
		if ((device == null) && (this.device != null)) {
			if (isRecord) {
				stopRecord();
			}
			Device dev = this.device;
			VideoTask task = new VideoTask(dev, TaskType.stopvideo, false);
			task.setVideoChannel(mCurrentTask.videoChannel);
			task.setChannelList(mCurrentTask.channelList);
			addTask(task);
			runTask();
		}
		this.device = device;
		if (device == null) {
			devType = DeviceType.IPC;
			mChannleNum = 0;
		}
	}

	/************************** 音频控制 ********************************/

	private void onClickAudio() {
		// Needs the video shown and no talk-back. While recording the device audio stream is
		// already running for the recording, so the button only starts or stops local playback;
		// otherwise it starts or stops the device audio stream. Taps during starting or stoping do
		// nothing.
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else if (talkState == CmdState.started) {
			ToastUtil.showToast(R.string.main_device_control_audio_talk);
		} else {
			if (isPlayAudio) {
				if (isRecord) {
					isPlayAudio = false;
					audioTrack.stop();
					ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close);
				} else if (audioState == CmdState.started) {
					isPlayAudio = false;
					stopAudio();
				}
			} else {
				if (isRecord) {
					audioTrack.play();
					ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_open_focus);
					isPlayAudio = true;
				} else if (audioState == CmdState.idle) {
					startAudio();
					isPlayAudio = true;
				}
			}
		}
	}

	/**
	 * The AudioTrack starts only after the device confirms the stream; until then onReceiveAudio
	 * drops incoming data because audioState is still starting.
	 */
	public void startAudio() {
		audioState = CmdState.starting;
		ToastUtil.showToast(R.string.main_device_control_audio_starting);
		ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_open);

		int playChannel = devType == DeviceType.IPC ? channel : mDvrFullChannel;
		device.getConnection().startLiveAudio(0, playChannel, this, new DeviceResultHandler() {
			@Override
			public void onSuccess(DeviceResult result) {
				ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_open_focus);
				audioTrack.play();
				audioState = CmdState.started;
			}

			@Override
			public void onFailure(DeviceResult result, int errorCode) {
				audioState = CmdState.idle;
				ToastUtil.showToast(R.string.main_device_control_audio_start_failure);
				ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close);
			}
		});
	}

	@Override
	public void onReceiveAudio(byte[] audioData) {
		try {
			if ((videoStatus == CmdState.show) && (audioState == CmdState.started) && (talkState != CmdState.started)) {
				if (audioTrack != null) {
					if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
						audioTrack.write(audioData, 0, audioData.length);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local playback stops at once; both the success and failure replies put the state back to
	 * idle, so a failed stop still lets audio be started again.
	 */
	public void stopAudio() {
		audioState = CmdState.stoping;
		audioTrack.stop();
		ToastUtil.showToast(R.string.main_device_control_audio_stoping);
		ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close_focus);
		int playChannel = devType == DeviceType.IPC ? channel : mDvrFullChannel;
		device.getConnection().stopLiveAudio(0, playChannel, new DeviceResultHandler() {
			@Override
			public void onSuccess(DeviceResult result) {
				ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close);
				audioState = CmdState.idle;
			}

			@Override
			public void onFailure(DeviceResult result, int errorCode) {
				ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close);
				audioState = CmdState.idle;
			}
		});
	}

	/************************** 对讲控制 ********************************/

	private void onClickTalk() {
		// Public devices not owned by the user cannot talk back; taps during starting or stoping
		// are ignored.
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else if (device.getShareType() == ShareType.PUBLIC
				&& !device.getOwnerAccount().equals(Velravik.getSession().getUsername())) {
			ToastUtil.showToast(R.string.main_device_control_public_talk);
		} else {
			if (talkState == CmdState.idle) {
				startTalk();
			} else if (talkState == CmdState.started) {
				stopTalk();
			}
		}
	}

	/**
	 * On success the audio icon is switched to closed because onReceiveAudio drops audio while
	 * talk-back runs, and capture starts in talk().
	 */
	private void startTalk() {
		talkState = CmdState.starting;
		ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_open);
		ToastUtil.showToast(R.string.main_device_control_talk_starting);
		int playChannle = devType == DeviceType.IPC ? channel : mDvrFullChannel;
		device.getConnection().startTalkBack(0, playChannle, new DeviceResultHandler() {
			@Override
			public void onSuccess(DeviceResult result) {
				talkState = CmdState.started;
				ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_open_focus);
				if ((isPlayAudio) && (audioState == CmdState.started)) {
					ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close_focus);
				}
				talk();
			}

			@Override
			public void onFailure(DeviceResult result, int errorCode) {
				talkState = CmdState.idle;
				ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_close);
				ToastUtil.showToast(R.string.main_device_control_talk_start_failure);
			}
		});

	}

	/**
	 * A background loop reads 640-byte blocks from the microphone and sends only complete blocks
	 * to the talk channel. It runs until talkState leaves started, which stopTalk or a stop task
	 * cause, then stops and releases the recorder and clears the field.
	 */
	private void talk() {
		final int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
				audioFormat);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, AudioFormat.CHANNEL_IN_MONO,
				audioFormat, minBufferSize);
		AsyncTask.executeAllowingLoss(new Runnable() {
			@Override
			public void run() {
				Connection connection = device.getConnection();
				audioRecord.startRecording();
				byte[] audioData = new byte[640];
				while (talkState == CmdState.started) {
					if (audioRecord != null) {
						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
								int len = audioRecord.read(audioData, 0, audioData.length);
								if (len == audioData.length) {
									connection.sendTalkBackData(
											devType == DeviceType.IPC ? channel : mDvrFullChannel, audioData);
								}
							}
						}
					}
				}
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				System.gc();
			}
		});
	}

	/**
	 * Setting stoping first ends the capture loop in talk() before the device replies; the audio
	 * icon returns to open if playback was active.
	 */
	private void stopTalk() {
		talkState = CmdState.stoping;
		ToastUtil.showToast(R.string.main_device_control_talk_stoping);
		ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_close_focus);
		int playChannle = devType == DeviceType.IPC ? channel : mDvrFullChannel;
		device.getConnection().stopTalkBack(0, playChannle, new DeviceResultHandler() {
			@Override
			public void onSuccess(DeviceResult result) {
				ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_close);
				talkState = CmdState.idle;
				if (isPlayAudio && (audioState == CmdState.started)) {
					ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_open_focus);
				}
			}

			@Override
			public void onFailure(DeviceResult result, int errorCode) {
				ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_close);
				talkState = CmdState.idle;
				if (audioState == CmdState.started) {
					ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_open_focus);
				}
			}
		});
	}

	/**************************** 上一个， 下一个 ****************************************/

	private void onClickLast() {
		// Previous and next are handled entirely by the host.
		if (device == null) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else {
			if (onClickBottomBarItemListener != null) {
				onClickBottomBarItemListener.onClickPrevious(device);
			}
		}
	}

	/**************************** 播放控制 ****************************************/

	private void onClickPlay() {
		// Play starts from idle and stop works from started or show; taps while starting or
		// stopping are ignored. Stopping here clears isAutoPlay so onStart does not restart the
		// stream.
		if (device == null) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else {
			if (videoStatus == CmdState.idle) {
				playLiveVideo(device);
			} else if ((videoStatus == CmdState.started) || (videoStatus == CmdState.show)) {
				stopLiveVideo();
				isAutoPlay = false;
			}
		}
	}

	private void onClickNext() {
		if (device == null) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else {
			if (onClickBottomBarItemListener != null) {
				onClickBottomBarItemListener.onClickNext(device);
			}
		}
	}

	/**************************** 设置控制 ****************************************/
	private void onClickSetting() {
		// The dialog can only open while the video is shown.
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else {
			SettingDialog dialog = new SettingDialog();
			dialog.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog);
			dialog.show(getFragmentManager(), SettingDialog.class.getSimpleName());
		}
	}

	/**
	 * Full screen switching belongs to the host; without a listener the button is hidden by
	 * initView.
	 */
	private void onClickFullscreen() {
		if (onClickBottomBarItemListener != null) {
			onClickBottomBarItemListener.onClickOneFullScreen();
		}
	}

	/*************************** 右边栏 *****************************************/
	private void onClickSnapshot() {
		// The button listener is removed and restored 100 ms later on a timer thread, swallowing
		// repeated taps. The image goes to the user's folder for author logins and to the folder
		// named local otherwise; a null path means saving failed.
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else {
			layoutRightSnapshotBackground.setOnClickListener(null);
			Bitmap bitmap = velravikPlayer.getScreenshot();

			String path;
			Session session = Velravik.getSession();

			if (AccountUtil.isAuthorLogin()) {
				path = FileUtils.saveSnapshot(session.getUsername(), device, bitmap);
			} else {
				path = FileUtils.saveSnapshot("local", device, bitmap);
			}
			if (path != null) {
				ToastUtil.showToast(R.string.main_device_control_snapshot_success);
			} else {
				ToastUtil.showToast(R.string.main_device_control_snapshot_failure);
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					layoutRightSnapshotBackground.setOnClickListener(LiveVideoFragment.this);
				}
			}, 100);
		}
	}

	/**
	 * The player decides whether the current stream can be recorded; if not, a toast is shown and
	 * nothing starts.
	 */
	private void onClickRecord() {
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else if (!velravikPlayer.canRecord()) {
			ToastUtil.showToast(R.string.H265_not_support_record);
		} else {
			if (isRecord) {
				stopRecord();
			} else {
				startRecord();
			}
		}
	}

	/**
	 * Requires mounted external storage. If the user is not already listening, device audio is
	 * started for the recording; when that reply arrives it is kept only if recording is still on
	 * and the state is still starting, otherwise it is stopped again. The file is named after the
	 * device alias and the local time in yyyyMMdd_HHmmss, plus .mp4.
	 */
	@SuppressWarnings("static-access")
	private void startRecord() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(R.string.main_device_control_record_sdcard);
		} else {
			final Connection connection = device.getConnection();
			if ((!isPlayAudio) && (audioState == CmdState.idle)) {
				audioState = CmdState.starting;
				connection.startLiveAudio(0, devType == DeviceType.IPC ? channel : mDvrFullChannel,
						LiveVideoFragment.this, new DeviceResultHandler() {
							@Override
							public void onSuccess(DeviceResult result) {
								if (isRecord && (audioState == CmdState.starting)) {
									audioState = CmdState.started;
								} else {
									int i = devType == DeviceType.IPC ? channel : mDvrFullChannel;
									connection.stopLiveAudio(0, i, null);
									audioState = CmdState.idle;
								}
							}

							@Override
							public void onFailure(DeviceResult result, int errorCode) {
								audioState = CmdState.idle;
							}
						});
			}
			File dir;
			if (AccountUtil.isAuthorLogin()) {
				dir = FileUtils.getRecordDir(Velravik.getSession().getUsername());
			} else {
				dir = FileUtils.getRecordDir("local");
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String name = device.getAlias();
			String ch = String.format("ch%1$02d", device.getChannelNum());
			String date = dateFormat.format(new Date());
			String filename = name + '_' + date + ".mp4";
			String filepath = dir.getAbsolutePath() + File.separatorChar + filename;
			isRecord = connection.startRecord(filepath);
			if (isRecord) {
				layoutRightRecordBackground.setBackgroundResource(R.drawable.live_video_right_bg_select);
				ToastUtil.showToast(R.string.main_device_control_recording);
				startRecordAnimation();
			}
		}
	}

	/**
	 * isRecord is cleared first so a pending audio start from startRecord sees it and stops the
	 * audio again; device audio is stopped only if the user was not listening.
	 */
	private void stopRecord() {
		isRecord = false;
		Connection connection = device.getConnection();
		if ((!isPlayAudio) && (audioState == CmdState.started)) {
			audioState = CmdState.stoping;
			connection.stopLiveAudio(0, devType == DeviceType.IPC ? channel : mDvrFullChannel,
					new DeviceResultHandler() {
						@Override
						public void onSuccess(DeviceResult result) {
							audioState = CmdState.idle;
						}

						@Override
						public void onFailure(DeviceResult result, int errorCode) {
							audioState = CmdState.idle;
						}
					});
		}
		connection.stopRecord();
		ToastUtil.showToast(R.string.main_device_control_record_stop);
		stopRecordAnimation();
		layoutRightRecordBackground.setBackgroundResource(R.drawable.bg_live_video_control_item_selector);
	}

	/**
	 * Alpha goes from 1 to 0 over 1500 ms and back, repeating without end, so the indicator blinks
	 * with a 3-second cycle.
	 */
	private void startRecordAnimation() {
		layoutRecord.setVisibility(View.VISIBLE);
		ivRecord.setVisibility(View.VISIBLE);
		recordAnimation = new AlphaAnimation(1.0f, 0.0f);
		recordAnimation.setDuration(1500);
		recordAnimation.setRepeatCount(Animation.INFINITE);
		recordAnimation.setRepeatMode(Animation.REVERSE);
		ivRecord.startAnimation(recordAnimation);
	}

	/**
	 * Cancels the animation created in startRecordAnimation; stopRecord only runs after a
	 * recording started, which created it.
	 */
	private void stopRecordAnimation() {
		layoutRecord.setVisibility(View.GONE);
		recordAnimation.cancel();
	}

	/**
	 * Public devices not owned by the user are refused; otherwise the record activity opens for
	 * the current channel with time 0 and type 10, where the cloud button passes 11.
	 */
	private void onClickSdcard() {
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else if (device.getShareType() == ShareType.PUBLIC
				&& !device.getOwnerAccount().equals(Velravik.getSession().getUsername())) {
			ToastUtil.showToast(R.string.main_device_control_public_sdcard);
		} else {
			int i = devType == DeviceType.IPC ? channel : mDvrFullChannel;
			int time = 0;
			int type = 10;
			RecordVideoActivity.startActivity(context, device.getDeviceId(), i, device.getDeviceType(), time, type);
		}
	}

	/**
	 * Unlike the SD card button, this requires the user to own the device whatever its share type.
	 */
	private void onClickCloudstore() {
		if (videoStatus != CmdState.show) {
			ToastUtil.showToast(R.string.main_device_control_unshow);
		} else if (!device.getOwnerAccount().equals(Velravik.getSession().getUsername())) {
			ToastUtil.showToast(R.string.main_device_control_public_cloud);
		} else {
			int i = devType == DeviceType.IPC ? channel : mDvrFullChannel;
			int time = 0;
			int type = 11;
			RecordVideoActivity.startActivity(context, device.getDeviceId(), i, device.getDeviceType(), time, type);
		}
	}

	// listener
	public void setOnVideoStateChangeListener(OnVideoStateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true when the host handled the tap, which suppresses the fragment's own control bar
	 * toggling.
	 */
	public interface OnClickVideoListener {
		boolean onClickVideo(LiveVideoFragment fragment, int id);
	}

	public CmdState getVideoStatus() {
		return videoStatus;
	}

	public interface OnVideoStateChangeListener {
		void OnVideoStateChange(LiveVideoFragment fragment, Device device, CmdState state);
	}

	public interface OnDvrScreenShowFullBtnListener {
		void onDvrScreenClickShowFullBtn(boolean isShowFullBtn);
	}

	/**
	 * One queued request. channelList is copied, so later changes to mPlayChannelsList do not
	 * alter a queued task; isSaveDevice false makes runTask clear device after issuing a stop.
	 */
	private class VideoTask {

		int videoChannel;
		ArrayList<Integer> channelList = new ArrayList<Integer>();

		Device device;
		TaskType taskType;
		boolean isSaveDevice;

		public VideoTask(Device device, TaskType taskType, boolean isSaveDevice) {
			this.device = device;
			this.taskType = taskType;
			this.isSaveDevice = isSaveDevice;
		}

		public VideoTask(Device device, TaskType taskType) {
			this(device, taskType, true);
		}

		public void setVideoChannel(int channel) {
			this.videoChannel = channel;
		}

		public void setChannelList(ArrayList<Integer> channelList) {
			this.channelList.clear();
			this.channelList.addAll(channelList);
		}

	}

	/**
	 * startvideo connects and plays, stopvideo ends the stream, setchannel changes the DVR
	 * channels on a live connection.
	 */
	enum TaskType {
		startvideo, stopvideo, setchannel
	}

	/**
	 * Clears the queue first, so only the latest request survives. A start is queued when idle or
	 * stopping; with another device live it becomes stop then start, so device A playing and a
	 * start for B gives [stop A, start B]. A start for the live device is dropped. setchannel and
	 * stop are queued only while a stream is active, and after a connection error a start follows
	 * the stop.
	 */
	public synchronized void addTask(VideoTask task) {
		taskList.clear();
		if (task.taskType == TaskType.startvideo) {
			if (videoStatus == CmdState.idle || videoStatus == CmdState.stoping) {
				taskList.add(task);
			} else if (!device.getDeviceId().equals(task.device.getDeviceId())) { // 切换设备
				if (isRecord) {
					stopRecord();
				}
				VideoTask stopTask = new VideoTask(device, TaskType.stopvideo);
				if (devType == DeviceType.IPC) {
					stopTask.setVideoChannel(1);
				} else {
					if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
						stopTask.setVideoChannel(0);
					} else if ((devType == DeviceType.DVR_1) || (devType == DeviceType.NVR_1)) {
						stopTask.setVideoChannel(0);
						stopTask.setChannelList(mCurrentTask.channelList);
					} else if ((devType == DeviceType.DVR_2) || (devType == DeviceType.NVR_2)) {
						stopTask.setVideoChannel(0);
						stopTask.setChannelList(mCurrentTask.channelList);
					}
				}
				taskList.add(stopTask);
				taskList.add(task);
			}
		} else if (task.taskType == TaskType.setchannel) {
			if (videoStatus != CmdState.idle && videoStatus != CmdState.stoping) {
				LogUtil.d("DanaDevSession", " 1438 setChannel" + mPlayChannelsList.toString());
				taskList.add(task);
			}
		} else if (task.taskType == TaskType.stopvideo) {
			if (videoStatus != CmdState.idle && videoStatus != CmdState.stoping) {
				if (isRecord) {
					stopRecord();
				}
				taskList.add(task);
				if (isConnectError) {
					VideoTask startTask = new VideoTask(device, TaskType.startvideo);
					taskList.add(startTask);
				}
			}
		}
	}

	/********************************************
	 * VelravikTask相关
	 ****************************************************/

	private VideoTask mCurrentTask;

	/**
	 * A task runs only when status is idle, started or show; the command callbacks call this again
	 * once starting or stoping ends.
	 */
	public synchronized void runTask() {

		if ((videoStatus == CmdState.starting) || (videoStatus == CmdState.stoping) || taskList.isEmpty()) {
			return;
		}

		VideoTask task = taskList.remove();
		mCurrentTask = task;
		Connection connection = task.device.getConnection();
		if (task.taskType == TaskType.startvideo) {
			// Each start takes the type and channel count from the task's own device rather than
			// from earlier state.
			devType = task.device.getDeviceType();
			mChannleNum = task.device.getChannelNum();

			// This is the reconnect path queued by addTask after onConnectionError. It restores
			// the channels that were playing when the link dropped, and it does not rebuild the
			// DVR pager.
			if (isConnectError) {
				mPlayChannelsList.clear();
				mPlayChannelsList.addAll(mConnectErrorList);
				mConnectErrorList.clear();

				isConnectError = false;
				if (devType == DeviceType.IPC) {
					device = task.device;
					channel = 1;
					task.setVideoChannel(1);
				} else if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
					device = task.device;
					channel = 0;
					task.setVideoChannel(0);
					// 用于重连
					task.setChannelList(mPlayChannelsList);
				} else if ((devType == DeviceType.DVR_1) || (devType == DeviceType.NVR_1)) {
					device = task.device;
					task.setChannelList(mPlayChannelsList);
					task.setVideoChannel(0);
				} else if ((devType == DeviceType.DVR_2) || (devType == DeviceType.NVR_2)) {
					device = task.device;
					task.setChannelList(mPlayChannelsList);
					task.setVideoChannel(0);
				}
				// The DVR pager is shown only in the one or full layouts; the four layout uses the
				// plain video surface.
				if ((devType != DeviceType.IPC)
						&& (screenState == ScreenState.one || screenState == ScreenState.full)) {
					showDvrViewPager(true);
				} else {
					showDvrViewPager(false);
				}
				showLoading(R.string.live_video_loading_conneting);
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play_focus);
				videoStatus = CmdState.starting;
				connection.connect(0, this);
				connection.setOnConnectionErrorListener(this);
			} else {
				// A new device resets DVR state, rebuilds the pages and plays the first up to four
				// channels, so 6 channels play [1,2,3,4]; the same device keeps its current
				// channel list and restores the saved pager.
				if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
					if ((device == null) || (!device.getDeviceId().equals(task.device.getDeviceId()))) {
						// 打开新的设备
						initDvrParameters();
						device = task.device;
						mChannelList.clear();
						mPlayChannelsList.clear();
						initDvrPagerView(mChannleNum);
						showDvrViewPager(true);
						int i = 0;
						for (i = 0; (i < 4) && (i <= (mChannelList.size() - 1)); i++) {
							mPlayChannelsList.add(mChannelList.get(i));
						}
						task.setVideoChannel(0);
						task.setChannelList(mPlayChannelsList);
					} else {
						task.setVideoChannel(0);
						task.setChannelList(mPlayChannelsList);
						recoverDvrView(devType);
					}
					channel = 0;
				} else if (devType == DeviceType.IPC) {
					LogUtil.d("DanaDevSession", "video--------tast---startvideo ipc");
					device = task.device;
					channel = 1;
					task.setVideoChannel(1);
				} else if ((devType == DeviceType.DVR_1) || (devType == DeviceType.NVR_1)) {
					if ((device == null) || (!device.getDeviceId().equals(task.device.getDeviceId()))) {
						// 打开新的设备
						initDvrParameters();
						device = task.device;
						mChannelList.clear();
						mPlayChannelsList.clear();
						initDvrPagerView(mChannleNum);
						showDvrViewPager(true);
						mPlayChannelsList.add(mChannelList.get(0));
						mDvrScreenType = 3;
						mDvrCurrentScreenPosition = 0;
						mDvrFullChannel = 1;
						mDvrChannelAdapter.notifyDataSetChanged();
						mDvrViewPager.setCanScroll(false);
						task.setChannelList(mPlayChannelsList);
						task.setVideoChannel(mPlayChannelsList.get(0));
					} else {
						task.setVideoChannel(0);
						task.setChannelList(mPlayChannelsList);
						recoverDvrView(devType);
					}
					channel = 0;
				} else if ((devType == DeviceType.DVR_2) || (devType == DeviceType.NVR_2)) {
					if ((device == null) || (!device.getDeviceId().equals(task.device.getDeviceId()))) {
						// 打开新的设备
						initDvrParameters();
						device = task.device;
						mChannelList.clear();
						mPlayChannelsList.clear();
						initDvrPagerView(mChannleNum);
						showDvrViewPager(true);
						mDvrScreenType = 4;
						int i = 0;
						for (i = 0; (i < 4) && (i <= (mChannelList.size() - 1)); i++) {
							mPlayChannelsList.add(mChannelList.get(i));
						}
						task.setChannelList(mPlayChannelsList);
					} else {
						task.setVideoChannel(0);
						task.setChannelList(mPlayChannelsList);
						recoverDvrView(devType);
					}
					channel = 0;
				}
				if ((devType != DeviceType.IPC)
						&& (screenState == ScreenState.one || screenState == ScreenState.full)) {
					showDvrViewPager(true);
				} else {
					showDvrViewPager(false);
				}

				showLoading(R.string.live_video_loading_conneting);
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play_focus);
				// Setting starting before connect makes runTask refuse further tasks until the
				// connect, setChannel and startLiveVideo chain reports back.
				videoStatus = CmdState.starting;
				connection.connect(0, this);
				connection.setOnConnectionErrorListener(this);
			}

		} else if (task.taskType == TaskType.setchannel) {
			LogUtil.d("DanaDevSession", " 1541 setChannel" + mPlayChannelsList.toString());
			device = task.device;
			mDvrViewList.get(mDvrCurrentPager).showLoadingProgress();
			velravikPlayer.stop();
			velravikPlayer.drawBlack();
			LogUtil.d("DanaDevSession", " 1550 setChannel" + mPlayChannelsList.toString());
			connection.setChannel(0, channelListToArrays(task.channelList), this);
		} else { // stopvideo task
			device = task.device;
			devType = task.device.getDeviceType();
			showLoading(R.string.live_video_loading_closing);
			ivBottomPlay.setImageResource(R.drawable.live_video_bottom_pause_focus);
			videoStatus = CmdState.stoping;
			connection.setOnConnectionErrorListener(null);
			connection.stopLiveVideo(0, task.videoChannel, this);
			velravikPlayer.stop();
			velravikPlayer.drawBlack();
			ivBottomTalk.setImageResource(R.drawable.live_video_bottom_talk_close);
			if (talkState == CmdState.started) {
				talkState = CmdState.idle;
				connection.stopTalkBack(0, devType == DeviceType.IPC ? channel : mDvrFullChannel, this);
			}
			ivBottomAudio.setImageResource(R.drawable.live_video_bottom_audio_close);

			if (audioState == CmdState.started) {
				isPlayAudio = false;
				audioState = CmdState.idle;
				audioTrack.stop();
				connection.stopLiveAudio(0, devType == DeviceType.IPC ? channel : mDvrFullChannel, this);
			}

			// Clears device after the stop is sent, as setDevice(null) asks.
			if (task.isSaveDevice == false) {
				device = null;
			}
		}

		// Runs synchronously with the new status; for a setchannel task the status is unchanged.
		if (listener != null) {
			listener.OnVideoStateChange(this, task.device, videoStatus);
		}
	}

	/**
	 * connect picks the quality for the current layout, with hide treated like four. IPC devices
	 * then query orientation and start video. DVR types first send setChannel with request id
	 * 20000, whose success starts the video. startLiveVideo and stopLiveVideo replies set started
	 * or idle and call runTask to run whatever is queued.
	 */
	@Override
	public void onSuccess(DeviceResult result) {
		DeviceCmd cmd = result.getRequestCommand();

		switch (cmd) {
		case connect:
			if (screenState == ScreenState.one) {
				videoQuality = VIDEO_QUALITY_ONE;
			} else if (screenState == ScreenState.four) {
				videoQuality = VIDEO_QUALITY_FOUR;
			} else if (screenState == ScreenState.full) {
				videoQuality = VIDEO_QUALITY_FULL;

			} else {
				videoQuality = VIDEO_QUALITY_FOUR;
			}

			if (devType == DeviceType.IPC) {
				showLoading(R.string.live_video_loading_loading);
				device.getConnection().getOrientation(0, channel, this);
				velravikPlayer.setChannels(1);
				velravikPlayer.preStart(false, devType);
				device.getConnection().startLiveVideo(0, channel, videoQuality, velravikPlayer, this);
			} else if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
				if (screenState == ScreenState.four) {
					showLoading(R.string.live_video_loading_loading);
				} else {
					LogUtil.d("DanaDevSession", " 1687 setChannel" + mPlayChannelsList.toString());
					hideLogoLoading();
					mDvrViewList.get(mDvrCurrentPager).showLoadingProgress();
				}
				device.getConnection().setChannel(20000, channelListToArrays(mCurrentTask.channelList), this);
			} else if ((devType == DeviceType.DVR_1) || (devType == DeviceType.NVR_1)) {
				if (screenState == ScreenState.four) {
					showLoading(R.string.live_video_loading_loading);
				} else {
					hideLogoLoading();
					mDvrViewList.get(mDvrCurrentPager).showLoadingProgress();
				}
				device.getConnection().setChannel(20000, channelListToArrays(mCurrentTask.channelList), this);
			} else if ((devType == DeviceType.DVR_2) || (devType == DeviceType.NVR_2)) {
				if (screenState == ScreenState.four) {
					showLoading(R.string.live_video_loading_loading);
				} else {
					hideLogoLoading();
					mDvrViewList.get(mDvrCurrentPager).showLoadingProgress();
				}
				if (mCurrentTask.channelList.size() > 1) {
					videoQuality = 20;
				} else {
					videoQuality = VIDEO_QUALITY_FULL;
				}
				LogUtil.d("DanaDevSession", "video ------connect success and dvr2 to startvideo size: " + mCurrentTask.channelList);
				device.getConnection().setChannel(20000, channelListToArrays(mCurrentTask.channelList), this);
			}
			break;

		case startLiveVideo:
			LogUtil.d("DanaDevSession", "video ------startLiveVideo success not include dvr2");
			ivBottomPlay.setImageResource(R.drawable.live_video_bottom_pause);
			synchronized (this) {
				videoStatus = CmdState.started;
				if (listener != null) {
					listener.OnVideoStateChange(this, device, videoStatus);
				}
			}
			runTask();
			break;

		// Stored for the settings dialog and for ptzControl's direction mapping.
		case getOrientation:
			orientation = ((GetOrientaionResult) result).getOrientation();
			break;

		case stopLiveVideo:
			LogUtil.d("DanaDevSession", "video -------stopLiveVideo success not include dvr2");
			showLogo();
			velravikPlayer.stop();
			velravikPlayer.drawBlack();
			ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play);
			synchronized (this) {
				videoStatus = CmdState.idle;
				if (listener != null) {
					listener.OnVideoStateChange(this, device, videoStatus);
				}
			}
			runTask();
			break;

		// Queries orientation for the enlarged channel in type 3, else for the task's video
		// channel. DVR and NVR give the player a single channel slot of 0; the other types give it
		// the full channel list. Only request id 20000, sent from the connect success, goes on to
		// start video.
		case setChannel:
			int i = 0;
			if (mDvrScreenType == 3) {
				i = mDvrFullChannel;
			} else {
				i = mCurrentTask.videoChannel;
			}
			device.getConnection().getOrientation(0, i, this);
			if (screenState == ScreenState.one) {
				videoQuality = VIDEO_QUALITY_ONE;
			} else if (screenState == ScreenState.four) {
				videoQuality = VIDEO_QUALITY_FOUR;
			} else if (screenState == ScreenState.full) {
				videoQuality = VIDEO_QUALITY_FULL;
			} else {
				videoQuality = VIDEO_QUALITY_FOUR;
			}

			if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
				velravikPlayer.setChannels(new int[1]);
			} else {
				velravikPlayer.setChannels(channelListToArrays(mCurrentTask.channelList));
			}

			velravikPlayer.preStart(true, devType);
			if (result.getRequestId() == 20000) {

				LogUtil.d("DanaDevSession", "video ------set channel success and to startVideo");
				device.getConnection().startLiveVideo(0, mCurrentTask.videoChannel, videoQuality, velravikPlayer, this);
			} else {
				LogUtil.d("DanaDevSession", "video ------set channel success");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Connect, start, stop and setChannel failures all return to idle and show the logo; other
	 * commands are ignored. Connect failure toasts whether the device is offline and, unlike the
	 * others, does not call runTask.
	 */
	@Override
	public void onFailure(DeviceResult result, int errorCode) {
		DeviceCmd cmd = result.getRequestCommand();
		if ((cmd == DeviceCmd.connect) || (cmd == DeviceCmd.startLiveVideo) || (cmd == DeviceCmd.stopLiveVideo)
				|| (cmd == DeviceCmd.setChannel)) {
			if (cmd == DeviceCmd.connect) {
				if (device.getOnlineType() != OnlineType.ONLINE) {
					ToastUtil.showToast(R.string.main_device_offline);
				} else {
					ToastUtil.showToast(R.string.main_device_connect_fail);
				}
				if (devType != DeviceType.IPC) {
					mDvrViewList.get(mDvrCurrentPager).dismissLoadingProgress();
				}
				showLogo();
				velravikPlayer.stop();
				velravikPlayer.drawBlack();
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play);
				synchronized (this) {
					videoStatus = CmdState.idle;
					if (listener != null) {
						listener.OnVideoStateChange(this, device, videoStatus);
					}
				}
			} else if (cmd == DeviceCmd.startLiveVideo) {
				if (devType != DeviceType.IPC) {
					mDvrViewList.get(mDvrCurrentPager).dismissLoadingProgress();
				}
				velravikPlayer.stop();
				ToastUtil.showToast(R.string.main_device_start_video_fail);
				showLogo();
				velravikPlayer.drawBlack();
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play);
				synchronized (this) {
					videoStatus = CmdState.idle;
					if (listener != null) {
						listener.OnVideoStateChange(this, device, videoStatus);
					}
				}
				runTask();
			} else if (cmd == DeviceCmd.setChannel) {
				mDvrViewList.get(mDvrCurrentPager).dismissLoadingProgress();
				ToastUtil.showToast(R.string.set_channel_failed);
				velravikPlayer.stop();
				showLogo();
				velravikPlayer.drawBlack();
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play);
				synchronized (this) {
					videoStatus = CmdState.idle;
					if (listener != null) {
						listener.OnVideoStateChange(this, device, videoStatus);
					}
				}
				runTask();
			} else if (cmd == DeviceCmd.stopLiveVideo) {
				velravikPlayer.stop();
				showLogo();
				velravikPlayer.drawBlack();
				ivBottomPlay.setImageResource(R.drawable.live_video_bottom_play);
				synchronized (this) {
					videoStatus = CmdState.idle;
					if (listener != null) {
						listener.OnVideoStateChange(this, device, videoStatus);
					}
				}
				runTask();
			}
		}
	}

	/************************** 重连 **********************************/
	// 用于连接失败，重新连接
	private boolean isConnectError;
	private ArrayList<Integer> mConnectErrorList = new ArrayList<Integer>();

	/**
	 * This can be called off the UI thread, so the stop is posted to the UI thread. isConnectError
	 * makes addTask queue a start after the stop, and mConnectErrorList keeps the channels to
	 * restore.
	 */
	@Override
	public void onConnectionError() {
		final Device dev = device;
		if (dev != null) {
			isConnectError = true;
			mConnectErrorList.clear();
			// A copy, not a reference, because the reconnect path in runTask clears
			// mPlayChannelsList before refilling it from this list.
			mConnectErrorList.addAll(mPlayChannelsList);

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(R.string.main_device_reconnect);
					stopLiveVideo();
				}
			});
		}
	}

	/***************************** 云台控制 *********************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.d("ontouch", "liveVideo ontouch");

		// Lift ends any PTZ move through onUp and a press arms isTouchDown; every event also goes
		// to the gesture detector, whose onScroll and onSingleTapUp drive PTZ and the control
		// bars.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_UP) {
			onUp(event);
		} else if (action == MotionEvent.ACTION_DOWN) {
			isTouchDown = true;
		} else if (event.getPointerCount() == 2 && action != MotionEvent.ACTION_MOVE) {
			// 两点
		}

		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * The last direction sent; onScroll sends only when it changes and onUp sends STOP once.
	 */
	private PTZ lastPtzControl = PTZ.STOP;

	/**
	 * Requires the video shown and either a non-public device, no session or ownership. Directions
	 * are remapped for the stream's orientation: HORIZONTAL swaps left and right, VERTICAL swaps
	 * up and down, TURN180 swaps both, so a left drag on a HORIZONTAL stream sends MOVE_RIGHT. DVR
	 * types use request id 1 and the enlarged channel.
	 */
	private void ptzControl(PTZ ptz) {
		if (device != null && videoStatus == CmdState.show
				&& (device.getShareType() != ShareType.PUBLIC || Velravik.getSession() == null || device
						.getOwnerAccount().equals(Velravik.getSession().getUsername()))) {
			if (orientation == Orientation.HORIZONTAL) {
				if (ptz == PTZ.MOVE_LEFT) {
					ptz = PTZ.MOVE_RIGHT;
				} else if (ptz == PTZ.MOVE_RIGHT) {
					ptz = PTZ.MOVE_LEFT;
				}
			} else if (orientation == Orientation.VERTICAL) {
				if (ptz == PTZ.MOVE_UP) {
					ptz = PTZ.MOVE_DOWN;
				} else if (ptz == PTZ.MOVE_DOWN) {
					ptz = PTZ.MOVE_UP;
				}
			} else if (orientation == Orientation.TURN180) {
				if (ptz == PTZ.MOVE_LEFT) {
					ptz = PTZ.MOVE_RIGHT;
				} else if (ptz == PTZ.MOVE_RIGHT) {
					ptz = PTZ.MOVE_LEFT;
				} else if (ptz == PTZ.MOVE_UP) {
					ptz = PTZ.MOVE_DOWN;
				} else if (ptz == PTZ.MOVE_DOWN) {
					ptz = PTZ.MOVE_UP;
				}
			}
			if (devType == DeviceType.IPC) {
				device.getConnection().ptzCtrl(0, channel, ptz, null);
			} else {
				device.getConnection().ptzCtrl(1, mDvrFullChannel, ptz, null);
			}
		}
	}
 

	/********************************** 四画面 ********************************/
	private class DvrScreenPagerAdapter extends PagerAdapter {

		/**
		 * Forwards a play request to the page currently shown.
		 */
		public void notifyPlay() {
			mDvrViewList.get(mDvrCurrentPager).notifyToPlay();
		}

		@Override
		public int getCount() {
			return mDvrViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bound check allows for mDvrViewList having been cleared or shrunk by
			// initDvrPagerView before the pager destroys old pages.
			if (position < mDvrViewList.size()) {
				container.removeView(mDvrViewList.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instance is added each time a page is instantiated, so a page keeps
			// its state across swipes.
			container.addView(mDvrViewList.get(position));
			LogUtil.d(TAG, "view visible :" + (mDvrViewList.get(position).getVisibility() == View.VISIBLE));
			return mDvrViewList.get(position);
		}
	}

	/**
	 * Switching pages clears the list highlight, records the page and plays that page's channels
	 * as a setchannel task; mPlayChannelsList then refers to the page's own list.
	 */
	private class DvrScreenPagerChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {
		}

		@Override
		public void onPageScrolled(int index, float percent, int currentPosition) {
		}

		@Override
		public void onPageSelected(int position) {
			LogUtil.d(TAG, "onPageSelected :" + position);
			mDvrCurrentScreenPosition = -1;
			// 改数据
			mDvrCurrentPager = position;
			mDvrChannelAdapter.notifyDataSetChanged();
			mPlayChannelsList = mDvrViewList.get(position).getCurrentChannelsArrayList();
			playDvrChannels(mPlayChannelsList);
		}
	}

	/**
	 * Item positions match mChannelList, so channel n sits at position n−1; only the row at
	 * mDvrCurrentScreenPosition is highlighted, and −1 highlights none.
	 */
	class DvrChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChannelList.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = context.getLayoutInflater().inflate(R.layout.dvr_listitem, null);
				holder.channelTv = (TextView) convertView.findViewById(R.id.dvr_channel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mDvrCurrentScreenPosition == position) {
				holder.channelTv.setBackgroundResource(R.drawable.dvr_num_selected_listitem_bg);
			} else {
				holder.channelTv.setBackgroundResource(R.drawable.dvr_split_screen_num_mark_bg);
			}

			holder.channelTv.setText(mChannelList.get(position) + "");
			return convertView;
		}

		private final class ViewHolder {
			TextView channelTv;
		}
	}

	/**
	 * Lets the user drag a channel number from the side list onto one of the four quadrants of the
	 * current page. Every X value here is shifted left by half the screen width, so the touch
	 * point and the surface bounds are compared in the same frame.
	 */
	private class DvrChannelListOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int[] location = new int[2];

			if (surfaceView.getVisibility() == View.VISIBLE) {
				surfaceView.getLocationInWindow(location);
				fragmentLeft = location[0] - screenWidth / 2;
				fragmentTop = location[1];
				fragmentRight = fragmentLeft + surfaceView.getRight() - surfaceView.getLeft();
				fragmentBottom = fragmentTop + surfaceView.getBottom() - surfaceView.getTop();
				LogUtil.d("point", "left = " + fragmentLeft + " , right = " + fragmentRight + " , top = " + fragmentTop
						+ " , bottom = " + fragmentBottom);
			} else {
				mGlSurfaceView.getLocationInWindow(location);
				fragmentLeft = location[0] - screenWidth / 2;
				fragmentTop = location[1];
				fragmentRight = fragmentLeft + mGlSurfaceView.getRight() - mGlSurfaceView.getLeft();
				fragmentBottom = fragmentTop + mGlSurfaceView.getBottom() - mGlSurfaceView.getTop();
				LogUtil.d("point", "left = " + fragmentLeft + " , right = " + fragmentRight + " , top = " + fragmentTop
						+ " , bottom = " + fragmentBottom);
			}
			switch (event.getAction()) {
			// Records the press point so onItemLongClick can open the popup there.
			case MotionEvent.ACTION_DOWN:
				lastDownX = (int) event.getRawX() - screenWidth / 2;
				lastDownY = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				// While the popup is up it follows the finger, clamped to the video bounds and
				// drawn 100 px above it; returning true keeps the list from scrolling during the
				// drag.
				if (mPopWindow != null && mPopWindow.isShowing()) {

					int tmp_x = (int) event.getRawX() - screenWidth / 2;
					int tmp_y = (int) event.getRawY();

					if (tmp_x > fragmentRight) {
						tmp_x = fragmentRight;
					}
					if (tmp_x < fragmentLeft) {
						tmp_x = fragmentLeft;
					}
					if (tmp_y > fragmentBottom) {
						tmp_y = fragmentBottom;
					}
					if (tmp_y < fragmentTop) {
						tmp_y = fragmentTop;
					}
					mPopWindow.update(tmp_x, tmp_y - 100, -1, -1);
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
				// On release the quadrant under the finger receives the dragged channel. −1 means
				// the channel is already on this page and shows a toast; for any result other than
				// −2 the returned channel is given to the other page that held the dragged one.
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();

					int part = determinePart((int) (event.getRawX() - screenWidth / 2), (int) event.getRawY());
					int insertChannel = Integer.parseInt(mNumPopTv.getText().toString());
					int removeChannel = mDvrViewList.get(mDvrCurrentPager).updateChannel(part, insertChannel, true);
					if (removeChannel == -1) {
						ToastUtil.showToast(R.string.channel_in_current_screen);
					}
					if (removeChannel != -2) {
						for (int i = 0; i < mDvrViewList.size(); i++) {
							if (i != mDvrCurrentPager) {
								int replacePart = mDvrViewList.get(i).getChannelPart(insertChannel);
								if (replacePart != -1) {
									mDvrViewList.get(i).updateChannel(replacePart, removeChannel, false);
									exchangeChannel(insertChannel, removeChannel);
									break;
								}
							}
						}
					}
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Splits the surface at its midpoints into quadrants 0 top-left, 1 top-right, 2 bottom-left, 3
	 * bottom-right. With bounds 0–800 by 0–600, the point (500, 100) is right of 400 and above
	 * 300, so it returns 1.
	 */
	public int determinePart(int x, int y) {

		LogUtil.d("touch", "x: " + x + " , y: " + y + "    " + (fragmentLeft + (fragmentRight - fragmentLeft) / 2));

		if (x < fragmentLeft + (fragmentRight - fragmentLeft) / 2) {
			if (y < fragmentTop + (fragmentBottom - fragmentTop) / 2) {
				return 0;
			} else {
				return 2;
			}
		} else {
			if (y < fragmentTop + (fragmentBottom - fragmentTop) / 2) {
				return 1;
			} else {
				return 3;
			}
		}
	}

	private void exchangeChannel(int channel1, int channel2) {

	}

	/**
	 * Channels currently requested; onPageSelected and playChannles can make it the same list
	 * object as a page's own list.
	 */
	private ArrayList<Integer> mPlayChannelsList = new ArrayList<Integer>();
	private ArrayList<Integer> mDvr2StopVideoList = new ArrayList<Integer>();

	/**
	 * Called by a DvrScreenView when its channels change.
	 */
	@Override
	public void playChannles(ArrayList<Integer> channelList) {
		// 更新界面
		mPlayChannelsList = channelList;
		playDvrChannels(mPlayChannelsList);
	}

	/**
	 * Unboxes in order, for example [5, 6] gives {5, 6}; an empty list gives an empty array.
	 */
	private int[] channelListToArrays(ArrayList<Integer> channelList) {
		int[] channelArray = new int[channelList.size()];
		for (int i = 0; i < channelList.size(); i++) {
			channelArray[i] = channelList.get(i).intValue();
		}
		return channelArray;
	}

	/**
	 * For DVR types queues a setchannel for the given channels, which addTask drops when no stream
	 * is active; for IPC nothing is queued, but runTask still runs whatever is pending.
	 */
	private void playDvrChannels(ArrayList<Integer> channelList) {
		mPlayChannelsList = channelList;
		if ((devType == DeviceType.DVR) || (devType == DeviceType.NVR)) {
			VideoTask task = new VideoTask(device, TaskType.setchannel);
			task.setVideoChannel(0);
			task.setChannelList(channelList);
			addTask(task);
		} else if ((devType == DeviceType.DVR_1) || (devType == DeviceType.NVR_1)) {
			VideoTask task = new VideoTask(device, TaskType.setchannel);
			task.setChannelList(channelList);
			task.setVideoChannel(0);
			addTask(task);
		} else if ((devType == DeviceType.DVR_2) || (devType == DeviceType.NVR_2)) {
			VideoTask task = new VideoTask(device, TaskType.setchannel);
			task.setChannelList(channelList);
			task.setVideoChannel(0);
			addTask(task);
		}
		runTask();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 点击画面事件，显示、隐藏控制栏
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		boolean ret = false;// 判断是否显示控制栏
		if (onClickVideoListener != null) {
			ret = onClickVideoListener.onClickVideo(LiveVideoFragment.this, id);
		}
		// Only the one and full layouts toggle bars; in four the tap has no effect here. Returning
		// false leaves the event unconsumed.
		if (ret == false) {// 不取消控制栏显示情况下，显示或隐藏控制栏
			if ((screenState == ScreenState.one) || (screenState == ScreenState.full)) {
				if (isShowControlBar) {
					hideControlBar();
				} else {
					showControlBar();
				}
			}
		}
		return false;
	}

	/**
	 * GestureDetector reports the distance as the previous minus the current position, so a finger
	 * moving left gives positive distanceX and maps to MOVE_RIGHT. A move must exceed 10 px on one
	 * axis and stay under 5 on the other, so diagonal moves send nothing. Only devices that are
	 * both public and followed are excluded; true is returned whenever PTZ is allowed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean flag = false;
		if (device != null && videoStatus == CmdState.show && isTouchDown) {
			if (device.getShareType() != ShareType.PUBLIC || device.getGetType() != GetType.ATTENTION) {
				PTZ ptz;
				ptz = PTZ.STOP;
				if ((distanceX > 10) && (Math.abs(distanceY) < 5)) {
					ptz = PTZ.MOVE_RIGHT;
				}
				if ((distanceX < -10) && (Math.abs(distanceY) < 5)) {
					ptz = PTZ.MOVE_LEFT;
				}
				if ((distanceY > 10) && (Math.abs(distanceX) < 5)) {
					ptz = PTZ.MOVE_DOWN;
				}
				if ((distanceY < -10) && (Math.abs(distanceX) < 5)) {
					ptz = PTZ.MOVE_UP;
				}
				if (ptz != lastPtzControl && ptz != PTZ.STOP) {
					lastPtzControl = ptz;
					ptzControl(ptz);
				}
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	/**
	 * STOP goes out only if a direction was sent during this gesture.
	 */
	private boolean onUp(MotionEvent event) {
		isTouchDown = false;
		if (lastPtzControl != PTZ.STOP) {
			lastPtzControl = PTZ.STOP;
			ptzControl(PTZ.STOP);
		}
		return true;
	}

	/**
	 * Not available while one channel is enlarged; the popup shows the held channel's number above
	 * the press point and is not focusable, so the list keeps receiving the drag events.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mDvrScreenType != 3) {
			int channel = 0;
			View popView = context.getLayoutInflater().inflate(R.layout.dvr_popupwindow, null);
			mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopWindow.setFocusable(false);
			mPopWindow.setTouchable(true);
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.showAtLocation(view, android.view.Gravity.TOP, lastDownX, lastDownY - 100);
			mNumPopTv = (TextView) popView.findViewById(R.id.num_pop_up);
			channel = mChannelList.get(position);
			mNumPopTv.setText(channel + "");
		}
		return false;
	}

	/**
	 * With one channel enlarged, a tap enlarges the tapped channel on the current page; otherwise
	 * the pager jumps to the page holding it, so channel 6 with pages [1–4], [5,6] selects page 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (mDvrScreenType == 3) {
			mDvrViewList.get(mDvrCurrentPager).showFullScreen(mChannelList.get(position), true);
			// 改变数据
			mDvrCurrentScreenPosition = position;
			mDvrChannelAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < mDvrViewList.size(); i++) {
				if (mDvrViewList.get(i).getCurrentChannelsArrayList().contains(mChannelList.get(position))) {
					mDvrViewPager.setCurrentItem(i);
					mDvrCurrentScreenPosition = -1;
					mDvrChannelAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Resets all DVR selection state for a new device, leaving the multi view (type 4) with paging
	 * enabled.
	 */
	private void initDvrParameters() {
		mChannelList.clear();
		mDvrCurrentScreenPosition = -1;
		mDvrScreenType = 0;
		mDvrCurrentPager = 0;
		mPlayChannelsList.clear();
		mDvrFullChannel = 0;
		mDvr2StopVideoList.clear();

		mDvrScreenType = 4;
		mDvrViewPager.setCanScroll(true);
	}

	/******************************* Dvr返回界面是否需要重新初始化数据 **************************************/

	private void recoverDvrView(DeviceType type) {
		// Reattaching the adapters rebuilds the pager and list after the view was recreated. The
		// page listener is detached while restoring the current page so setCurrentItem does not
		// trigger onPageSelected and queue a setchannel. The list scrolls to the page's first
		// channel, page 2 to position 8.
		if ((type == DeviceType.DVR) || (type == DeviceType.NVR)) {
			if (isSaveDvrViewState) {
				isSaveDvrViewState = false;
				mDvrViewPager.setAdapter(mDvrPagerAdapter);
				mDvrChannelListView.setAdapter(mDvrChannelAdapter);
				mDvrViewPager.setOnPageChangeListener(null);
				mDvrViewPager.setCurrentItem(mDvrCurrentPager);
				mDvrViewPager.setOnPageChangeListener(mDvrPagerChangedListener);
				mDvrViewPager.setCanScroll(mDvrScreenType == 3 ? false : true);
				mDvrChannelListView.setSelection(mDvrCurrentPager * 4);
				// 改变数据
				mDvrChannelAdapter.notifyDataSetChanged();
			}
		} else if ((type == DeviceType.DVR_1) || (type == DeviceType.NVR_1)) {
			if (isSaveDvrViewState) {
				isSaveDvrViewState = false;
				mDvrViewPager.setAdapter(mDvrPagerAdapter);
				mDvrChannelListView.setAdapter(mDvrChannelAdapter);
				mDvrViewPager.setOnPageChangeListener(null);
				mDvrViewPager.setCurrentItem(mDvrCurrentPager);
				mDvrViewPager.setOnPageChangeListener(mDvrPagerChangedListener);
				mDvrViewPager.setCanScroll(mDvrScreenType == 3 ? false : true);
				mDvrChannelListView.setSelection(mDvrCurrentPager * 4);
				// 改变数据
				mDvrChannelAdapter.notifyDataSetChanged();
			}
		} else if ((type == DeviceType.DVR_2) || (type == DeviceType.NVR_2)) {
			if (isSaveDvrViewState) {
				isSaveDvrViewState = false;
				mDvrViewPager.setAdapter(mDvrPagerAdapter);
				mDvrChannelListView.setAdapter(mDvrChannelAdapter);
				mDvrViewPager.setOnPageChangeListener(null);
				mDvrViewPager.setCurrentItem(mDvrCurrentPager);
				mDvrViewPager.setOnPageChangeListener(mDvrPagerChangedListener);

				mDvrViewPager.setCanScroll(mDvrScreenType == 3 ? false : true);
				mDvrChannelListView.setSelection(mDvrCurrentPager * 4);
				mDvrChannelAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same PTZ rules as onScroll, for drags inside a DvrScreenView; this version returns nothing.
	 */
	@Override
	public void onDvrScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (device != null && videoStatus == CmdState.show && isTouchDown) {
			if (device.getShareType() != ShareType.PUBLIC || device.getGetType() != GetType.ATTENTION) {
				PTZ ptz;
				ptz = PTZ.STOP;
				if ((distanceX > 10) && (Math.abs(distanceY) < 5)) {
					ptz = PTZ.MOVE_RIGHT;
				}
				if ((distanceX < -10) && (Math.abs(distanceY) < 5)) {
					ptz = PTZ.MOVE_LEFT;
				}
				if ((distanceY > 10) && (Math.abs(distanceX) < 5)) {
					ptz = PTZ.MOVE_DOWN;
				}
				if ((distanceY < -10) && (Math.abs(distanceX) < 5)) {
					ptz = PTZ.MOVE_UP;
				}
				if (ptz != lastPtzControl && ptz != PTZ.STOP) {
					lastPtzControl = ptz;
					ptzControl(ptz);
				}
			}
		}
	}

	/**
	 * Finger lift in a DvrScreenView ends PTZ just like a lift on the video surface.
	 */
	@Override
	public void onDvrUp(MotionEvent event) {
		onUp(event);
	}

	@Override
	public void onDvrDown(MotionEvent event) {
		isTouchDown = true;
	}

	/**
	 * The player reports no video arriving; the stop is posted to the UI thread and a toast
	 * explains why.
	 */
	@Override
	public void onVideoTimout() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopLiveVideo();
				ToastUtil.showToast(R.string.live_video_connect_cannot_receive_video);
			}
		});
	}

	/**
	 * Type 3 enlarges channel, disables paging, highlights it in the list (channel n at position
	 * n−1), shows the bars and makes it the target for audio, talk and PTZ. Any other type returns
	 * to the multi view, hides the bars and sets the target channel to 0.
	 */
	@Override
	public void onChangeDvrScreenState(int screenType, int channel) {
		if (screenType == 3) {
			// 四画面全屏.
			mDvrScreenType = screenType;
			mDvrViewPager.setCanScroll(false);
			// 改变当前界面填充
			mDvrCurrentScreenPosition = mChannelList.indexOf(channel);
			// 改变数据
			mDvrChannelAdapter.notifyDataSetChanged();

			showControlBar();
			// 显示当前全屏的画面
			mDvrFullChannel = channel;
			if (onDvrScreenShowFullBtnListener != null) {
				onDvrScreenShowFullBtnListener.onDvrScreenClickShowFullBtn(false);
			}
		} else {
			// 四画面多屏
			mDvrScreenType = screenType;
			mDvrViewPager.setCanScroll(true);
			// 多屏不需要指明具体在哪个画面下
			mDvrCurrentScreenPosition = -1;
			// 改变数据
			mDvrChannelAdapter.notifyDataSetChanged();
			mDvrChannelListView.setSelection(mDvrCurrentPager * 4);

			hideControlBar();
			mDvrFullChannel = 0;
		}
	}

	/**
	 * Same toggle as onSingleTapUp, and also tells the host whether to show its full screen
	 * button: true only when the bars appear while the multi view is shown.
	 */
	@Override
	public void onSingleClick() {
		boolean ret = false;// 判断是否显示控制栏
		if (onClickVideoListener != null) {
			ret = onClickVideoListener.onClickVideo(LiveVideoFragment.this, id);
		}
		if (ret == false) {// 主界面是否处理，若处理，则dvr画面不进行处理，若没处理则进行处理
			if ((screenState == ScreenState.one) || (screenState == ScreenState.full)) {
				if (isShowControlBar) {
					hideControlBar();
					if (onDvrScreenShowFullBtnListener != null) {
						onDvrScreenShowFullBtnListener.onDvrScreenClickShowFullBtn(false);
					}
				} else {
					showControlBar();

					if (mDvrScreenType == 3) {
						if (onDvrScreenShowFullBtnListener != null) {
							onDvrScreenShowFullBtnListener.onDvrScreenClickShowFullBtn(false);
						}
					} else {
						if (onDvrScreenShowFullBtnListener != null) {
							onDvrScreenShowFullBtnListener.onDvrScreenClickShowFullBtn(true);
						}
					}
				}
			}
		}
	}
}
