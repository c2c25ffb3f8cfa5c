/*
 * Lets the user pick a Wi-Fi network from a list handed over by the launching Intent, then returns
 * the choice to the caller. onCreate reads the serialized list of row maps and builds a matching
 * list of selection flags, and the adapter takes its row count from those flags. Tapping a row
 * copies its name and capabilities into the pending result fields and calls backActivity.
 * backActivity packs name, password and capabilities into a RESULT_OK Intent and finishes. The
 * back key and the back button take the same path, while the password dialog can fill in the
 * password and mark a single row as selected.
 */
package com.velravik.video.pad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;

import java.util.ArrayList;
import java.util.Map;

public class PhoneWifiActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Map key for a row's network name; row maps also carry an Integer under "wifi_level", and the
	 * capabilities string is read with the BUNDLE_WIFI_CAPABILITIES key.
	 */
	private final static String KEY_WIFI_NAME = "wifi_name";
	private final static String KEY_WIFI_CHECK_STATE = "wifi_check_state";
    /**
     * Extra name under which the caller passes the serializable list of row maps.
     */
    public final static String KEY_WIFI_LIST = "wifi_list";

	/**
	 * Extra names of the result Intent built in backActivity; any of them can hold null when that
	 * value was never chosen.
	 */
	public final static String BUNDLE_WIFI_NAME = "wifi_name";
	public final static String BUNDLE_WIFI_PWD = "wifi_pwd";
	public final static String BUNDLE_WIFI_CAPABILITIES = "wifi_capabilities";

	private TextView mTitleTv;
	private ImageButton mBackBtn;
	private ListView mListView;
	private DevWifiAdapter mAdapter;

	/**
	 * Row data, replaced in onCreate by the list from the Intent; position i here pairs with
	 * position i in mWifiStateList.
	 */
	private ArrayList<Map<String, Object>> mWifiInfoList = new ArrayList<Map<String, Object>>();
	/**
	 * One flag per row, all false at start; getCount uses this list's size, so it must stay as
	 * long as mWifiInfoList.
	 */
	private ArrayList<Boolean> mWifiStateList = new ArrayList<Boolean>();

	/**
	 * Pending result sent back by backActivity; wifiPwd is set only by the password dialog, so a
	 * plain row tap returns whatever it held before (null if never set).
	 */
	private String wifiName;
	private String wifiPwd;
	private String wifiCapab;
	private AlertDialog mWifiDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_wifi);

		mTitleTv = (TextView) findViewById(R.id.title_function);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back_to_home);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(ColorString.getString(Color.WHITE,getString(R.string.dev_wifi_setting)));
		mBackBtn.setOnClickListener(this);

		mAdapter = new DevWifiAdapter();
		mListView = (ListView) findViewById(R.id.phone_wifi_content_lv);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);


		// The extra replaces the empty list; rows are drawn from it and from the flags built below
		// once the ListView lays out after onCreate returns.
		mWifiInfoList = (ArrayList<Map<String, Object>>) this.getIntent()
				.getSerializableExtra(KEY_WIFI_LIST);

		// One false flag per network, so the row count equals the network count; for example, 3
		// networks give [false, false, false].
		for (int i = 0; i < mWifiInfoList.size(); i++) {
			mWifiStateList.add(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hands the current choice back as a result before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * RESULT_OK is set even when nothing was picked, so the caller receives null extras in that
	 * case; the slide animation applies to this finish.
	 */
	private void backActivity(){
		Intent intent = new Intent();
		intent.putExtra(BUNDLE_WIFI_NAME, wifiName);
		intent.putExtra(BUNDLE_WIFI_PWD, wifiPwd);
		intent.putExtra(BUNDLE_WIFI_CAPABILITIES, wifiCapab);
		this.setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The capabilities are looked up with the same key string that names the result extra.
		wifiName = (String) mWifiInfoList.get(position)
				.get(KEY_WIFI_NAME);
		wifiCapab = (String) mWifiInfoList.get(position)
				.get(BUNDLE_WIFI_CAPABILITIES);
		backActivity();
	}

	/**
	 * 密码对话框
	 */
	private void showWifiDialog(final int position) {
		// Builds a dialog titled with the row's name; OK stores the name, typed password and
		// capabilities, and marks only this row as selected.
		final View view = getLayoutInflater().inflate(
				R.layout.dialog_wifi_set, null);
		final CheckBox mShowPwdCheckBox = (CheckBox) view
				.findViewById(R.id.wifi_show_password_checkbox);
		final EditText mWifiPwdEdit = (EditText) view
				.findViewById(R.id.wifi_password_edit);

		mShowPwdCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Changing the input type can move the caret, so its position is saved
						// here and restored after the switch.
						int selection = mWifiPwdEdit.getSelectionStart();
						if (isChecked) {
							// 显示密码
							mWifiPwdEdit
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							// 隐藏密码
							mWifiPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						mWifiPwdEdit.setSelection(selection);
					}
				});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle((String) mWifiInfoList.get(position).get(
				KEY_WIFI_NAME));
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mWifiStateList.set(position, true);

						// Clears every flag and then sets the chosen one, so exactly one row is
						// marked; choosing row 2 of 4 gives [false, false, true, false].
						for (int i = 0; i < mWifiStateList.size(); i++) {
							mWifiStateList.set(i, false);
						}

						mWifiStateList.set(position, true);
						mAdapter.notifyDataSetChanged();
						wifiName = (String) mWifiInfoList
								.get(position).get(KEY_WIFI_NAME);
						// The password is only kept in the field; it reaches the caller when the
						// user later leaves through back.
						wifiPwd = mWifiPwdEdit.getText().toString();
						wifiCapab = (String) mWifiInfoList
								.get(position)
								.get(BUNDLE_WIFI_CAPABILITIES);

						dialog.dismiss();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mWifiDialog = builder.create();
		mWifiDialog.show();
	}

	/**
	 * Counts rows from mWifiStateList but reads each row's name and level from mWifiInfoList at
	 * the same position.
	 */
	private class DevWifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWifiStateList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWifiStateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row view is inflated only when none is given for reuse; its child views are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.dev_wifi_listitem, null);
				holder.mWifiNameTv = (TextView) convertView
						.findViewById(R.id.wifi_name);
				holder.mWifiLevelImg = (ImageView) convertView
						.findViewById(R.id.wifi_signal_strength);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mWifiNameTv
					.setText((String) mWifiInfoList.get(
							position).get(KEY_WIFI_NAME));
			// Levels 0 to 3 pick their matching icon, and any other value, such as 7 or -1, uses
			// the level-4 icon.
			int wifi_level = (Integer) mWifiInfoList.get(position).get(
					"wifi_level");
			if (wifi_level == 0) {
				holder.mWifiLevelImg
						.setImageResource(R.drawable.ic_signal_strength_0);
			} else if (wifi_level == 1) {
				holder.mWifiLevelImg
						.setImageResource(R.drawable.ic_signal_strength_1);
			} else if (wifi_level == 2) {
				holder.mWifiLevelImg
						.setImageResource(R.drawable.ic_signal_strength_2);
			} else if (wifi_level == 3) {
				holder.mWifiLevelImg
						.setImageResource(R.drawable.ic_signal_strength_3);
			} else {
				holder.mWifiLevelImg
						.setImageResource(R.drawable.ic_signal_strength_4);
			}

			return convertView;
		}

		private final class ViewHolder {
			TextView mWifiNameTv;
			ImageView mWifiLevelImg;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; like the back key, it returns the current choice.
		switch (v.getId()) {
		case R.id.btn_back_to_home:
			backActivity();
			break;
		}
	}

}
