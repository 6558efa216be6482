package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the data required to convert a PDF to a custom format.
 * <p>
 * This VO provides the following attributes for each content conversion:
 * <ul>
 * <li>conversionId a separate id that identifies the conversion</li>
 * <li>pdfId identifies the PDF to be converted</li>
 * <li>bookId identifies the ID of the book related the pdf
 * <li>orcId identifies the orcId of the book related the pdf
 * <li>generateUnencryptedContent (if unspecified, defaults to false).  This flag indicates whether content should be generated unencrypted.
 * <li>options additional conversion options as name/value pairs
 * </ul>
 */
@XmlRootElement(name = "contentConversion")
public class ContentConversionVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  protected Long conversionId;
  protected Long pdfId;
  protected Long bookId;
  protected Long orcId;
  /**
   * Primitive, so it is false until set, and an absent attribute leaves it false.
   */
  protected boolean generateUnencryptedContent;
  
  /**
   * Written as one options element wrapping an option element per entry. Must stay non-null:
   * getOptionsMap iterates it and addOptionToOptionsMap appends to it directly.
   */
  protected List<PdfConversionOptionVO> options = new ArrayList<PdfConversionOptionVO>();
  
  /**
   * @return the conversionId
   */
  @XmlAttribute
  public Long getConversionId()
  {
    return conversionId;
  }

  /**
   * @param conversionHistoryId the conversionId to set
   */
  public void setConversionId(Long conversionHistoryId)
  {
    this.conversionId = conversionHistoryId;
  }

  /**
   * @return the pdfId
   */
  @XmlAttribute
  public Long getPdfId()
  {
    return pdfId;
  }

  /**
   * @param pdfId the pdfId to set
   */
  public void setPdfId(Long pdfId)
  {
    this.pdfId = pdfId;
  }

  /**
   * @return the bookId
   */
  @XmlAttribute
  public Long getBookId()
  {
    return bookId;
  }

  /**
   * @param bookId the bookId to set
   */
  public void setBookId(Long bookId)
  {
    this.bookId = bookId;
  }

  /**
   * @return the orcId
   */
  @XmlAttribute
  public Long getOrcId()
  {
    return orcId;
  }

  /**
   * @param orcId the orcId to set
   */
  public void setOrcId(Long orcId)
  {
    this.orcId = orcId;
  }

  @XmlAttribute
  public boolean isGenerateUnencryptedContent()
  {
    return generateUnencryptedContent;
  }
  
  public void setGenerateUnencryptedContent(boolean supportsUnencryptedContent)
  {
    this.generateUnencryptedContent = supportsUnencryptedContent;
  }

  /**
   * @return the options
   */
  @XmlElementWrapper(name = "options")
  @XmlElement(name = "option")
  public List<PdfConversionOptionVO> getOptions()
  {
    return options;
  }

  /**
   * @param options the options to set
   */
  public void setOptions(List<PdfConversionOptionVO> options)
  {
    this.options = options;
  }
  
  /**
   * Builds a fresh HashMap on every call, so edits to the returned map do not reach the list. When
   * two options share a name, the later one in list order wins. The map does not keep list order.
   */
  public Map<String, String> getOptionsMap()
  {
    HashMap<String, String> optionMap = new HashMap<String, String>();
    
    for (PdfConversionOptionVO option : options)
    {
      optionMap.put(option.getName(), option.getValue());
    }
    
    return optionMap;
  }
  
  /**
   * Appends to the options list; no map is stored, so the option first shows up in the next
   * getOptionsMap result.
   */
  public void addOptionToOptionsMap(PdfConversionOptionVO vo)
  {
    options.add(vo);
  }
}
