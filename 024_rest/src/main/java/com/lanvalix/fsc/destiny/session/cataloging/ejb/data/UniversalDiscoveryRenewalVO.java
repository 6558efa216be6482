package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

/**
 * The result of a renewal: the new due date and a message.
 */
public class UniversalDiscoveryRenewalVO extends UniversalDiscoveryBaseVO
{
    private static final long serialVersionUID = 1L;

    private String dueDate;
    private String renewalMessage;

    public UniversalDiscoveryRenewalVO()
    {
    }

    public UniversalDiscoveryRenewalVO(int errorCode, String errorMessage, boolean validLocation, boolean validUser, String dueDate, String renewalMessage)
    {
        super(errorCode, errorMessage, validLocation, validUser);
        this.dueDate = dueDate;
        this.renewalMessage = renewalMessage;
    }

    public String getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
    }

    public String getRenewalMessage()
    {
        return renewalMessage;
    }

    public void setRenewalMessage(String renewalMessage)
    {
        this.renewalMessage = renewalMessage;
    }
}
