/*
 * Holds the fields of one cloud order as a serializable bean, filled either through the full
 * constructor or with one setter per field.
 */
package com.velravik.video.pad.entity;

import java.io.Serializable;

public class CloudOrderInfo implements Serializable{
	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String partner;
	private String notifyUrl;
	private String orderId;
	private String subject;
	private String sellerId;
	/**
	 * totalFee is the only numeric field; every other field is a String.
	 */
	private double totalFee;
	private String details;
	private String itBPay;
	private String showUrl;
	private String exterToken;
	
	/**
	 * Leaves every String field null and totalFee at 0.0, so the caller can fill the fields
	 * through the setters.
	 */
	public CloudOrderInfo(){
		
	}
	
	/**
	 * Assigns all ten fields in one step and stores the arguments as given, with no checks. Nine
	 * of the parameters are Strings, so two of them swapped by mistake would still compile.
	 */
	public CloudOrderInfo(String partner, String notifyUrl,
			String orderId, String subject, String sellerId, double totalFee, String details, String itBPay, String showUrl, String exterToken){
		this.partner = partner;
		this.notifyUrl = notifyUrl;
		this.orderId = orderId;
		this.subject = subject;
		this.sellerId = sellerId;
		this.totalFee = totalFee;
		this.details = details;
		this.itBPay = itBPay;
		this.showUrl = showUrl;
		this.exterToken = exterToken;
	}
	
	public void setPartner(String partner){
		this.partner = partner;
	}
	
	public String getPartner(){
		return this.partner;
	}
	
	public void setNotifyUrl(String notifyUrl){
		this.notifyUrl = notifyUrl;
	}
	
	public String getNotifyUrl(){
		return this.notifyUrl;
	}
	
	public void setOrderId(String orderId){
		this.orderId = orderId;
	}
	
	public String getOrderId(){
		return this.orderId;
	}
	
	public void setSubject(String subject){
		this.subject = subject;
	}
	
	public String getSubject(){
		return this.subject;
	}
	
	public void setSellerId(String sellerId){
		this.sellerId = sellerId;
	}
	
	public String getSellerId(){
		return this.sellerId;
	}
	
	/**
	 * Stores the amount unchanged, so zero or negative values are accepted as they are.
	 */
	public void setTotalFee(double toatalFee){
		this.totalFee = toatalFee;
	}
	
	public double getTotalFee(){
		return this.totalFee;
	}
	
	public void setDetails(String details){
		this.details = details;
	}
	
	public String getDetails(){
		return this.details;
	}
	
	public void setItBPay(String itBPay){
		this.itBPay = itBPay;
	}
	
	public String getItBPay(){
		return this.itBPay;
	}
	
	public void setShowUrl(String showUrl){
		this.showUrl = showUrl;
	}
	
	public String getShowUrl(){
		return this.showUrl;
	}
	
	public void setExterToken(String exterToken){
		this.exterToken = exterToken;
	}
	
	public String getExterToken(){
		return this.exterToken;
	}
}
