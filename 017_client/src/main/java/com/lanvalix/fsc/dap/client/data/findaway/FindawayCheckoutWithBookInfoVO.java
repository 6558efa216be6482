/*
 * Flattens a checkout record and some of its audiobook's metadata into one object for display or
 * transfer. The one-argument constructor copies the checkout fields and computes a due date. The
 * two-argument constructor runs that step first, then adds title, authors, cover URL and the
 * parsed size from the book. The no-argument constructor leaves every field null so it can be
 * filled through setters.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FindawayCheckoutWithBookInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	String checkout_id;
	String account_id;
	String external_listener_id;
	String license_id;
	Date checkout_date;
	Date checkin_date;
	Date expiration_date;
	Date modified_date;
	String content_id;
	Long loan_period_minutes;
	/**
	 * Derived, not copied: it is checkout_date plus loan_period_minutes, and it stays null when no
	 * loan period is given.
	 */
	Date due_date;
	String title;
	List<String> author;
	String coverImageUrl;
	/**
	 * Parsed from the text value of actual_size in the audiobook record, and left null when that
	 * text is empty or whitespace.
	 */
	Long actualSize;
	
	
	public FindawayCheckoutWithBookInfoVO() {
		super();
	}

	/**
	 * Both book and its audiobook record must be non-null, or the first getAudiobook() call throws
	 * a NullPointerException. The author list is shared by reference with the book record, not
	 * copied.
	 */
	public FindawayCheckoutWithBookInfoVO(FindawayCheckoutVO checkout, FindawayAudiobookVO book) {
		this(checkout);
		this.title = book.getAudiobook().getTitle();
		this.author = book.getAudiobook().getAuthors();
		this.coverImageUrl = book.getAudiobook().getCover_url();
		// A blank size is skipped, but any other text that is not a plain decimal number makes
		// Long.valueOf throw a NumberFormatException, which aborts the constructor.
		if(!StringHelper.isEmptyOrWhitespace(book.getAudiobook().getActual_size())) {
			this.actualSize = Long.valueOf(book.getAudiobook().getActual_size());
		}
	}
	
	/**
	 * Copies the checkout values field by field; the Date objects and other references are shared
	 * with the source record.
	 */
	public FindawayCheckoutWithBookInfoVO(FindawayCheckoutVO checkout) {
		this.checkout_id = checkout.getCheckout_id();
		this.account_id = checkout.getAccount_id();
		this.external_listener_id = checkout.getExternal_listener_id();
		this.license_id = checkout.getLicense_id();
		this.checkout_date = checkout.getCheckout_date();
		this.checkin_date = checkout.getCheckin_date();
		this.expiration_date = checkout.getExpiration_date();
		this.content_id = checkout.getContent_id();
		this.loan_period_minutes = checkout.getLoan_period_minutes();
		// If minutes are present, checkout_date must be non-null or this throws a
		// NullPointerException. The multiplication starts from a long value, so it is done in long
		// arithmetic: 1440 minutes gives 1440 * 1000 * 60 = 86,400,000 ms, which is exactly one
		// day after the checkout date.
		if(this.loan_period_minutes != null) {
			this.due_date = new Date(this.checkout_date.getTime() + this.loan_period_minutes.longValue() * 1000 *60);
		}
	}

	public String getCheckout_id() {
		return checkout_id;
	}

	public void setCheckout_id(String checkout_id) {
		this.checkout_id = checkout_id;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getExternal_listener_id() {
		return external_listener_id;
	}

	public void setExternal_listener_id(String external_listener_id) {
		this.external_listener_id = external_listener_id;
	}

	public String getLicense_id() {
		return license_id;
	}

	public void setLicense_id(String license_id) {
		this.license_id = license_id;
	}

	public Date getCheckout_date() {
		return checkout_date;
	}

	public void setCheckout_date(Date checkout_date) {
		this.checkout_date = checkout_date;
	}

	public Date getCheckin_date() {
		return checkin_date;
	}

	public void setCheckin_date(Date checkin_date) {
		this.checkin_date = checkin_date;
	}

	public Date getExpiration_date() {
		return expiration_date;
	}

	public void setExpiration_date(Date expiration_date) {
		this.expiration_date = expiration_date;
	}

	public Date getModified_date() {
		return modified_date;
	}

	public void setModified_date(Date modified_date) {
		this.modified_date = modified_date;
	}

	public String getContent_id() {
		return content_id;
	}

	public void setContent_id(String content_id) {
		this.content_id = content_id;
	}

	public Long getLoan_period_minutes() {
		return loan_period_minutes;
	}

	public void setLoan_period_minutes(Long loan_period_minutes) {
		this.loan_period_minutes = loan_period_minutes;
	}

	public Date getDue_date() {
		return due_date;
	}

	public void setDue_date(Date due_date) {
		this.due_date = due_date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getAuthor() {
		return author;
	}

	public void setAuthor(List<String> author) {
		this.author = author;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public Long getActualSize() {
		return actualSize;
	}

	public void setActualSize(Long actualSize) {
		this.actualSize = actualSize;
	}
	
}
