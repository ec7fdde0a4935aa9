/*
 * Carries one recorded position point of a child: coordinates, time, precision, point type,
 * heading, speed and area, all as strings, with a numeric id. Unlike BabyLatestLocationBean, it
 * has no battery, charging, signal or movement fields.
 */
package com.ixmelia.doting.bean.json;

public class BabyPositionBean {

	private String kidid;
	
	/**
	 * Coordinates are text, so Double.parseDouble or similar is needed before plotting, and a null
	 * or empty value would make that call throw.
	 */
	private String longitude;//经度
	
	private String latitude;//纬度
	
	private String createdate;//时间
	
	private String preci;//精度
	
	private String pointtype;//点类型
	
	private String forward;//方向
	
	private String speed;//速度
	
	private String area;//区域
	
	private int id;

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
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setPreci(String preci) {
		this.preci = preci;
	}
	public String getPreci() {
		return preci;
	}
	/**
	 * The accessor name is Pointtype here, versus PointType in BabyLatestLocationBean.
	 */
	public void setPointtype(String pointtype) {
		this.pointtype = pointtype;
	}
	public String getPointtype() {
		return pointtype;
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

}
