/*
 * Converts the music-stream volume between the device's own scale and a 0 to 100 scale.
 */
package com.velravik.video.pad.utils;

import android.content.Context;
import android.media.AudioManager;

import com.velravik.video.pad.App;

public class VolumeControl {
	public static int systemMaxVolume;
	public static int MAX_VOLUME = 100;
	
	static{
		// Read once when the class loads, through the application instance, so that instance must
		// exist by then.
		systemMaxVolume = 0;
		AudioManager audio = (AudioManager) App.getInstance_2().getSystemService(Context.AUDIO_SERVICE);
		systemMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
     * 获取系统音量
     * @param context 上下文获取系统音量服务
     * @return 系统音量 100:最大 0:静音
     */
    public static int getVolume(Context context)
    {
    	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// With a device maximum of 15, a current volume of 5 gives round(33.3), which is 33.
    	return Math.round((volume + 0.0f) / systemMaxVolume * MAX_VOLUME);
    }
    
    /**
     * 设置系统音量
     * @param context 上下文获取系统音量服务
     * @param volume 音量值 100:最大 0:静音
     */
    public static void setVolume(Context context,int volume)
    {
    	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	// The reverse mapping: 50 with a maximum of 15 gives round(7.5), which is 8. The flag asks
    	// for no sound or vibration while the volume changes.
    	volume = Math.round((volume + 0.0f) / MAX_VOLUME * systemMaxVolume);
    	audio.setStreamVolume(AudioManager.STREAM_MUSIC,  
                volume,  
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
