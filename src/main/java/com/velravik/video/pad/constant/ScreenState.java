/*
 * Lists four named screen states: hide, one, four and full.
 */
package com.velravik.video.pad.constant;

public enum ScreenState {
	hide,
	one,
	four,
	full
}
