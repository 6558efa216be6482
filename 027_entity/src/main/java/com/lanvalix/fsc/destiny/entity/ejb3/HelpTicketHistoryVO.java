/*
 * Abstract value object for one help ticket history record, exposed through the EntityVO contract.
 * Subclasses supply the storage behind every getter and setter and implement initialize and merge
 * against a HelpTicketHistory entity. getInstance delegates to HelpTicketHistory.getBlankVO, and
 * getPK reports the history ID as the record's key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class HelpTicketHistoryVO implements EntityVO, Serializable, Cloneable {

    /**
     * Returns whatever HelpTicketHistory.getBlankVO supplies, so callers depend on that factory
     * for the concrete subclass.
     */
    public static HelpTicketHistoryVO getInstance() {
        return HelpTicketHistory.getBlankVO();
    }
    
    public abstract void initialize(HelpTicketHistory entity);
    
    public abstract void merge(HelpTicketHistory entity);

    @Override
    public Serializable getPK() {
        // Satisfies EntityVO by returning the Long history ID as the primary key.
        return getHelpTicketHistoryID();
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly. Implementing Cloneable on this class is what stops
		// it from throwing CloneNotSupportedException.
		return super.clone();
	}
	
    public abstract Long getHelpTicketHistoryID();
    public abstract void setHelpTicketHistoryID(Long helpTicketHistoryID);
    public abstract Long getHelpTicketID();
    public abstract void setHelpTicketID(Long helpTicketID);
    /**
     * Type is a primitive long and cannot be null, unlike the Long status and priority.
     */
    public abstract long getType();
    public abstract void setType(long type);
    public abstract String getDescription();
    public abstract void setDescription(String description);
    public abstract Timestamp getDateCreated();
    public abstract void setDateCreated(Timestamp dateCreated);
    public abstract String getTypeSortKey();
    public abstract void setTypeSortKey(String typeSortKey);
    public abstract Long getRequestedPatronID();
    public abstract void setRequestedPatronID(Long requestedPatronID);
    public abstract Long getAssignedPatronID();
    public abstract void setAssignedPatronID(Long assignedPatronID);
    public abstract Long getAssignedServicingTeamSiteJoinID();
    public abstract void setAssignedServicingTeamSiteJoinID(Long assignedServicingTeamSiteJoinID);
    public abstract Long getStatus();
    public abstract void setStatus(Long status);
    public abstract Long getPriority();
    public abstract void setPriority(Long priority);
    public abstract String getEmail();
    public abstract void setEmail(String email);
    public abstract String getPhone();
    public abstract void setPhone(String phone);
    public abstract Timestamp getExpectedCompletion();
    public abstract void setExpectedCompletion(Timestamp expectedCompletion);
    public abstract Long getHelpTicketResolutionID();
    public abstract void setHelpTicketResolutionID(Long helpTicketResolutionID);
    public abstract Long getDuplicateTicketID();
    public abstract void setDuplicateTicketID(Long duplicateTicketID);
    /**
     * A primitive boolean, so it always reads as true or false.
     */
    public abstract boolean isSubmittedForRepair();
    public abstract void setSubmittedForRepair(boolean submittedForRepair);
}
