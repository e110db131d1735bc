/*
 * Event carrying one public id string, given at construction and changeable via its setter.
 */
package com.braravik.salesplus.events;

public class SeachEven {
	public String str_id ="";
	
	public SeachEven(String str_id) {
		super();
		this.str_id = str_id;
	}

	public String getStr_id() {
		return str_id;
	}

	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}
}
