/*
 * Builds an endless vertical animation that moves a view down by 94% of its parent's height over 3
 * seconds and then back.
 */
package com.velravik.video.pad.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimaUtil {

  /**
   * 上下移动
   */
  public static Animation getTransUpDownAnimation(){
    TranslateAnimation transAnim = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.94f);
    transAnim.setDuration(3000);
    transAnim.setRepeatCount(Animation.INFINITE);
    transAnim.setRepeatMode(Animation.REVERSE);
    return transAnim;
  }
}
