/*
 * Carries the latest reported state of one child's device: position, precision, point type,
 * heading, speed, area, time, charging, battery and signal, plus a movement flag. Nearly all
 * values are strings, so callers parse them before any arithmetic or map use. The getters return
 * null for anything never set.
 */
package com.ixmelia.doting.bean.json;

public class BabyLatestLocationBean {

	private String kidid;//小孩id
	
	private String longitude;//经度
	
	private String latitude;//纬度
	
	private String preci;//精度
	
	private String pointType;//点类型
	
	private String forward;//方向
	
	private String speed;//速度
	
	private String area;//区域
	
	private String createDate;//创建时间
	
	private String charge;//是否在充电
	
	private String electricity;//电量
	
	private String intensity;//信号强度
	
	/**
	 * This is the only numeric status field; an unset object reads 0 here, which the codes treat
	 * as stationary.
	 */
	private int shifting;//是否在移动 1=》正在移动，0=》处于静止状态
	
	private int id;

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getIntensity() {
		return intensity;
	}

	public void setIntensity(String intensity) {
		this.intensity = intensity;
	}

	public int getShifting() {
		return shifting;
	}

	public void setShifting(int shifting) {
		this.shifting = shifting;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setKidid(String kidid) {
		this.kidid = kidid;
	}
	public String getKidid() {
		return kidid;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLatitude() {
		return latitude;
	}

	public void setPreci(String preci) {
		this.preci = preci;
	}
	public String getPreci() {
		return preci;
	}

	/**
	 * The parameter is lowercase pointtype, but it still writes the camel-case pointType field.
	 */
	public void setPointType(String pointtype) {
		this.pointType = pointtype;
	}
	public String getPointType() {
		return pointType;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}
	public String getForward() {
		return forward;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getSpeed() {
		return speed;
	}

	public void setArea(String area) {
		this.area = area;
	}
	public String getArea() {
		return area;
	}

	/**
	 * The property is createDate here but createdate in BabyPositionBean, so the two classes do
	 * not share a name for the time.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	

}
