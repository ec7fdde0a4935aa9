// Stand-in for the map SDK's OfflineMapCity: a city's offline map package (name and size in bytes).
// There are no offline maps here; the setters let a screen build the entries it lists.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private String city;
	private long size;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
