/*
 * Collects what a patron scan returns, for XML binding: name, barcode and type, picture file name,
 * ID, messages, notes and a list of patron hits. For each of the library, textbook and asset
 * categories it also holds checkout and overdue counts and fine text. It only stores values, which
 * callers fill through setters and the two add methods. messages and patronNotes start as empty
 * lists so the add methods work at once, while patronList starts null and has no add method.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class ScanPatronResult {

	String lastFirstMiddleName;
	String barcode;
	String patronType;
	/**
	 * Counts default to 0 and success to false, so an unset count is written as 0 rather than left
	 * out.
	 */
	int libraryCheckouts;
	int textbookCheckouts;
	int assetCheckouts;
	int libraryOverdues;
	int textbookOverdues;
	int assetOverdues;
	/**
	 * Fines are kept as ready-made text, and no arithmetic or formatting happens in this class.
	 */
	String libraryFines;
	String textbookFines;
	String assetFines;
	
	String patronPictureFileName;
	/**
	 * A Long rather than long, so it stays null until setPatronID is called.
	 */
	Long patronID;
	
	List<CircMessage> messages = new ArrayList<>();
	List<String> patronNotes = new ArrayList<>();
	List<PatronHitListResult> patronList;
	
	boolean success;
	
	public String getLastFirstMiddleName() {
		return lastFirstMiddleName;
	}
	public void setLastFirstMiddleName(String lastFirstMiddleName) {
		this.lastFirstMiddleName = lastFirstMiddleName;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getPatronType() {
		return patronType;
	}
	public void setPatronType(String patronType) {
		this.patronType = patronType;
	}
	public String getPatronPictureFileName() {
		return patronPictureFileName;
	}
	public void setPatronPictureFileName(String patronPictureFileName) {
		this.patronPictureFileName = patronPictureFileName;
	}
	public Long getPatronID() {
		return patronID;
	}
	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}
	/**
	 * Marshalled as a messages wrapper holding one patronMessage element per CircMessage.
	 */
	@XmlElementWrapper(name="messages")
	@XmlElement(name="patronMessage")
	public List<CircMessage> getMessages() {
		return messages;
	}
	public void setMessages(List<CircMessage> messages) {
		this.messages = messages;
	}
	/**
	 * Appends to whatever list is current, so after setMessages(null) this throws
	 * NullPointerException.
	 */
	public void addMessage ( CircMessage message ) {
		messages.add ( message );
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public int getLibraryCheckouts() {
		return libraryCheckouts;
	}
	public void setLibraryCheckouts(int libraryCheckouts) {
		this.libraryCheckouts = libraryCheckouts;
	}
	public int getTextbookCheckouts() {
		return textbookCheckouts;
	}
	public void setTextbookCheckouts(int textbookCheckouts) {
		this.textbookCheckouts = textbookCheckouts;
	}
	public int getAssetCheckouts() {
		return assetCheckouts;
	}
	public void setAssetCheckouts(int assetCheckouts) {
		this.assetCheckouts = assetCheckouts;
	}
	public int getLibraryOverdues() {
		return libraryOverdues;
	}
	public void setLibraryOverdues(int libraryOverdues) {
		this.libraryOverdues = libraryOverdues;
	}
	public int getTextbookOverdues() {
		return textbookOverdues;
	}
	public void setTextbookOverdues(int textbookOverdues) {
		this.textbookOverdues = textbookOverdues;
	}
	public int getAssetOverdues() {
		return assetOverdues;
	}
	public void setAssetOverdues(int assetOverdues) {
		this.assetOverdues = assetOverdues;
	}
	public String getLibraryFines() {
		return libraryFines;
	}
	public void setLibraryFines(String libraryFines) {
		this.libraryFines = libraryFines;
	}
	public String getTextbookFines() {
		return textbookFines;
	}
	public void setTextbookFines(String textbookFines) {
		this.textbookFines = textbookFines;
	}
	public String getAssetFines() {
		return assetFines;
	}
	public void setAssetFines(String assetFines) {
		this.assetFines = assetFines;
	}
	@XmlElementWrapper(name="patronNotes")
	@XmlElement(name="note")
	public List<String> getPatronNotes() {
		return patronNotes;
	}
	public void setPatronNotes(List<String> patronNotes) {
		this.patronNotes = patronNotes;
	}
	/**
	 * Appends to the current notes list, so after setPatronNotes(null) this throws
	 * NullPointerException.
	 */
	public void addPatronNote ( String note ) {
		patronNotes.add ( note );
	}
	/**
	 * Returns null until setPatronList is called. Under JAXB's defaults a null collection produces
	 * no patronList wrapper at all, rather than an empty one.
	 */
	@XmlElementWrapper(name="patronList")
	@XmlElement(name="patron")
	public List<PatronHitListResult> getPatronList() {
		return patronList;
	}
	public void setPatronList(List<PatronHitListResult> patronList) {
		this.patronList = patronList;
	}
}
