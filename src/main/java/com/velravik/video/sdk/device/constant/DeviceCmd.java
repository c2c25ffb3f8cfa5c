package com.velravik.video.sdk.device.constant;

/**
 * Device commands have no explicit codes. Anything relying on ordinal() shifts when entries are
 * inserted or reordered, so new commands belong at the end.
 */
public enum DeviceCmd {
	searchLanDevice,
	searchSpecialLanDevice,
	connect,//连接
	liveConnect,//直播连接
	destory,//销毁与设备连接
	setChannel,//设置通道号
	startLiveVideo,//开始监控
	stopLiveVideo,//断开监控
	startLiveAudio,//开始声卡
	stopLiveAudio,//断开声卡
	startTalkBack,//开始对讲
	stopTalkBack,//断开对讲
	setVideoQuality,//设置视频质量
	getDeviceDetails,//获取设备详情
	ptzCtrl,//PTZ控制
	apModeSetNetworkBroadcast,//直播AP配网之设备广播

	apModeSetNetwork,//直播AP配置
	getWifiInfo,//获取WIFI信息
	setWifiInfo,//设置WIFI信息
	getWifiList,//获取WIFI列表
	getAlarmInfo,//获取告警IO信息
	setAlarmInfo,//设置告警IO信息
	getColorInfo,//获取颜色信息
	setColorInfo, //设置颜色信息
	getOrientation,//获取摄像头翻转方向
	setOrientation,//设置摄像头翻转方向
	getNetInfo,//获取网络信息
	setNetInfo,//设置网络信息
	getPowerFrequency,// 获取电源信息
	setPowerFrequency,//设置电源信息
	getTimeInfo,//获取设备时间
	setTimeInfo,//设置设备时间
	factoryReset,//执行设备出厂化
	reboot,//执行设备重启
	formatSdcard,//执行格式化SDCARD


	setRecordPlan,//设置录像计划
	getRecordPlan,//获取录像计划
	getRecordList,//获取录像列表
	/**
	 * The two replay variants differ only in how the recording is streamed: RTSP or raw video.
	 */
	recordPlayByRtsp,//录像重放 by rtsp
	recordPlayByVideoRaw,//录像重放 by videoRaw
	recordStop,//录像停止
	recordAction, //录像动作
	recordSetRate,//设置录像搜索速率


	notifyRomUpdate,//通知ROM升级
	getOsdInfo,//获取OSD功能
	setOsdInfo,//设置OSD功能

	getChannelName,//获取通路名字
	setChannelName,//设置通路名字


	//DanaNvr  Cmd
	getDanaNvrChannels,//获取所有通道
	getDanaNvrChannelInfo,//获取单个通道信息
	setDanaNvrChannelInfo,//设置通道信息，主要是设置通道名字
	addDanaNvrChannels,//增加通道
	deleteDanaNvrChannels,//删除通道


	//	SmartHome
	smartHomeMakePair, //智能家居下发配对命令



}
