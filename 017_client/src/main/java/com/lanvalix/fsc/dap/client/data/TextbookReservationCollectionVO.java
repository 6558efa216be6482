/*
 * Gathers TextbookReservationVO items under a TextbookReservations root, each written as a
 * TextbookReservation element; items are appended one by one or the whole list is swapped.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="TextbookReservations")
public class TextbookReservationCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TextbookReservationVO> textbookReservationVOs = new ArrayList<TextbookReservationVO>();

	@XmlElement(name="TextbookReservation")
	public List<TextbookReservationVO> getTextbookReservationVOs() {
		return textbookReservationVOs;
	}

	public void setTextbookReservationVOs(List<TextbookReservationVO> textbookReservationVOs) {
		this.textbookReservationVOs = textbookReservationVOs;
	}
	
	/**
	 * Appends to whichever list is current, so after setTextbookReservationVOs the caller's own
	 * list grows, and after setting null this throws NullPointerException.
	 */
	public void addTextbookReservationVO(TextbookReservationVO textbookReservationVO) {
		this.textbookReservationVOs.add(textbookReservationVO);
	}
}
