/*
 * Describes one fine for XML output: an ID, a reason, a description and an amount already turned
 * into a display string. Instances are either built empty for JAXB or copied from a
 * FineInformationValue, in which case the amount is formatted once at construction. @XmlSeeAlso
 * registers FineInfoRecord2 so JAXB can marshal subclass instances held in FineInfoRecord-typed
 * lists.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.circulation.data.FineInformationValue;
import com.lanvalix.fsc.destiny.session.common.ejb.CurrencyUnitFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.CurrencyUnitFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({FineInfoRecord2.class})
public class FineInfoRecord
{

	private Long fineID;
	private String reason;
	private String description;
	private String amountOwed;
	
	
	public FineInfoRecord()
	{
		
	}
	
	
	// Looks up CurrencyUnitFacade through EJBFactory and takes the locale helper from UserContext,
	// then maps the title to description and the fine-type description to reason. amountOwed is
	// built from the amount due and currency unit ID and stored as text, so later locale changes
	// don't reach it.
	public FineInfoRecord(FineInformationValue fineInfoRecord) throws BaseException
	{
		CurrencyUnitFacade currencyUnit = (CurrencyUnitFacade)EJBFactory.lookup(CurrencyUnitFacadeBean.class);
		LocaleHelper localeIterator = UserContext.getMyContextLocaleHelper();
		
		this.fineID = fineInfoRecord.getFineID();
		this.description = fineInfoRecord.getTitle();
		this.reason = fineInfoRecord.getFineTypeDescription();
		this.amountOwed = localeIterator.formatCurrency(currencyUnit.buildCurrencyValue(fineInfoRecord.getAmountDue(), fineInfoRecord.getCurrencyUnitID(), 1), 0);
	}
	
	
	public Long getFineID()
	{
		return fineID;
	}


	public void setFineID(Long fineID)
	{
		this.fineID = fineID;
	}


	public String getReason()
	{
		return reason;
	}


	public void setReason(String reason)
	{
		this.reason = reason;
	}


	public String getDescription()
	{
		return description;
	}


	public void setDescription(String description)
	{
		this.description = description;
	}


	public String getAmountOwed()
	{
		return amountOwed;
	}


	public void setAmountOwed(String amountOwed)
	{
		this.amountOwed = amountOwed;
	}

	
}
