/*
 * Describes one grade choice offered with a search result as a JAXB bean. WPESearchResult collects
 * these in its gradeLimiterElement list and marshals each one as GRADEOPTION, with GRADEMAP,
 * DESCRIPTION and SELECTED written in that order.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the SearchResultGradeLimiterElement for the WebPath search results
 */
@XmlType(
	propOrder =
	{
	"gradeMap",
	"description",
	"selected"
	}
)

  
public class WPESearchResultGradeElement implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String gradeMap;
	private String description;
	// selected is an Integer that defaults to null. Until it is set, no SELECTED element is
	// written.
	private Integer selected = null;
  
  
  	@XmlElement(name = "GRADEMAP")
  	public String getGradeMap()
  	{
  		return gradeMap;
  	}
  	public void setGradeMap(String gradeMap)
  	{
  		this.gradeMap = gradeMap;
  	}

    
    @XmlElement(name = "DESCRIPTION")
    public String getDescription()
    {
    	return description;
    }
    public void setDescription(String description)
    {
    	this.description = description;
    }
    

    @XmlElement(name = "SELECTED")
    public Integer getSelected()
    {
    	return selected;
    }
    public void setSelected(Integer selected)
    {
    	this.selected = selected;
    }
}
