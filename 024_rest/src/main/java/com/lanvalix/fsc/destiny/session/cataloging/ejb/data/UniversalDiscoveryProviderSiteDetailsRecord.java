package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a site holds of one title.
 */
public class UniversalDiscoveryProviderSiteDetailsRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String locationID;
    private String documentID;
    private int bibType;
    private int resoldMaterialType;
    private Long bibSubTypeID;
    private String bestCallNumber;
    private String copyLocation;
    private String flrId;
    private String ktsId;
    private String acquisitionDate_v2;
    private Long cacheVersion;
    private boolean unModified;
    private List<UniversalDiscoveryProviderReadingProgramRecord> acceleratedReaderRecordList = new ArrayList<UniversalDiscoveryProviderReadingProgramRecord>();
    private List<UniversalDiscoveryProviderReadingProgramRecord> readingCountsRecordList = new ArrayList<UniversalDiscoveryProviderReadingProgramRecord>();
    private List<String> subjectList = new ArrayList<String>();
    private List<String> siteNamesList = new ArrayList<String>();
    private List<UniversalDiscoveryFountasRecord> fountasRecordList_v3 = new ArrayList<UniversalDiscoveryFountasRecord>();
    private List<UniversalDiscoveryLexileRecord> lexileRecordList_v3 = new ArrayList<UniversalDiscoveryLexileRecord>();

    public UniversalDiscoveryProviderSiteDetailsRecord()
    {
    }

    public UniversalDiscoveryProviderSiteDetailsRecord(String locationID, String documentID)
    {
        this.locationID = locationID;
        this.documentID = documentID;
    }

    public String getLocationID()
    {
        return locationID;
    }

    public void setLocationID(String locationID)
    {
        this.locationID = locationID;
    }

    public String getDocumentID()
    {
        return documentID;
    }

    public void setDocumentID(String documentID)
    {
        this.documentID = documentID;
    }

    public int getBibType()
    {
        return bibType;
    }

    public void setBibType(int bibType)
    {
        this.bibType = bibType;
    }

    public int getResoldMaterialType()
    {
        return resoldMaterialType;
    }

    public void setResoldMaterialType(int resoldMaterialType)
    {
        this.resoldMaterialType = resoldMaterialType;
    }

    public Long getBibSubTypeID()
    {
        return bibSubTypeID;
    }

    public void setBibSubTypeID(Long bibSubTypeID)
    {
        this.bibSubTypeID = bibSubTypeID;
    }

    public String getBestCallNumber()
    {
        return bestCallNumber;
    }

    public void setBestCallNumber(String bestCallNumber)
    {
        this.bestCallNumber = bestCallNumber;
    }

    public String getCopyLocation()
    {
        return copyLocation;
    }

    public void setCopyLocation(String copyLocation)
    {
        this.copyLocation = copyLocation;
    }

    public String getFlrId()
    {
        return flrId;
    }

    public void setFlrId(String flrId)
    {
        this.flrId = flrId;
    }

    public String getKtsId()
    {
        return ktsId;
    }

    public void setKtsId(String ktsId)
    {
        this.ktsId = ktsId;
    }

    public String getAcquisitionDate_v2()
    {
        return acquisitionDate_v2;
    }

    public void setAcquisitionDate_v2(String acquisitionDate_v2)
    {
        this.acquisitionDate_v2 = acquisitionDate_v2;
    }

    public Long getCacheVersion()
    {
        return cacheVersion;
    }

    public void setCacheVersion(Long cacheVersion)
    {
        this.cacheVersion = cacheVersion;
    }

    public boolean isUnModified()
    {
        return unModified;
    }

    public void setUnModified(boolean unModified)
    {
        this.unModified = unModified;
    }

    public List<UniversalDiscoveryProviderReadingProgramRecord> getAcceleratedReaderRecordList()
    {
        return acceleratedReaderRecordList;
    }

    public void setAcceleratedReaderRecordList(List<UniversalDiscoveryProviderReadingProgramRecord> acceleratedReaderRecordList)
    {
        this.acceleratedReaderRecordList = acceleratedReaderRecordList;
    }

    public List<UniversalDiscoveryProviderReadingProgramRecord> getReadingCountsRecordList()
    {
        return readingCountsRecordList;
    }

    public void setReadingCountsRecordList(List<UniversalDiscoveryProviderReadingProgramRecord> readingCountsRecordList)
    {
        this.readingCountsRecordList = readingCountsRecordList;
    }

    public List<String> getSubjectList()
    {
        return subjectList;
    }

    public void setSubjectList(List<String> subjectList)
    {
        this.subjectList = subjectList;
    }

    public List<String> getSiteNamesList()
    {
        return siteNamesList;
    }

    public void setSiteNamesList(List<String> siteNamesList)
    {
        this.siteNamesList = siteNamesList;
    }

    public List<UniversalDiscoveryFountasRecord> getFountasRecordList_v3()
    {
        return fountasRecordList_v3;
    }

    public void setFountasRecordList_v3(List<UniversalDiscoveryFountasRecord> fountasRecordList_v3)
    {
        this.fountasRecordList_v3 = fountasRecordList_v3;
    }

    public List<UniversalDiscoveryLexileRecord> getLexileRecordList_v3()
    {
        return lexileRecordList_v3;
    }

    public void setLexileRecordList_v3(List<UniversalDiscoveryLexileRecord> lexileRecordList_v3)
    {
        this.lexileRecordList_v3 = lexileRecordList_v3;
    }

    public boolean isUnmodified()
    {
        return unModified;
    }

    public void addAcceleratedReaderRecord(UniversalDiscoveryProviderReadingProgramRecord value)
    {
        acceleratedReaderRecordList.add(value);
    }

    public void addReadingCountsRecord(UniversalDiscoveryProviderReadingProgramRecord value)
    {
        readingCountsRecordList.add(value);
    }

    public void addSubject(String value)
    {
        subjectList.add(value);
    }

    public void addSiteName(String value)
    {
        siteNamesList.add(value);
    }

    public void addFountasRecord_v3(UniversalDiscoveryFountasRecord value)
    {
        fountasRecordList_v3.add(value);
    }

    public void addLexileRecord_v3(UniversalDiscoveryLexileRecord value)
    {
        lexileRecordList_v3.add(value);
    }
}
