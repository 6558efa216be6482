/*
 * Reports whether an update succeeded, with a list of numeric error codes and a list of text
 * messages, bound under errorCodes and messages wrapper elements. The public constants hold codes
 * 1 to 6 by name. Each constructor starts both lists empty and then adds at most one code and one
 * message.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "updateResponse")
public class UpdateResponseVO implements Serializable {
	public static Integer ERROR_CIRCTYPE_DOES_NOT_BELONG_TO_SITE = 1;
	public static Integer ERROR_LIBRARY_SHELF_COULD_NOT_BE_CREATED = 2;
	public static Integer ERROR_LIBRARY_SHELF_ALREADY_EXISTS = 3;
	public static Integer ERROR_LIBRARY_SHELF_COULD_NOT_BE_CREATED_NULL_DIVISION_ID = 4;
	public static Integer ERROR_LIBRARY_SHELF_COULD_NOT_BE_CREATED_NULL_CUSTOMER_NUMBER = 5;
	public static Integer ERROR_AASP_SHELF_REGISTRATION_COULD_NOT_BE_CREATED = 6;
	
	private static final long serialVersionUID = 1L;
	
	private boolean success;
	/**
	 * Every constructor replaces both lists with empty ones, so this null is seen only if a setter
	 * passes null.
	 */
	private List<Integer> errorCodes = null;
	private List<String> messages = null;
	
	/**
	 * Defaults success to false, so a bare instance reads as a failure with no codes.
	 */
	public UpdateResponseVO() {
		this.success = false;
		this.errorCodes = new ArrayList<Integer>();
		this.messages = new ArrayList<String>();
	}
	
	public UpdateResponseVO(boolean _isSuccess) {
		this.errorCodes = new ArrayList<Integer>();
		this.messages = new ArrayList<String>();
		this.success = _isSuccess;
	}	
	
	/**
	 * Adds the given code even when it is null, and the message list stays empty.
	 */
	public UpdateResponseVO(boolean _isSuccess, Integer errorCode) {
		this.errorCodes = new ArrayList<Integer>();
		this.messages = new ArrayList<String>();
		this.success = _isSuccess;
		this.errorCodes.add(errorCode);
	}	

	/**
	 * Adds one entry to each list: new UpdateResponseVO(false, ERROR_LIBRARY_SHELF_ALREADY_EXISTS,
	 * text) gives success false, errorCodes [3] and messages [text].
	 */
	public UpdateResponseVO(boolean _isSuccess, Integer errorCode, String message) {
		this.errorCodes = new ArrayList<Integer>();
		this.messages = new ArrayList<String>();
		this.success = _isSuccess;
		this.errorCodes.add(errorCode);
		this.messages.add(message);
	}	
	
	@XmlElement(name = "success")
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@XmlElementWrapper(name = "errorCodes")
	@XmlElement(name = "errorCode")
	public List<Integer> getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(List<Integer> errorCodes) {
		this.errorCodes = errorCodes;
	}

	@XmlElementWrapper(name = "messages")
	@XmlElement(name = "message")
	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

}
