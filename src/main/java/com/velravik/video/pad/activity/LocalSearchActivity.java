/*
 * Lists the devices found by a local network search, enriched with platform details and add state,
 * in a grid from which a device can be added. The search result is stored and a message is posted
 * to mHandler. The handler sends one detail request per device. When every device has a detail
 * entry, it sends one add-state request for all IDs. When add states arrive, the list is ordered
 * and bound to the grid. Each platform step ends in onSuccess, onCommandExecFailure or
 * onOtherFailure, and on failure fills in placeholder entries so the chain still reaches the grid.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.NetUtil;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;
import com.velravik.video.pad.utils.PatternMatchUtil;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDevice;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.device.result.SearchLanDeviceResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.DeviceType;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.entity.DeviceAddState;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceAddStateResult;
import com.velravik.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the result handler for both platform requests and tells the two apart with instanceof
 * checks on the result type.
 */
public class LocalSearchActivity extends BaseActivity implements View.OnClickListener,
        PlatformResultHandler{

    private GridView mGridView;
    private GridViewAdapter mAdapter;

    private TextView mTitleTv;
    private ImageButton mBackBtn;

    /**
     * Created lazily by showProgressDialog and kept for the activity's lifetime.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Raw search result; a device's index here is also the request ID of its detail request.
     */
    private ArrayList<LanDevice> mLocalDeviceList = new ArrayList<LanDevice>();
    /**
     * Detail per device ID, filled by every detail callback; its size is compared with mDevSize to
     * decide when all detail replies are in.
     */
    private Map<String, DeviceOtherInfo> mDeviceOtherInfoMap = new HashMap<String, DeviceOtherInfo>();
    /**
     * Add state per device ID. It is filled by the add-state callbacks and also by getView, which
     * stores a default for any ID still missing.
     */
    private Map<String, DeviceAddState> mDeviceAddStateMap = new HashMap<String, DeviceAddState>();
    /**
     * Devices in display order; the adapter reads only this list, so it must be rebuilt before the
     * grid is bound.
     */
    private ArrayList<DeviceOtherInfo> mDeviceOrderList = new ArrayList<DeviceOtherInfo>();

    /**
     * Number of searched devices, set before the detail requests go out. Because
     * mDeviceOtherInfoMap is keyed by ID, the count matches it only when every searched device has
     * a distinct ID.
     */
    private int mDevSize;

    /**
     * Message codes for mHandler, one per step of the load chain.
     */
    private static final int HANDLER_GET_DEVICE_INFO = 0;
    private static final int HANDLER_GET_DEVICE_ADD_STATE = 1;
    private static final int HANDLER_ORDER_DEVICE_LIST = 2;
    
    /**
     * Opens this screen with request code 1, which onActivityResult checks for when a result comes
     * back.
     */
    public static void startActivityForResult(Activity fromActivity){
        Intent intent = new Intent();
        intent.setClass(fromActivity, LocalSearchActivity.class);
        fromActivity.startActivityForResult(intent,1);
        fromActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_search);
        mTitleTv = (TextView)findViewById(R.id.title_function);
        mBackBtn = (ImageButton)findViewById(R.id.btn_back_to_home);
        mGridView = (GridView)findViewById(R.id.grid_local_device);
        mTitleTv.setVisibility(View.VISIBLE);
        mBackBtn.setVisibility(View.VISIBLE);
        // The title is drawn in opaque white through ColorString.
        mTitleTv.setText(ColorString.getString(0xFFFFFFFF,getString(R.string.add_device_lan)));
        mBackBtn.setOnClickListener(this);
        // The adapter is created here but only attached to the grid once the ordered list is
        // ready, so the grid stays empty while loading.
        mAdapter = new GridViewAdapter();
        // The dialog is not cancelable, so it stays up until the chain ends in the ordering step
        // or a search failure.
        showProgressDialog();
        requestLocalDeviceList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result under request code 1 is passed back to the opener, and this screen
        // closes with the reverse slide.
        if(requestCode == 1 && resultCode == RESULT_OK){
            setResult(resultCode);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    private void requestLocalDeviceList(){
        Connection.searchLanDevice(1, DeviceType.ALL, new DeviceResultHandler() {

            @Override
            public void onSuccess(DeviceResult result) {
                // The cast assumes the SDK returns an ArrayList; the list may also be null, which
                // the handler checks.
                mLocalDeviceList = (ArrayList<LanDevice>) ((SearchLanDeviceResult)result).getLanDeviceList();
                // Work continues through mHandler rather than in this callback, so the detail
                // requests start from the handler's thread.
                mHandler.obtainMessage(HANDLER_GET_DEVICE_INFO).sendToTarget();
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                // On search failure the screen stays open with the dialog closed. An empty search
                // result instead closes the screen in the handler.
                dismissProgressDialog();
                ToastUtil.showToast(R.string.local_device_search_none);
            }
        });
    }

    /**
     * Created during construction with no Looper argument, so it runs on the thread that built the
     * activity.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_GET_DEVICE_INFO:
                // A null or empty search result shows a toast and closes the screen without
                // starting any platform request.
                if(mLocalDeviceList == null || mLocalDeviceList.isEmpty()){
                    ToastUtil.showToast(R.string.add_device_search_none);
                    dismissProgressDialog();
                    finish();
                }else{
                    // mDevSize must be set before any detail callback compares the map size
                    // against it.
                    mDevSize = mLocalDeviceList.size();
                    for (int i = 0; i < mDevSize; i++) {
                        List<String> list = new ArrayList<String>();
                        list.add(mLocalDeviceList.get(i).getDeviceId());
                        // Each request carries one ID and uses the list index as request ID, so
                        // the failure callbacks can map the result back to mLocalDeviceList.
                        Velravik.getSession().getDeviceOtherInfo(i, list, LocalSearchActivity.this);
                    }
                }
                break;
                
            case HANDLER_GET_DEVICE_ADD_STATE:
                
                // IDs are taken from the detail map rather than the search list. For a failed
                // detail request, the placeholder stores the ID from the search list.
                ArrayList<String> localDeviceIdList = new ArrayList<String>();
                for (DeviceOtherInfo deviceOtherInfo : mDeviceOtherInfoMap.values()) {
                    localDeviceIdList.add(deviceOtherInfo.getDeviceId());
                }
                Velravik.getSession().getDeviceAddState(-100, localDeviceIdList, 1, 65535, LocalSearchActivity.this);
                break;
                
            // Puts devices in three groups: not yet added first, then added by me, then added by
            // others.
            case HANDLER_ORDER_DEVICE_LIST:
                mDeviceOrderList.clear();
                ArrayList<DeviceOtherInfo> myDeviceList = new ArrayList<DeviceOtherInfo>();
                ArrayList<DeviceOtherInfo> otherDeviceList = new ArrayList<DeviceOtherInfo>();
                ArrayList<DeviceOtherInfo> noOwnerDeviceList = new ArrayList<DeviceOtherInfo>();
                
                for (DeviceOtherInfo deviceOtherInfo : mDeviceOtherInfoMap.values()) {
                    
                    // A device missing from the add-state map is treated as added by another user.
                    AddType addType = AddType.ADDED_BY_OTHER;
                    if(mDeviceAddStateMap.containsKey(deviceOtherInfo.getDeviceId())){
                        addType = mDeviceAddStateMap.get(deviceOtherInfo.getDeviceId()).getAddType();
                    }
                    
                    // An add type other than these three leaves the device out of the displayed
                    // list.
                    if(addType == AddType.ADDED_BY_ME){
                        myDeviceList.add(deviceOtherInfo);
                    }else if (addType == AddType.ADDED_BY_OTHER) {
                        otherDeviceList.add(deviceOtherInfo);
                    }else if (addType == AddType.NO_ADDED) {
                        noOwnerDeviceList.add(deviceOtherInfo);
                    }
                }
                mDeviceOrderList.addAll(noOwnerDeviceList);
                mDeviceOrderList.addAll(myDeviceList);
                mDeviceOrderList.addAll(otherDeviceList);
                // Setting the adapter here is the first time the grid shows anything; it reads
                // mDeviceOrderList on each call.
                mGridView.setAdapter(mAdapter);
                dismissProgressDialog();
                break;
            default:
                break;
            }
        }
        
    };

    /**
     * Safe to call repeatedly: the dialog is built once and shown only if not already showing.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.wait));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        if(!mProgressDialog.isShowing()){
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog(){
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back_to_home:
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasKey;
        // The back key is consumed here so the screen closes with the same reverse slide as the
        // back button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            hasKey = true;
        }else{
            hasKey = super.onKeyDown(keyCode, event);
        }
        return hasKey;
    }

    /**
     * Reads mDeviceOrderList for rows and mDeviceAddStateMap for each row's owner and button
     * state.
     */
    class GridViewAdapter extends BaseAdapter{

        /**
         * Holds the holder for the row currently being bound; it is reassigned on every getView
         * call.
         */
        private ViewHolder mHolder;

        /**
         * Decoded pictures by photo path, kept for the adapter's lifetime. A null or empty path is
         * cached with the default picture decoded for it.
         */
        private Map<String, Bitmap> mPhotoCache = new HashMap<String, Bitmap>();

        @Override
        public int getCount() {
            return mDeviceOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_local_device, null);
                mHolder.mDeviceIdTv = (TextView)convertView.findViewById(R.id.local_device_id_content_tv);
                mHolder.mDeviceOwnerTv = (TextView)convertView.findViewById(R.id.local_device_user_name_content_tv);
                mHolder.mDeviceModelTv = (TextView)convertView.findViewById(R.id.local_device_model_content_tv);
                mHolder.mDeviceFactoryTv = (TextView)convertView.findViewById(R.id.local_device_factory_content_tv);
                mHolder.mDeviceIconImg = (ImageView)convertView.findViewById(R.id.icon_local_device);
                mHolder.mDeviceAddStateBtn = (ImageButton)convertView.findViewById(R.id.local_device_add_state_imgbtn);
                // Recycled rows carry their holder as a tag, so the view lookups run only once per
                // inflated row.
                convertView.setTag(mHolder);
            }else{
                mHolder = (ViewHolder)convertView.getTag();
            }

            DeviceOtherInfo deviceOtherInfo = mDeviceOrderList.get(position);
            DeviceAddState deviceAddState  = mDeviceAddStateMap.get(deviceOtherInfo.getDeviceId());
            // A missing add state is replaced by an offline, added-by-other default and stored, so
            // the click handler below always finds an entry for this ID.
            if(deviceAddState == null){
                deviceAddState = new DeviceAddState();
                deviceAddState.setDeviceId(deviceOtherInfo.getDeviceId());
                deviceAddState.setAddType(AddType.ADDED_BY_OTHER);
                deviceAddState.setOnlineType(OnlineType.OFFLINE);
                deviceAddState.setOwnerLikeName(getString(R.string.dev_info_unknow));
                deviceAddState.setOwnerName(getString(R.string.dev_info_unknow));
                mDeviceAddStateMap.put(deviceAddState.getDeviceId(), deviceAddState);
            }
            mHolder.mDeviceIdTv.setText(deviceOtherInfo.getDeviceId());
            mHolder.mDeviceFactoryTv.setText(deviceOtherInfo.getFacName());
            mHolder.mDeviceModelTv.setText(deviceOtherInfo.getProductCode());
            mHolder.mDeviceOwnerTv.setText(handleOwnerName(deviceAddState.getOwnerName()));

            // Only a device nobody has added gets an enabled button; every other state shows a
            // disabled one.
            if(deviceAddState.getAddType() == AddType.NO_ADDED){
                mHolder.mDeviceAddStateBtn.setEnabled(true);
                mHolder.mDeviceAddStateBtn.setImageResource(R.drawable.ic_dev_add_can_add);
            }else{
                mHolder.mDeviceAddStateBtn.setEnabled(false);
                mHolder.mDeviceAddStateBtn.setImageResource(R.drawable.ic_dev_add_can_not_add);
            }
            // A picture already loaded is reused. Otherwise a task is started and the row is tagged
            // with the path so that a late result for another device is not shown.
            String photoPath = deviceOtherInfo.getPhotoPath();
            mHolder.mDeviceIconImg.setTag(photoPath);
            if(mPhotoCache.containsKey(photoPath)){
                mHolder.mDeviceIconImg.setImageDrawable(new BitmapDrawable(mPhotoCache.get(photoPath)));
            }else{
                mHolder.mDeviceIconImg.setImageResource(R.drawable.ic_local_search_default_device);
                new PhotoAsyncTask(mHolder.mDeviceIconImg).execute(photoPath);
            }
            // The position is stored on the button because rows are recycled, and the click
            // handler reads it back.
            mHolder.mDeviceAddStateBtn.setTag(position);
            mHolder.mDeviceAddStateBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                	// This reads the row's position at click time, not the one captured when the
                	// listener was created.
                	int position = (Integer)v.getTag();
                    DeviceOtherInfo deviceOtherInfo = mDeviceOrderList.get(position);
                    DeviceAddState deviceAddState  = mDeviceAddStateMap.get(deviceOtherInfo.getDeviceId());
                    // A device that is not online goes through the add-type screen with its LAN
                    // device type; an online one goes straight to the add screen.
                    if(deviceAddState.getOnlineType()!=OnlineType.ONLINE){
                    	DeviceType devType = DeviceType.IPC;
                    	// The type defaults to IPC and is taken from the search list. If several
                    	// entries share the ID, the last one wins.
                    	for(LanDevice lanDevice : mLocalDeviceList){
                    		if(lanDevice.getDeviceId().equals(deviceAddState.getDeviceId())){
                    			devType = lanDevice.getDeviceType();
                    		}
                    	}                    	
                    	DeviceAddTypeActivity.startActivityForResult(context,deviceAddState.getDeviceId(),devType,DeviceAddTypeActivity.ADD_DEVICE); 
                       	context.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);                  	
                    }else{
                    	DeviceAddActivity.startActivityForResult(context, deviceAddState.getDeviceId(),DeviceAddActivity.START_BY_OTHER); 
                    }
                }});
            return convertView;
        }

        private class ViewHolder{
            TextView mDeviceIdTv;
            TextView mDeviceOwnerTv;
            TextView mDeviceModelTv;
            TextView mDeviceFactoryTv;
            ImageView mDeviceIconImg;
            ImageButton mDeviceAddStateBtn;
        }

        /**
         * Loads one row picture and applies it only if the image view still shows the same path.
         */
        private class PhotoAsyncTask extends AsyncTask<String, Void, Bitmap> {
        	
        	private ImageView mImageView;
        	private String mPath;
        	
        	public PhotoAsyncTask(ImageView imageView) {
				mImageView = imageView;
			}

			@Override
            protected Bitmap doInBackground(String... params) {
            	// The path is kept so onPostExecute can cache the result under it and compare it
            	// with the view's tag.
            	mPath = params[0];
            	// An empty or null path decodes the bundled default picture; any other path is
            	// fetched through NetUtil, which may return null.
            	return TextUtils.isEmpty(params[0])?BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_search_default_device):NetUtil.loadBitmap(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // A null result is not cached, so the next bind of that path tries the load again.
                if(result != null) {
                	mPhotoCache.put(mPath, result);
                }
                // The row may have been recycled for another device meanwhile; the tag check drops
                // a result that no longer belongs to it.
                if(mImageView != null && TextUtils.equals(mPath, (String) mImageView.getTag())) {
                	if(result != null) {
                		mImageView.setImageDrawable(new BitmapDrawable(result));
                	} else {
                		mImageView.setImageResource(R.drawable.ic_local_search_default_device);
                	}
                }
            }
        }
	}

    /**
     * Masks an owner name for display. Null, empty or the unknown placeholder are returned
     * unchanged.
     */
    private String handleOwnerName(String ownerName){

        String maskedName = ownerName;
        if(!TextUtils.isEmpty(ownerName) && !ownerName.equals(getString(R.string.dev_info_unknow))){

            if(PatternMatchUtil.isEmailAddress(ownerName)){
                int spiltFirstIndex = ownerName.indexOf("@");
                // first dot of the domain part
                int spiltLastIndex = ownerName.indexOf(".", spiltFirstIndex);
                // Without a dot after the @, the whole domain is starred, so user@host becomes
                // user@****.
                if(spiltLastIndex < 0){
                    spiltLastIndex = ownerName.length();
                }
                String firstString = ownerName.substring(0, spiltFirstIndex + 1);
                String lastString = ownerName.substring(spiltLastIndex);
                StringBuffer nameBuf = new StringBuffer();
                nameBuf.append(firstString);
                int size = ownerName.length() - firstString.length() - lastString.length();
                for (int i = 0; i < size; i++) {
                    nameBuf.append("*");
                }
                nameBuf.append(lastString);
                maskedName = nameBuf.toString();
            }else{
                // Keeps up to the first and last four characters and stars everything between them;
                // at least one character is starred.
                int keepLength = Math.min(4, (ownerName.length() - 1) / 2);
                String head = ownerName.substring(0, keepLength);
                String tail = ownerName.substring(ownerName.length() - keepLength);
                StringBuffer nameBuf = new StringBuffer();
                nameBuf.append(head);
                for (int i = 0; i < (ownerName.length() - 2 * keepLength); i++) {
                    nameBuf.append("*");
                }
                nameBuf.append(tail);
                maskedName = nameBuf.toString();
            }
        }
        return maskedName;
    }

    /**
     * Handles a platform error code by storing placeholders so the load chain goes on as if the
     * request had succeeded.
     */
    @Override
    public void onCommandExecFailure(PlatformResult result, int errorCode) {
        if(result instanceof GetDeviceOtherInfoResult){

            DeviceOtherInfo devInfo = new DeviceOtherInfo();
            // The request ID is the device's index in mLocalDeviceList, set when the detail
            // request was sent.
            devInfo.setDeviceId(mLocalDeviceList.get(result.getRequestId()).getDeviceId());
            devInfo.setPhotoPath(null);
            devInfo.setProductCode(getResources().getString(R.string.dev_info_unknow));
            devInfo.setFacName(getResources().getString(R.string.dev_info_unknow));
            mDeviceOtherInfoMap.put(devInfo.getDeviceId(), devInfo);
            // Placeholder entries count toward the total just like real replies, so a mix of
            // successes and failures still triggers the add-state step.
            if(mDeviceOtherInfoMap.size() == this.mDevSize){
                mHandler.obtainMessage(HANDLER_GET_DEVICE_ADD_STATE).sendToTarget();
            }
        }
        // With no add states, every searched device gets an offline, added-by-other default. All
        // of them then land in the last group with disabled buttons.
        if(result instanceof GetDeviceAddStateResult){

            for (int i = 0; i < mDevSize; i++) {

                DeviceAddState deviceAddState = new DeviceAddState();
                deviceAddState.setDeviceId(mLocalDeviceList.get(i).getDeviceId());
                deviceAddState.setAddType(AddType.ADDED_BY_OTHER);
                deviceAddState.setOnlineType(OnlineType.OFFLINE);
                deviceAddState.setOwnerLikeName(getString(R.string.dev_info_unknow));
                deviceAddState.setOwnerName(getString(R.string.dev_info_unknow));
                
                mDeviceAddStateMap.put(deviceAddState.getDeviceId(), deviceAddState);
            }
            // The ordering step still runs, so the grid is shown even when the add-state request
            // fails.
            mHandler.obtainMessage(HANDLER_ORDER_DEVICE_LIST).sendToTarget();
        }
    }

    /**
     * Same placeholder handling as onCommandExecFailure, for failures reported with an
     * HttpException instead of an error code.
     */
    @Override
    public void onOtherFailure(PlatformResult result, HttpException exception) {
        if(result instanceof GetDeviceOtherInfoResult){

            DeviceOtherInfo devInfo = new DeviceOtherInfo();
            devInfo.setDeviceId(mLocalDeviceList.get(result.getRequestId()).getDeviceId());
            devInfo.setPhotoPath(null);
            devInfo.setProductCode(getResources().getString(R.string.dev_info_unknow));
            devInfo.setFacName(getResources().getString(R.string.dev_info_unknow));
            mDeviceOtherInfoMap.put(devInfo.getDeviceId(), devInfo);
            if(mDeviceOtherInfoMap.size() == this.mDevSize){
                mHandler.obtainMessage(HANDLER_GET_DEVICE_ADD_STATE).sendToTarget();
            }
        }
        if(result instanceof GetDeviceAddStateResult){

            for (int i = 0; i < mDevSize; i++) {

                DeviceAddState deviceAddState = new DeviceAddState();
                deviceAddState.setDeviceId(mLocalDeviceList.get(i).getDeviceId());
                deviceAddState.setAddType(AddType.ADDED_BY_OTHER);
                deviceAddState.setOnlineType(OnlineType.OFFLINE);
                deviceAddState.setOwnerLikeName(getString(R.string.dev_info_unknow));
                deviceAddState.setOwnerName(getString(R.string.dev_info_unknow));
                
                mDeviceAddStateMap.put(deviceAddState.getDeviceId(), deviceAddState);
            }
            mHandler.obtainMessage(HANDLER_ORDER_DEVICE_LIST).sendToTarget();
        }
    }

    /**
     * The detail branch waits until the map holds an entry for every device. The add-state branch
     * moves straight to ordering.
     */
    @Override
    public void onSuccess(PlatformResult result) {

        if(result instanceof GetDeviceOtherInfoResult){
            // Only the first entry is read because each detail request was sent with a single
            // device ID.
            DeviceOtherInfo deviceOtherInfo = ((GetDeviceOtherInfoResult)result).getDeviceOtherInfos().get(0);
            mDeviceOtherInfoMap.put(deviceOtherInfo.getDeviceId(), deviceOtherInfo);
            // Whichever detail reply, success or placeholder, brings the map to mDevSize starts
            // the add-state step.
            if(mDeviceOtherInfoMap.size() == this.mDevSize){
                mHandler.obtainMessage(HANDLER_GET_DEVICE_ADD_STATE).sendToTarget();
            }
        }
        if(result instanceof GetDeviceAddStateResult){
            // Returned states overwrite any earlier entry for the same ID. IDs absent from the
            // reply keep no entry and default to added by others when the list is ordered.
            ArrayList<DeviceAddState> deviceAddStateList = (ArrayList<DeviceAddState>) ((GetDeviceAddStateResult)result).getDeviceState();
            for (DeviceAddState deviceAddState : deviceAddStateList) {
                mDeviceAddStateMap.put(deviceAddState.getDeviceId(), deviceAddState);
            }
            mHandler.obtainMessage(HANDLER_ORDER_DEVICE_LIST).sendToTarget();
        }
    }
}
