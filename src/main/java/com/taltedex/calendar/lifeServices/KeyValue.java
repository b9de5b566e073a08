/*
 * Mutable pair of a key string and a value string, both null until set.
 */
package com.taltedex.calendar.lifeServices;

public class KeyValue {

	private String key;
	private String value;
	public String getValue() {
		return value;
	}
	public String getKey() {
		return key;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	
	
}
