/*
 * Represents one hit in a search result as a JAXB-bound bean: WPESearchResult keeps a list of
 * these and marshals each one as a WS_DETAIL_ENTRY element. Each getter marked with @XmlElement
 * maps one property to one XML tag, and the children are written in the propOrder sequence, not in
 * the order the getters appear here. List properties start null and are either filled one item at
 * a time through their add methods or replaced whole through setters. clone(WPEImageData) copies
 * an element but gives the copy different image data.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the SearchResultElement for the WebPath search  results
 */
@XmlType(
	propOrder =
	{
	"score",
	"url",
	"urlId",
	"redirectURL",
	"displayURL",
	"title",
	"gradeElementary",
	"gradeMiddle",
	"gradeHigh",
	"topLevelDomain",
	"description",
	"headings",
	"imageData",
	"gradePreK_2",
	"grade3_5",
	"grade6_8",
	"grade9_12",
	"gradeContEd",
	"languageList",
	"formatType",
	"sourceType",
	"formatTypeList",
	"sourceTypeList",
	"ratingTotal",
	"ratingCount",
	"lexileMeasure"
	}
)

  
public class WPESearchResultElement implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	// The score is held as text, so no numeric ordering or range check happens here.
	private String score;
	private String url;
	private String urlId;	
    private String redirectURL;
    private String displayURL;
    private String title;
    // The grade fields are primitive ints, so an unset grade is still written as 0. The null
    // String, list and object properties are instead left out of the marshalled XML.
    private int gradeElementary;
  	private int gradeMiddle;
  	private int gradeHigh;
  	private String topLevelDomain;
  	private String description;
  	private List<String> headings;
  	private WPEImageData imageData;
  	
  	// The Lexile measure is kept as a String, so any value, including one that is not numeric,
  	// passes through unchanged.
  	private String lexileMeasure;
  	
  	private int gradePreK_2;
  	private int grade3_5;
  	private int grade6_8;
  	private int grade9_12;
  	private int gradeContEd;
  	
  	// These lists stay null until the first add call. While a list is null, no LANGUAGE,
  	// FORMAT_TYPE_LIST or SOURCE_TYPE_LIST elements are written.
  	private List<String> languageList;
    private List<String> formatTypeList;
    private List<String> sourceTypeList;
  	
  	// The single format and source type values are separate from the list forms and marshal as
  	// their own FORMAT_TYPE and SOURCE_TYPE elements. Setting one does not touch the other.
  	private String formatType;
  	private String sourceType;
  	
    // Both rating fields are primitive longs, so a hit with no ratings marshals 0 for each rather
    // than omitting them.
    private long ratingTotal;
  	private long ratingCount;
      
    @XmlElement(name = "URL")
  	public String getUrl()
  	{
          return url;
  	}
  	public void setUrl(String url)
  	{
  		this.url = url;
  	}
  	
  	
  	@XmlElement(name = "URLID")
  	public String getUrlId()
  	{
          return urlId;
  	}
  	public void setUrlId(String urlId)
  	{
  		this.urlId = urlId;
  	}
  	
  	
  	@XmlElement(name = "DISPLAYURL")
  	public String getDisplayURL()
  	{
          return displayURL;
  	}
  	public void setDisplayURL(String displayURL)
  	{
  		this.displayURL = displayURL;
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
    
    
    @XmlElement(name = "TOPLEVELDOMAIN")
    public String getTopLevelDomain() 
    {
    	return topLevelDomain;
    }
    public void setTopLevelDomain(String topLevelDomain)
    {
    	this.topLevelDomain = topLevelDomain;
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
    
    // A List property with a plain @XmlElement marshals as repeated HEADING elements with no
    // wrapper element around them.
    @XmlElement(name = "HEADING")
  	public List<String> getHeadings()
  	{
        return headings;
  	}
  	public void setHeadings(List<String> headings)
  	{
  		this.headings = headings;
  	}
  	// Appends without checking for duplicates or null, so calling it twice with the same text
  	// produces two HEADING elements.
  	public void addHeading(String heading)
  	{
  		//If headings does not exist, instantiate the new list
	    if (headings == null)
	    {
	    	headings = new ArrayList<String>();
	    }
	
	    //Add the heading to the list
	    headings.add(heading);
  	}
    
    
  	@XmlElement(name = "GRADEELM")
  	public int getGradeElementary()
  	{
          return gradeElementary;
  	}
  	public void setGradeElementary(int gradeElementary)
  	{
  		this.gradeElementary = gradeElementary;
  	}
  	
  	
  	@XmlElement(name = "GRADEMID")
  	public int getGradeMiddle()
  	{
          return gradeMiddle;
  	}
  	public void setGradeMiddle(int gradeMiddle)
  	{
  		this.gradeMiddle = gradeMiddle;
  	}
  	
  	
  	@XmlElement(name = "GRADEHIG")
  	public int getGradeHigh()
  	{
          return gradeHigh;
  	}
  	public void setGradeHigh(int gradeHigh)
  	{
  		this.gradeHigh = gradeHigh;
  	}
  	
  	
  	@XmlElement(name = "IMAGEDATA")
  	public WPEImageData getImageData()
  	{
          return imageData;
  	}
  	public void setImageData(WPEImageData imageData)
  	{
  		this.imageData = imageData;
  	}
  	
	@XmlElement(name = "GRADE_PREK_2")
	public int getGradePreK_2()
	{
  		return gradePreK_2;
  	}
  	public void setGradePreK_2(int gradePreK_2)
  	{
  		this.gradePreK_2 = gradePreK_2;
  	}
	@XmlElement(name = "GRADE_3_5")
  	public int getGrade3_5()
  	{
          return grade3_5;
  	}
  	public void setGrade3_5(int grade3_5)
  	{
  		this.grade3_5 = grade3_5;
  	}
  	@XmlElement(name = "GRADE_6_8")
  	public int getGrade6_8()
  	{
          return grade6_8;
  	}
  	public void setGrade6_8(int grade6_8)
  	{
  		this.grade6_8 = grade6_8;
  	}
  	@XmlElement(name = "GRADE_9_12")
  	public int getGrade9_12()
  	{
          return grade9_12;
  	}
  	public void setGrade9_12(int grade9_12)
  	{
  		this.grade9_12 = grade9_12;
  	}
  	@XmlElement(name = "GRADE_CONTED")
  	public int getGradeContEd()
  	{
          return gradeContEd;
  	}
  	public void setGradeContEd(int gradeContEd)
  	{
  		this.gradeContEd = gradeContEd;
  	}

  	
  	
  	
	@XmlElement(name = "SCORE")
    public String getScore()
    {
    	return score;
    }
    public void setScore(String score)
    {
    	this.score = score;
    }
    
    @XmlElement(name = "LANGUAGE")
    public List<String> getLanguageList()
    {
    	return languageList;
    }
    public void setLanguageList(List<String> language)
    {
    	this.languageList = language;
    }
    // Works like addHeading: the list is created on the first call, and later calls append in call
    // order.
    public void addLanguage(String language)
    {
        if ( languageList == null )
        {
            languageList = new ArrayList<String>();
        }

        languageList.add( language );
    }
    
    
    
    
    @XmlElement(name = "FORMAT_TYPE_LIST")
    public List<String> getFormatTypeList()
    {
        return formatTypeList;
    }
    public void setFormatTypeList(List<String> formatTypeList)
    {
        this.formatTypeList = formatTypeList;
    }
    // Builds formatTypeList lazily. It leaves the single formatType value alone, so the two can
    // disagree.
    public void addFormatType(String formatType)
    {
        if ( formatTypeList == null )
        {
            formatTypeList = new ArrayList<String>();
        }

        formatTypeList.add( formatType );
    }
    
    

    
    @XmlElement(name = "FORMAT_TYPE")
  	public String getFormatType()
  	{
        return formatType;
  	}
  	public void setFormatType(String formatType)
  	{
  		this.formatType = formatType;
  	}

  	@XmlElement(name = "SOURCE_TYPE_LIST")
    public List<String> getSourceTypeList()
    {
        return sourceTypeList;
    }
    public void setSourceTypeList(List<String> sourceTypeList)
    {
        this.sourceTypeList = sourceTypeList;
    }
    // Builds sourceTypeList lazily and leaves the single sourceType value unchanged.
    public void addSourceType(String sourceType)
    {
        if ( sourceTypeList == null )
        {
            sourceTypeList = new ArrayList<String>();
        }

        sourceTypeList.add( sourceType );
    }
    
    
    @XmlElement(name = "SOURCE_TYPE")
  	public String getSourceType()
  	{
        return sourceType;
  	}
  	public void setSourceType(String sourceType)
  	{
  		this.sourceType = sourceType;
  	}
    
    
    
    
    @XmlElement(name = "RATING_TOTAL")
  	public long getRatingTotal()
  	{
        return ratingTotal;
  	}
  	public void setRatingTotal(long ratingTotal)
  	{
  		this.ratingTotal = ratingTotal;
  	}
  	
  	
  	@XmlElement(name = "RATING_COUNT")
  	public long getRatingCount()
  	{
        return ratingCount;
  	}
  	public void setRatingCount(long ratingCount)
  	{
  		this.ratingCount = ratingCount;
  	}
    
  	
  	@XmlElement(name = "REDIRECT_URL")
  	public String getRedirectURL()
  	{
        return redirectURL;
  	}
  	public void setRedirectURL(String redirectURL)
  	{
  		this.redirectURL = redirectURL;
  	}
  	
  	
  	@XmlElement(name = "LEXILE_MEASURE")
  	public String getLexileMeasure()
  	{
        return lexileMeasure;
  	}
  	public void setLexileMeasure(String lexileMeasure)
  	{
  		this.lexileMeasure = lexileMeasure;
  	}
  	
  	
      
    
    // Object.clone makes a shallow copy, so the copy and the original share the same headings,
    // language, format type and source type lists, and an add on either one shows in both. Only
    // imageData is replaced, and only on the copy; the original keeps its own image data.
    public WPESearchResultElement clone(WPEImageData newImageData) throws WebPathManagerException
    {
    	try
    	{
    		// The class declares no override of the no-argument clone, so this calls Object.clone.
    		// That works because the class implements Cloneable.
    		WPESearchResultElement result = (WPESearchResultElement)clone();
    		result.setImageData(newImageData);
    		return result;
    	}
    	catch (Exception ex)
    	{
    		// Any failure while copying is rethrown as a WebPathManagerException that carries the
    		// caught exception, so callers handle only that one checked type.
    		throw new WebPathManagerException("Error cloning WebPath Search Result Element",ex);
    	}
    }  	    
}
