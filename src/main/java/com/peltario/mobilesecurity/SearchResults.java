/*
 * Holds a name, a city-and-state and a phone string for one result, each starting empty and
 * replaced as given by its setter.
 */
package com.peltario.mobilesecurity;

public class SearchResults {

	private String name = "";
	private String cityState = "";
	private String phone = "";
	
	public String getCityState() {
		return cityState;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public void setCityState(String cityState) {
		this.cityState = cityState;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
