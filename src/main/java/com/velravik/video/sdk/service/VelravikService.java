/*
 * Keeps a native push connection alive for an online session and turns incoming push messages into
 * broadcasts within the app. A plain start reads the session once. If it is online with a username
 * and password, the service starts DanaPush on a background task and sets up two 30-second
 * heartbeats: a wakeup alarm that restarts this service with the ACTION_HEART_BIT extra, and an
 * in-process Timer. Both heartbeats end in the synchronized heartBit, which drops calls that come
 * sooner than one interval after the last beat and then checks or restarts the push client.
 * onDestroy stops the push client and both schedules.
 */
package com.velravik.video.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velravik.video.jni.DanaPush;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.async.AsyncTask;
import com.velravik.video.sdk.platform.constant.AlarmLevel;
import com.velravik.video.sdk.platform.constant.PushMsgType;
import com.velravik.video.sdk.platform.constant.RecordStoreSite;
import com.velravik.video.sdk.platform.constant.SessionState;
import com.velravik.video.sdk.platform.entity.PushMsg;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.utils.DanaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VelravikService extends Service implements DanaPush.OnReceiveDanaPushMessageListener {

    /**
     * Used as a boolean extra key that marks a start as an alarm heartbeat rather than a session
     * start.
     */
    public static final String ACTION_HEART_BIT = "com.velravik.video.sdk.intent.ACTION_HEARBIT";
    /** 心跳保活的时间间隔(ms) */
    private static final long INTERVAL = 1000 * 30;
    /** 上次发送心跳的时间(ms) */
    private long lastSendTime = 0;
    /** 发送心跳的次数 */
    private int sendTimes = 0;

    /**
     * Held only while a single heartBit send runs, and released at its end.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Assigned only on the first plain start and never cleared, so later plain starts in the same
     * service instance do nothing.
     */
    private Session session;

    private AlarmManager alarmManager;
    /**
     * Built the same way in start and stop, with request code 0 and the same intent, so
     * PendingIntent matching lets stopWakeupAlarm cancel an alarm set earlier.
     */
    private PendingIntent pendingIntent;
    private TimerTask task;
    /**
     * Runs heartBit(false) every INTERVAL on the Timer's own thread, alongside the alarm path.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Alarm starts carry this extra and only run a heartbeat. Every other start takes the
        // session branch.
        if(intent.getBooleanExtra(ACTION_HEART_BIT, false)){
            heartBit(true);
        }else{
            if(session == null){
                sendTimes = 0;// 置零心跳计数
                session = Velravik.getSession();
                // No session, a state other than ONLINE, or an empty username or password each end
                // the service instead of starting the push client.
                if (session == null || session.getSessionState() != SessionState.ONLINE
                        || TextUtils.isEmpty(session.getUsername())
                        || TextUtils.isEmpty(session.getPassword())) {
                    stopSelf();
                    DanaLog.w("Service stopSelf");
                } else {
                    startForeground(0, null);
                    // DanaPush.start runs off the calling thread, with the app type set first.
                    // session was checked non-null just above and is not reassigned afterwards.
                    AsyncTask.execute(new Runnable() {

                        @Override
                        public void run() {
                            DanaPush.setAppInfo(session.getAppType());
                            DanaPush.start(VelravikService.this, INTERVAL);
                        }
                    });
                    // Each schedule is cancelled before it is created, so a start never leaves a
                    // second alarm or timer behind.
                    stopWakeupAlarm();
                    startWakeupAlarm();
                    stopTimerTask();
                    startTimerTask();
                }
            }
        }
        // If the process is killed, the system restarts the service with the last intent, so
        // heartbeat starts keep their extra.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // heartBit calls stopSelf once the session is no longer online, which also ends up here.
        DanaPush.stop();
        stopTimerTask();
        stopWakeupAlarm();
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * The first wakeup comes one INTERVAL from now, then one every INTERVAL. FLAG_UPDATE_CURRENT
     * updates the extras of a matching pending intent instead of making a second one.
     */
    private void startWakeupAlarm(){
        Intent intent = new Intent(this, VelravikService.class);
        intent.putExtra(ACTION_HEART_BIT, true);
        pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, pendingIntent);
    }

    /**
     * When the fields are already null, an equal PendingIntent is rebuilt so cancel still matches
     * an alarm set before. The fields are then cleared so the next start builds fresh ones.
     */
    private void stopWakeupAlarm(){
        if(alarmManager == null || pendingIntent == null){
            Intent intent = new Intent(this, VelravikService.class);
            intent.putExtra(ACTION_HEART_BIT, true);
            pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        }
        alarmManager.cancel(pendingIntent);
        alarmManager = null;
        pendingIntent = null;
    }

    /**
     * The first run waits one INTERVAL. Fixed-rate scheduling runs missed executions in quick
     * succession, and heartBit's gap check drops them.
     */
    private void startTimerTask(){
        task = new TimerTask() {
            @Override
            public void run() {
                heartBit(false);
            }
        };
        timer = new Timer();
        timer.scheduleAtFixedRate(task, INTERVAL, INTERVAL);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startTimerTask
     * always makes a new one.
     */
    private void stopTimerTask(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        if(task != null){
            task.cancel();
            task = null;
        }

    }

    // 保持计算机持续运行
    private void acquireWakeLock() {
        // A lock is created and acquired only when the field is empty, so a second call before
        // release does not acquire again.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }
    }

    // 释放唤醒锁
    private void releaseWakeLock() {
        // The field is cleared after release, so the next acquireWakeLock builds a new lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Synchronized because the Timer thread and the service's start path both call it. A beat goes
     * ahead only when at least INTERVAL - 10, i.e. 29,990 ms, has passed since the last one. For
     * example, an alarm at 60,000 ms after a timer beat at 45,000 ms sees a 15,000 ms gap and is
     * skipped. The 10 ms slack lets a slightly early timer beat still count.
     */
    private synchronized void heartBit(boolean isWakeup) {
        if (session == null || session.getSessionState() != SessionState.ONLINE) {
            stopSelf();
            return;
        }
        long nowSendTime = SystemClock.elapsedRealtime();
        if (nowSendTime - lastSendTime >= INTERVAL - 10) {
            acquireWakeLock();
            DanaLog.v("HeartBit", "SendHeartBit----" + sendTimes + "---->" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " (" + ((isWakeup)? "Wakeup" : "Ordinary") + ")");
            lastSendTime = nowSendTime;
            // A running client only gets a status check. Otherwise it is restarted on a background
            // task, so the wake lock released below does not cover that restart.
            if (DanaPush.isStart()) {
                DanaPush.checkStatus();
            } else {
                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        DanaPush.start(VelravikService.this, VelravikService.INTERVAL);
                    }
                });
            }
            releaseWakeLock();
        }
    }

    @Override
    public void onReceiveDanaPushMessage(DanaPush.PushMsg msg) {
        Intent intent = new Intent("com.velravik.video.sdk.action.ACTION_PUSH");
        // Limits delivery to receivers inside this app's package.
        intent.setPackage(getPackageName());
        PushMsg pushMsg = new PushMsg();
        pushMsg.setMsgId(msg.msgId);
        pushMsg.setPushId(msg.msgId);
        pushMsg.setDeviceId(msg.deviceId);
        pushMsg.setChannel(msg.channel);
        pushMsg.setAlarmDeviceId(msg.deviceId);
        pushMsg.setMsgType(PushMsgType
                .getMsgType(msg.type));
        pushMsg.setMsgTitle(msg.title);
        pushMsg.setMsgBody(msg.body);
        pushMsg.setHasAttachment(msg.attFlag == 1);
        pushMsg.setAttType(msg.attType);
        pushMsg.setAttPath(msg.attPath);
        pushMsg.setHasRecord(msg.recordFlag == 1);
        pushMsg.setRecordStartTime(msg.startTime);
        pushMsg.setRecordTimeLen(msg.timeLen);
        pushMsg.setRecordSite(RecordStoreSite
                .getRecordStoreSite(msg.saveSite));
        pushMsg.setRecordPath(msg.savePath);
        pushMsg.setCreateTime(msg.startTime);
        pushMsg.setAlarmTime(msg.startTime);
        pushMsg.setAlarmLevel(AlarmLevel
                .getAlarmLevel(msg.alarmLevel));
        pushMsg.setRead(false);
        intent.putExtra("com.velravik.video.sdk.extra.EXTRA_PUSH_MSG", pushMsg);
        sendBroadcast(intent);
    }
}
