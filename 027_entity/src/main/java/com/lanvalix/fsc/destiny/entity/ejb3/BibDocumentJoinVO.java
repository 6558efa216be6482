/*
 * Abstract value object for a BibDocumentJoin, which links a document to a bib with a name, a file
 * name and two flags. The one concrete method, getPK, makes the document ID the key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Entity Value Object Abstract Class corresponding to the Hibernate-bean
 * BibDocumentJoin
 */
public abstract class BibDocumentJoinVO implements EntityVO, Serializable
{

  private static final long serialVersionUID = 1L;

  public Serializable getPK()
  {
    // Returns the Long doc ID as the key, so a null doc ID yields a null key.
    return getDocID();
  }

  public abstract void initialize(BibDocumentJoin bibDocumentJoin);

  public abstract void merge(BibDocumentJoin bibDocumentJoin);

  public abstract Long getDocID();

  public abstract void setDocID(Long docID);

  public abstract Long getBibID();

  public abstract void setBibID(Long bibID);

  public abstract String getDocName();

  public abstract void setDocName(String docName);

  public abstract String getDocFileName();

  public abstract void setDocFileName(String docFileName);

  public abstract boolean isFileResource();

  public abstract void setFileResource(boolean fileResource);

  public abstract boolean isAllowMyInfoView();

  public abstract void setAllowMyInfoView(boolean allowMyInfoView);
}
