/*
 * Pairs a piece of selected text with the ktsId it belongs to, bound to XML under the
 * "selectedtext" root. Other fields come from BaseVO.
 */
package com.lanvalix.fsc.dap.client.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "selectedtext")
public class SelectedTextVO extends BaseVO{

	private static final long serialVersionUID = 1L;

	protected String selectedText;
	/**
	 * Boxed Long, so it stays null until set, and JAXB then writes no ktsId element.
	 */
	protected Long ktsId;
	@XmlElement(name="selectedText")
	public String getSelectedText() {
		return selectedText;
	}
	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
	@XmlElement(name="ktsId")
	public Long getKtsId() {
		return ktsId;
	}
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}		
}
