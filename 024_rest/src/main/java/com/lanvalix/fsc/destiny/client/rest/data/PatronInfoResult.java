/*
 * Extends the MyInfoResults2 payload with patron notes, asset checkouts, a success flag and an
 * optional list of patron hits, serialized as "patronInfoResult". The full constructor first lets
 * the superclass fill its fields from the session proxy and patron value, then sets the picture
 * path and converts each note and checkout. The no-argument form, which patronNotFound also
 * returns, leaves success false and both lists empty.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

// Marshalling class
@XmlRootElement(name="patronInfoResult")
public class PatronInfoResult extends MyInfoResults2 {

	private List<NoteResult> notes = new ArrayList<NoteResult>();
	private List<TitleRecord> assetCheckOuts = new ArrayList<TitleRecord>();
	private boolean success;
	/**
	 * Starts null, unlike the other lists, so JAXB omits its wrapper until setPatronList supplies
	 * a list.
	 */
	private List<PatronHitListResult> patronList;

	public PatronInfoResult() {
		this.success = false;
	}

	/**
	 * success is not set here, so it stays false until a caller invokes setSuccess.
	 */
	public PatronInfoResult(SessionStoreProxy p, PatronInfoValue pv) throws BaseException {
		super(p,pv);
		// Sets the picture path only when a name is present: "a.png" becomes
		// "/imagestore/patrons/a.png".
		if(!StringHelper.isEmpty(pv.getPatronInfoValue().getPictureName())){
    		this.setPictureName("/imagestore/patrons" + "/" + pv.getPatronInfoValue().getPictureName());
    	}    
		
		// The cast through a raw List is unchecked, so an element that is not a NoteRecord throws
		// ClassCastException inside this loop.
		for(NoteRecord nv: (List<NoteRecord>) (List) pv.getPatronNotes()){
			this.notes.add(new NoteResult(nv));
		}
		
		// Each checkout becomes a TitleRecord built with the same session proxy passed to the
		// superclass.
		for(CopyInfoBean cp: (List<CopyInfoBean>) (List) pv.getAssetCheckouts()){
			assetCheckOuts.add(new TitleRecord(p, cp));
		}
	}
	
	public static PatronInfoResult patronNotFound(){
		return new PatronInfoResult();
	}

	@XmlElementWrapper(name="notes")
	@XmlElement(name="note")
	public List<NoteResult> getNotes() {
		return notes;
	}
	public void setNotes(List<NoteResult> notes) {
		this.notes = notes;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public boolean isSuccess() {
		return success;
	}

	@XmlElementWrapper(name="assetCheckOuts")
	@XmlElement(name="titleRecord")
	public List<TitleRecord> getAssetCheckOuts() { return assetCheckOuts; }
	public void setAssetCheckOuts(List<TitleRecord> assetCheckOuts) { this.assetCheckOuts = assetCheckOuts; }
	
    @XmlElementWrapper(name="patronList")
    @XmlElement(name="patron")
    public List<PatronHitListResult> getPatronList() { return patronList; }
    public void setPatronList( List<PatronHitListResult> patronList ){ this.patronList = patronList; }
}
