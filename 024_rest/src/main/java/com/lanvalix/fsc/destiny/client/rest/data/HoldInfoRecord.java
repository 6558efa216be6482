/*
 * Describes one hold for XML output, with dates stored as already formatted strings and every
 * field boxed so an unset value stays null. Two constructors fill different subsets: one copies a
 * HoldForPatronValue and derives state, the other takes explicit values including canPlaceHold and
 * totalHoldableCopies. JAXB leaves null properties out of the marshalled XML, so the constructor
 * used decides which elements appear. @XmlSeeAlso registers HoldInfoRecord2 for subclass
 * instances.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacadeSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({HoldInfoRecord2.class})
public class HoldInfoRecord
{

	private Long holdID = null;
	private Long bibID = null;
	private String title = null;
	private String datePlaced = null;
	private String dateExpires = null;
	private String holdDetail = null;
	private Boolean canPlaceHold = null;
	private Integer state = null;
	private String siteShortName = null;
	private Long totalHoldableCopies = null;
	private Integer quantity = null;


	public HoldInfoRecord()
	{

	}


	// Formats datePlaced and expireDate with the locale helper from UserContext, so the strings
	// follow that locale. state comes from HoldFacadeSpecs.getHoldState using both holdID and
	// copyID rather than from the value itself. totalHoldableCopies is set to null and
	// canPlaceHold is never assigned, so neither appears in output built this way.
	public HoldInfoRecord(HoldForPatronValue holdInfoRecord) throws BaseException
	{
		LocaleHelper localeIterator = UserContext.getMyContextLocaleHelper();

		this.bibID = holdInfoRecord.getBibID();
		this.title = holdInfoRecord.getTitle();
		this.datePlaced = localeIterator.formatDate(holdInfoRecord.getDatePlaced());
		this.dateExpires = localeIterator.formatDate(holdInfoRecord.getExpireDate());
		this.holdID = holdInfoRecord.getHoldID();
		this.holdDetail = holdInfoRecord.getDisplayableStatus();
		this.state = HoldFacadeSpecs.getHoldState(holdInfoRecord.getHoldID(), holdInfoRecord.getCopyID());
		this.siteShortName = holdInfoRecord.getSiteShortName();
		this.totalHoldableCopies = null;
		this.quantity = holdInfoRecord.getQuantity();
	}


	// Takes dates already as strings and leaves bibID, title, state and siteShortName at null;
	// quantity is set to null explicitly.
	public HoldInfoRecord(Long holdID, String datePlaced, String dateExpires, String holdDetail, Boolean canPlaceHold, Long totalHoldableCopies)
	{
		this.holdID = holdID;
		this.datePlaced = datePlaced;
		this.dateExpires = dateExpires;
		this.holdDetail = holdDetail;
		this.canPlaceHold = canPlaceHold;
		this.totalHoldableCopies = totalHoldableCopies;
		this.quantity = null;
	}


	public Long getHoldID()
	{
		return holdID;
	}


	public void setHoldID(Long holdID)
	{
		this.holdID = holdID;
	}


	public String getDatePlaced()
	{
		return datePlaced;
	}

	
	public void setDatePlaced(String datePlaced)
	{
		this.datePlaced = datePlaced;
	}


	public String getDateExpires()
	{
		return dateExpires;
	}

	
	public void setDateExpires(String dateExpires)
	{
		this.dateExpires = dateExpires;
	}


	public String getHoldDetail()
	{
		return holdDetail;
	}

	
	public void setHoldDetail(String holdDetail)
	{
		this.holdDetail = holdDetail;
	}


	public Boolean getCanPlaceHold()
	{
		return canPlaceHold;
	}


	public void setCanPlaceHold(Boolean canPlaceHold)
	{
		this.canPlaceHold = canPlaceHold;
	}


	public Long getBibID()
	{
		return bibID;
	}


	public void setBibID(Long bibID)
	{
		this.bibID = bibID;
	}


	public String getTitle()
	{
		return title;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}


	// Holds whatever getHoldState returned; null when the explicit-value constructor was used.
	public Integer getState()
	{
		return state;
	}


	public void setState(Integer state)
	{
		this.state = state;
	}


	public String getSiteShortName()
	{
		return siteShortName;
	}


	public void setSiteShortName(String siteShortName)
	{
		this.siteShortName = siteShortName;
	}


	public Long getTotalHoldableCopies()
	{
		return totalHoldableCopies;
	}


	public void setTotalHoldableCopies(Long totalHoldableCopies)
	{
		this.totalHoldableCopies = totalHoldableCopies;
	}


	public Integer getQuantity()
	{
		return quantity;
	}


	public void setQuantity(Integer quantity)
	{
		this.quantity = quantity;
	}

}
