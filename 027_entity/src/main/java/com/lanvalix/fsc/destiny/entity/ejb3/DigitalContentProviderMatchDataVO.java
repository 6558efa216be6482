/*
 * Defines a value-object contract with paired getters and setters for one
 * DigitalContentProviderMatchData record, plus initialize and merge methods that take that entity
 * and may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

public interface DigitalContentProviderMatchDataVO extends EntityVO {

	Long getDigitalContentProviderMatchDataID();

	void setDigitalContentProviderMatchDataID(Long digitalContentProviderMatchDataID);
	
	Long getDigitalContentProviderID();

	void setDigitalContentProviderID(Long digitalContentProviderID);

	/**
	 * Bib type, tag number and subfield are primitives, so unlike the Long IDs they cannot hold
	 * null.
	 */
	int getBibType();

	void setBibType(int bibType);

	int getTagNumber();

	void setTagNumber(int tagNumber);

	char getSubfield();

	void setSubfield(char subfield);

	String getDetectionData();

	void setDetectionData(String detectionData);

	void initialize(DigitalContentProviderMatchData obj) throws BaseException;

	void merge(DigitalContentProviderMatchData obj) throws BaseException;
}
