/*
 * Shows the public devices fetched from the platform session in a horizontal list, arranged in
 * repeating groups of three row layouts. onCreate wires up the views and buttons, then starts one
 * asynchronous device-list request while a non-cancelable spinner is shown. A successful reply
 * replaces mPublicDeviceList, which the inner adapter reads on every call, and notifies the
 * adapter. A failed reply shows a message and closes the screen if nothing was loaded. The adapter
 * picks a layout by position, caches that layout's views in a holder kept as the view's tag, and
 * rebinds them from the device at that position.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.LogUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceListResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 微视广场页面
 *
 */
public class VideoSquareActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton  mVideoSquareBackBtn;     //返回按钮
	private Button mVideoSquareHot;               //微视热点按钮
	private Button mVideoSquareUp;                //微视达人按钮
	private HListView mVideoSquareListView;		  //微视广场列表
	/**
	 * Created lazily on the first call to showLoadingProgressDialog and reused afterwards; it
	 * stays null until then, so dismissLoadingProgressDialog checks for null.
	 */
	private ProgressDialog mLoadingProgressDialog;
	/**
	 * Set in onDestroy. The request callbacks check it first, so a reply that arrives after the
	 * activity is gone touches no views or dialogs.
	 */
	private boolean mDestroyed;

	/**
	 * Read by the adapter through this field on every call, not through a saved reference. The
	 * whole list can therefore be swapped for a new one in onSuccess, and the adapter sees the new
	 * contents after notifyDataSetChanged.
	 */
	private List<Device> mPublicDeviceList = new ArrayList<Device>();
	private VideoSquareAdapter mVideoSquareAdapter;



	/**
	 * Static entry point used by other screens. The new screen slides in from the right while the
	 * caller fades out; the back button in onClick plays the reverse pair of animations.
	 */
	public static void startActivity(Activity fromActivity) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, VideoSquareActivity.class);
		fromActivity.startActivity(intent);
		fromActivity.overridePendingTransition(R.anim.slide_in_from_right,
				android.R.anim.fade_out);
	}

	/**
	 * The adapter is attached before the request starts, so the list is already bound, with a
	 * count of zero, when the reply arrives and notifyDataSetChanged is called.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_square);
		mVideoSquareBackBtn = (ImageButton) findViewById(R.id.video_square_back_btn);
		mVideoSquareHot = (Button) findViewById(R.id.video_square_hot);
		mVideoSquareUp = (Button) findViewById(R.id.video_square_up);

		mVideoSquareListView = (HListView) findViewById(R.id.video_square_listview);

		mVideoSquareAdapter = new VideoSquareAdapter();
		mVideoSquareListView.setAdapter(mVideoSquareAdapter);

		mVideoSquareBackBtn.setOnClickListener(this);
		mVideoSquareHot.setOnClickListener(this);
		mVideoSquareUp.setOnClickListener(this);

		requestVideoSquareDeviceList();

	}

	/**
	 * Sends a single request for public devices through the shared session. The three handler
	 * callbacks below each return early when mDestroyed is set, then dismiss the spinner that was
	 * shown here.
	 */
	private void requestVideoSquareDeviceList() {
		showLoadingProgressDialog();
		Velravik.getSession().getDeviceList(
				1,
				GetType.PUBLIC,
				1, 65535,//获取所有
				new PlatformResultHandler() {
					// Replaces the shared list with the devices converted from the result, then
					// tells the adapter to redraw. The cast to GetDeviceListResult depends on
					// getDeviceList always delivering that result type to onSuccess.
					@Override
					public void onSuccess(PlatformResult result) {
						if (mDestroyed) {
							return;
						}
						dismissLoadingProgressDialog();
						GetDeviceListResult getDeviceListResult = (GetDeviceListResult) result;
						mPublicDeviceList.clear();
						mPublicDeviceList = Device.transform(getDeviceListResult.getDeviceList());
						mVideoSquareAdapter.notifyDataSetChanged();
					}

					// Transport-level failure: HttpExceptionHandler reports the exception. When no
					// devices have been loaded yet, the activity finishes instead of leaving an
					// empty list on screen.
					@Override
					public void onOtherFailure(PlatformResult result,HttpException httpE) {
						if (mDestroyed) {
							return;
						}
						dismissLoadingProgressDialog();
						new HttpExceptionHandler(context).handler(httpE);
						if (mPublicDeviceList.size() == 0) {
							context.finish();
						}
					}

					// The platform ran the command but returned an error code. The code is turned
					// into a readable message for a toast, and as above the screen closes if the
					// list is still empty.
					@Override
					public void onCommandExecFailure(PlatformResult result,int errorCode) {
						if (mDestroyed) {
							return;
						}
						dismissLoadingProgressDialog();
						ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
						if (mPublicDeviceList.size() == 0) {
							context.finish();
						}
					}

				});
	}

	/**
	 * 显示加载提示框
	 */
	private void showLoadingProgressDialog() {
		// Builds the dialog only once. setCancelable(false) keeps the back key from hiding it
		// while the request is pending, so only the callbacks or onDestroy close it.
		if (mLoadingProgressDialog == null) {
			mLoadingProgressDialog = new ProgressDialog(context);
			mLoadingProgressDialog.setCancelable(false);
			mLoadingProgressDialog.setMessage(getString(R.string.wait));
			mLoadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDialog.setIndeterminate(false);
		}
		// Guards against calling show on a dialog that is already visible when this method runs
		// more than once.
		if (!mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.show();
		}
	}

	/**
	 * 关闭加载提示框
	 */
	private void dismissLoadingProgressDialog() {
		// Safe to call whether or not the dialog was ever created or shown, which is why onDestroy
		// and every callback can call it unconditionally.
		if ((mLoadingProgressDialog != null) && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is raised before anything else, so a callback that runs after this point skips
		// its UI work. Dismissing the dialog here keeps its window from outliving the activity.
		mDestroyed = true;
		dismissLoadingProgressDialog();
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view, since this activity is the single listener for
		// all three buttons registered in onCreate.
		switch (v.getId()){
			case R.id.video_square_back_btn:
				finish();
				// Plays the reverse of the pair used in startActivity: the previous screen fades
				// in while this one slides out to the right.
				overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_right);
				break;
			case R.id.video_square_hot:
				// The hot and up buttons only show a toast saying the feature is being tested;
				// neither one changes the list.
				ToastUtil.showToast("该功能正在测试中");
				break;
			case R.id.video_square_up:
				ToastUtil.showToast("该功能正在测试中");
				break;
			default:
				break;
		}
	}

	/**
	 * Feeds mPublicDeviceList to the horizontal list, one device per item. Each item inflates one
	 * of three layouts, and each layout holds three cells.
	 */
	private class VideoSquareAdapter extends BaseAdapter{

		//ListView显示的item类型
		private static final int ITEM_VIEW_TYPE_BIG_TOP_NUM_3 = 0;
		/**
		 * Each constant doubles as the view-type id reported to the list and as the switch key in
		 * getView, so the values must stay distinct and below getViewTypeCount.
		 */
		private static final int ITEM_VIEW_TYPE_BIG_BOTTOM_NUM_3 = 1;
		private static final int ITEM_VIEW_TYPE_SMALL_NUM_3 = 2;

		@Override
		public int getCount() {
			return mPublicDeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPublicDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids are not stable across a reload of the list.
			return position;
		}

		/**
		 * Cycles through a pattern of four positions using (position+1)%4. Position 0 gives 1
		 * (BIG_TOP), 1 gives 2 (BIG_BOTTOM), 2 gives 3 (BIG_TOP), 3 gives 0 (SMALL), and position
		 * 4 starts the cycle again. For non-negative positions cases 0 to 3 cover every remainder,
		 * so the default branch is not reached.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemViewType = ITEM_VIEW_TYPE_BIG_TOP_NUM_3;
			switch ((position+1)%4){
				case 0:
					itemViewType = ITEM_VIEW_TYPE_SMALL_NUM_3;
					break;
				case 1:
					itemViewType = ITEM_VIEW_TYPE_BIG_TOP_NUM_3;
					break;
				case 2:
					itemViewType = ITEM_VIEW_TYPE_BIG_BOTTOM_NUM_3;
					break;
				case 3:
					itemViewType = ITEM_VIEW_TYPE_BIG_TOP_NUM_3;
					break;
				default:
					break;
			}
			return itemViewType;
		}

		/**
		 * Reports four view types to the list, which keeps recycled views in separate pools per
		 * type. getItemViewType only hands out 0, 1 and 2, all below this count.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BigTopNum3Holder bigTopNum3Holder = null;
			BigBottomNum3Holder bigBottomNum3Holder = null;
			SmallNum3Holder smallNum3Holder = null;

			int type = this.getItemViewType(position);

			// No recycled view is available, so the layout for this type is inflated and its cells
			// are cached. The LogUtil calls log the new holder, which shows in logs how often
			// views are created rather than reused.
			if (convertView == null) {
				switch (type) {
					case ITEM_VIEW_TYPE_BIG_TOP_NUM_3:
						bigTopNum3Holder = new BigTopNum3Holder();
						LogUtil.d("holder", bigTopNum3Holder.toString());
						convertView = LayoutInflater.from(context).inflate(R.layout.item_video_square_type_big_top_num_3, null);
						bigTopNum3Holder.bigTopImgView = (ImageView) convertView.findViewById(R.id.big_top_imgview);
						bigTopNum3Holder.smallLeftImgView = (ImageView) convertView.findViewById(R.id.small_left_imgview);
						bigTopNum3Holder.smallRightImgView = (ImageView) convertView.findViewById(R.id.small_right_imgview);

						bigTopNum3Holder.bigTopCollectionBtn = (Button) convertView.findViewById(R.id.big_top_cmd_collection_btn);
						bigTopNum3Holder.smallLeftCollectionBtn = (Button) convertView.findViewById(R.id.small_left_cmd_collection_btn);
						bigTopNum3Holder.smallRightCollectionBtn = (Button) convertView.findViewById(R.id.small_right_cmd_collection_btn);

						bigTopNum3Holder.bigTopGoodBtn = (Button) convertView.findViewById(R.id.big_top_cmd_good_btn);
						bigTopNum3Holder.smallLeftGoodBtn = (Button) convertView.findViewById(R.id.small_left_cmd_good_btn);
						bigTopNum3Holder.smallRightGoodBtn = (Button) convertView.findViewById(R.id.small_right_cmd_good_btn);

						bigTopNum3Holder.bigTopGoodNumTv = (TextView) convertView.findViewById(R.id.big_top_cmd_good_tv);
						bigTopNum3Holder.smallLeftGoodNumTv = (TextView) convertView.findViewById(R.id.small_left_cmd_good_tv);
						bigTopNum3Holder.smallRightGoodNumTv = (TextView) convertView.findViewById(R.id.small_right_cmd_good_tv);

						bigTopNum3Holder.bigTopDevNameTv = (TextView) convertView.findViewById(R.id.big_top_inform_device_name);
						bigTopNum3Holder.smallLeftDevNameTv = (TextView) convertView.findViewById(R.id.small_left_inform_device_name);
						bigTopNum3Holder.smallRightDevNameTv = (TextView) convertView.findViewById(R.id.small_right_inform_device_name);

						bigTopNum3Holder.bigTopDevLocationTv = (TextView) convertView.findViewById(R.id.big_top_inform_device_location_tv);
						bigTopNum3Holder.smallLeftDevLocationTv = (TextView) convertView.findViewById(R.id.small_left_inform_device_location_tv);
						bigTopNum3Holder.smallRightDevLocationTv = (TextView) convertView.findViewById(R.id.small_right_inform_device_location_tv);

						// Storing the holder as the tag lets the else branch recover all these
						// views without calling findViewById again.
						convertView.setTag(bigTopNum3Holder);
						break;
					case ITEM_VIEW_TYPE_BIG_BOTTOM_NUM_3:
						bigBottomNum3Holder = new BigBottomNum3Holder();
						LogUtil.d("holder", bigBottomNum3Holder.toString());
						convertView = LayoutInflater.from(context).inflate(R.layout.item_video_square_type_big_bottom_num_3, null);
						bigBottomNum3Holder.bigBottomImgView = (ImageView) convertView.findViewById(R.id.big_bottom_imgview);
						bigBottomNum3Holder.smallLeftImgView = (ImageView) convertView.findViewById(R.id.small_left_imgview);
						bigBottomNum3Holder.smallRightImgView = (ImageView) convertView.findViewById(R.id.small_right_imgview);

						bigBottomNum3Holder.bigBottomCollectionBtn = (Button) convertView.findViewById(R.id.big_bottom_cmd_collection_btn);
						bigBottomNum3Holder.smallLeftCollectionBtn = (Button) convertView.findViewById(R.id.small_left_cmd_collection_btn);
						bigBottomNum3Holder.smallRightCollectionBtn = (Button) convertView.findViewById(R.id.small_right_cmd_collection_btn);

						bigBottomNum3Holder.bigBottomGoodBtn = (Button) convertView.findViewById(R.id.big_bottom_cmd_good_btn);
						bigBottomNum3Holder.smallLeftGoodBtn = (Button) convertView.findViewById(R.id.small_left_cmd_good_btn);
						bigBottomNum3Holder.smallRightGoodBtn = (Button) convertView.findViewById(R.id.small_right_cmd_good_btn);

						bigBottomNum3Holder.bigBottomGoodNumTv = (TextView) convertView.findViewById(R.id.big_bottom_cmd_good_tv);
						bigBottomNum3Holder.smallLeftGoodNumTv = (TextView) convertView.findViewById(R.id.small_left_cmd_good_tv);
						bigBottomNum3Holder.smallRightGoodNumTv = (TextView) convertView.findViewById(R.id.small_right_cmd_good_tv);

						bigBottomNum3Holder.bigBottomDevNameTv = (TextView) convertView.findViewById(R.id.big_bottom_inform_device_name);
						bigBottomNum3Holder.smallLeftDevNameTv = (TextView) convertView.findViewById(R.id.small_left_inform_device_name);
						bigBottomNum3Holder.smallRightDevNameTv = (TextView) convertView.findViewById(R.id.small_right_inform_device_name);

						bigBottomNum3Holder.bigBottomDevLocationTv = (TextView) convertView.findViewById(R.id.big_bottom_inform_device_location_tv);
						bigBottomNum3Holder.smallLeftDevLocationTv = (TextView) convertView.findViewById(R.id.small_left_inform_device_location_tv);
						bigBottomNum3Holder.smallRightDevLocationTv = (TextView) convertView.findViewById(R.id.small_right_inform_device_location_tv);

						convertView.setTag(bigBottomNum3Holder);
						break;
					case ITEM_VIEW_TYPE_SMALL_NUM_3:
						smallNum3Holder = new SmallNum3Holder();
						LogUtil.d("holder", smallNum3Holder.toString());
						convertView = LayoutInflater.from(context).inflate(R.layout.item_video_square_type_small_num_3, null);
						smallNum3Holder.smallTopImgView = (ImageView) convertView.findViewById(R.id.small_top_imgview);
						smallNum3Holder.smallMiddleImgView = (ImageView) convertView.findViewById(R.id.small_middle_imgview);
						smallNum3Holder.smallBottomImgView = (ImageView) convertView.findViewById(R.id.small_bottom_imgview);

						smallNum3Holder.smallTopCollectionBtn = (Button) convertView.findViewById(R.id.small_top_cmd_collection_btn);
						smallNum3Holder.smallMiddleCollectionBtn = (Button) convertView.findViewById(R.id.small_middle_cmd_collection_btn);
						smallNum3Holder.smallBottomCollectionBtn = (Button) convertView.findViewById(R.id.small_bottom_cmd_collection_btn);

						smallNum3Holder.smallTopGoodBtn = (Button) convertView.findViewById(R.id.small_top_cmd_good_btn);
						smallNum3Holder.smallMiddleGoodBtn = (Button) convertView.findViewById(R.id.small_middle_cmd_good_btn);
						smallNum3Holder.smallBottomGoodBtn = (Button) convertView.findViewById(R.id.small_bottom_cmd_good_btn);

						smallNum3Holder.smallTopGoodNumTv = (TextView) convertView.findViewById(R.id.small_top_cmd_good_tv);
						smallNum3Holder.smallMiddleGoodNumTv = (TextView) convertView.findViewById(R.id.small_middle_cmd_good_tv);
						smallNum3Holder.smallBottomGoodNumTv = (TextView) convertView.findViewById(R.id.small_bottom_cmd_good_tv);

						smallNum3Holder.smallTopDevNameTv = (TextView) convertView.findViewById(R.id.small_top_inform_device_name);
						smallNum3Holder.smallMiddleDevNameTv = (TextView) convertView.findViewById(R.id.small_middle_inform_device_name);
						smallNum3Holder.smallBottomDevNameTv = (TextView) convertView.findViewById(R.id.small_bottom_inform_device_name);

						smallNum3Holder.smallTopDevLocationTv = (TextView) convertView.findViewById(R.id.small_top_inform_device_location_tv);
						smallNum3Holder.smallMiddleDevLocationTv = (TextView) convertView.findViewById(R.id.small_middle_inform_device_location_tv);
						smallNum3Holder.smallBottomDevLocationTv = (TextView) convertView.findViewById(R.id.small_bottom_inform_device_location_tv);

						convertView.setTag(smallNum3Holder);
						break;
				}
			} else {
				// The cast relies on the list handing back a convertView that was built for the
				// same view type, since views are pooled per getItemViewType. A view from another
				// type would carry a different holder class, and the cast would throw.
				switch (type) {
					case ITEM_VIEW_TYPE_BIG_TOP_NUM_3:
						bigTopNum3Holder = (BigTopNum3Holder)convertView.getTag();
						break;
					case ITEM_VIEW_TYPE_BIG_BOTTOM_NUM_3:
						bigBottomNum3Holder = (BigBottomNum3Holder)convertView.getTag();
						break;
					case ITEM_VIEW_TYPE_SMALL_NUM_3:
						smallNum3Holder = (SmallNum3Holder)convertView.getTag();
						break;
				}
			}

			// The device for this position fills every cell of the item, so all three cells in one
			// layout show the same alias and location.
			final Device device = mPublicDeviceList.get(position);
			switch (type) {
				case ITEM_VIEW_TYPE_BIG_TOP_NUM_3:
					// Images, like and count fields are reset on every bind, not only on creation,
					// because a recycled view still carries the previous device's state. Clearing
					// the like listeners makes a reused button do nothing instead of acting for an
					// older row.
					bigTopNum3Holder.bigTopImgView.setImageResource(R.drawable.device_default);
					bigTopNum3Holder.smallLeftImgView.setImageResource(R.drawable.device_default);
					bigTopNum3Holder.smallRightImgView.setImageResource(R.drawable.device_default);

					bigTopNum3Holder.bigTopGoodBtn.setOnClickListener(null);
					bigTopNum3Holder.smallLeftGoodBtn.setOnClickListener(null);
					bigTopNum3Holder.smallRightGoodBtn.setOnClickListener(null);

					bigTopNum3Holder.bigTopGoodNumTv.setText("0");
					bigTopNum3Holder.smallLeftGoodNumTv.setText("0");
					bigTopNum3Holder.smallRightGoodNumTv.setText("0");

					// A new listener is created per cell on every bind, so each collection button
					// holds the device being shown now and not the one from the view's earlier
					// use.
					bigTopNum3Holder.bigTopCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					bigTopNum3Holder.smallLeftCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					bigTopNum3Holder.smallRightCollectionBtn.setOnClickListener(new CollectionClickListener(device));

					bigTopNum3Holder.bigTopDevNameTv.setText(device.getAlias());
					bigTopNum3Holder.smallLeftDevNameTv.setText(device.getAlias());
					bigTopNum3Holder.smallRightDevNameTv.setText(device.getAlias());

					bigTopNum3Holder.bigTopDevLocationTv.setText(device.getLocation());
					bigTopNum3Holder.smallLeftDevLocationTv.setText(device.getLocation());
					bigTopNum3Holder.smallRightDevLocationTv.setText(device.getLocation());
					break;
				case ITEM_VIEW_TYPE_BIG_BOTTOM_NUM_3:
					// Same reset-then-bind sequence as the BIG_TOP case, applied to the layout
					// where the large cell is at the bottom.
					bigBottomNum3Holder.bigBottomImgView.setImageResource(R.drawable.device_default);
					bigBottomNum3Holder.smallLeftImgView.setImageResource(R.drawable.device_default);
					bigBottomNum3Holder.smallRightImgView.setImageResource(R.drawable.device_default);

					bigBottomNum3Holder.bigBottomGoodBtn.setOnClickListener(null);
					bigBottomNum3Holder.smallLeftGoodBtn.setOnClickListener(null);
					bigBottomNum3Holder.smallRightGoodBtn.setOnClickListener(null);

					bigBottomNum3Holder.bigBottomGoodNumTv.setText("0");
					bigBottomNum3Holder.smallLeftGoodNumTv.setText("0");
					bigBottomNum3Holder.smallRightGoodNumTv.setText("0");

					bigBottomNum3Holder.bigBottomCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					bigBottomNum3Holder.smallLeftCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					bigBottomNum3Holder.smallRightCollectionBtn.setOnClickListener(new CollectionClickListener(device));

					bigBottomNum3Holder.bigBottomDevNameTv.setText(device.getAlias());
					bigBottomNum3Holder.smallLeftDevNameTv.setText(device.getAlias());
					bigBottomNum3Holder.smallRightDevNameTv.setText(device.getAlias());

					bigBottomNum3Holder.bigBottomDevLocationTv.setText(device.getLocation());
					bigBottomNum3Holder.smallLeftDevLocationTv.setText(device.getLocation());
					bigBottomNum3Holder.smallRightDevLocationTv.setText(device.getLocation());
					break;
				case ITEM_VIEW_TYPE_SMALL_NUM_3:
					// Same sequence for the layout of three small cells stacked top, middle and
					// bottom.
					smallNum3Holder.smallTopImgView.setImageResource(R.drawable.device_default);
					smallNum3Holder.smallMiddleImgView.setImageResource(R.drawable.device_default);
					smallNum3Holder.smallBottomImgView.setImageResource(R.drawable.device_default);

					smallNum3Holder.smallTopGoodBtn.setOnClickListener(null);
					smallNum3Holder.smallMiddleGoodBtn.setOnClickListener(null);
					smallNum3Holder.smallBottomGoodBtn.setOnClickListener(null);

					smallNum3Holder.smallTopGoodNumTv.setText("0");
					smallNum3Holder.smallMiddleGoodNumTv.setText("0");
					smallNum3Holder.smallBottomGoodNumTv.setText("0");

					smallNum3Holder.smallTopCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					smallNum3Holder.smallMiddleCollectionBtn.setOnClickListener(new CollectionClickListener(device));
					smallNum3Holder.smallBottomCollectionBtn.setOnClickListener(new CollectionClickListener(device));

					smallNum3Holder.smallTopDevNameTv.setText(device.getAlias());
					smallNum3Holder.smallMiddleDevNameTv.setText(device.getAlias());
					smallNum3Holder.smallBottomDevNameTv.setText(device.getAlias());

					smallNum3Holder.smallTopDevLocationTv.setText(device.getLocation());
					smallNum3Holder.smallMiddleDevLocationTv.setText(device.getLocation());
					smallNum3Holder.smallBottomDevLocationTv.setText(device.getLocation());

					break;
			}

			return convertView;
		}

		/**
		 * Caches the views of the layout with a large top cell and two small cells, so rebinding
		 * avoids repeated findViewById calls. It exists only inside a view's tag.
		 */
		private class BigTopNum3Holder{
			ImageView bigTopImgView;
			ImageView smallLeftImgView;
			ImageView smallRightImgView;

			Button bigTopCollectionBtn;
			Button smallLeftCollectionBtn;
			Button smallRightCollectionBtn;

			Button bigTopGoodBtn;
			Button smallLeftGoodBtn;
			Button smallRightGoodBtn;

			TextView bigTopGoodNumTv;
			TextView smallLeftGoodNumTv;
			TextView smallRightGoodNumTv;

			TextView bigTopDevNameTv;
			TextView smallLeftDevNameTv;
			TextView smallRightDevNameTv;

			TextView bigTopDevLocationTv;
			TextView smallLeftDevLocationTv;
			TextView smallRightDevLocationTv;
		}

		/**
		 * Caches the views of the layout with a large bottom cell and two small cells; its field
		 * ids for the small cells match those of BigTopNum3Holder.
		 */
		private class BigBottomNum3Holder{
			ImageView bigBottomImgView;
			ImageView smallLeftImgView;
			ImageView smallRightImgView;

			Button bigBottomCollectionBtn;
			Button smallLeftCollectionBtn;
			Button smallRightCollectionBtn;

			Button bigBottomGoodBtn;
			Button smallLeftGoodBtn;
			Button smallRightGoodBtn;

			TextView bigBottomGoodNumTv;
			TextView smallLeftGoodNumTv;
			TextView smallRightGoodNumTv;

			TextView bigBottomDevNameTv;
			TextView smallLeftDevNameTv;
			TextView smallRightDevNameTv;

			TextView bigBottomDevLocationTv;
			TextView smallLeftDevLocationTv;
			TextView smallRightDevLocationTv;

		}

		/**
		 * Caches the views of the layout with three small cells; it is used only for every fourth
		 * position, where (position+1)%4 is 0.
		 */
		private class SmallNum3Holder{
			ImageView smallTopImgView;
			ImageView smallMiddleImgView;
			ImageView smallBottomImgView;

			Button smallTopCollectionBtn;
			Button smallMiddleCollectionBtn;
			Button smallBottomCollectionBtn;

			Button smallTopGoodBtn;
			Button smallMiddleGoodBtn;
			Button smallBottomGoodBtn;

			TextView smallTopGoodNumTv;
			TextView smallMiddleGoodNumTv;
			TextView smallBottomGoodNumTv;

			TextView smallTopDevNameTv;
			TextView smallMiddleDevNameTv;
			TextView smallBottomDevNameTv;

			TextView smallTopDevLocationTv;
			TextView smallMiddleDevLocationTv;
			TextView smallBottomDevLocationTv;

		}

		/**
		 * Captures the Device bound to a cell at the time getView runs. Because getView makes a
		 * new instance on each bind, a recycled button never keeps a reference to a device from an
		 * earlier row.
		 */
		private class CollectionClickListener implements View.OnClickListener {
			private Device mDevice;

			public CollectionClickListener(Device device) {
				this.mDevice = device;
			}

			@Override
			public void onClick(View v) {
			}
		}
	}
}
