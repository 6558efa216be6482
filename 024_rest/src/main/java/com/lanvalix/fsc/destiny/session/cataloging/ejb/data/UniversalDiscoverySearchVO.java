package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The titles a search found.
 */
public class UniversalDiscoverySearchVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<UniversalDiscoveryDocumentReferenceRecord> documentReferenceRecordList;

    public UniversalDiscoverySearchVO()
    {
    }

    public List<UniversalDiscoveryDocumentReferenceRecord> getDocumentReferenceRecordList()
    {
        return documentReferenceRecordList;
    }

    public void setDocumentReferenceRecordList(List<UniversalDiscoveryDocumentReferenceRecord> documentReferenceRecordList)
    {
        this.documentReferenceRecordList = documentReferenceRecordList;
    }
}
