/*
 * Lists device list categories with numeric codes 1 to 5. getGetType maps a code back to its
 * constant by comparing against each one in turn, and returns null for an unmatched code such as 0
 * or 6.
 */
package com.velravik.video.sdk.platform.constant;

public enum GetType {
	/**
	 * 本人设备
	 */
	MINE(1), 
	/**
	 * 别人分享的设备
	 */
	SHARE_WITH_ME(2), 
	/**
	 * 公开设备
	 */
	PUBLIC(3),
	/**
	 * 关注的设备
	 */
	ATTENTION(4),
	/**
	 * 分享出去的设备
	 */
	SHARE_WITH_OTHERS(5);

	private int num;

	private GetType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
	
	public static GetType getGetType(int type){
		GetType getType = null;
		if(type == MINE.num){
			getType = MINE;
		}else if(type == SHARE_WITH_ME.num){
			getType = SHARE_WITH_ME;
		}else if(type == PUBLIC.num){
			getType = PUBLIC;
		}else if(type == ATTENTION.num){
			getType = ATTENTION;
		}else if(type == SHARE_WITH_OTHERS.num){
			getType = SHARE_WITH_OTHERS;
		}
		return getType;
	}
}
