/*
 * Defines an abstract, serializable value object for a help ticket, whose subclasses supply
 * storage for every property through the abstract accessor pairs. The static factory gets a blank
 * instance from HelpTicket, and getPK hands the ticket ID to EntityVO callers as the primary key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class HelpTicketVO implements EntityVO, Serializable {
	/**
	 * Callers get an instance here rather than through a constructor, since the class is abstract
	 * and HelpTicket.getBlankVO chooses the concrete object returned.
	 */
	public static HelpTicketVO getInstance() {
		return HelpTicket.getBlankVO();
	}

	public abstract void initialize(HelpTicket helpTicket);

	public abstract void merge(HelpTicket helpTicket);

	public abstract Long getHelpTicketID();

	/**
	 * Returns getHelpTicketID unchanged, so the key is a Long and is null whenever the subclass
	 * holds no ticket ID.
	 */
	public Serializable getPK() {
		return getHelpTicketID();
	}

	public abstract Long getRequestedPatronID();
	public abstract void setRequestedPatronID(Long requestedPatronID); 
	
	public abstract Long getCopyID();
	public abstract void setCopyID(Long copyID);

	public abstract Long getAssignedPatronID();
	public abstract void setAssignedPatronID(Long assignedPatronID);

	public abstract Long getAssignedServicingTeamSiteJoinID();
	public abstract void setAssignedServicingTeamSiteJoinID(Long servicingTeamReferenceListID);

	public abstract void setHelpTicketID(Long l);

	public abstract Long getTicketNumber();
	public abstract void setTicketNumber(Long ticketNumber);

	/**
	 * Status and priority are primitive long, unlike the Long IDs, so they can never be reported
	 * as null.
	 */
	public abstract long getStatus();
	public abstract void setStatus(long status);

	public abstract String getSummary();
	public abstract void setSummary(String summary);

	public abstract String getDetails();
	public abstract void setDetails(String details);

	public abstract String getEmail();
	public abstract void setEmail(String email);

	public abstract String getPhone();
	public abstract void setPhone(String phone);

	public abstract Timestamp getDateCreated();
	public abstract void setDateCreated(Timestamp dateCreated);

	public abstract Timestamp getExpectedCompletion();
	public abstract void setExpectedCompletion(Timestamp expectedCompletion);

	public abstract long getPriority();
	public abstract void setPriority(long priority);

	public abstract String getSummarySortKey();
	public abstract void setSummarySortKey(String summarySortKey);

	public abstract Long getResolutionID();
	public abstract void setResolutionID(Long resolutionID);

	public abstract Long getDuplicateTicketID();
	public abstract void setDuplicateTicketID(Long duplicateTicketID);
	
	public abstract boolean isSubmittedForRepair();
	public abstract void setSubmittedForRepair(boolean submittedForRepair);
	
	public abstract boolean isFirstTimeResolution();
	public abstract void setFirstTimeResolution(boolean firstTimeResolution);
}
