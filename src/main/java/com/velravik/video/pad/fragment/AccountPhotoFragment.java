/*
 * Two buttons start the camera or a gallery picker. onActivityResult turns the returned picture
 * into a 200-pixel square, shows it at once, and uploads it as Base64 JPEG through the session
 * while a non-cancelable spinner waits. Each of the three result callbacks closes the spinner;
 * failures show an error, and success saves mNewPhoto as the account's portrait and goes back. The
 * host must be a ManagerActivity.
 */
package com.velravik.video.pad.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velravik.common.utils.ToastUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.activity.ManagerActivity;
import com.velravik.video.pad.handler.HttpExceptionHandler;
import com.velravik.video.pad.preference.GlobalPrefs;
import com.velravik.video.pad.utils.AccountUtil;
import com.velravik.video.pad.utils.ErrorCode;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Changes the account photo: a picture taken with the camera or picked from the gallery is cut to
 * a square, sent to the platform and, once accepted, kept as the local portrait.
 */
public class AccountPhotoFragment extends BaseFragment implements View.OnClickListener, PlatformResultHandler {

    /**
     * Request codes that tell the camera result from the gallery result in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PICK_PHOTO = 2;
    /**
     * Side in pixels of the square portrait, and also the smallest side that decodePhoto keeps.
     */
    private static final int PHOTO_SIZE = 200;

    private ManagerActivity mActivity;
    private ImageView mPhotoImg;
    private ProgressDialog mProgressDialog;
    /**
     * The square sent in the last upload; onSuccess saves this bitmap.
     */
    private Bitmap mNewPhoto;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a ManagerActivity; onCreateView needs it to
        // reach the account manager fragment.
        mActivity = (ManagerActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_account_photo, null);
        mPhotoImg = (ImageView) view.findViewById(R.id.account_photo_preview_img);
        view.findViewById(R.id.account_photo_take_btn).setOnClickListener(this);
        view.findViewById(R.id.account_photo_pick_btn).setOnClickListener(this);

        AccountUtil.setAccPortrait(GlobalPrefs.getPreferences(context).getCurrentAccName(), mPhotoImg, null, true);
        // Makes the account page's photo view ignore clicks while this page is open.
        mActivity.getAccountManagerFragment().setUserPhotoViewClickable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_photo_take_btn:
            // Without an output uri, the camera app returns only a small preview bitmap in the
            // result.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
            break;
        case R.id.account_photo_pick_btn:
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without an intent, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The camera hands back a small picture in the "data" extra; the gallery a content uri.
        Bitmap bitmap = requestCode == REQUEST_TAKE_PHOTO ? (Bitmap) data.getParcelableExtra("data")
                : decodePhoto(data.getData());
        if (bitmap == null) {
            ToastUtil.showToast(R.string.failed_prompt);
            return;
        }
        // Crops the centre and scales it to 200 by 200, whatever the shape of the source.
        mNewPhoto = ThumbnailUtils.extractThumbnail(bitmap, PHOTO_SIZE, PHOTO_SIZE);
        mPhotoImg.setImageBitmap(mNewPhoto);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mNewPhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
        showProgressDialog();
        // The spinner is shown first, then the request is sent, and the callbacks below arrive
        // with this fragment as the handler; NO_WRAP keeps the Base64 text on one line.
        Velravik.getSession().setAccountPortrait(1, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP), this);
    }

    /**
     * Decodes the picture at a reduced size that still covers PHOTO_SIZE; null when it cannot be
     * read.
     */
    private Bitmap decodePhoto(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the size, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size while the smaller side would still reach PHOTO_SIZE after
            // one more halving: a 1600 by 1200 picture gives 2, then 4 (300), stops before 8
            // (150), and decodes at 400 by 300.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // Built once and reused; it is not cancelable, so the user waits for a platform
            // callback.
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.wait));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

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
        // Kept as the local portrait, which the account page shows again when it comes back.
        AccountUtil.saveAccPortrait(GlobalPrefs.getPreferences(context).getCurrentAccName(), mNewPhoto);
        ToastUtil.showToast(R.string.success_prompt);
        // Leaves this page through the host's back handling.
        context.onBackPressed();
    }
}
