/*
 * Declares the same abstract accessor contract as ExternalSourcesTempVO for a temporary
 * external-source record, including initialize and merge over an ExternalSourcesTemp entity. It
 * adds two methods that return the record as BibMarc and TextbookMarc objects. It does not extend
 * ExternalSourcesTempVO and shares only EntityVO and Serializable with it, so a reference typed as
 * one cannot be passed where the other is expected. Every member is abstract, so a concrete
 * subclass supplies both the field storage and the MARC building.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ExternalSourcesTempWithMARCVO implements EntityVO, Serializable {
  /**
   * The serialVersionUID is kept at 1L so that compatible changes do not break the reading of
   * previously serialized instances.
   */
  private static final long serialVersionUID = 1L;

  abstract public void initialize(ExternalSourcesTemp entity);
  abstract public void merge(ExternalSourcesTemp entity);
  abstract public Long getTempBibID();
  abstract public void setTempBibID(Long ID);
  abstract public Long getSearchID();
  abstract public void setSearchID(Long ID);
  abstract public Timestamp getDateUpdated();
  abstract public void setDateUpdated(Timestamp Date);
  /**
   * As in the plain value object, source type is a primitive int and never null, while bib type is
   * an Integer that may be null.
   */
  abstract public int getSourceType();
  abstract public void setSourceType(int Type);
  abstract public Integer getBibType();
  abstract public void setBibType(Integer Type);
  abstract public String getTitle();
  abstract public void setTitle(String Title);
  abstract public String getTitleSortKey();
  abstract public void setTitleSortKey(String Title);
  abstract public String getAuthor();
  abstract public void setAuthor(String Author);
  abstract public String getAuthorSortKey();
  abstract public void setAuthorSortKey(String Author);
  abstract public String getEdition();
  abstract public void setEdition(String Edition);
  abstract public String getEditionSortKey();
  abstract public void setEditionSortKey(String Edition);
  abstract public String getPublisher();
  abstract public void setPublisher(String Publisher);
  abstract public String getPublisherSortKey();
  abstract public void setPublisherSortKey(String Publisher);
  abstract public String getPublisher260a();
  abstract public void setPublisher260a(String Publisher260a);
  abstract public String getExtent();
  abstract public void setExtent(String Extent);
  abstract public String getExtentSortKey();
  abstract public void setExtentSortKey(String Extent);
  abstract public String getDisplayableStandardNumber();
  abstract public void setDisplayableStandardNumber(String DisplayableStandardNumber);
  abstract public String getDisplayableLCCN();
  abstract public void setDisplayableLCCN(String DisplayableLCCN);
  abstract public String getDisplayableISBNOrISSN();
  abstract public void setDisplayableISBNOrISSN(String DisplayableISBNOrISSN);
  abstract public String getSourceName();
  abstract public void setSourceName(String SourceName);

  /**
  * Text representation of the title's ISBN values.
  */
  abstract public String getTitlePeekISBN();
  abstract public void setTitlePeekISBN(String PeekISBN);

  abstract public String getMultiTitlePeekISBN();
  abstract public void setMultiTitlePeekISBN(String MultiTitlePeekISBN);
  /**
   * Publication year is an Integer and may be null, so unboxing it without a check throws
   * NullPointerException.
   */
  abstract public Integer getPublicationYear();
  abstract public void setPublicationYear(Integer PublicationYear);

  /**
   * Returns the MARC data for the external bib.
   *
   * @return The MARC data for a bib.
   * @throws BaseException if the MARC data cannot be produced.
   */
  abstract public BibMarc getMARCData() throws BaseException;

  /**
   * Returns the textbook MARC data for the external bib.
   *
   * @return The textbook MARC data for a bib.
   * @throws BaseException if the MARC data cannot be produced.
   */
  abstract public TextbookMarc getTextbookMARCData() throws BaseException;
}
