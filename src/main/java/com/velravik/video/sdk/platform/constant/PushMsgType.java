/*
 * Lists push message kinds with numeric codes and converts codes back to constants.
 */
package com.velravik.video.sdk.platform.constant;

public enum PushMsgType {
	/**运动告警*/
	MOTION(1),
	/**声音告警*/
	SOUND(2),
	/**红外告警*/
	INFRARED(3),
	/**其他告警*/
	OTHER(4),
	
	/**门铃开锁*/
	DOORBELL_UNLOCK(20),
	/**门铃拒绝*/
	DOORBELL_REFUSE(21),
	/**门铃未处理*/
	DOORBELL_UNTREATED(22),
	/**门铃异常*/
	DOORBELL_ABNORMAL(23),
	/**系统消息*/
	SYSTEM(99);


	private int num;

	private PushMsgType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
	
	/**
	 * Any unmatched code returns OTHER rather than null, so code 4 and an unknown code such as 5
	 * or 100 both give OTHER; codes 20 to 23 map to the doorbell constants and 99 maps to SYSTEM.
	 */
	public static PushMsgType getMsgType(int type){
		PushMsgType msgType = null;
		if(type == MOTION.num){
			msgType = MOTION;
		}else if(type == SOUND.num){
			msgType = SOUND;
		}else if(type == INFRARED.num){
			msgType = INFRARED;
		}else if(type == SYSTEM.num){
			msgType = SYSTEM;
		}else if(type == DOORBELL_UNLOCK.num){
			msgType = DOORBELL_UNLOCK;
		}else if(type == DOORBELL_REFUSE.num){
			msgType = DOORBELL_REFUSE;
		}else if(type == DOORBELL_UNTREATED.num){
			msgType = DOORBELL_UNTREATED;
		}else if(type == DOORBELL_ABNORMAL.num){
			msgType = DOORBELL_ABNORMAL;
		}else{
			msgType = OTHER;
		}
		return msgType;
	}
}
