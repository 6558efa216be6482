/*
 * Extends HoldInfoRecord with the hold's site name alongside the inherited siteShortName, copying
 * it after the parent constructor has run.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HoldInfoRecord2 extends HoldInfoRecord
{

	private String siteName = null;


	public HoldInfoRecord2()
	{

	}


	/**
	 * Built by MyInfoResults2 in place of HoldInfoRecord, so its holds carry siteName.
	 */
	public HoldInfoRecord2(HoldForPatronValue holdInfoRecord) throws BaseException
	{
		super(holdInfoRecord);
		this.siteName = holdInfoRecord.getSiteName();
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
