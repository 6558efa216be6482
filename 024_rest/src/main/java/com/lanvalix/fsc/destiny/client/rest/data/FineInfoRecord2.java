/*
 * Extends FineInfoRecord with the fine's site name, copied from the FineInformationValue after the
 * parent constructor has filled the shared fields.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.circulation.data.FineInformationValue;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FineInfoRecord2 extends FineInfoRecord
{

	private String siteName;
	
	
	public FineInfoRecord2()
	{
		
	}
	
	
	/**
	 * Any BaseException from the parent constructor propagates before siteName is read.
	 */
	public FineInfoRecord2(FineInformationValue fineInfoRecord) throws BaseException
	{
		super(fineInfoRecord);
		this.siteName = fineInfoRecord.getSiteName();
	}
	
	
	public String getSiteName()
	{
		return siteName;
	}

	
	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}
	

}
