/*
 * Declares the value-object contract for a record keyed by a site ID and a bib ID. It combines the
 * EntityVO contract with Serializable, and exposes some properties read-only and others
 * read-write.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface SiteBibVO extends EntityVO, Serializable
{
	/**
	 * Collection type, creation time, hide flag and available count have getters only, so callers
	 * of this interface cannot change them.
	 */
	int getCollectionType();

	Long getSiteID();
	void setSiteID(Long aSiteID);

	Long getBibID();
	void setBibID(Long aBibID);

	Timestamp getCreated();
	
	boolean isHideFromPatron();

	Long getMediaCircTypeID();
	void setMediaCircTypeID(Long mediaCircTypeID_);

	Long getAvailableCount();

	/**
	 * There are five numbered suggestion slots, each a Long with its own setter.
	 * getSuggestionsLastUpdated is a separate timestamp that can also be set.
	 */
	Long getSuggestedBibID1();
	void setSuggestedBibID1(Long suggestedBibID1);
	


	Long getSuggestedBibID2();
	void setSuggestedBibID2(Long suggestedBibID2);
	


	Long getSuggestedBibID3();
	void setSuggestedBibID3(Long suggestedBibID3);
	


	Long getSuggestedBibID4();
	void setSuggestedBibID4(Long suggestedBibID4);
	


	Long getSuggestedBibID5();
	void setSuggestedBibID5(Long suggestedBibID5);
	

	Timestamp getSuggestionsLastUpdated();
	void setSuggestionsLastUpdated(Timestamp suggestionsLastUpdated);

	/**
	 * The key is typed only as Serializable, so this interface gives callers no concrete key type.
	 */
	Serializable getPK();

	Long getHoldTitleGroupID();
	void setHoldTitleGroupID(Long holdTitleGroupID);
}
