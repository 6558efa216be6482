package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is a simple prompt/value data holder used for building complex objects for
 * additional info about a record such as publication info and 33X info.
 *
 */
@XmlRootElement
public class AdditionalInfoPromptValue {
	
	private String prompt;
	private String value;

	/**
	 * Constructors.
	 */
	public AdditionalInfoPromptValue() {}
	
	/**
	 * Either argument may be null here. The AdditionalInfoRecord constructor only builds a pair
	 * when prompt and value are both non-null.
	 */
	public AdditionalInfoPromptValue(String prompt, String value) {
		this.prompt = prompt;
		this.value = value;
	}

	public String getPrompt() {
		return prompt;
	}
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	
}
