/*
 * Shows the sign-in form, prefilled from saved preferences, and hands the entered credentials to
 * the host IdentifyActivity. The activity runs the platform login and reports back through this
 * fragment's PlatformResultHandler callbacks. On success the fragment records the account in login
 * history and saves or drops the remembered password according to the checkbox. It also stores the
 * current name, password and session key, then opens the main page. Typing a name, or picking one
 * from the autocomplete list, reloads that name's portrait, saved password and save-password flag.
 * Other links open the reset-password or registration fragments, or enter the main page in local
 * or public mode without signing in.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.IdentifyActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.pad.utils.GlobalUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.PlatformCmd;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.LoginResult;
import com.velravik.video.sdk.platform.result.PlatformResult;

public class LoginFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PlatformResultHandler, TextWatcher {

    /**
     * TYPE_LOCAL and TYPE_PUBLIC are compared with the stored last-login name in initAccInfo. A
     * match means the last session was not a named account, so the name is replaced from login
     * history.
     */
    public final static String TYPE_LOCAL = "LocalDevice";
    public static final String TYPE_PUBLIC = "PublicDevice";
    public static final String TYPE_AUTHOR = "";
    private AutoCompleteTextView mAccNameET;
    private EditText mAccPwdET;

    /**
     * The two prompts are shown for result codes 1002 and 1004 in onCommandExecFailure. Both are
     * hidden again on any edit of the name and on most button clicks.
     */
    private TextView mAccNameErrorTV;
    private TextView mAccNameOrPwdErrorTV;

    private Button mLoginBtn;
    private TextView mVideoGroundBtn;
    private TextView mRegistBtn;
    private TextView mForgetPwdBtn;
    private TextView mLocalLoginTv;

    private ImageView mPortraitIv;
    private int requestId = -1;
    private IdentifyActivity mActivity;
    private CheckBox mSavePsw;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an IdentifyActivity; any other host throws ClassCastException here.
        mActivity = (IdentifyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.login_page, null);
        // initView must run first because the later steps use its fields. initListener runs before
        // initAccInfo, so the setText there already fires the TextWatcher and getPorNamePsw. That
        // call replaces the checkbox state set by initSavePsw with the prefilled name's flag.
        initView(view);
        initSavePsw();
        initListener();
        initAccInfo();
        initAutoComplete();
        // Loads the portrait for the prefilled name; with no saved name this receives the empty
        // string.
        AccountUtil.setAccPortrait(mAccNameET.getText().toString().trim().toLowerCase(), mPortraitIv, null, true);
        return view;
    }

    private void initListener() {
        // The watcher is attached only to the name field, so the password text set in
        // getPorNamePsw does not trigger it again.
        this.mAccNameET.addTextChangedListener(this);
        this.mAccNameET.setOnItemClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mVideoGroundBtn.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
        mForgetPwdBtn.setOnClickListener(this);
        mLocalLoginTv.setOnClickListener(this);
    }

    private void initView(View view) {
        mAccNameET = (AutoCompleteTextView) view.findViewById(R.id.acc_name_et);
        mAccPwdET = (EditText) view.findViewById(R.id.acc_pwd_et);
        mAccPwdET.setFocusableInTouchMode(true);
        mAccNameErrorTV = (TextView) view.findViewById(R.id.acc_name_error_prompt);
        mAccNameOrPwdErrorTV = (TextView) view.findViewById(R.id.acc_pwd_error_prompt);
        mAccNameErrorTV.setVisibility(View.INVISIBLE);
        mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);

        mLoginBtn = (Button) view.findViewById(R.id.btn_login);
        mVideoGroundBtn = (TextView) view.findViewById(R.id.tv_video_square);
        mRegistBtn = (TextView) view.findViewById(R.id.btn_regist);
        mForgetPwdBtn = (TextView) view.findViewById(R.id.btn_forget_pwd);
        mPortraitIv = (ImageView) view.findViewById(R.id.iv_login_portrait);
        mSavePsw = (CheckBox) view.findViewById(R.id.cb_login_check_save_psw);
        mLocalLoginTv = (TextView) view.findViewById(R.id.tv_local_login);
        mLoginBtn.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        // Every branch except local login hides both error prompts first.
        switch (v.getId()) {
            case R.id.btn_forget_pwd:
                mAccNameErrorTV.setVisibility(View.INVISIBLE);
                mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);
                fragment = new ResetPwdFragment();
                mActivity.showFragment(fragment);
                break;
            case R.id.btn_login:
                mAccNameErrorTV.setVisibility(View.INVISIBLE);
                mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);
                doLogin();
                break;
            case R.id.btn_regist:
                mAccNameErrorTV.setVisibility(View.INVISIBLE);
                mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);
                fragment = new RegistFragment();
                mActivity.showFragment(fragment);
                break;
            case R.id.tv_local_login:
                // Local and square entries skip authentication entirely: they set a login status
                // string and go straight to the main page.
                app.setLoginStatus("com.velravik.video.pad.LOCAL");
                mActivity.toMainPage();
                break;
            case R.id.tv_video_square:
                mAccNameErrorTV.setVisibility(View.INVISIBLE);
                mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);
                app.setLoginStatus("com.velravik.video.pad.PUBLIC");
                mActivity.toMainPage();
                break;
            default:
                break;
        }
    }

    private void initSavePsw() {
        String accName = GlobalPrefs.getPreferences(mActivity).getLastLoginAccountName();
        // The checkbox starts from the save-password flag stored for the last signed-in name.
        if (GlobalPrefs.getPreferences(mActivity).getIsSavePsw(accName)) {
            mSavePsw.setChecked(true);
        } else {
            mSavePsw.setChecked(false);
        }
    }

    private void doLogin() {
        // checkAccLoginInfo toasts and returns false for an empty name or password, so the login
        // request is only sent when both are present. The progress dialog shown here is dismissed
        // by the result callbacks.
        if (checkAccLoginInfo()) {
            final String username = mAccNameET.getText().toString().trim().toLowerCase();
            final String password = mAccPwdET.getText().toString();
            if (username.isEmpty()) {
                ToastUtil.showToast(R.string.prompt_acc_name_not_null);
            } else if (password.isEmpty()) {
                ToastUtil.showToast(R.string.prompt_acc_pwd_not_null);
            } else {
                mActivity.showProgressDialog(getString(R.string.login_prompt));
                mActivity.hideInputMethod();
                // The activity keeps the name and password with a null user type. login(this)
                // makes this fragment the receiver of the result.
                mActivity.setAccInfo(username, password, null);
                mActivity.login(this);
            }
        }
    }

    /**
     * Returns true only when both fields are non-empty after the name is trimmed, e.g. a name of "
     * " becomes "" and gets the username-null toast.
     */
    private boolean checkAccLoginInfo() {
        boolean valid = false;
        final String username = mAccNameET.getText().toString().trim().toLowerCase();
        final String password = mAccPwdET.getText().toString();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.showToast(R.string.login_username_null);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(R.string.login_pwd_null);
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onCommandExecFailure(PlatformResult result, int resultCode) {
        mActivity.dismissProgressDialog();
        PlatformCmd cmd = result.getRequestCommand();

        // Result codes 1002 and 1004 produce inline prompts only for the login command. Any other
        // code or command falls through to a toast with the ErrorCode message.
        if (PlatformCmd.login.equals(cmd)) {
            switch (resultCode) {
                // user name does not exist
                case 1002:
                    mAccNameErrorTV.setVisibility(View.VISIBLE);
                    return;
                // password check failed
                case 1004:
                    mAccNameOrPwdErrorTV.setVisibility(View.VISIBLE);
                    return;

                default:
                    break;
            }
        }
        ToastUtil.showToast(ErrorCode.getPlatformErrorString(resultCode));
    }

    @Override
    public void onOtherFailure(PlatformResult result, HttpException e) {
        mActivity.dismissProgressDialog();
        new HttpExceptionHandler(context).handler(e);
    }

    @Override
    public void onSuccess(PlatformResult result) {
        PlatformCmd cmd = result.getRequestCommand();
        // Results for commands other than login are ignored, and the progress dialog is then not
        // dismissed here.
        if (PlatformCmd.login.equals(cmd)) {
            mActivity.dismissProgressDialog();
            LoginResult loginResult = (LoginResult) result;
            // saveHistory runs first and reads the fields, which still hold the values just
            // submitted.
            saveHistory();
            app.setLoginStatus("com.velravik.video.pad.AUTHOR");
            // Name and password are stored from the fields, while the session key comes from the
            // LoginResult.
            GlobalPrefs.getPreferences(context).putCurrentAccName(mAccNameET.getText().toString().trim().toLowerCase());
            GlobalPrefs.getPreferences(context).putCurrentAccPwd(mAccPwdET.getText().toString());
            GlobalPrefs.getPreferences(context).putSessionKey(loginResult.getSessionKey());
            GlobalPrefs.getPreferences(context).putGetUserInfo(false);
            mActivity.toMainPage();

        }
    }

    private void initAccInfo() {
        String username = GlobalPrefs.getPreferences(mActivity).getLastLoginAccountName();
        if (!TextUtils.isEmpty(username)) {
            // If the last name is one of the two mode markers, the last history name is used
            // instead and written back as the last-login name.
            if (TYPE_LOCAL.equals(username) || TYPE_PUBLIC.equals(username)) {
                username = GlobalUtil.getHistoryLastAccName();
                GlobalPrefs.getPreferences(mActivity).putLastLoginAccountName(username);
            }
            mAccNameET.setText(username);
            // Puts the caret after the prefilled name.
            mAccNameET.setSelection(username.length());
            String password = GlobalPrefs.getPreferences(mActivity).getAccountPwd(username);
            if (!TextUtils.isEmpty(password)) {
                mAccPwdET.setText(password);
            }
        }
    }

    private void initAutoComplete() {
        // The history names feed the dropdown. A threshold of 1 shows suggestions after the first
        // typed character.
        String[] nameArrays = GlobalUtil.getAccountLoginHistroy();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                android.R.layout.simple_dropdown_item_1line, nameArrays);
        mAccNameET.setAdapter(adapter);
        mAccNameET.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccNameET.setDropDownVerticalOffset(0);
        mAccNameET.setThreshold(1);
    }

    private void saveHistory() {
        // Guards against a call before the views exist.
        if (mAccNameET == null || mAccPwdET == null) {
            return;
        }
        String username = mAccNameET.getText().toString().trim().toLowerCase();
        String password = mAccPwdET.getText().toString();

        GlobalPrefs.getPreferences(mActivity).putLastLoginAccountName(username);
        if (mSavePsw.isChecked()) {
            String tempPwd = GlobalPrefs.getPreferences(mActivity).getAccountPwd(username);
            // The password is rewritten only when none is stored or it differs. If the same
            // password is already saved, neither the password nor the flag is written again.
            if (TextUtils.isEmpty(tempPwd) || !tempPwd.equals(password)) {
                GlobalPrefs.getPreferences(mActivity).putAccountPwd(username, password);
                GlobalPrefs.getPreferences(mActivity).putIsSavePsw(username, true);
            }
        } else {
            // Unchecking the box removes any stored password for this name and clears its flag.
            GlobalPrefs.getPreferences(mActivity).removeAccountPwd(username);
            GlobalPrefs.getPreferences(mActivity).putIsSavePsw(username, false);
        }

        // The name added to history here is what initAutoComplete offers the next time the form
        // opens.
        GlobalUtil.saveAccountLoginHistroy(username);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Any edit of the name hides the prompts, so a message from an earlier attempt does not
        // stay visible.
        mAccNameErrorTV.setVisibility(View.INVISIBLE);
        mAccNameOrPwdErrorTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        getPorNamePsw();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        getPorNamePsw();
    }

    /**
     * Runs on each keystroke, e.g. typing "a", "al", "ali" performs three lookups. The password
     * field is replaced each time with the password stored for that name, or emptied when none is
     * stored. The checkbox follows that name's flag.
     */
    private void getPorNamePsw() {
        String username = mAccNameET.getText().toString().trim().toLowerCase();
        AccountUtil.setAccPortrait(username, mPortraitIv, null, true);
        String password = GlobalPrefs.getPreferences(mActivity).getAccountPwd(username);
        mAccPwdET.setText(password);
        mSavePsw.setChecked(GlobalPrefs.getPreferences(mActivity).getIsSavePsw(username));
    }
}
