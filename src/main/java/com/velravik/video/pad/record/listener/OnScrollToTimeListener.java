/*
 * Callback that passes a time, as a string, to scroll to.
 */
package com.velravik.video.pad.record.listener;

public interface OnScrollToTimeListener {
    void onScrollToTime(String time);
}
