/*
 * Serializable holder for a device's network settings, read and written through plain accessors;
 * the DNS and port setters replace invalid input with the defaults the fields start with.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.sdk.device.constant.DhcpType;

import java.io.Serializable;

public class NetInfo implements Serializable{
	protected DhcpType ipType; //ip类型
	protected String ip; //ip(如果IP为DHCP，则获取到的IP为null)
	protected String netmask; //掩码
	protected String gateway; //网关
	protected DhcpType dnsType; //dns类型
	protected String dns1 = "8.8.8.8"; //主要dns
	protected String dns2 = "8.8.4.4"; //辅助dns
	protected int port = 80; //端口(请设置80端口)
	public DhcpType getIpType() {
		return ipType;
	}
	public void setIpType(DhcpType ipType) {
		this.ipType = ipType;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getNetmask() {
		return netmask;
	}
	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}
	public String getGateway() {
		return gateway;
	}
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	public DhcpType getDnsType() {
		return dnsType;
	}
	public void setDnsType(DhcpType dnsType) {
		this.dnsType = dnsType;
	}
	public String getDns1() {
		return dns1;
	}
	public void setDns1(String dns1) {
		// A null argument restores the default primary DNS instead of storing null; setDns2 does
		// the same for the secondary DNS.
		this.dns1 = (dns1 == null ? "8.8.8.8" : dns1);
	}
	public String getDns2() {
		return dns2;
	}
	public void setDns2(String dns2) {
		this.dns2 = (dns2 == null ? "8.8.4.4" : dns2);
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		// Ports 1 to 65534 are kept and anything else falls back to 80, so setPort(0) and
		// setPort(65535) both store 80.
		this.port = (port <=0 || port>=65535 ? 80 : port);
	}
	
	
}
