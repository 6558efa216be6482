/*
 * Gathers TextbookResponseVO items under a Textbooks root, each written as a Textbook element,
 * built by appending items or by replacing the list.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="Textbooks")
public class TextbookResponseCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TextbookResponseVO> textbookResponseVOs = new ArrayList<TextbookResponseVO>();

	@XmlElement(name="Textbook")
	public List<TextbookResponseVO> getTextbookResponseVOs() {
		return textbookResponseVOs;
	}

	public void setTextbookResponseVOs(List<TextbookResponseVO> textbookResponseVOs) {
		this.textbookResponseVOs = textbookResponseVOs;
	}
	
	/**
	 * Adds to the list now held, which is the caller's own list if the setter was used; a null
	 * list makes this throw NullPointerException.
	 */
	public void addTextbookResponseVO(TextbookResponseVO textbookResponseVO) {
		this.textbookResponseVOs.add(textbookResponseVO);
	}
	
}
