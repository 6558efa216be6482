/*
 * Extends the account summary with a picture name, a barcode and a separate list of textbook
 * checkouts, and swaps in FineInfoRecord2 and HoldInfoRecord2 so fines and holds also carry site
 * names. The root element is named myInfoResults, the same name JAXB derives for the parent class
 * by default.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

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

@XmlRootElement(name="myInfoResults")
public class MyInfoResults2 extends MyInfoResults
{

	private List<TitleRecord> textbookCheckOuts = new ArrayList<TitleRecord>();
	private String pictureName;
	private String barcode;
	
	public MyInfoResults2()
	{
		
	}
	
	
	@SuppressWarnings("unchecked")
	public MyInfoResults2(SessionStoreProxy sessionData, PatronInfoValue patronInfoValue) throws BaseException 
	{
		// textbookCheckOuts is initialized only after super returns, so the textbook loop must
		// stay after this call; the overrides below already run inside it.
		super(sessionData, patronInfoValue);
		
		String pictureName = patronInfoValue.getPatronInfoValue().getPictureName();
		this.setPictureName(pictureName);
		
		String barcode = patronInfoValue.getPatronInfoValue().getBarcode();
		this.setBarcode(barcode);
		
		for (CopyInfoBean checkoutValue : (List<CopyInfoBean>) (List) patronInfoValue.getTextbookCheckouts())
		{
			// Builds TitleRecord directly rather than through constructTitleRecord, so overriding
			// that hook doesn't change textbook entries.
			this.textbookCheckOuts.add(new TitleRecord(sessionData,checkoutValue));
		}
	}
	
	
	/**
	 * Return type narrowed to FineInfoRecord2; the parent still stores it in its
	 * List<FineInfoRecord>.
	 */
	@Override
	protected FineInfoRecord2 constructFineInfoRecord(FineInformationValue fineValue) throws BaseException
	{
		return new FineInfoRecord2(fineValue);
	}
	
	
	@Override
	protected HoldInfoRecord2 constructHoldInfoRecord(HoldForPatronValue holdValue) throws BaseException
	{
		return new HoldInfoRecord2(holdValue);
	}
	
	
    @XmlElementWrapper(name="textbookCheckOuts")
    @XmlElement(name="titleRecord")
    public List<TitleRecord> getTextbookCheckOuts()
    {
	    return textbookCheckOuts;
    }

	
    public void setTextbookCheckOuts(List<TitleRecord> textbookCheckOuts)
    {
    	this.textbookCheckOuts = textbookCheckOuts;
    }


	public String getPictureName()
	{
		return pictureName;
	}


	public void setPictureName(String pictureName)
	{
		this.pictureName = pictureName;
	}


	public String getBarcode()
	{
		return barcode;
	}


	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}
	
	

}
