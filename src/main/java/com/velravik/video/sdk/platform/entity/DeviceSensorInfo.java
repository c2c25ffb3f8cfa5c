/*
 * Holds one snapshot of a sensor device's state as a plain serializable bean: its ID and center
 * device ID, online and work state, battery and power supply, air readings, switch state and
 * power, and light brightness and colour. Every field has a matching getter and setter that store
 * and return the value unchanged, with no range checks and no derived values.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.PowerSupply;
import com.velravik.video.sdk.platform.constant.SwitchState;
import com.velravik.video.sdk.platform.constant.WorkState;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and forms serialized before the change no longer deserialize.
 */
public class DeviceSensorInfo implements Serializable {
	protected String deviceId; // 设备ID
	protected String centerDeviceId; // Center设备ID
	/**
	 * Enum-typed fields stay null until set, so readers must handle a missing state.
	 */
	protected OnlineType onlineType; // 在线类型
	protected WorkState workStatus; // 工作状态

	/**
	 * Primitive fields from here on default to false or 0 when never set, so a getter cannot tell
	 * an unreported value from a reported zero.
	 */
	protected boolean hasBattery; // 是否有电池
	protected PowerSupply powerSupply; // 供电方式
	protected int batteryElectricity; // 电池电量
	/**
	 * A long, unlike the int battery fields beside it; this class fixes no unit for it.
	 */
	protected long batteryRestTime; // 电池预估待机时间
	protected int batteryCapacity; // 电池可用容量

	/**
	 * Float readings are stored exactly as given, so NaN or negative values pass through
	 * unchanged.
	 */
	protected float humidityAbsolute; // 绝对湿度
	protected float humidityRelative; // 相对湿度
	protected float temperature; // 温度

	/**
	 * An int, while the pollutant concentrations below are floats; nothing here links the two.
	 */
	protected int airQuality; // 空气质量
	protected float pm10; // pm10
	protected float pm2_5; // pm2.5
	protected float no2; // 二氧化氮浓度
	protected float so2; // 二氧化硫浓度
	protected float o3; // 臭氧浓度
	protected float co; // 一氧化碳浓度

	protected SwitchState switchState;// 开关状态
	protected int switchCurrentPower;// 实时功率

	/**
	 * Brightness and the three colour channels are separate ints with no range enforced. Setting
	 * one leaves the others unchanged, so a colour change needs all three setters.
	 */
	protected int lightBrightness;  //照明灯亮度
	protected int lightColorRed;  //照明灯颜色－－红
	protected int lightColorGreen;  //照明灯颜色－－绿
	protected int lightColorBlue;  //照明灯颜色－－蓝

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getCenterDeviceId() {
		return centerDeviceId;
	}

	public void setCenterDeviceId(String centerDeviceId) {
		this.centerDeviceId = centerDeviceId;
	}

	public OnlineType getOnlineType() {
		return onlineType;
	}

	public void setOnlineType(OnlineType onlineType) {
		this.onlineType = onlineType;
	}

	/**
	 * The property name is workStatus even though the type is WorkState, so bean-based mapping
	 * sees workStatus.
	 */
	public WorkState getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(WorkState workStatus) {
		this.workStatus = workStatus;
	}

	/**
	 * The is prefix plus HasBattery makes JavaBeans introspection map this to the boolean property
	 * hasBattery.
	 */
	public boolean isHasBattery() {
		return hasBattery;
	}

	public void setHasBattery(boolean hasBattery) {
		this.hasBattery = hasBattery;
	}

	public PowerSupply getPowerSupply() {
		return powerSupply;
	}

	public void setPowerSupply(PowerSupply powerSupply) {
		this.powerSupply = powerSupply;
	}

	public int getBatteryElectricity() {
		return batteryElectricity;
	}

	public void setBatteryElectricity(int batteryElectricity) {
		this.batteryElectricity = batteryElectricity;
	}

	public long getBatteryRestTime() {
		return batteryRestTime;
	}

	public void setBatteryRestTime(long batteryRestTime) {
		this.batteryRestTime = batteryRestTime;
	}

	public int getBatteryCapacity() {
		return batteryCapacity;
	}

	public void setBatteryCapacity(int batteryCapacity) {
		this.batteryCapacity = batteryCapacity;
	}

	public float getHumidityAbsolute() {
		return humidityAbsolute;
	}

	public void setHumidityAbsolute(float humidityAbsolute) {
		this.humidityAbsolute = humidityAbsolute;
	}

	public float getHumidityRelative() {
		return humidityRelative;
	}

	public void setHumidityRelative(float humidityRelative) {
		this.humidityRelative = humidityRelative;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public int getAirQuality() {
		return airQuality;
	}

	public void setAirQuality(int airQuality) {
		this.airQuality = airQuality;
	}

	public float getPm10() {
		return pm10;
	}

	public void setPm10(float pm10) {
		this.pm10 = pm10;
	}

	public float getPm2_5() {
		return pm2_5;
	}

	public void setPm2_5(float pm2_5) {
		this.pm2_5 = pm2_5;
	}

	public float getNo2() {
		return no2;
	}

	public void setNo2(float no2) {
		this.no2 = no2;
	}

	public float getSo2() {
		return so2;
	}

	public void setSo2(float so2) {
		this.so2 = so2;
	}

	public float getO3() {
		return o3;
	}

	public void setO3(float o3) {
		this.o3 = o3;
	}

	public float getCo() {
		return co;
	}

	public void setCo(float co) {
		this.co = co;
	}

	public SwitchState getSwitchState() {
		return switchState;
	}

	public void setSwitchState(SwitchState switchState) {
		this.switchState = switchState;
	}

	public int getSwitchCurrentPower() {
		return switchCurrentPower;
	}

	public void setSwitchCurrentPower(int switchCurrentPower) {
		this.switchCurrentPower = switchCurrentPower;
	}

	public int getLightBrightness() {
		return lightBrightness;
	}

	public void setLightBrightness(int lightBrightness) {
		this.lightBrightness = lightBrightness;
	}

	public int getLightColorRed() {
		return lightColorRed;
	}

	public void setLightColorRed(int lightColorRed) {
		this.lightColorRed = lightColorRed;
	}

	public int getLightColorGreen() {
		return lightColorGreen;
	}

	public void setLightColorGreen(int lightColorGreen) {
		this.lightColorGreen = lightColorGreen;
	}

	public int getLightColorBlue() {
		return lightColorBlue;
	}

	public void setLightColorBlue(int lightColorBlue) {
		this.lightColorBlue = lightColorBlue;
	}
}
