package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The result of placing or removing a hold, with what the user may do with the title then.
 */
public class UniversalDiscoveryHoldVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String resultMessage;
    private UniversalDiscoveryProviderPermissionsRecord permissionsRecord;
    private Long holdID;

    public UniversalDiscoveryHoldVO()
    {
    }

    public UniversalDiscoveryHoldVO(int errorCode, String errorMessage, boolean validLocation, boolean validUser, String resultMessage, UniversalDiscoveryProviderPermissionsRecord permissionsRecord, Long holdID)
    {
        super(errorCode, errorMessage, validLocation, validUser);
        this.resultMessage = resultMessage;
        this.permissionsRecord = permissionsRecord;
        this.holdID = holdID;
    }

    public String getResultMessage()
    {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage)
    {
        this.resultMessage = resultMessage;
    }

    public UniversalDiscoveryProviderPermissionsRecord getPermissionsRecord()
    {
        return permissionsRecord;
    }

    public void setPermissionsRecord(UniversalDiscoveryProviderPermissionsRecord permissionsRecord)
    {
        this.permissionsRecord = permissionsRecord;
    }

    public Long getHoldID()
    {
        return holdID;
    }

    public void setHoldID(Long holdID)
    {
        this.holdID = holdID;
    }
}
