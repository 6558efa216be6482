/*
 * Defines an abstract value-object contract for a temporary external-source bibliographic record.
 * It declares paired getters and setters for identifiers, an update timestamp, type codes,
 * descriptive text with a companion sort key for each field, displayable standard numbers and ISBN
 * text. It also declares initialize and merge methods that take an ExternalSourcesTemp entity. No
 * state or behaviour lives here, so a concrete subclass must supply every member, and because the
 * class is Serializable its instances can be written out and read back.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ExternalSourcesTempVO implements EntityVO, Serializable {
  /**
   * The serialVersionUID is fixed at 1L so that serialized instances stay readable after
   * compatible class changes; changing it makes older streams fail with InvalidClassException.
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
   * Source type is a primitive int, so it always has a value and can never be null, unlike bib
   * type below, which is an Integer and may be null.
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
   * Publication year is an Integer, so it may be null, and callers that unbox it to int must check
   * for null first or get a NullPointerException.
   */
  abstract public Integer getPublicationYear();
  abstract public void setPublicationYear(Integer PublicationYear);
}
