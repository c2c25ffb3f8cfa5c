package com.velravik.video.sdk.platform.constant;

/**
 * Platform commands carry no explicit codes, so anything relying on ordinal() shifts if entries
 * are inserted or reordered; append new ones at the end. Anything using name() or valueOf()
 * depends on the exact spelling, so renaming a constant such as sendHearbit changes its string
 * form. setSystemMsgRead and systemMsgSetRead share one description but are separate constants,
 * and code switching on one will not match the other. The trailing comma after the last constant
 * is legal Java.
 */
public enum PlatformCmd {
	/**
	 * 注册帐号
	 */
	regist,
	
	/**
	 * 注册验证
	 */
	checkRegist,
	
	/**
	 * 找回密码
	 */
	forgetPassword,
	
	/**
	 * 找回密码验证
	 */
	checkForgetPassword,
	
	/**
	 * 登录平台
	 */
	login,
	
	/**
	 * 发送心跳包
	 */
	sendHearbit,
	
	/**
	 * 退出平台登录
	 */
	logout,
	
	/**
	 * 使用旧的session重新登录
	 */
	reLogin,
	
	/**
	 * 修改密码
	 */
	modifyPassword,
	
	/**
	 * 修改用户昵称
	 */
	setAccountAlias,
	
	/**
	 * 设置用户签名
	 */
	setAccountSign,
	
	
	/**
	 * 设置用户头像
	 */
	setAccountPortrait,
	
	/**
	 * 获取用户信息
	 */
	getUserInfo,
	
	/**
	 * 分享监控中心给他人
	 */
	shareDevice,
	
	/**
	 * 获取分享此监控中心的好友列表
	 */
	getDeviceShareList,
	
	/**
	 * 删除监控中心已分享的好友
	 */
	deleteDeviceShare,
	
	/**
	 * 获取监控中心服务列表
	 */
	getDeviceServicesList,
	
	/**
	 * 设置监控中心服务
	 */
	setDeviceService,
	
	/**
	 * 设置监控中心云存储
	 */
	setCloudStoragePlan,
	
	/**
	 * 获取监控中心云存储
	 */
	getCloudStoragePlan,
	
	/**
	 * 获取监控中心公共状态推送信息列表
	 */
	getPushMsgList,
	
	/**
	 * 获取监控中心系统消息列表
	 */
	getSystemMsgList,
	
	/**
	 * 监控中心设置某个公共状态推送信息为已读
	 */
	setPushMsgRead,
	
	/**
	 * 将监控中心设置成收藏的或取消收藏
	 */
	setDeviceCollection,
	
	/**
	 * 获取监控中心收藏列表
	 */
	getDeviceCollectionList,
	
	/**
	 * 监控中心 检测ROM与APK版本
	 */
	checkDeviceRomVersion,
	
	/**
	 * 获取监控中心信息
	 */
	getDeviceOtherInfo,
	
	/**
	 * 获取监控中心录像列表
	 */
	getVideoRecordList,
	
	/**
	 * 获取用户拥有的监控中心列表
	 */
	getDeviceList,
	
	/**
	 * 获取公共监控中心列表
	 */
	getPublicDeviceList,
	
	
	/**
	 * 添加监控中心
	 */
	addDevice,
	
	/**
	 * 设置监控中心昵称
	 */
	setDeviceAlias,
	
	/**
	 * 删除监控中心
	 */
	deleteDevice,
	
	/**
	 * 获取监控中心添加状态
	 */
	getDeviceAddState,
	
	/**
	 * 获取客户端最新版本
	 */
	getClientVersionInfo,
	
	/**
	 * 设置系统消息已读
	 */
	setSystemMsgRead,
	
	/**
	 * 设置系统消息已读
	 */
	systemMsgSetRead,
	
	/**
	 * 获取设备详细信息
	 */
	getDeviceDetailInfo,
	
	/**
	 * 获取监控中心功能
	 */
	getDeviceFeature,
	
	/**
	 * 获取情景列表
	 */
	getSceneList,
	
	/**
	 * 获取单个情景下的设备工作状态
	 */
	getSceneDeviceWorkState,
	
	/**
	 * 设置单个情景下的设备工作状态
	 */
	setSceneDeviceWorkState,
	
	/**
	 * 切换情景
	 */
	switchScene,
	
	/**
	 * 获取设备统计信息
	 */
	getDeviceStatisticalInfo,

	/**
	 * 获取中心子设备列表
	 */
	getCentralSubDeviceList,
	
	/**
	 * 获取设备传感器信息
	 */
	getDeviceSensorInfo,
	
	/**
	 * 上报门铃事件
	 */
	reportDoorBellAction,
	
	/**
	 * 获取设备传感器推送
	 */
	getSensorDevicePushList,
	
	/**
	 * 获取门铃状态列表
	 */
	getDoorBellStateList,
	
	/**
	 * 获取云录像列表
	 */
	getCloudRecordList,
	
	/**
	 * 获取云录像播放信息
	 */
	getCloudRecordPlayInfo,
	
	/**
	 * 获取云存储状态
	 */
	getCloudState,
	
	/**
	 * 获取云存储服务列表
	 */
	getCloudServices,
	
	/**
	 * 获取云存储服务价格
	 */
	getCloudServicePrice,
	
	/**
	 * 获取云存储服务订单列表
	 */
	getCloudServiceOrderList,
	
	/**
	 * 获取单个云存储服务当前订单信息
	 */
	getCloudServiceCurrentOrder,
	
	/**
	 * 获取云存储服务更新价格
	 */
	getCloudServiceUpdatePrice,
	
	/**
	 * 获取云存储服务续费价格
	 */
	getCloudServiceRenewPrice,
	
	/**
	 * 获取云存储服务转换价格
	 */
	getCloudServiceConversionPrice,
	
	/**
	 * 创建云存储订单
	 */
	createCloudServiceOrder,
	
	/**
	 * 删除云存储服务
	 */
	deleteCloudService,
	
	/**
	 * 获取服务主题
	 */
	getFeedbackService,
	
	/**
	 * 添加反馈主题
	 */
	addFeedbackIssue,
	
	/**
	 * 添加反馈图片附件
	 */
	addFeedbackIssueAttachment,
}
