/*
 * Event object that carries one message string, given at construction and replaceable through its
 * setter.
 */
package com.braravik.salesplus.events;

public class GetContactsCompleteEvent {
	
	private String strMsg = "";

	public GetContactsCompleteEvent(String strMsg){
		super();
		this.strMsg = strMsg;
	}
	
	public String getStrMsg() {
		return strMsg;
	}

	public void setStrMsg(String strMsg) {
		this.strMsg = strMsg;
	}

}
