/*
 * Models a device as the platform account sees it: it extends LanDevice with an alias, owner,
 * location, online, share and collection states, product type, features and supported network
 * configuration methods. It can be built empty, copied from another Device, or promoted from a
 * LanDevice found on the local network. A promoted device gets default platform values.
 * Credentials from setAccessAuth live in the inherited fields and are pushed into the cached
 * connection. Every Connection built here is keyed by deviceId; getConnection builds one lazily
 * and caches it, while getNewConnection returns an uncached one.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.device.constant.ProductType;
import com.velravik.video.sdk.device.entity.Connection;
import com.velravik.video.sdk.device.entity.LanDevice;
import com.velravik.video.sdk.platform.constant.CollectionType;
import com.velravik.video.sdk.platform.constant.Feature;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.NetworkConfigureMethod;
import com.velravik.video.sdk.platform.constant.OnlineType;
import com.velravik.video.sdk.platform.constant.ShareType;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class Device extends LanDevice implements Serializable{
	protected static final long serialVersionUID = -1932260257671013184L;
	protected String alias;
	protected OnlineType onlineType;//在线类型
	protected ShareType shareType;//是否已分享
	protected CollectionType collectionType;//是否已收藏
	protected ProductType productType;
	protected Set<Feature> features; // 设备特色
	protected List<NetworkConfigureMethod> networkConfigureMethods; // 网络配置方式

	protected String ownerAccount; // 所有者账号
	protected String ownerAlias;   // 所有者
	protected String location;     // 设备位置

	protected GetType getType; //访问方式

	public Device() {
	}

	/**
	 * Copies field by field. Features and the network configuration list are assigned by
	 * reference, so the copy and the source share those collection objects.
	 */
	public Device(Device device) {
		this.deviceId = device.getDeviceId();
		this.alias = device.getAlias();
		this.sn = device.getSn();
		this.deviceType = device.getDeviceType();
		this.channelNum = device.getChannelNum();
		this.location = device.getLocation();
		this.ip = device.getIp();
		this.ownerAccount = device.getOwnerAccount();
		this.ownerAlias = device.getOwnerAlias();
		this.getType = device.getGetType();
		this.onlineType = device.getOnlineType();
		this.collectionType = device.getCollectionType();
		this.shareType = device.getShareType();
		this.apiVersion = device.getApiVersion();
		this.netmask = device.getNetmask();
		this.p2pPort = device.getP2pPort();
		// With the getConnection shown below, this creates a connection on the source if it had
		// none, so both objects end up holding the same Connection instance.
		this.connection = device.getConnection();
		this.productType = device.getProductType();
		this.features = device.getFeatures();
		this.networkConfigureMethods = device.getSupportNetworkConfigureMethods();
	}

	/**
	 * Takes only the network identity from a LAN scan result; platform-only values that a scan
	 * does not supply get the defaults below.
	 */
	public Device(LanDevice lanDevice) {
		this.deviceId = lanDevice.getDeviceId();
		this.sn = lanDevice.getSn();
		this.deviceType = lanDevice.getDeviceType();
		this.channelNum = lanDevice.getChannelNum();
		this.ip = lanDevice.getIp();
		this.apiVersion = lanDevice.getApiVersion();
		this.netmask = lanDevice.getNetmask();
		this.p2pPort = lanDevice.getP2pPort();

		// With no user-given name yet, the alias falls back to the device ID, so the alias is
		// non-null whenever deviceId is.
		this.alias = this.deviceId;
		// A device just found on the LAN counts as online, not collected and not shared;
		// ownerAccount, location, productType, features and getType stay null.
		this.onlineType = OnlineType.ONLINE;
		this.collectionType = CollectionType.NOT_COLLECT;
		this.shareType = ShareType.NONE;
		this.connection = lanDevice.getConnection();
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getOwnerAlias() {
		return ownerAlias;
	}

	public void setOwnerAlias(String ownerAlias) {
		this.ownerAlias = ownerAlias;
	}

	public GetType getGetType() {
		return getType;
	}

	public void setGetType(GetType getType) {
		this.getType = getType;
	}

	public OnlineType getOnlineType() {
		return onlineType;
	}

	public void setOnlineType(OnlineType online) {
		this.onlineType = online;
	}

	public CollectionType getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(CollectionType collectionType) {
		this.collectionType = collectionType;
	}

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public List<NetworkConfigureMethod> getSupportNetworkConfigureMethods() {
		return networkConfigureMethods;
	}

	public void setSupportNetworkConfigureMethods(List<NetworkConfigureMethod> networkConfigureMethods) {
		this.networkConfigureMethods = networkConfigureMethods;
	}

	public Set<Feature> getFeatures() {
		return features;
	}

	public void setFeatures(Set<Feature> features) {
		this.features = features;
	}

	@Override
	public void setAccessAuth(String username, String password) {
		this.username = username;
		this.password = password;
		// With no connection yet, nothing more is needed, because createConnection reads username
		// and password when it later builds one.
		if (connection != null) {
			connection.setOnlineAccessAuth(username, password);
		}
	}
	
	/**
	 * Synchronized so two threads calling at once cannot each build a connection; the first caller
	 * creates it and later callers get the cached one.
	 */
	@Override
	public synchronized Connection getConnection() {
		if (connection == null) {
			connection = createConnection();
		}
		return connection;
	}

	/**
	 * Builds a fresh connection on each call and leaves the cached one untouched.
	 */
	@Override
	public Connection getNewConnection() {
		return createConnection();
	}

	@Override
	protected Connection createConnection(){
		Connection con = new Connection(deviceId);
		con.setOnlineAccessAuth(username, password);
		return con;
	}
}
