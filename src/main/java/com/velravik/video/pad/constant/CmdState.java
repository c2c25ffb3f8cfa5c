/*
 * Lists five named command states, from idle through stoping.
 */
package com.velravik.video.pad.constant;

public enum CmdState {
	idle,
	starting,
	started,
	show,
	stoping
}
