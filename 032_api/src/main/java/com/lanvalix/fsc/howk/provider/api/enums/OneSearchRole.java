/*
 * Lists user roles, each pairing an integer code with a lowercase description, and resolves a code
 * back to its role.
 */
package com.lanvalix.fsc.howk.provider.api.enums;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum OneSearchRole {
	STUDENT(0, "student"),
	STAFF(1, "staff"),
	GUEST(2, "guest");
	
	private int code;
	private String description;
	
	private OneSearchRole(int code, String description){
		this.code = code;
		this.description = description;
	}
	
	/**
	 * This is not static, so it must be called on some constant; for example, GUEST.findByCode(1)
	 * returns STAFF. An unmatched code such as 5 returns STUDENT, and with no break the last match
	 * would win.
	 */
	public OneSearchRole findByCode(int code){
		OneSearchRole retVal = STUDENT;
		
		for(int i = 0; i < values().length; i++){
			if(values()[i].code == code){
				retVal = values()[i];
			}
		}
		
		return retVal;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
