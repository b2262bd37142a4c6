/*
 * Holds one class name that the list listener stops as a service.
 */
package com.peltario.mobilesecurity;

public class TKClassListItem {
	public String className;
	
	public TKClassListItem(String className) {
		this.className = className;
	}
}
