package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.util.List;

/**
 * The copies, awards, links and permissions of one title; availabilityStatus as in
 * UniversalDiscoveryDocumentReferenceRecord.
 */
public class UniversalDiscoveryTitleDetailsVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private List<String> awardsList;
    private List<UniversalDiscoveryProviderLocalCopyRecord> localCopyRecordList;
    private List<UniversalDiscoveryProviderOffsiteCopyRecord> offsiteCopyRecordList;
    private List<Integer> curriculumTagList;
    private List<UniversalDiscovery856Record> urlList;
    private int availabilityStatus;
    private UniversalDiscoveryProviderPermissionsRecord permissionsRecord;

    public UniversalDiscoveryTitleDetailsVO()
    {
    }

    public UniversalDiscoveryTitleDetailsVO(int errorCode, String errorMessage, boolean validLocation, boolean validUser, List<String> awardsList, List<UniversalDiscoveryProviderLocalCopyRecord> localCopyRecordList, List<UniversalDiscoveryProviderOffsiteCopyRecord> offsiteCopyRecordList, List<Integer> curriculumTagList, List<UniversalDiscovery856Record> urlList, int availabilityStatus, UniversalDiscoveryProviderPermissionsRecord permissionsRecord)
    {
        super(errorCode, errorMessage, validLocation, validUser);
        this.awardsList = awardsList;
        this.localCopyRecordList = localCopyRecordList;
        this.offsiteCopyRecordList = offsiteCopyRecordList;
        this.curriculumTagList = curriculumTagList;
        this.urlList = urlList;
        this.availabilityStatus = availabilityStatus;
        this.permissionsRecord = permissionsRecord;
    }

    public List<String> getAwardsList()
    {
        return awardsList;
    }

    public void setAwardsList(List<String> awardsList)
    {
        this.awardsList = awardsList;
    }

    public List<UniversalDiscoveryProviderLocalCopyRecord> getLocalCopyRecordList()
    {
        return localCopyRecordList;
    }

    public void setLocalCopyRecordList(List<UniversalDiscoveryProviderLocalCopyRecord> localCopyRecordList)
    {
        this.localCopyRecordList = localCopyRecordList;
    }

    public List<UniversalDiscoveryProviderOffsiteCopyRecord> getOffsiteCopyRecordList()
    {
        return offsiteCopyRecordList;
    }

    public void setOffsiteCopyRecordList(List<UniversalDiscoveryProviderOffsiteCopyRecord> offsiteCopyRecordList)
    {
        this.offsiteCopyRecordList = offsiteCopyRecordList;
    }

    public List<Integer> getCurriculumTagList()
    {
        return curriculumTagList;
    }

    public void setCurriculumTagList(List<Integer> curriculumTagList)
    {
        this.curriculumTagList = curriculumTagList;
    }

    public List<UniversalDiscovery856Record> getUrlList()
    {
        return urlList;
    }

    public void setUrlList(List<UniversalDiscovery856Record> urlList)
    {
        this.urlList = urlList;
    }

    public int getAvailabilityStatus()
    {
        return availabilityStatus;
    }

    public void setAvailabilityStatus(int availabilityStatus)
    {
        this.availabilityStatus = availabilityStatus;
    }

    public UniversalDiscoveryProviderPermissionsRecord getPermissionsRecord()
    {
        return permissionsRecord;
    }

    public void setPermissionsRecord(UniversalDiscoveryProviderPermissionsRecord permissionsRecord)
    {
        this.permissionsRecord = permissionsRecord;
    }
}
