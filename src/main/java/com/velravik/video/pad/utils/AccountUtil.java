/*
 * Shows, caches, saves and deletes per-account avatar images, and checks the app's login status
 * against three fixed strings. setAccPortrait first shows the cached file or a default drawable,
 * cropped to a circle. Unless iConceal is set, it then downloads the user's photo in the
 * background, saves it with saveAccPortrait and swaps it into the ImageView.
 */
package com.velravik.video.pad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velravik.common.utils.NetUtil;
import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.App;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.platform.entity.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

public class AccountUtil {
  
  public static void setAccPortrait(final String accName, final ImageView iv, UserInfo localUser, boolean iConceal) {
    
    // 查看本地是否已经存有头像文件
    final String path  = FileUtils.getUserHeadPortraitPath(accName);
    final File portraitFile = new File(path);
    Bitmap bm = null;
    if (portraitFile.exists()) {
      bm = BitmapFactory.decodeFile(portraitFile.getAbsolutePath());
      if (bm != null) {
        iv.setImageBitmap(CircleBitmapUtil.createCircleBitmap(bm,100));
      }
    }
    // bm is still null when the file is missing or fails to decode, and in both cases the default
    // avatar is shown.
    if (bm == null) {
      iv.setImageBitmap(CircleBitmapUtil.createCircleBitmap(BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_account_default),100));//默认头像
    }
    
    // The network fetch is skipped when iConceal is true or there is no user, so the image shown
    // above stays in place.
    if (!iConceal && localUser != null && path != null) {
      new AsyncTask<UserInfo, Void, Bitmap>() {

        @Override
        protected Bitmap doInBackground(UserInfo ... localUsers) {
          return NetUtil.loadBitmap(localUsers[0].getPhotoUrl());
        }
        @Override
        protected void onPostExecute(Bitmap result) {
          // A failed download leaves the current image in place and writes no file.
          if (result != null) {
            saveAccPortrait(accName, result);
            Bitmap newBitmap = CircleBitmapUtil.createCircleBitmap(result, 100);
            iv.setImageBitmap(newBitmap);
          }
        }
        
      }.execute(localUser);
    }  
  }
  
  /**
   * 保存某个用户名称的头像
   * @param accName
   * @param bitmap
   */
  public static void saveAccPortrait(String accName, Bitmap bitmap) {
    // 创建头像保存目录
    String dirPath = FileUtils.getHeadPortraitDirPath(accName);
    File picFileDir = new File(dirPath);
    if (!picFileDir.exists()) {
      picFileDir.mkdirs();
    }
    File picFile = new File(picFileDir, accName + ".jpg");

    if (bitmap != null) {
      try {
        FileOutputStream fos = new FileOutputStream(picFile);
        // Saved as JPEG at quality 100. Any write error is printed and swallowed, so the caller
        // gets no signal.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
      
  /**
   * 删除用户头像
   */
  public static boolean deleteAccPortrait(String accName) {
    final String path  = FileUtils.getUserHeadPortraitPath(accName);
    final File portraitFile = new File(path);
    // The method returns false both when no file exists and when the delete fails.
    if (portraitFile.exists()) {
      return portraitFile.delete();
    }
    return false;
  }
  
  public static boolean isAuthorLogin(){
    String loginStraus = App.getInstance().getLoginStatus();
    // The constant is the receiver of equals, so a null status yields false and does not throw.
    return "com.velravik.video.pad.AUTHOR".equals(loginStraus);
  }
  
  public static boolean isLocalLogin(){
    String loginStraus = App.getInstance().getLoginStatus();
    return  "com.velravik.video.pad.LOCAL".equals(loginStraus);
  }
  
  public static boolean isPublicLogin(){
    String loginStraus = App.getInstance().getLoginStatus();
    return  "com.velravik.video.pad.PUBLIC".equals(loginStraus);
  }
}
