/*
 * Carries one spotlight entry as a JAXB document rooted at WPEDOC, the same root name
 * WPESearchResult uses, so the root tag alone does not tell the two documents apart. Children are
 * written in propOrder sequence: the spotlight IDs, the text fields and image names, then the
 * EXTERNALLINKS wrapper. The next and previous IDs let a caller step to neighbouring spotlights.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the SpotlightResult POJO
 */
@XmlRootElement(name = "WPEDOC")
@XmlType(
	propOrder = 
		{
		  "spotlightID",
		  "nextSpotlightID",
		  "prevSpotlightID",
		  "title",
		  "heading",
		  "imageFileName",
		  "imageLinkFileName",
		  "description",
		  "externalLinks"
		}
)

  
public class WPESpotlightResult implements Serializable
{
  	private static final long serialVersionUID = 1L;
  	// The IDs are Long objects, so a missing next or previous spotlight can stay null and its
  	// element is then left out.
  	private Long spotlightID;
  	private Long nextSpotlightID;
  	private Long prevSpotlightID;
  	private String title;
  	private String heading;
  	private String imageFileName;
  	private String imageLinkFileName;
  	private String description;
  	private WPEExternalLinks externalLinks;
  	
  	

	@XmlElement(name = "SID")
	public Long getSpotlightID()
	{
      return spotlightID;
	}
	public void setSpotlightID(Long spotlightID)
	{
		this.spotlightID = spotlightID;
	}
		
	
	@XmlElement(name = "NEXTSID")
	public Long getNextSpotlightID()
	{
      return nextSpotlightID;
	}
	public void setNextSpotlightID(Long nextSpotlightID)
	{
		this.nextSpotlightID = nextSpotlightID;
	}
	
	
	@XmlElement(name = "PREVSID")
	public Long getPrevSpotlightID()
	{
      return prevSpotlightID;
	}
	public void setPrevSpotlightID(Long prevSpotlightID)
	{
		this.prevSpotlightID = prevSpotlightID;
	}
	
  	
  	@XmlElement(name = "TITLE")
    public String getTitle()
    {
    	return title;
    }
    public void setTitle(String title)
    {
    	this.title = title;
    }
    
    
    @XmlElement(name = "HEADING")
    public String getHeading()
    {
    	return heading;
    }
    public void setHeading(String heading)
    {
    	this.heading = heading;
    }
    
    
    @XmlElement(name = "IMAGE")
    public String getImageFileName()
    {
    	return imageFileName;
    }
    public void setImageFileName(String imageFileName)
    {
    	this.imageFileName = imageFileName;
    }
    
    @XmlElement(name = "IMAGELINK")
    public String getImageLinkFileName()
    {
    	return imageLinkFileName;
    }
    public void setImageLinkFileName(String imageLinkFileName)
    {
    	this.imageLinkFileName = imageLinkFileName;
    }
    
    
    // Although the setter comes before the getter here, the annotation on the getter and the
    // propOrder entry decide where DESCRIPTION is written.
    public void setDescription(String description)
    {
    	this.description = description;
    }
    @XmlElement(name = "DESCRIPTION")
    public String getDescription()
    {
    	return description;
    }
    

    @XmlElement(name = "EXTERNALLINKS")
	public WPEExternalLinks getExternalLinks()
	{
	  return externalLinks;
	}
	public void setExternalLinks(WPEExternalLinks externalLinks)
	{
  		this.externalLinks = externalLinks;
	}
	
	// Creates the EXTERNALLINKS wrapper on first use and then appends to the list the wrapper
	// returns. This relies on getExternalLink() giving back a list that accepts additions. Values
	// are added in call order, and duplicates are kept.
	public void addExternalLink(WPEURLStringValue value)
	{
		// If externalLinks does not exist, instantiate the new wrapper
	    if (externalLinks == null)
	    {
	  		externalLinks = new WPEExternalLinks();
	    }
		externalLinks.getExternalLink().add(value);		
	}
}
