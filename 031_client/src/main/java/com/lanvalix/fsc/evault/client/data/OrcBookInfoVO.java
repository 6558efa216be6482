/*
 * Maps the BookInfo XML that describes a converted book. Title, author, counts, versions and SVG
 * flags are attributes, while pages, table-of-contents topics and fonts are each listed inside
 * their own wrapper element. The KTS id, reflow and PNG flags, preview limit and two date strings
 * have no mapping annotation of their own. All three lists start empty in the constructor, so
 * their getters return non-null until a setter replaces them.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB holder object for parsing book info from XML Object built from ORC.
 * 
 */
@XmlRootElement(name = "BookInfo")
public class OrcBookInfoVO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String version;
  
  private String converterversion;

  private String title;
  
  private String author;

  /**
   * Boxed Integer, so a count missing from the XML stays null rather than 0; the three counts are
   * never checked against the list sizes.
   */
  private Integer pagecount;

  private Integer charactercount;

  private Integer wordcount;

  private List<OrcPageInfoVO> pages;
  
  private List<OrcTopicInfoVO> topics;
  
  private List<OrcFontInfoVO> fonts;

  /**
   * The primitive booleans fall back to false when nothing sets them, unlike the boxed counts
   * above.
   */
  private boolean svgEnabled;
  
  private boolean svgCompressed;
  
  private String svgVersion;

  private boolean reflowEnabled;

  private boolean pngEnabled;
  
  private Long ktsId;

  /**
   * Starts at -1, not the int default 0, so a value of 0 can only come from the setter.
   */
  private int previewPageLimit = -1;

  /**
   * Kept as a String, so no date parsing or format check happens in this class; the explicit null
   * matches the default.
   */
  private String onlineDueDate = null;

  private String allowReadUntilDate;

  public OrcBookInfoVO()
  {
    super();
    // Creating the lists here keeps getPages, getTopics and getFonts from returning null on a new
    // instance.
    this.pages = new ArrayList<OrcPageInfoVO>();
    this.topics = new ArrayList<OrcTopicInfoVO>();
    this.fonts = new ArrayList<OrcFontInfoVO>();
  }

  /**
   * @return the pages
   */
  @XmlElementWrapper(name = "Pages")
  @XmlElement(name = "Page")
  public List<OrcPageInfoVO> getPages()
  {
    // Each page appears as a Page element inside one Pages wrapper; the live list is returned, so
    // callers can add to it directly.
    return pages;
  }
  
  /**
   * @param pages the pages to set
   */
  public void setPages(List<OrcPageInfoVO> pages)
  {
    this.pages = pages;
  }
  
  /**
   * @return the topics
   */
  @XmlElementWrapper(name = "TOC")
  @XmlElement(name = "topic")
  public List<OrcTopicInfoVO> getTopics()
  {
    // Topics sit inside a TOC wrapper as lowercase topic elements, unlike the capitalised Page and
    // Font children.
    return topics;
  }
  
  /**
   * @param topics the topics to set
   */
  public void setTopics(List<OrcTopicInfoVO> topics)
  {
    this.topics = topics;
  }
  
  /**
   * @return the version
   */
  @XmlAttribute(name = "version")
  public String getVersion()
  {
    return version;
  }

  /**
   * @param version the version to set
   */
  public void setVersion(String version)
  {
    this.version = version;
  }
  

  /**
   * @return the converterversion
   */
  @XmlAttribute(name = "converterversion")
  public String getConverterversion()
  {
    return converterversion;
  }

  /**
   * @param converterversion the converterversion to set
   */
  public void setConverterversion(String converterversion)
  {
    this.converterversion = converterversion;
  }

  /**
   * @return the title
   */
  @XmlAttribute(name = "title")
  public String getTitle()
  {
    return title;
  }

  /**
   * @param title the title to set
   */
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  /**
   * @return the author
   */
  @XmlAttribute(name = "author")
  public String getAuthor()
  {
    return author;
  }

  /**
   * @param author the author to set
   */
  public void setAuthor(String author)
  {
    this.author = author;
  }
  
  /**
   * @return the pagecount
   */
  @XmlAttribute(name = "pagecount")
  public Integer getPagecount()
  {
    // May be null when no pagecount attribute was present; callers unboxing it must check first.
    return pagecount;
  }

  /**
   * @param pagecount the pagecount to set
   */
  public void setPagecount(Integer pagecount)
  {
    this.pagecount = pagecount;
  }

  /**
   * @return the charactercount
   */
  @XmlAttribute(name = "charactercount")
  public Integer getCharactercount()
  {
    return charactercount;
  }

  /**
   * @param charactercount the charactercount to set
   */
  public void setCharactercount(Integer charactercount)
  {
    this.charactercount = charactercount;
  }

  /**
   * @return the wordcount
   */
  @XmlAttribute(name = "wordcount")
  public Integer getWordcount()
  {
    return wordcount;
  }

  /**
   * @param wordcount the wordcount to set
   */
  public void setWordcount(Integer wordcount)
  {
    this.wordcount = wordcount;
  }

  /**
   * Has no annotation, unlike the attribute getters above.
   */
  public Long getKtsId()
  {
    return ktsId;
  }

  public void setKtsId(Long ktsId)
  {
    this.ktsId = ktsId;
  }

  /**
   * No name is given, so the attribute is named after the property, svgEnabled; svgCompressed and
   * svgVersion follow the same rule.
   */
  @XmlAttribute
  public boolean isSvgEnabled()
  {
    return svgEnabled;
  }

  public void setSvgEnabled(boolean svgEnabled)
  {
    this.svgEnabled = svgEnabled;
  }

  @XmlAttribute
  public boolean isSvgCompressed()
  {
    return svgCompressed;
  }

  public void setSvgCompressed(boolean svgCompressed)
  {
    this.svgCompressed = svgCompressed;
  }

  @XmlAttribute
  public String getSvgVersion()
  {
    return svgVersion;
  }

  public void setSvgVersion(String svgVersion)
  {
    this.svgVersion = svgVersion;
  }

  /**
   * The reflow and PNG flags carry no annotation, unlike the SVG flags just above.
   */
  public boolean isReflowEnabled()
  {
    return reflowEnabled;
  }

  public void setReflowEnabled(boolean reflowEnabled)
  {
    this.reflowEnabled = reflowEnabled;
  }

  public boolean isPngEnabled()
  {
    return pngEnabled;
  }

  
  public void setPngEnabled(boolean pngEnabled)
  {
    this.pngEnabled = pngEnabled;
  }

  public int getPreviewPageLimit()
  {
    return previewPageLimit;
  }

  public void setPreviewPageLimit(int previewPageLimit)
  {
    this.previewPageLimit = previewPageLimit;
  }

  public String getOnlineDueDate()
  {
    return onlineDueDate;
  }

  public void setOnlineDueDate(String onlineDueDate)
  {
    this.onlineDueDate = onlineDueDate;
  }

  public String getAllowReadUntilDate()
  {
    return allowReadUntilDate;
  }

  public void setAllowReadUntilDate(String allowReadUntilDate)
  {
    this.allowReadUntilDate = allowReadUntilDate;
  }

  /**
   * @return the fonts
   */
  @XmlElementWrapper(name = "Fonts")
  @XmlElement(name = "Font")
  public List<OrcFontInfoVO> getFonts()
  {
    // Fonts sit inside one Fonts wrapper, each as a Font element.
    return fonts;
  }
  
  /**
   * @param fonts the fonts to set
   */
  public void setFonts(List<OrcFontInfoVO> fonts)
  {
    this.fonts = fonts;
  }
}
