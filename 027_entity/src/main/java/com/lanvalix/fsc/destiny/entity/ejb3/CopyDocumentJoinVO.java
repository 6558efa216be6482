/*
 * Defines the abstract value-object contract for a copy-document join: a document ID, a copy ID, a
 * name, a file name and two flags. Subclasses supply the storage and the initialize and merge
 * methods that take a CopyDocumentJoin.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class CopyDocumentJoinVO implements EntityVO, Serializable 
{
	private static final long serialVersionUID = 1L;

	@Override
	public Serializable getPK() 
	{
		// The key is the document ID alone; the copy ID is not part of it.
		return getDocID();
	}
	
	public abstract void initialize(CopyDocumentJoin copyDocumentJoin);
	public abstract void merge(CopyDocumentJoin copyDocumentJoin);
	
	public abstract Long getDocID();
	public abstract void setDocID(Long docID);

	public abstract Long getCopyID();
	public abstract void setCopyID(Long copyID);

	public abstract String getDocName();
	public abstract void setDocName(String docName);

	public abstract String getDocFileName();
	public abstract void setDocFileName(String docFileName);
	
	public abstract boolean isFileResource();
	public abstract void setFileResource(boolean fileResource);
	
	public abstract boolean isAllowMyInfoView();
	public abstract void setAllowMyInfoView(boolean allowMyInfoView);
}
