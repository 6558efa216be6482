package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One title a browse lists.
 */
public class UniversalDiscoveryBrowseResults implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String documentId;
    private String appPrimaryKey;
    private String alternateId;
    private int bibType;
    private int bibSubType;
    private boolean resoldShelfBib;
    private int resoldMaterialType;
    private Date acquisitionDate;

    public UniversalDiscoveryBrowseResults()
    {
    }

    public UniversalDiscoveryBrowseResults(String documentId, String appPrimaryKey, String alternateId, int bibType, int bibSubType, boolean resoldShelfBib, int resoldMaterialType, Date acquisitionDate)
    {
        this.documentId = documentId;
        this.appPrimaryKey = appPrimaryKey;
        this.alternateId = alternateId;
        this.bibType = bibType;
        this.bibSubType = bibSubType;
        this.resoldShelfBib = resoldShelfBib;
        this.resoldMaterialType = resoldMaterialType;
        this.acquisitionDate = acquisitionDate;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getAppPrimaryKey()
    {
        return appPrimaryKey;
    }

    public void setAppPrimaryKey(String appPrimaryKey)
    {
        this.appPrimaryKey = appPrimaryKey;
    }

    public String getAlternateId()
    {
        return alternateId;
    }

    public void setAlternateId(String alternateId)
    {
        this.alternateId = alternateId;
    }

    public int getBibType()
    {
        return bibType;
    }

    public void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public int getBibSubType()
    {
        return bibSubType;
    }

    public void setBibSubType(int bibSubType)
    {
        this.bibSubType = bibSubType;
    }

    public boolean isResoldShelfBib()
    {
        return resoldShelfBib;
    }

    public void setResoldShelfBib(boolean resoldShelfBib)
    {
        this.resoldShelfBib = resoldShelfBib;
    }

    public int getResoldMaterialType()
    {
        return resoldMaterialType;
    }

    public void setResoldMaterialType(int resoldMaterialType)
    {
        this.resoldMaterialType = resoldMaterialType;
    }

    public Date getAcquisitionDate()
    {
        return acquisitionDate;
    }

    public void setAcquisitionDate(Date acquisitionDate)
    {
        this.acquisitionDate = acquisitionDate;
    }
}
