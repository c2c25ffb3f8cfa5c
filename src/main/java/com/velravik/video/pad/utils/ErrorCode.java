/*
 * Maps platform and device error codes to text read from markdown tables in assets. The Chinese
 * files are used when the locale language is "zh", and the English files otherwise. The first call
 * to either getter loads both maps, and later calls reuse them until loadErrorCode is called
 * again. An unknown code returns "ErrorCode:" followed by the number.
 */
package com.velravik.video.pad.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.velravik.video.sdk.Velravik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** 错误码说明类，提供错误码转说明文字 */
public class ErrorCode {

  /** DLS API错误码与说明 */
  private static Map<Integer, String> sPlatform;
  /** API里面获取也可能提供的设备操作错误码与说明 */
  private static Map<Integer, String> sDevice;

  /** 读取一个DLS错误码对应的文字说明 */
  public static String getPlatformErrorString(int errorCode) {
    // Only null triggers a load. A file that fails to read leaves an empty map, which is not
    // reloaded.
    if (sPlatform == null) {
      loadErrorCode();
    }
    String description = sPlatform.get(errorCode);
    if (description == null) {
      description = "ErrorCode:" + errorCode;
    }
    return description;
  }

  /** 读取一个设备错误码对应的文字说明 */
  public static String getDeviceErrorString(int errorCode) {
    if (sDevice == null) {
      loadErrorCode();
    }
    String description = sDevice.get(errorCode);
    if (description == null) {
      description = "ErrorCode:" + errorCode;
    }
    return description;
  }

  /** 从assets中读取出所有错误码（含平台错误码和设备错误码） */
  public static void loadErrorCode() {
    Context context = Velravik.getContext();

    boolean isZh = context.getResources()
        .getConfiguration().locale.getLanguage().equals("zh");
    if (isZh) {
      sPlatform = loadErrorCodeFile(context, "error_code/error_code_apiv3_cn.md");
      sDevice = loadErrorCodeFile(context, "error_code/error_code_device_cn.md");
    } else {
      sPlatform = loadErrorCodeFile(context, "error_code/error_code_apiv3_en.md");
      sDevice = loadErrorCodeFile(context, "error_code/error_code_device_en.md");
    }
  }

  private static Map<Integer, String> loadErrorCodeFile(Context context, String fileName) {
    Map<Integer, String> errorCodes = new HashMap<Integer, String>();
    try {
      AssetManager assetManager = context.getAssets();
      BufferedReader in = new BufferedReader(new InputStreamReader(assetManager
          .open(fileName)));
      String line;
      while ((line = in.readLine()) != null) {
        // Lines with no pipe, such as headings and prose, are skipped.
        if (line.contains("|")) {
          String[] part = line.split("\\|");
          // split drops trailing empty parts. "1001|Device offline" gives two parts, with code
          // 1001 and that text. A row with four or more parts is skipped. In "| 1001 | x |"
          // part[0] is empty and passes isDigitsOnly, but parseInt then throws, so that row is
          // skipped.
          if (part == null || part.length < 1 || part.length > 3) {
            continue;
          }
          if (!TextUtils.isDigitsOnly(part[0].trim())) {
            continue;
          }
          
          int errorCode;
          try {
            errorCode = Integer.parseInt(part[0].trim());
          } catch (Exception e) {
            e.printStackTrace();
            continue;
          }
          String description = "";
          if (part.length > 1) {
            // When a row has three parts, the last part is used as the description.
            description = part[part.length - 1].trim();
          }
          // For a duplicate code, the later line replaces the earlier one.
          errorCodes.put(errorCode, description);
        }
      }
      in.close();
    } catch (IOException e) {
      // An IOException part-way through returns the codes read up to that point.
      e.printStackTrace();
    }
    return errorCodes;
  }

}
