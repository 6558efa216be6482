/*
 * Models a legacy PDFDocument XML element holding a ktsid, two Boolean flags and a list of PDFPage
 * children, each written as a child element rather than an attribute. Equality and hashing cover
 * all four fields, so two documents match only when their id, both flags and their pages all
 * match.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holder Class for a Legacy XML Document
 */
@XmlRootElement(name= "PDFDocument")
public class LegacySearchPdfDocumentVO implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  // Text between XML Tags
  private String ktsid;
  /**
   * Boxed Boolean, so null is possible through the setter, although the constructor starts it at
   * false.
   */
  private Boolean hasBookmarks;
  private Boolean useJPEG;
  // Pages within PDFDocument Tag
  private List<LegacySearchPDFPageVO> pdfPages;

  /**
   * New instances start with an empty page list and both flags false instead of null, so a
   * document built in code marshals has-bookmarks and use-jpeg as false unless changed.
   */
  public LegacySearchPdfDocumentVO()
  {
    // Set Defaults...
    this.pdfPages = new ArrayList<LegacySearchPDFPageVO>();
    hasBookmarks = Boolean.FALSE;
    useJPEG = Boolean.FALSE;
  }
  
  /**
   * No name is given, so the element takes the property name, ktsid.
   */
  @XmlElement
  public String getKtsid()
  {
    return ktsid;
  }

  public void setKtsid(String ktsid)
  {
    this.ktsid = ktsid;
  }

  @XmlElement(name = "has-bookmarks")
  public Boolean getHasBookmarks()
  {
    return hasBookmarks;
  }

  public void setHasBookmarks(Boolean hasBookmarks)
  {
    this.hasBookmarks = hasBookmarks;
  }

  @XmlElement(name = "use-jpeg")
  public Boolean getUseJPEG()
  {
    return useJPEG;
  }

  public void setUseJPEG(Boolean useJPEG)
  {
    this.useJPEG = useJPEG;
  }

  /**
   * There is no wrapper element, so each page appears as a PDFPage element directly under
   * PDFDocument.
   */
  @XmlElement(name = "PDFPage")
  public List<LegacySearchPDFPageVO> getPdfPages()
  {
    return pdfPages;
  }

  public void setPdfPages(List<LegacySearchPDFPageVO> pdfPages)
  {
    this.pdfPages = pdfPages;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Each null field adds 0, the same null rule equals uses. Example with hasBookmarks false
    // (hash 1237) and the other three fields null: 31*1+1237=1268, then 31*1268=39308,
    // 31*39308=1218548, 31*1218548=37774988.
    result = prime * result + ((hasBookmarks == null) ? 0 : hasBookmarks.hashCode() );
    result = prime * result + ((ktsid == null) ? 0 : ktsid.hashCode());
    result = prime * result + ((pdfPages == null) ? 0 : pdfPages.hashCode());
    result = prime * result + ((useJPEG == null) ? 0 : useJPEG.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so subclass instances never equal instances of this class.
    if (getClass() != obj.getClass())
      return false;
    LegacySearchPdfDocumentVO other = (LegacySearchPdfDocumentVO) obj;
    // Each field is compared the same way: both null counts as equal, otherwise the field's own
    // equals decides.
    if (hasBookmarks == null)
    {
      if (other.hasBookmarks != null)
        return false;
    } else if (!hasBookmarks.equals(other.hasBookmarks))
      return false;
    if (ktsid == null)
    {
      if (other.ktsid != null)
        return false;
    } else if (!ktsid.equals(other.ktsid))
      return false;
    if (pdfPages == null)
    {
      if (other.pdfPages != null)
        return false;
    } else if (!pdfPages.equals(other.pdfPages))
      return false;
    if (useJPEG == null)
    {
      if (other.useJPEG != null)
        return false;
    } else if (!useJPEG.equals(other.useJPEG))
      return false;
    return true;
  }
}
