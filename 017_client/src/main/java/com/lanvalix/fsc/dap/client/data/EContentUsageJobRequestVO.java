package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JobRequestVO for gen eContent usage report
 */
@StripInvalidXml
@XmlRootElement(name = "EContentUsageJobRequest")
public class EContentUsageJobRequestVO extends BaseJobRequestVO
{
	/**
	 * JAXB writes the constant name, not the description. ALL is a value in its own right,
	 * distinct from a null contentType.
	 */
	public static enum ContentType
	{
		ALL("All"),
		EBOOKS("eBooks"),
		DIGITAL_RESOURCES("Digital Resources"),
		AUDIO_BOOKS("Lanvalix Audiobooks");
		
		private String description;
		
		ContentType(String description)
		{
			this.description = description;
		}
		
		public String getDescription()
		{
			return description;
		}
	}
	
	/**
	 * As with ContentType, the XML carries the constant name, and ALL is distinct from null.
	 */
	public static enum CheckoutType
	{
		ALL("All"),
		ONLINE("Online"),
		DOWNLOAD("Download"),
		READ_PLAY_ONLINE("Read/Play Online");
		
		private String description;
		
		CheckoutType(String description)
		{
			this.description = description;
		}
		
		public String getDescription()
		{
			return description;
		}
	};
	
   private static final long serialVersionUID = 1L;
   
   /**
    * Date objects are mutable and are stored as passed in. Changing a Date after setting it
    * changes this request.
    */
   private Date dateFrom;
   private Date dateTo;
   
   private ContentType contentType; // eBooks, All, etc.
   private CheckoutType checkoutType; // Download, Online, etc.
   private Long patronTypeId;
   private String lastNameFrom;
   private String lastNameTo;

   private Long siteIdToRun;

   /**
    * No-argument constructor required by JAXB.
    */
   public EContentUsageJobRequestVO()
   {
   }
   
	/***
   * @return the dateFrom
   */
@XmlElement(name = "dateFrom")  
public Date getDateFrom()
   {
   	return dateFrom;
   }

	/***
   * @param dateFrom the dateFrom to set
   */
   public void setDateFrom(Date dateFrom)
   {
   	this.dateFrom = dateFrom;
   }

	/***
   * @return the dateTo
   */
@XmlElement(name = "dateTo")  
public Date getDateTo()
   {
   	return dateTo;
   }
   
	/***
   * @param dateTo the dateTo to set
   */
   public void setDateTo(Date dateTo)
   {
   	this.dateTo = dateTo;
   }

	/***
   * @return the contentType
   */
@XmlElement(name = "contentType")  
public
   ContentType getContentType()
   {
   	return contentType;
   }
   
	/***
   * @param contentType the contentType to set
   */
   public void setContentType(ContentType contentType)
   {
   	this.contentType = contentType;
   }

	/***
   * @return the checkoutType
   */
   @XmlElement(name = "checkoutType")  
   public CheckoutType getCheckoutType()
   {
   	return checkoutType;
   }

	/***
   * @param checkoutType the checkoutType to set
   */
   public void setCheckoutType(CheckoutType checkoutType)
   {
   	this.checkoutType = checkoutType;
   }

	/***
   * @return the patronTypeId
   */
@XmlElement(name = "patronTypeId")  
public Long getPatronTypeId()
   {
   	return patronTypeId;
   }

	/***
   * @param patronTypeId the patronTypeId to set
   */
   public void setPatronTypeId(Long patronTypeId)
   {
   	this.patronTypeId = patronTypeId;
   }

	/***
   * @return the lastNameFrom
   */
@XmlElement(name = "lastNameFrom")  
public String getLastNameFrom()
   {
   	return lastNameFrom;
   }

	/***
   * @param lastNameFrom the lastNameFrom to set
   */
   public void setLastNameFrom(String lastNameFrom)
   {
   	this.lastNameFrom = lastNameFrom;
   }

	/***
   * @return the lastNameTo
   */
@XmlElement(name = "lastNameTo")  
public String getLastNameTo()
   {
   	return lastNameTo;
   }

	/***
   * @param lastNameTo the lastNameTo to set
   */
   public void setLastNameTo(String lastNameTo)
   {
   	this.lastNameTo = lastNameTo;
   }

	/***
   * @return the siteIdToRun
   */
@XmlElement(name = "siteIdToRun")  
public Long getSiteIdToRun()
   {
   	return siteIdToRun;
   }

	/***
   * @param siteIdToRun the siteIdToRun to set
   */
   public void setSiteIdToRun(Long siteIdToRun)
   {
   	this.siteIdToRun = siteIdToRun;
   }
}
