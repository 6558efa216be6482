/*
 * Builds a patron's account summary for XML output from a PatronInfoValue: names, holds,
 * checkouts, fines and a formatted total of the amounts owed. The constructor walks each source
 * list once, turning every entry into a record through the protected construct methods, which
 * MyInfoResults2 overrides to produce richer record types without repeating the loops. Lists are
 * marshalled inside holds, checkouts and fines wrapper elements, and @XmlSeeAlso lets JAXB handle
 * MyInfoResults2 where this type is declared.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.FineInformationValue;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement
@XmlSeeAlso({MyInfoResults2.class})
public class MyInfoResults
{

	private String firstName;
	private String lastName;
	private String fineTotalString;
	private List<HoldInfoRecord> holds = new ArrayList<HoldInfoRecord>();
	private List<TitleRecord> checkOuts = new ArrayList<TitleRecord>();
	private List<FineInfoRecord> fines = new ArrayList<FineInfoRecord>();


	public MyInfoResults()
	{

	}


	// The double cast through raw List lets each collection be iterated as the named element type
	// without a compile-time check, so an element of another type fails with ClassCastException
	// inside its loop; the annotation silences that warning.
	@SuppressWarnings("unchecked")
	public MyInfoResults(SessionStoreProxy sessionData,
	        PatronInfoValue patronInfoValue) throws BaseException
	{
		LocaleHelper localeIterator = UserContext.getMyContextLocaleHelper();

		this.firstName = patronInfoValue.getPatronInfoValue().getPatronValue().getFirstName();
		this.lastName = patronInfoValue.getPatronInfoValue().getPatronValue().getLastName();

		// Calls the overridable constructHoldInfoRecord from the constructor, so in a subclass the
		// override runs before the subclass's own field initializers and must not rely on them.
		for (HoldForPatronValue holdValue : (List<HoldForPatronValue>) (List) patronInfoValue.getHolds())
		{
			this.holds.add(this.constructHoldInfoRecord(holdValue));
		}

		// Library checkouts are added before Lanvalix eBook checkouts, and both share one list in
		// that order.
		for (CopyInfoBean checkoutValue : (List<CopyInfoBean>) (List) patronInfoValue.getLibraryCheckouts())
		{
			this.checkOuts.add(this.constructTitleRecord(sessionData, checkoutValue));
		}
		
		for (CopyInfoBean checkoutValue : (List<CopyInfoBean>) (List) patronInfoValue.getLanvalixEBookCheckouts())
		{
			this.checkOuts.add(this.constructTitleRecord(sessionData, checkoutValue));
		}

		// Sums raw getAmountDue values before any formatting: fines of 150 and 250 give 400,
		// formatted once with the locale's fine currency code rather than each fine's currency
		// unit ID. With no fines the total is 0.
		long amountOfAllOwedFines = 0;

		for (FineInformationValue fineValue : (List<FineInformationValue>) (List) patronInfoValue.getFines())
		{
			this.fines.add(this.constructFineInfoRecord(fineValue));
			amountOfAllOwedFines += fineValue.getAmountDue();
		}

		this.fineTotalString = localeIterator.formatCurrency(
		        new CurrencyValue(new Long(amountOfAllOwedFines),
		                localeIterator.getFineCurrencyCharacterCode()),
		        1);
	}


	// Hooks that subclasses override to change the record type; the base versions return
	// TitleRecord, FineInfoRecord and HoldInfoRecord.
	protected TitleRecord constructTitleRecord(SessionStoreProxy sessionData, CopyInfoBean checkoutValue) throws BaseException
	{
		return new TitleRecord(sessionData, checkoutValue);
	}


	protected FineInfoRecord constructFineInfoRecord(FineInformationValue fineValue) throws BaseException
	{
		return new FineInfoRecord(fineValue);
	}


	protected HoldInfoRecord constructHoldInfoRecord(HoldForPatronValue holdValue) throws BaseException
	{
		return new HoldInfoRecord(holdValue);
	}


	@XmlElementWrapper(name = "holds")
	@XmlElement(name = "holdRecord")
	public List<HoldInfoRecord> getHolds()
	{
		return holds;
	}


	public void setHolds(List<HoldInfoRecord> holds)
	{
		this.holds = holds;
	}


	@XmlElementWrapper(name = "checkouts")
	@XmlElement(name = "titleRecord")
	public List<TitleRecord> getCheckOuts()
	{
		return checkOuts;
	}


	public void setCheckOuts(List<TitleRecord> checkOuts)
	{
		this.checkOuts = checkOuts;
	}


	@XmlElementWrapper(name = "fines")
	@XmlElement(name = "fineRecord")
	public List<FineInfoRecord> getFines()
	{
		return fines;
	}


	public void setFines(List<FineInfoRecord> fines)
	{
		this.fines = fines;
	}


	public String getFirstName()
	{
		return firstName;
	}


	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}


	public String getLastName()
	{
		return lastName;
	}


	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}


	public String getFineTotalString()
	{
		return fineTotalString;
	}


	public void setFineTotalString(String fineTotalString)
	{
		this.fineTotalString = fineTotalString;
	}

}
