/*
 * Keeps process-wide state for the app in an Application subclass: a static self-reference, a
 * stack of activities, two fragment stacks, a string-keyed object cache, four device lists, login
 * status and two 60-second countdowns that broadcast every tick. onCreate stores the instance and
 * creates the cache and stacks, and starts the push, analytics and video SDK setup. Code elsewhere
 * reads and writes this state through the getters and setters. Several methods (finishActivity,
 * popFragment, putCache and others) use their field without a null check, so they rely on onCreate
 * having run and on exit not having nulled the activity stack. exit finishes the tracked
 * activities and then ends the process on a timer.
 */
package com.velravik.video.pad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.velravik.common.BaseApplication;
import com.velravik.common.utils.LogUtil;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.pad.entity.Device;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.constant.ApiType;
import com.velravik.video.sdk.platform.entity.DeviceService;
import com.velravik.video.sdk.platform.entity.PushMsg;
import com.huawei.android.pushagent.api.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class App extends com.velravik.common.BaseApplication {

    /**
     * Set in onCreate and cleared in exit, so getInstance and getInstance_2 return null before
     * onCreate runs and after exit.
     */
    private static App app;

    private Stack<Activity> mActivityStack;
    private String mPushToken;

    /**
     * Returns the same object as getInstance_2, but typed as BaseApplication, so callers must cast
     * to reach the methods of this class.
     */
    public static BaseApplication getInstance() {
        return getInstance_2();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;

        // These four collections are created here. The push methods and init methods can recreate
        // the stacks lazily, but mCache is created nowhere else, so putCache and getCache depend
        // on this line.
        mActivityStack = new Stack<Activity>();
        mFragmentStack = new Stack<Fragment>();
        mDevSettingFragmentStack = new Stack<Fragment>();
        mCache = new HashMap<String, Object>();

        // Requests a push token from the push service, configures the analytics library, then
        // initialises the video SDK for the VIDEO API type and turns off debug output of the
        // native device session.
        initPush();
        initUmeng();
        initVelravikSDK();
    }

    private void initUmeng() {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    private void initVelravikSDK() {
        Velravik.initialize(this, ApiType.VIDEO);
        DanaDevSession.setDebug(false);
    }

    private void initPush() {
        PushManager.requestToken(this);
    }

    public static App getInstance_2() {
        return app;
    }

    /**
     * Recreates the stack when it is null, as it is after exit, so activities can still register
     * afterwards.
     */
    public void pushActivity(Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<Activity>();
        }
        mActivityStack.add(activity);
    }

    /**
     * Only removes the entry from the stack; it does not call finish on the activity.
     */
    public void finishActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * Pops from the top, so the most recently pushed activity is finished first, and the stack is
     * empty afterwards.
     */
    public void finishAllActivity() {
        while (!mActivityStack.empty()) {
            mActivityStack.pop().finish();
        }
    }

    /**
     * Returns the most recently pushed activity, or null when none is tracked.
     */
    public Activity getLastActivity() {
        return (!mActivityStack.empty()) ? mActivityStack.lastElement() : null;
    }

    /**
     * Uses the in-memory token when it is non-empty. Otherwise it reads the stored token from the
     * named preferences file and returns "" when that key is absent. This class never writes that
     * file.
     */
    public String getPushToken() {
        return TextUtils.isEmpty(mPushToken) ? getSharedPreferences(
                "com.velravik.video.pap.key_push", MODE_PRIVATE).getString(
                "com.velravik.video.pad.key_token", "") : mPushToken;
    }

    public void setPushToken(String mPushToken) {
        this.mPushToken = mPushToken;
    }

    /**
     * Finishes each tracked activity without removing it, then drops the static instance and the
     * stack. System.exit runs on a Timer thread 800 ms later, so this method returns first and the
     * main thread keeps running until then.
     */
    public void exit() {
        if (mActivityStack != null) {
            for (Activity activity : mActivityStack) {
                activity.finish();
            }
        }

        app = null;
        mActivityStack = null;

        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                System.exit(0);
            }
        }, 800);
    }

    /**
     * *******************************
     * 承载对象
     *********************************/

    private Map<String, Object> mCache;

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void putCache(String key, Object value) {
        mCache.put(key, value);
    }

    /**
     * With delete true the value is returned and removed in one step. Either way null comes back
     * for a missing key or for a key stored with a null value.
     */
    public Object getCache(String key, boolean delete) {
        return delete ? mCache.remove(key) : mCache.get(key);
    }

    public Object getCache(String key) {
        return getCache(key, false);
    }

    /**
     * Returns true when the cache is null or the key held a non-null value, and false when the key
     * was missing or mapped to null.
     */
    public boolean removeCache(String key) {
        return (mCache == null || mCache.remove(key) != null);
    }

    /**
     * *******************************
     * 管理FragmentStack
     *********************************/
    private Stack<Fragment> mFragmentStack;

    /**
     * Recreates the stack lazily if it is null.
     */
    public void pushFragment(Fragment fragment) {
        if (mFragmentStack == null) {
            mFragmentStack = new Stack<Fragment>();
        }
        mFragmentStack.push(fragment);
    }

    /**
     * Returns null instead of throwing when the stack is empty.
     */
    public Fragment popFragment() {
        return (!mFragmentStack.isEmpty()) ? mFragmentStack.pop() : null;
    }

    public Fragment getLastFragment() {
        return (!mFragmentStack.isEmpty()) ? mFragmentStack.lastElement() : null;
    }

    /**
     * Returns the entry just below the top. For a stack [A, B, C] this gives B, and with one entry
     * or none it gives null.
     */
    public Fragment getPrevFragment() {
        return (!mFragmentStack.isEmpty() && mFragmentStack.size() > 1) ? mFragmentStack
                .elementAt(mFragmentStack.size() - 2) : null;
    }

    /**
     * With needPop true it pops the top and returns the new top: [A, B, C] becomes [A, B] and B is
     * returned. With needPop false nothing is popped and the current top C is returned, not B.
     * With one entry or none it returns null and leaves the stack unchanged.
     */
    public Fragment getPrevFragment(boolean needPop) {
        if (!mFragmentStack.isEmpty() && mFragmentStack.size() > 1) {
            if (needPop)
                mFragmentStack.pop();
            return mFragmentStack.lastElement();
        }
        return null;
    }

    /**
     * Unlike clearFragmentStack, this also creates the stack when it is null, so it leaves a
     * usable empty stack in both cases.
     */
    public void initFragmentStack() {
        if (mFragmentStack == null) {
            mFragmentStack = new Stack<Fragment>();
        } else {
            mFragmentStack.clear();
        }
    }

    public void clearFragmentStack() {
        if (mFragmentStack != null)
            mFragmentStack.clear();
    }

    /**
     * *******************************
     * 设备List
     *********************************/

    private List<Device> mMyDeviceList;
    private List<Device> mAttentionDeviceList;
    private List<Device> mLocalDeviceList;
    private List<Device> mShareDeviceList;

    /**
     * Searches the own, shared, attention and local lists in that order, and the first device
     * whose id equals deviceId wins. A null deviceId never matches and yields null.
     */
    public Device getDeviceById(String deviceId) {
        if (mMyDeviceList != null) {
            for (Device device : mMyDeviceList) {
                if (device.getDeviceId().equals(deviceId))
                    return device;
            }
        }
        if (mShareDeviceList != null) {
            for (Device device : mShareDeviceList) {
                if (device.getDeviceId().equals(deviceId))
                    return device;
            }
        }
        if (mAttentionDeviceList != null) {
            for (Device device : mAttentionDeviceList) {
                if (device.getDeviceId().equals(deviceId))
                    return device;
            }
        }
        if (mLocalDeviceList != null) {
            for (Device device : mLocalDeviceList) {
                if (device.getDeviceId().equals(deviceId))
                    return device;
            }
        }

        return null;
    }

    /**
     * Searches only the own, shared and attention lists, not the local one. Within a list there is
     * no break, so the last matching device in that list is used. When nothing matches, or the
     * alias is null or empty, the id itself is returned.
     */
    public String getDeviceNameById(String deviceId) {
        Device realDevice = null;

        if (mMyDeviceList != null) {
            for (Device device : mMyDeviceList) {
                if (device.getDeviceId().equals(deviceId)) {
                    realDevice = device;
                }
            }
        }
        if (realDevice == null) {
            if (mShareDeviceList != null) {
                for (Device device : mShareDeviceList) {
                    if (device.getDeviceId().equals(deviceId)) {
                        realDevice = device;
                    }
                }
            }
        }
        if (realDevice == null) {
            if (mAttentionDeviceList != null) {
                for (Device device : mAttentionDeviceList) {
                    if (device.getDeviceId().equals(deviceId)) {
                        realDevice = device;
                    }
                }
            }
        }

        return (realDevice != null && !TextUtils.isEmpty(realDevice.getAlias())) ? realDevice
                .getAlias() : deviceId;
    }

    /**
     * Merges the new list into the old one by keeping the old Device objects. Each new device is
     * matched with equals against the old list, starting at index j of the previous match. On a
     * match the old object is updated from the new one and put into the new list at the same
     * index, so references to the old object held elsewhere stay current. Old entries not found
     * are dropped, and the passed list becomes the field.
     */
    public void setMyDeviceList(List<Device> mMyDeviceList) {
        if (this.mMyDeviceList != null) {
            int newDeviceListsize = mMyDeviceList.size();
            int oldDeviceListsize = this.mMyDeviceList.size();
            int j = 0;
            for (int i = 0; i < newDeviceListsize; i++) {
                Device newDevice = mMyDeviceList.get(i);
                // The scan resumes at j, not j+1. With old [A, B, C] and new [B', C'], B' matches
                // at k=1, so j=1, and C' then matches at k=2. With new [C', A'], C' matches at
                // k=2, and A' is scanned only from index 2, so it finds nothing and the new A'
                // object is kept.
                for (int k = j; k < oldDeviceListsize; k++) {

                    Device oldDevice = this.mMyDeviceList.get(k);
                    if (newDevice.equals(oldDevice)) {
                        oldDevice.update(newDevice);
                        mMyDeviceList.set(i, oldDevice);
                        j = k;
                        break;
                    }
                }
            }
            this.mMyDeviceList = mMyDeviceList;
        } else {
            this.mMyDeviceList = mMyDeviceList;
        }
    }

    public List<Device> getMyDeviceList() {
        return mMyDeviceList;
    }

    /**
     * Uses the same merge as setMyDeviceList, applied to the shared list.
     */
    public void setShareDeviceList(List<Device> mShareDeviceList) {
        if (this.mShareDeviceList != null) {
            int newDeviceListsize = mShareDeviceList.size();
            int oldDeviceListsize = this.mShareDeviceList.size();
            int j = 0;
            for (int i = 0; i < newDeviceListsize; i++) {
                Device newDevice = mShareDeviceList.get(i);
                for (int k = j; k < oldDeviceListsize; k++) {
                    Device oldDevice = this.mShareDeviceList.get(k);
                    if (newDevice.equals(oldDevice)) {
                        oldDevice.update(newDevice);
                        mShareDeviceList.set(i, oldDevice);
                        j = k;
                        break;
                    }
                }
            }
            this.mShareDeviceList = mShareDeviceList;
        } else {
            this.mShareDeviceList = mShareDeviceList;
        }
    }

    public List<Device> getShareDeviceList() {
        return mShareDeviceList;
    }

    /**
     * Uses the same merge as setMyDeviceList, applied to the attention list.
     */
    public void setAttentionDeviceList(List<Device> mAttentionDeviceList) {
        if (this.mAttentionDeviceList != null) {
            int newDeviceListsize = mAttentionDeviceList.size();
            int oldDeviceListsize = this.mAttentionDeviceList.size();
            int j = 0;
            for (int i = 0; i < newDeviceListsize; i++) {
                Device newDevice = mAttentionDeviceList.get(i);
                for (int k = j; k < oldDeviceListsize; k++) {
                    Device oldDevice = this.mAttentionDeviceList.get(k);
                    if (newDevice.equals(oldDevice)) {
                        oldDevice.update(newDevice);
                        mAttentionDeviceList.set(i, oldDevice);
                        j = k;
                        break;
                    }
                }
            }
            this.mAttentionDeviceList = mAttentionDeviceList;
        } else {
            this.mAttentionDeviceList = mAttentionDeviceList;
        }

    }

    public List<Device> getAttentionDeviceList() {
        return mAttentionDeviceList;
    }

    /**
     * Uses the same merge as setMyDeviceList, applied to the local list.
     */
    public void setLocalDeviceeList(List<Device> mLocalDeviceList) {

        if (this.mLocalDeviceList != null) {
            int newDeviceListsize = mLocalDeviceList.size();
            int oldDeviceListsize = this.mLocalDeviceList.size();
            int j = 0;
            for (int i = 0; i < newDeviceListsize; i++) {
                Device newDevice = mLocalDeviceList.get(i);
                for (int k = j; k < oldDeviceListsize; k++) {
                    Device oldDevice = this.mLocalDeviceList.get(k);
                    if (newDevice.equals(oldDevice)) {
                        oldDevice.update(newDevice);
                        mLocalDeviceList.set(i, oldDevice);
                        j = k;
                        break;
                    }
                }
            }
            this.mLocalDeviceList = mLocalDeviceList;
        } else {
            this.mLocalDeviceList = mLocalDeviceList;
        }
    }

    public List<Device> getLocalDeviceList() {
        return mLocalDeviceList;
    }

    /**
     * 清除所有设备列表
     */
    public void removeAllDeviceList() {
        // Clears the lists in place and keeps the references. Any list a caller passed to a setter
        // or got from a getter is therefore emptied too.
        if (mMyDeviceList != null) {
            mMyDeviceList.clear();
        }
        if (mShareDeviceList != null) {
            mShareDeviceList.clear();
        }
        if (mAttentionDeviceList != null) {
            mAttentionDeviceList.clear();
        }
        if (mLocalDeviceList != null) {
            mLocalDeviceList.clear();
        }

    }

    /**
     * *******************************
     * 用户登录状态
     *********************************/
    private String mLoginStatus;

    /**
     * A null or empty status reads as "com.velravik.video.pad.NONE", so setting "" has the same
     * effect as clearing it.
     */
    public String getLoginStatus() {
        // The default is stored in the field, so later reads return it without changing it again.
        if (TextUtils.isEmpty(mLoginStatus)) {
            mLoginStatus = "com.velravik.video.pad.NONE";
        }
        return mLoginStatus;
    }

    public void setLoginStatus(String mLoginStatus) {
        this.mLoginStatus = mLoginStatus;
    }

    public void setWarningMsgList(List<PushMsg> warningMsg) {
    }

    private List<DeviceService> mDevServiceList;

    public void setDeviceServiceList(List<DeviceService> mDevServiceList) {
        this.mDevServiceList = mDevServiceList;
    }

    public List<DeviceService> getDeviceServiceList() {
        return mDevServiceList;
    }

    /**
     * ******************************
     * 注册限时时间广播
     *******************************
     */
    private int mCountDownTimeOfRegist = 60;
    /**
     * The counter starts at 60. Every stop or cancel path that resets it sets it back to 60, and
     * each tick lowers it by one.
     */
    private TimerTask mTimerTaskOfRegist;
    private Timer mTimerOfRegist;
    /**
     * Becomes true on the first tick, not when the countdown is started.
     */
    public boolean mIsCountDownOfRegist;

    /**
     * Reuses one Timer thread. If a task already exists, it is cancelled and replaced, but the
     * counter is not reset, so a restart continues from the current count. The task runs at once
     * and then every 1000 ms. From 60 the broadcasts carry 59 down to -1, and the -1 tick calls
     * stopRegisterTimer, which puts the counter back to 60.
     */
    public synchronized void autoStartCountDownTimerOfRegist() {
        if (mTimerOfRegist == null)
            mTimerOfRegist = new Timer();

        // A single Intent is shared by all ticks of this task, and its SECOND extra is overwritten
        // before each broadcast.
        final Intent intent = new Intent("com.velravik.video.pad.action.UPDATE_REGISTER_TIMER");
        if (mTimerTaskOfRegist == null) {
            mTimerTaskOfRegist = new TimerTask() {
                @Override
                public void run() {
                    // Ticks lock the App instance like the synchronized start and stop methods, so
                    // a tick never interleaves with them. The identity check makes a tick from an
                    // already replaced or cancelled task return without counting.
                    synchronized (App.this) {
                        if (mTimerTaskOfRegist != this)
                            return;
                        mIsCountDownOfRegist = true;
                        LogUtil.d("timer", mCountDownTimeOfRegist + "");
                        mCountDownTimeOfRegist--;
                        intent.putExtra("com.velravik.video.pad.extra.SECOND", mCountDownTimeOfRegist);
                        sendBroadcast(intent);
                        if (mCountDownTimeOfRegist == -1) {
                            LogUtil.d("timer", mCountDownTimeOfRegist + " =======   -1");
                            stopRegisterTimer();
                        }
                    }
                }
            };
        } else {
            mTimerTaskOfRegist.cancel();
            mTimerTaskOfRegist = null;
            mIsCountDownOfRegist = false;
            mTimerTaskOfRegist = new TimerTask() {
                @Override
                public void run() {
                    synchronized (App.this) {
                        if (mTimerTaskOfRegist != this)
                            return;
                        mIsCountDownOfRegist = true;
                        LogUtil.d("timer", mCountDownTimeOfRegist + "");
                        mCountDownTimeOfRegist--;
                        intent.putExtra("com.velravik.video.pad.extra.SECOND", mCountDownTimeOfRegist);
                        sendBroadcast(intent);
                        if (mCountDownTimeOfRegist == -1) {
                            LogUtil.d("timer", mCountDownTimeOfRegist + " =======   -1");
                            stopRegisterTimer();
                        }
                    }
                }
            };
        }
        mTimerOfRegist.scheduleAtFixedRate(mTimerTaskOfRegist, 0, 1000);
    }

    /**
     * Does nothing when no task is running. The Timer and its thread are kept for the next start.
     */
    public synchronized void stopRegisterTimer() {
        if (mTimerTaskOfRegist != null) {
            mIsCountDownOfRegist = false;
            mTimerTaskOfRegist.cancel();
            mTimerTaskOfRegist = null;
            mCountDownTimeOfRegist = 60;
        }
    }

    /**
     * ******************************
     * 查找限时时间广播
     *******************************
     */
    private int mCountDownTimeOfFind = 60;
    private TimerTask mTimerTaskOfFind;
    private Timer mTimerOfFind;
    public boolean mIsCountDownOfFind;

    /**
     * Works like autoStartCountDownTimerOfRegist, but uses the find fields and broadcasts the
     * UPDATE_FIND_TIMER action.
     */
    public synchronized void autoStartCountDownTimerOfFind() {
        if (mTimerOfFind == null)
            mTimerOfFind = new Timer();

        final Intent intent = new Intent("com.velravik.video.pad.action.UPDATE_FIND_TIMER");
        if (mTimerTaskOfFind == null) {
            mTimerTaskOfFind = new TimerTask() {
                @Override
                public void run() {
                    synchronized (App.this) {
                        if (mTimerTaskOfFind != this)
                            return;
                        mIsCountDownOfFind = true;
                        LogUtil.d("timer", mCountDownTimeOfFind + "");
                        mCountDownTimeOfFind--;
                        intent.putExtra("com.velravik.video.pad.extra.SECOND", mCountDownTimeOfFind);
                        sendBroadcast(intent);
                        if (mCountDownTimeOfFind == -1) {
                            LogUtil.d("timer", mCountDownTimeOfFind + " =======   -1");
                            stopFindTimer();
                        }
                    }
                }
            };
        } else {
            mTimerTaskOfFind.cancel();
            mTimerTaskOfFind = null;
            mIsCountDownOfFind = false;
            mTimerTaskOfFind = new TimerTask() {
                @Override
                public void run() {
                    synchronized (App.this) {
                        if (mTimerTaskOfFind != this)
                            return;
                        mIsCountDownOfFind = true;
                        LogUtil.d("timer", mCountDownTimeOfFind + "");
                        mCountDownTimeOfFind--;
                        intent.putExtra("com.velravik.video.pad.extra.SECOND", mCountDownTimeOfFind);
                        sendBroadcast(intent);
                        if (mCountDownTimeOfFind == -1) {
                            LogUtil.d("timer", mCountDownTimeOfFind + " =======   -1");
                            stopFindTimer();
                        }
                    }
                }
            };
        }

        mTimerOfFind.scheduleAtFixedRate(mTimerTaskOfFind, 0, 1000);
    }

    /**
     * Works like stopRegisterTimer, but for the find countdown.
     */
    public synchronized void stopFindTimer() {
        if (mTimerTaskOfFind != null) {
            mIsCountDownOfFind = false;
            mTimerTaskOfFind.cancel();
            mTimerTaskOfFind = null;
            mCountDownTimeOfFind = 60;
        }
    }

    /**
     * Also cancels and nulls the Timer itself, so the next start creates a new Timer. The counter
     * is reset to 60 only when a Timer existed.
     */
    public void cancelCountDownTimerOfRegist() {
        mIsCountDownOfRegist = false;
        if (mTimerTaskOfRegist != null) {
            mTimerTaskOfRegist.cancel();
            mTimerTaskOfRegist = null;
        }
        if (mTimerOfRegist != null) {
            mTimerOfRegist.cancel();
            mTimerOfRegist = null;
            mCountDownTimeOfRegist = 60;
        }
    }

    /**
     * Works like cancelCountDownTimerOfRegist, but for the find countdown, and resets the counter
     * only when mTimerOfFind existed.
     */
    public void cancelCountDownTimerOfFind() {
        mIsCountDownOfFind = false;
        if (mTimerTaskOfFind != null) {
            mTimerTaskOfFind.cancel();
            mTimerTaskOfFind = null;
        }
        if (mTimerOfFind != null) {
            mTimerOfFind.cancel();
            mTimerOfFind = null;
            mCountDownTimeOfFind = 60;
        }
    }

    public boolean isCountDownTimeOfRegist() {
        return mIsCountDownOfRegist;
    }

    public boolean isCountDownTimeOfFind() {
        return mIsCountDownOfFind;
    }

    /**
     * A stored id of 0 selects simplified Chinese and 1 selects English. Any other value,
     * including the -1 used when the key is missing, falls back to the device default locale. The
     * change is applied to this application's Resources.
     */
    public void initLanuage() {
        SharedPreferences share = getSharedPreferences("language_info", Context.MODE_PRIVATE);
        int id = share.getInt("language_id", -1);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (id) {
            case 0:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            default:
                config.locale = Locale.getDefault();
                break;

        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * *******************************
     * 管理DevSettingFragmentStack
     *********************************/
    private Stack<Fragment> mDevSettingFragmentStack;

    /**
     * Works like the main fragment stack, but is a separate stack, so device settings pages can be
     * pushed and popped without touching mFragmentStack.
     */
    public void pushDevSettingFragment(Fragment fragment) {
        if (mDevSettingFragmentStack == null) {
            mDevSettingFragmentStack = new Stack<Fragment>();
        }
        mDevSettingFragmentStack.push(fragment);
    }

    public Fragment popDevSettingFragment() {
        return (!mDevSettingFragmentStack.isEmpty()) ? mDevSettingFragmentStack.pop() : null;
    }

    public Fragment getLastDevSettingFragment() {
        return (!mDevSettingFragmentStack.isEmpty()) ? mDevSettingFragmentStack.lastElement()
                : null;
    }

    public Fragment getPrevDevSettingFragment() {
        return (!mDevSettingFragmentStack.isEmpty() && mDevSettingFragmentStack.size() > 1) ? mDevSettingFragmentStack
                .elementAt(mDevSettingFragmentStack.size() - 2) : null;
    }

    /**
     * Works like getPrevFragment(boolean): it pops and returns the new top only when needPop is
     * true, and otherwise returns the current top.
     */
    public Fragment getPrevDevSettingFragment(boolean needPop) {
        if (!mDevSettingFragmentStack.isEmpty() && mDevSettingFragmentStack.size() > 1) {
            if (needPop)
                mDevSettingFragmentStack.pop();
            return mDevSettingFragmentStack.lastElement();
        }
        return null;
    }

    /**
     * Leaves an empty stack whether or not the field was null.
     */
    public void initDevSettingFragmentStack() {
        if (mDevSettingFragmentStack == null) {
            mDevSettingFragmentStack = new Stack<Fragment>();
        } else {
            mDevSettingFragmentStack.clear();
        }
    }

    public void clearDevSettingFragmentStack() {
        if (mDevSettingFragmentStack != null)
            mDevSettingFragmentStack.clear();
    }

    /**
     * ******************************
     * 当前是否显示了登录提示框
     *******************************
     */
    private boolean mShowLoginNotify;

    /**
     * Only stores and returns the flag. Nothing in this class reads it.
     */
    public boolean getShowLoginNotify() {
        return mShowLoginNotify;
    }

    public void setShowLoginNotify(boolean showLoginNotify) {
        this.mShowLoginNotify = showLoginNotify;
    }

    /**
     * 判断程序是否在前台
     */
    public boolean runningInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the first running task and compares the package of its top activity with
        // this app's package. An empty task list gives false.
        List<RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topActivity = taskList.get(0).topActivity;
            if (topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }

        return false;
    }

}
