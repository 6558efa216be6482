/*
 * Plain JAXB bean for one item: title, barcode, cover URL, due date as a string, bib ID and
 * material type, all set through setters with nothing derived.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ItemInfo
{
	private String title;
	private String barcode;
	private String coverURL;
	private String dueDate;
	private Long bibID;
	/**
	 * Primitive, so it reads 0 and is always marshalled when never set, whereas the boxed bibID
	 * stays null and is left out.
	 */
	private int materialType;

	
	public String getTitle()
	{
		return title;
	}

	
	public void setTitle(String title)
	{
		this.title = title;
	}


	public String getBarcode()
	{
		return barcode;
	}

	
	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}


	public String getCoverURL()
	{
		return coverURL;
	}

	
	public void setCoverURL(String coverURL)
	{
		this.coverURL = coverURL;
	}


	public String getDueDate()
	{
		return dueDate;
	}

	
	public void setDueDate(String dueDate)
	{
		this.dueDate = dueDate;
	}


	public Long getBibID()
	{
		return bibID;
	}


	public void setBibID(Long bibID)
	{
		this.bibID = bibID;
	}


	public int getMaterialType()
	{
		return materialType;
	}


	public void setMaterialType(int materialType)
	{
		this.materialType = materialType;
	}

}
