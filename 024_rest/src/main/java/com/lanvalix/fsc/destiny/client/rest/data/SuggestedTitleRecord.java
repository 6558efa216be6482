/*
 * JAXB bean for a suggested title, built either empty with blank bibID and title, or from a
 * KeywordSearchRecord.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class SuggestedTitleRecord {
	
	private String bibID = "";
	private String title = "";
	private int materialType;
	
	public SuggestedTitleRecord() {
	}
	
	public SuggestedTitleRecord(KeywordSearchRecord keywordSearchRecord) {
	    // A null record ID becomes "" rather than "null"; otherwise its toString is used, so an ID
	    // of 42 gives "42". The title is copied as given and may be null, which getTitle passes
	    // through StringHelper.convertNullToBlank.
	    this.bibID = keywordSearchRecord.getRecID() == null ? "" : keywordSearchRecord.getRecID().toString();
	    this.title = keywordSearchRecord.getTitle();
	    this.materialType = keywordSearchRecord.getBibType(); 
	}

	public String getBibID() {
		return StringHelper.convertNullToBlank(bibID);
	}

	public void setBibID(String bibID) {
		this.bibID = bibID;
	}

	public String getTitle() {
		return StringHelper.convertNullToBlank(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
}
