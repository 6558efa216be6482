package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JobRequestVO for gen eBook report
 */
@StripInvalidXml
@XmlRootElement(name = "EBookReportJobRequest")
public class EBookReportJobRequestVO extends BaseJobRequestVO
{
   private static final long serialVersionUID = 1L;
   
   /**
    * Each From/To pair is held as two independent values with no ordering check here. Remaining
    * checkouts are kept as strings, so nothing here checks that they are numeric.
    */
   private String titleFrom;
   private String titleTo;
   private String authorFrom;
   private String authorTo;
   private String publisherFrom;
   private String publisherTo;
   private String remainingCheckoutsFrom;
   private String remainingCheckoutsTo;
   private Date dateAddedFrom;
   private Date dateAddedTo;
   private SortByFields sortByFields;

   public static enum SortByFields
   {
   	TITLE("Title"), 
   	AUTHOR("Author"), 
   	PUBLISHER("Publisher"), 
   	REMAINING_CHECKOUTS("Remaining Checkouts"),
   	DATEADDED("Date Added"), 
   	/**
   	 * Its description is the same text as Ownership.DISTRICT_SHARED's label.
   	 */
   	DISTRICT_SHARED_TITLE("District (Shared)");
		
		private String description;
		
		SortByFields(String description)
		{
			this.description = description;
		}
		
		public String getDescription()
		{
			return description;
		}
	};
	
	/**
	 * As with SortByFields, JAXB writes the constant name; the label is display text only.
	 */
	public static enum Ownership
	{
		DISTRICT_SHARED("District (Shared)"),
		MYSITE("My Site");
		
		private String label = null;

		private Ownership(String label)
		{
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}
	};
	
	/**
	 * Starts as an empty array, not null, so an unset request returns no entries. The setter still
	 * accepts null.
	 */
	private Ownership[] ownership = {};
	private Long siteIdToRun;
	
   /**
    * No-argument constructor, which JAXB needs to create the object when reading XML.
    */
   public EBookReportJobRequestVO()
   {
   	
   }
   
	/***
   * @return the titleFrom
   */
@XmlElement(name = "titleFrom")  
public String getTitleFrom()
   {
   	return titleFrom;
   }

	/***
   * @param titleFrom the titleFrom to set
   */
   public void setTitleFrom(String titleFrom)
   {
   	this.titleFrom = titleFrom;
   }

	/***
   * @return the titleTo
   */
   @XmlElement(name = "titleTo")  
   public String getTitleTo()
   {
   	return titleTo;
   }

	/***
   * @param titleTo the titleTo to set
   */
   public void setTitleTo(String titleTo)
   {
   	this.titleTo = titleTo;
   }

	/***
   * @return the authorFrom
   */
   @XmlElement(name = "authorFrom")  
   public String getAuthorFrom()
   {
   	return authorFrom;
   }

	/***
   * @param authorFrom the authorFrom to set
   */
   public void setAuthorFrom(String authorFrom)
   {
   	this.authorFrom = authorFrom;
   }

	/***
   * @return the authorTo
   */
   @XmlElement(name = "authorTo")  
   public String getAuthorTo()
   {
   	return authorTo;
   }

	/***
   * @param authorTo the authorTo to set
   */
   public void setAuthorTo(String authorTo)
   {
   	this.authorTo = authorTo;
   }

	/***
   * @return the publisherFrom
   */
   @XmlElement(name = "publisherFrom")  
   public String getPublisherFrom()
   {
   	return publisherFrom;
   }

	/***
   * @param from the publisherFrom to set
   */
   public void setPublisherFrom(String from)
   {
   	this.publisherFrom = from;
   }

	/***
   * @return the publisherTo
   */
   @XmlElement(name = "publisherTo")  
   public String getPublisherTo()
   {
   	return publisherTo;
   }

	/***
   * @param to the publisherTo to set
   */
   public void setPublisherTo(String to)
   {
   	this.publisherTo = to;
   }

	/***
   * @return the remainingCheckoutsFrom
   */
   @XmlElement(name = "remainingCheckoutsFrom")  
   public String getRemainingCheckoutsFrom()
   {
   	return remainingCheckoutsFrom;
   }

	/***
   * @param remainingCheckoutsFrom the remainingCheckoutsFrom to set
   */
   public void setRemainingCheckoutsFrom(String remainingCheckoutsFrom)
   {
   	this.remainingCheckoutsFrom = remainingCheckoutsFrom;
   }

	/***
   * @return the remainingCheckoutsTo
   */
   @XmlElement(name = "remainingCheckoutsTo")  
   public String getRemainingCheckoutsTo()
   {
   	return remainingCheckoutsTo;
   }

	/***
   * @param remainingCheckoutsTo the remainingCheckoutsTo to set
   */
   public void setRemainingCheckoutsTo(String remainingCheckoutsTo)
   {
   	this.remainingCheckoutsTo = remainingCheckoutsTo;
   }

	/***
   * @return the dateAddedFrom
   */
   @XmlElement(name = "dateAddedFrom")  
   public Date getDateAddedFrom()
   {
   	return dateAddedFrom;
   }

	/***
   * @param dateAddedFrom the dateAddedFrom to set
   */
   public void setDateAddedFrom(Date dateAddedFrom)
   {
   	this.dateAddedFrom = dateAddedFrom;
   }

	/***
   * @return the dateAddedTo
   */
   @XmlElement(name = "dateAddedTo")  
   public Date getDateAddedTo()
   {
   	return dateAddedTo;
   }

	/***
   * @param dateAddedTo the dateAddedTo to set
   */
   public void setDateAddedTo(Date dateAddedTo)
   {
   	this.dateAddedTo = dateAddedTo;
   }

	/***
   * @return the sortByFields
   */
   @XmlElement(name = "sortByFields")  
   public SortByFields getSortByFields()
   {
   	return sortByFields;
   }

	/***
   * @param sortByFields the sortByFields to set
   */
   public void setSortByFields(SortByFields sortByFields)
   {
   	this.sortByFields = sortByFields;
   }

	/***
   * @return the ownership
   */
   @XmlElement(name = "ownership")  
   public Ownership[] getOwnership()
   {
   	return ownership;
   }

	/***
   * @param ownership the ownership to set
   */
   public void setOwnership(Ownership[] ownership)
   {
   	this.ownership = ownership;
   }

	/***
   * @param siteIdToRun the siteIdToRun to set
   */
   @XmlElement(name = "siteIdToRun")  
   public void setSiteIdToRun(Long siteIdToRun)
   {
   	this.siteIdToRun = siteIdToRun;
   }
   
   /**
    * The siteIdToRun element is mapped on the setter, so this getter carries no annotation. Only
    * one accessor of the pair should be annotated.
    */
   public Long getSiteIdToRun()
   {
   	return siteIdToRun;
   }
}
