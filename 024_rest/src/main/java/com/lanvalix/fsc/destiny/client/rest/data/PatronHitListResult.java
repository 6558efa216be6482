/*
 * Summarises one patron for a hit list. The name, grade and ID come from the patron value, and the
 * barcode and homeroom come from that patron's record at a given site. If the patron has no record
 * at that site, every field stays null.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.SitePatronDisplayInfoVO;
import com.lanvalix.fsc.destiny.util.DisplayFormatter;

public class PatronHitListResult {

	String lastFirstMiddleName;
	String barcode;
	String homeroom;
	String gradeLevel;
    String patronPictureFileName;
	Long patronID;

	/**
	 * No-argument form; every field stays null.
	 */
	public PatronHitListResult() {}
	
	public PatronHitListResult(FindSitePatronValue patronValue, Long siteId) {

		// A null result ends construction early, so no field is filled, not even the name.
		SitePatronDisplayInfoVO displayInfo = patronValue.getSitePatronBySiteIDVO(siteId,false);
		if (displayInfo == null)
			return;

		// First, middle and last name go to DisplayFormatter with a trailing true flag, and the
		// formatted string is stored as the display name.
		lastFirstMiddleName = DisplayFormatter.formatPatronName(patronValue.getFirstName(),
					patronValue.getMiddleName(), patronValue.getLastName(), true);
		barcode = displayInfo.getPatronBarcode();
		homeroom = displayInfo.getHomeroom();
		gradeLevel = patronValue.getGradeLevel();
		patronID = patronValue.getPatronID();

		// The picture path is built only for a non-empty picture name: "p12.jpg" gives
		// "/imagestore/patrons/p12.jpg"; otherwise the field stays null.
		if(!StringHelper.isEmpty(patronValue.getPictureName())){
    		patronPictureFileName = "/imagestore/patrons" + "/" + patronValue.getPictureName();
    	}    
	}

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

	public String getHomeroom() {
		return homeroom;
	}

	public void setHomeroom(String homeroom) {
		this.homeroom = homeroom;
	}

	public String getGradeLevel() {
      return gradeLevel;
    }

    public void setGradeLevel(String gradeLevel) {
      this.gradeLevel = gradeLevel;
    }

	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}

    public String getPatronPictureFileName() { return patronPictureFileName; }
    public void setPatronPictureFileName(String patronPictureFileName) { this.patronPictureFileName = patronPictureFileName; }

}
