/*
 * Holds a Lexile code and level as a plain value object, filled either by the two-argument
 * constructor or by the setters during JSON binding.
 */
package com.lanvalix.fsc.howk.provider.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips JSON properties that have no matching setter instead of failing the bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LexileInfoVO_v3 {
	
	private String  lexileCode;
	private String lexileLevel;
	
	/**
	 * Jackson uses this no-argument constructor to create the object before it calls the setters.
	 */
	public LexileInfoVO_v3() {} ;
	
	public LexileInfoVO_v3(String lexileCode , String lexileLevel) {
		this.lexileCode = lexileCode;
		this.lexileLevel = lexileLevel;
	}
	
	public String getLexileCode() {
		return lexileCode;
	}
	
	public void setLexileCode(String lexileCode) {
		this.lexileCode = lexileCode;
	}
	
	public String getLexileLevel() {
		return lexileLevel;
	}
	
	public void setLexileLevel(String lexileLevel) {
		this.lexileLevel = lexileLevel;
	}
}
