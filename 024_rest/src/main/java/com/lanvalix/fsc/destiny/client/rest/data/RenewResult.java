/*
 * Carries a renewal outcome for XML binding: a success flag that starts false, the new due date as
 * ready-made text and a message. Nothing here is computed.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RenewResult {

	private boolean success = false;
	
	private String newDueDate = null;
	
	private String message = null;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getNewDueDate() {
		return newDueDate;
	}

	public void setNewDueDate(String newDueDate) {
		this.newDueDate = newDueDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
