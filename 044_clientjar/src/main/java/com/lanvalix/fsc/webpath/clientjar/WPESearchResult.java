package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the SearchResult POJO
 */
@XmlRootElement(name = "WPEDOC")
@XmlType(
	propOrder =
	{
	"keywordsInvalid",
	"firstHit",
	"hitsReturned",	
	"hitsTotal",
	"headingText",
	"searchPhrase",
	"gradeLevelDesc",
	"gradeLimiterElement",
	"domainElement",
	"searchResultElement",
	"suggestionWrapper",
	"formatTypeList",
	"sourceTypeList",
	"languageList",
	"topicList",
	"domainList",
	"lexileList",
	"gradeList",
	"allowGradeLimiting",
	"defaultPrek_2",
	"default3_5",
	"default6_8",
	"default9_12",
	"defaultContEd"
	}
)

  
public class WPESearchResult implements Serializable
{
  	// propOrder lists the property names taken from the getters, not the XML names. Renaming a
  	// getter means updating propOrder too, or JAXB rejects the class when the context is built.
  	// WPESpotlightResult uses the same WPEDOC root name, so the root tag alone does not tell which
  	// class a document maps to.
  	private static final long serialVersionUID = 1L;
  	// The int and boolean properties are always written, as 0 or false when never set. The
  	// nullable properties below are left out of the XML while they are null.
  	private int firstHit;
  	private int hitsReturned;
  	private int hitsTotal;
  	private boolean keywordsInvalid;
  	private String headingText;
  	private String searchPhrase;
  	private String gradeLevelDesc;
  	// Each list stays null until its first add or setter call. Its getter may therefore return
  	// null, and then no element is written for it.
  	private List<WPESearchResultGradeElement> gradeLimiterElement;
  	private List<WPEResultDomainElement>domainElement;
  	private List<WPESearchResultElement> searchResultElement;
  	private WPESuggestionWrapper suggestionWrapper;
  	private List<WPELimiterValue> formatTypeList;
	private List<WPELimiterValue> sourceTypeList;
	private List<WPELimiterValue> languageList;
	private List<WPELimiterValue> topicList;
	private List<WPELimiterValue> domainList;
	private List<WPELimiterValue> lexileList;
	private List<WPELimiterValue> gradeList;
	
	// Boolean rather than boolean, so null can mean "not sent". A null value leaves the element
	// out, while FALSE writes it.
	private Boolean allowGradeLimiting = null;
	private Boolean defaultPrek_2 = null;
	private Boolean default3_5 = null;
	private Boolean default6_8 = null;
	private Boolean default9_12 = null;
	private Boolean defaultContEd = null; 
  
  
  	@XmlElement(name = "FIRSTHIT")
  	public int getFirstHit()
  	{
  		return firstHit;
  	}
  	public void setFirstHit(int firstHit)
  	{
  		this.firstHit = firstHit;
  	}
  	
  	
  	@XmlElement(name = "HITSRETURNED")
  	public int getHitsReturned()
  	{
  		return hitsReturned;
  	}
  	public void setHitsReturned(int hitsReturned)
  	{
  		this.hitsReturned = hitsReturned;
  	}
  	
  	
  	@XmlElement(name = "HITSTOTAL")
  	public int getHitsTotal()
  	{
  		return hitsTotal;
  	}
  	public void setHitsTotal(int hitsTotal)
  	{
  		this.hitsTotal = hitsTotal;
  	}
  	
  	    
    @XmlElement(name = "HEADINGTEXT")
    public String getHeadingText()
    {
    	return headingText;
    }
    public void setHeadingText(String headingText)
    {
    	this.headingText = headingText;
    }
    
    
    @XmlElement(name = "SEARCHPHRASE")
    public String getSearchPhrase() 
    {
    	return searchPhrase;
    }
    public void setSearchPhrase(String searchPhrase)
    {
    	this.searchPhrase = searchPhrase;
    }
    
	  
    @XmlElement(name = "KEYWORDSINVALID")
    public boolean isKeywordsInvalid() 
    {
    	return keywordsInvalid;
    }
    public void setKeywordsInvalid(boolean keywordsInvalid) 
    {
    	this.keywordsInvalid = keywordsInvalid;
    }
    
    
    @XmlElement(name = "GRADELEVELDESC")
    public String getGradeLevelDesc()
    {
    	return gradeLevelDesc;
    }
    public void setGradeLevelDesc(String gradeLevelDesc)
    {
    	this.gradeLevelDesc = gradeLevelDesc;
    }
    
    
    // Appends to whatever list the setter last stored, so a list passed to setGradeLimiterElement
    // is changed in place. This feeds GRADEOPTION; addGrade feeds the separate GRADE_OPTION list.
    public void addWebPathSearchResultGradeLimiterElement(WPESearchResultGradeElement ge)
    {
    	// If gradeLimiterElement does not exist, instantiate the new list
    	if (gradeLimiterElement == null)
    	{
    		gradeLimiterElement = new ArrayList<WPESearchResultGradeElement>();
    	}
    
    	// Add the grade element to the list
    	gradeLimiterElement.add(ge);
    }
    
    
    @XmlElement(name = "GRADEOPTION")
  	public List<WPESearchResultGradeElement> getGradeLimiterElement()
  	{
        return gradeLimiterElement;
  	}
  	public void setGradeLimiterElement(List<WPESearchResultGradeElement> gradeLimiterElement)
  	{
  		this.gradeLimiterElement = gradeLimiterElement;
  	}
	
	
	
	// The overload is chosen by the argument's static type. A WPEResultDomainElement goes to
	// DOMAINOPTION here, and a WPELimiterValue goes to DOMAIN_OPTION through the other addDomain.
	public void addDomain(WPEResultDomainElement de) 
	{
		// If domainElement does not exist, instantiate the new list
		if (domainElement == null)
		{
			domainElement = new ArrayList<WPEResultDomainElement>();
		}
		
		// Add the domain element to the list
		domainElement.add(de);	
		
	}

    @XmlElement(name = "DOMAINOPTION")
    public List<WPEResultDomainElement> getDomainElement()
    {
        return domainElement;
    }
    public void setDomainElement(List<WPEResultDomainElement> domainElement)
    {
        this.domainElement = domainElement;
    }
    
    
    
    public void addSearchResultElement(WPESearchResultElement se)
    {
    	// If searchResultElement does not exist, instantiate the new list
    	if (searchResultElement == null)
    	{
    		searchResultElement = new ArrayList<WPESearchResultElement>();
    	}
    
    	// Add the search result to the list
    	searchResultElement.add(se);	
    }
    
    
    // Adds the search result at the given position in the list
    public void addSearchResultElement(WPESearchResultElement se, int index)
    {
    	// If searchResultElement does not exist, instantiate the new list
    	if (searchResultElement == null)
    	{
    		// The new list is empty, so the positional add below then accepts only index 0. In
    		// general, index must lie between 0 and the current size, or ArrayList.add throws
    		// IndexOutOfBoundsException.
    		searchResultElement = new ArrayList<WPESearchResultElement>();
    	}
    
    	// Add the search result to the list
    	searchResultElement.add(index, se);
    }
    
    
    @XmlElement(name = "WS_DETAIL_ENTRY")
    public List<WPESearchResultElement> getSearchResultElement()
    {
        return searchResultElement;
    }
    public void setSearchResultElement(List<WPESearchResultElement> searchResultElement)
    {
        this.searchResultElement = searchResultElement;
    }
	
	
	
	@XmlElement(name = "SUGGESTIONS")
	public WPESuggestionWrapper getSuggestionWrapper()
	{
		return suggestionWrapper;
	}
	public void setSuggestionWrapper(WPESuggestionWrapper suggestionWrapper)
	{
		this.suggestionWrapper = suggestionWrapper;
	}  
	// Relies on the wrapper's list being non-null. The WPESuggestionWrapper constructor creates
	// it, but a wrapper whose list was set to null makes this add throw NullPointerException.
	public void addWebPathSuggestionSearchResultElement(WPESuggestionSearchResultElement sre)
	{
		// If suggestionWrapper does not exist, instantiate the new wrapper
		if (suggestionWrapper == null)
		{
			suggestionWrapper = new WPESuggestionWrapper();
		}
		
		// Add the suggested value to the wrapper's list
		suggestionWrapper.getSuggestionResultElement().add(sre);
		
	}


	@XmlElement(name = "FORMAT_TYPE_OPTION")
	public List<WPELimiterValue> getFormatTypeList()
	{
		return formatTypeList;
	}
	public void setFormatTypeList(List<WPELimiterValue> formatTypeList)
	{
		this.formatTypeList = formatTypeList;
	}	
	public void addFormatType(WPELimiterValue sre)
	{
		// If formatTypeList does not exist, instantiate the new list
		if (formatTypeList == null)
		{
			formatTypeList = new ArrayList<WPELimiterValue>();
		}

		// Add the limiter value to the list
		formatTypeList.add(sre);
	}


	@XmlElement(name = "SOURCE_TYPE_OPTION")
	public List<WPELimiterValue> getSourceTypeList()
	{
		return sourceTypeList;
	}
	public void setSourceTypeList(List<WPELimiterValue> sourceTypeList)
	{
		this.sourceTypeList = sourceTypeList;
	}
	public void addSourceType(WPELimiterValue sre)
	{
		// If sourceTypeList does not exist, instantiate the new list
		if (sourceTypeList == null)
		{
			sourceTypeList = new ArrayList<WPELimiterValue>();
		}

		// Add the limiter value to the list
		sourceTypeList.add(sre);	
	}
	
	
	
	
	@XmlElement(name = "LANGUAGE_OPTION")
	public List<WPELimiterValue> getLanguageList()
	{
		return languageList;
	}
	public void setLanguageList(List<WPELimiterValue> languageList)
	{
		this.languageList = languageList;
	}
	public void addLanguage(WPELimiterValue sre)
	{
		// If languageList does not exist, instantiate the new list
		if (languageList == null)
		{
			languageList = new ArrayList<WPELimiterValue>();
		}

		// Add the limiter value to the list
		languageList.add(sre);	
	}
	
	
	


	@XmlElement(name = "TOPIC_OPTION")
	public List<WPELimiterValue> getTopicList()
	{
		return topicList;
	}
	public void setTopicList(List<WPELimiterValue> topicList)
	{
		this.topicList = topicList;
	}	
	public void addTopic(WPELimiterValue sre)
	{
		// If topicList does not exist, instantiate the new list
		if (topicList == null)
		{
			topicList = new ArrayList<WPELimiterValue>();
		}

		// Add the topic to the list
		topicList.add(sre);	
	}
	
	



	@XmlElement(name = "DOMAIN_OPTION")
	public List<WPELimiterValue> getDomainList()
	{
		return domainList;
	}
	public void setDomainList(List<WPELimiterValue> domainList)
	{
		this.domainList = domainList;
	}	
	public void addDomain(WPELimiterValue sre)
	{
		// If domainList does not exist, instantiate the new list
		if (domainList == null)
		{
			domainList = new ArrayList<WPELimiterValue>();
		}

		// Add the domain value to the list
		domainList.add(sre);	
	}
	
	
	
	
	@XmlElement(name = "LEXILE_OPTION")
	public List<WPELimiterValue> getLexileList()
	{
		return lexileList;
	}
	
	
	public void setLexileList(List<WPELimiterValue> lexileList)
	{
		this.lexileList = lexileList;
	}
	
	
	public void addLexile(WPELimiterValue lex)
	{
		// If lexileList does not exist, instantiate the new list
		if (lexileList == null)
		{
			lexileList = new ArrayList<WPELimiterValue>();
		}

		// Add the value to the list
		lexileList.add(lex);	
	}
	
	
	
	
	@XmlElement(name = "GRADE_OPTION")
	public List<WPELimiterValue> getGradeList()
	{
		return gradeList;
	}
	
	public void setGradeList(List<WPELimiterValue> gradeList)
	{
		this.gradeList = gradeList;
	}
	
	public void addGrade(WPELimiterValue sre)
	{
		// If gradeList does not exist, instantiate the new list
		if (gradeList == null)
		{
			gradeList = new ArrayList<WPELimiterValue>();
		}

		// Add the grade value to the list
		gradeList.add(sre);	
	}


	@XmlElement(name = "ALLOW_GRADE_LIMITING")
	public Boolean getAllowGradeLimiting()
	{
		return allowGradeLimiting;
	}
	public void setAllowGradeLimiting(Boolean allowGradeLimiting)
	{
		this.allowGradeLimiting = allowGradeLimiting;
	}
	@XmlElement(name = "DEFAULT_PREK_2")
	public Boolean getDefaultPrek_2()
	{
		return defaultPrek_2;
	}
	public void setDefaultPrek_2(Boolean defaultPrek_2)
	{
		this.defaultPrek_2 = defaultPrek_2;
	}
	@XmlElement(name = "DEFAULT_3_5")
	public Boolean getDefault3_5()
	{
		return default3_5;
	}
	public void setDefault3_5(Boolean default3_5)
	{
		this.default3_5 = default3_5;
	}
	@XmlElement(name = "DEFAULT_6_8")
	public Boolean getDefault6_8()
	{
		return default6_8;
	}
	public void setDefault6_8(Boolean default6_8)
	{
		this.default6_8 = default6_8;
	}
	@XmlElement(name = "DEFAULT_9_12")
	public Boolean getDefault9_12()
	{
		return default9_12;
	}
	public void setDefault9_12(Boolean default9_12)
	{
		this.default9_12 = default9_12;
	}
	@XmlElement(name = "DEFAULT_CONT_ED")
	public Boolean getDefaultContEd()
	{
		return defaultContEd;
	}
	public void setDefaultContEd(Boolean defaultContEd)
	{
		this.defaultContEd = defaultContEd;
	}
	
	
}
