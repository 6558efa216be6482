package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryVO;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One checkout of a patron's history: the title, the copy's barcode and the date it went out,
 * formatted in the district's locale.
 */
@XmlRootElement(name = "checkoutHistoryRecord")
public class CheckoutHistoryRecord {

	private Long bibID;
	private String title;
	private String author;
	private String copyBarcode;
	private String dateOut;

	public CheckoutHistoryRecord() {}

	public CheckoutHistoryRecord(CheckoutHistoryVO vo) {
		this.bibID = vo.getBibID();
		this.title = vo.getTitle();
		this.author = vo.getAuthor();
		this.copyBarcode = vo.getCopyBarcode();
		this.dateOut = UserContext.getMyContextLocaleHelper().formatDate(vo.getDateOut());
	}

	public Long getBibID() {
		return bibID;
	}
	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCopyBarcode() {
		return copyBarcode;
	}
	public void setCopyBarcode(String copyBarcode) {
		this.copyBarcode = copyBarcode;
	}
	public String getDateOut() {
		return dateOut;
	}
	public void setDateOut(String dateOut) {
		this.dateOut = dateOut;
	}
}
