/*
 * Records one event on a help ticket, such as a field change, as its own persisted row, linked to
 * the ticket only through helpTicketID. create copies a HelpTicketHistoryVO onto a new entity,
 * fills in the current time when the VO has no date, and derives typeSortKey from the type code
 * through HelpTicketHistoryType. It then saves the row with EJBHelper. The finders return all rows
 * for a ticket, or only the rows of one type. Most ticket fields copied here are nullable
 * wrappers, so an event row can leave the fields it does not concern empty.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * dynamicUpdate limits UPDATE statements to the changed columns. Ids come from the sequence named
 * sHelpTicketHistoryID.
 */
@Entity
@org.hibernate.annotations.Entity( dynamicUpdate = true )
@GenericGenerator(
		name = "HibernateSequenceCache", 
		strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters = { @Parameter(name = "seqName", value = "sHelpTicketHistoryID") }
)
@NamedQueries( { 
	// Both queries bind the lower-case name :helpticketid, so callers' maps must use that exact
	// key; the second query also binds :type.
	@NamedQuery(
			name="HelpTicketHistory.findByHelpTicketID",
			query="FROM HelpTicketHistory WHERE HelpTicketID = :helpticketid"),
	@NamedQuery(
			name="HelpTicketHistory.findByHelpTicketIDAndType",
			query="FROM HelpTicketHistory WHERE HelpTicketID = :helpticketid AND Type = :type")
})
@Table(name = "HelpTicketHistory")
public class HelpTicketHistory extends ConsortiumEntity implements java.io.Serializable {
	
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long helpTicketHistoryID;

    // A plain id, not a mapped relation, so loading a history row does not load its ticket.
    private Long helpTicketID;

    // Holds a HelpTicketHistoryType code, for example 4 for STATUS. Being primitive, it reads 0
    // when unset, which is the code for CREATED.
    private long type;
    private String description;
    private Timestamp dateCreated;
    // create fills this from the enum's sort key for the type. It is null when the code matches no
    // constant.
    private String typeSortKey;
    private Long requestedPatronID;
    private Long assignedPatronID;
    private Long assignedServicingTeamSiteJoinID;
    // Status and priority are Long here, not long as in HelpTicket, so a history row can hold null
    // for them.
    private Long status;
    private Long priority;
    private String email;
    private String phone;
    private Timestamp expectedCompletion;
    // The VO's helpTicketResolutionID maps onto this field, which HelpTicket calls resolutionID.
    private Long helpTicketResolutionID;
    private Long duplicateTicketID;
    private boolean submittedForRepair;

    @Override
    public Serializable getPK() {
        return getHelpTicketHistoryID();
    }
    
    
    // Finder methods. 
    
    public static final HelpTicketHistory findByPrimaryKey(Long helpTicketHistoryID) throws FinderException {
        return (HelpTicketHistory) EJBHelper.findByPK(HelpTicketHistory.class, helpTicketHistoryID);
    }

    // The query has no ORDER BY, so rows come back in whatever order the database returns them.
    public static Collection<HelpTicketHistory> findByHelpTicketID(Long helpTicketID) {    	
    	HashMap<String, Object> vals = new HashMap<String,Object>(1);
    	vals.put("helpticketid", helpTicketID);
        return EJBHelper.findAll("HelpTicketHistory.findByHelpTicketID",vals);
    }
    
    public static Collection<HelpTicketHistory> findByHelpTicketIDAndType(Long helpTicketID, long type) {
    	HashMap<String, Object> vals = new HashMap<String,Object>(1);
    	
    	vals.put("helpticketid", helpTicketID );
    	// The primitive type is boxed to a Long before it is bound.
    	vals.put("type", new Long(type));
        return EJBHelper.findAll("HelpTicketHistory.findByHelpTicketIDAndType",vals);
    }
    
    // Unlike HelpTicket.create, no number is drawn here. Only the save can fail, and that failure
    // becomes a CreateException carrying the VO and the stack trace.
    public static HelpTicketHistory create(HelpTicketHistoryVO vo) throws CreateException {
        HelpTicketHistory history = new HelpTicketHistory();
        
        history.setHelpTicketID(vo.getHelpTicketID());
        history.setType(vo.getType());
        history.setDescription(vo.getDescription());
        history.setRequestedPatronID(vo.getRequestedPatronID());
        history.setAssignedPatronID(vo.getAssignedPatronID());
        history.setAssignedServicingTeamSiteJoinID(vo.getAssignedServicingTeamSiteJoinID());
        history.setStatus(vo.getStatus());
        history.setPriority(vo.getPriority());
        history.setEmail(vo.getEmail());
        history.setPhone(vo.getPhone());
        history.setExpectedCompletion(vo.getExpectedCompletion());
        history.setHelpTicketResolutionID(vo.getHelpTicketResolutionID());
        history.setDuplicateTicketID(vo.getDuplicateTicketID());
        history.setSubmittedForRepair(vo.isSubmittedForRepair());
        
        // A missing date falls back to the current time; a given date is kept.
        if (vo.getDateCreated() == null) {
        	history.setDateCreated(TimestampHelper.getNow());
        } else {
        	history.setDateCreated(vo.getDateCreated());
        }
        // For example, type 4 gives "STATUSCHANGEDTO", while a code that matches no constant, such
        // as 20, gives null, which is stored as null.
        history.setTypeSortKey(HelpTicketHistoryType.getSortKey(vo.getType()));

        try {
            history = EJBHelper.create(history);
        } catch ( Exception ex) {
            throw new CreateException("Could not create HelpTicketHistory: " + vo  + " -- " + StringHelper.stackTraceToString(ex));
        }

        return history;
    }

    // Reads the row by primary key straight into a HelpTicketHistoryVO.
    public static HelpTicketHistoryVO getVO(Long helpTicketHistoryID) throws FinderException {
        return (HelpTicketHistoryVO) EJBHelper.findByPK(HelpTicketHistoryVO.class,
        		helpTicketHistoryID);
    }
    
    public void remove() throws RemoveException
    {
    	// Deletes only this history row.
    	EJBHelper.delete( this );
    }
    
    public static HelpTicketHistoryVO getBlankVO()
    {
    	// Unlike HelpTicket.getBlankVO, this presets no field.
    	return ( HelpTicketHistoryVO ) EJBHelper.getVO( HelpTicketHistoryVO.class );
    }


    // Hands the work to vo.merge(this); a null VO is ignored without error.
    public void setHelpTicketHistoryValue(HelpTicketHistoryVO vo) {
        if (vo != null) {
            vo.merge(this);
        }
    }

    public HelpTicketHistoryVO getHelpTicketHistoryValue() {
        // Returns a VO that initialize fills from this entity, not the entity itself.
        HelpTicketHistoryVO vo = (HelpTicketHistoryVO) EJBHelper.getVO(HelpTicketHistoryVO.class);
        vo.initialize(this);
        return vo;
    }

    public Long getHelpTicketHistoryID() {
        return helpTicketHistoryID;
    }

    public void setHelpTicketHistoryID(Long helpTicketHistoryID) {
        this.helpTicketHistoryID = helpTicketHistoryID;
    }

    public Long getHelpTicketID() {
        return helpTicketID;
    }

    public void setHelpTicketID(Long helpTicketID) {
        this.helpTicketID = helpTicketID;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
    	if (description != null) {
    		// Non-null text goes through StringHelper.leftMost with a limit of 1000; null stays
    		// null.
    		description = StringHelper.leftMost(description, 1000);
    	}
        this.description = description;
    }

    public Timestamp getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Timestamp dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getTypeSortKey() {
        return typeSortKey;
    }

    // Stored exactly as given; create supplies the value from HelpTicketHistoryType.
    public void setTypeSortKey(String typeSortKey) {
        this.typeSortKey = typeSortKey;
    }

	public Long getRequestedPatronID() {
		return requestedPatronID;
	}

	public void setRequestedPatronID(Long requestedPatronID) {
		this.requestedPatronID = requestedPatronID;
	}

	public Long getAssignedPatronID() {
		return assignedPatronID;
	}

	public void setAssignedPatronID(Long assignedPatronID) {
		this.assignedPatronID = assignedPatronID;
	}

	public Long getAssignedServicingTeamSiteJoinID() {
		return assignedServicingTeamSiteJoinID;
	}

	public void setAssignedServicingTeamSiteJoinID(
			Long assignedServicingTeamSiteJoinID) {
		this.assignedServicingTeamSiteJoinID = assignedServicingTeamSiteJoinID;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		if (email != null) {
			// Uses the same 200 limit as HelpTicket.setEmail.
			email = StringHelper.leftMost(email, 200);
		}
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		if (phone != null) {
			// Uses the same 30 limit as HelpTicket.setPhone.
			phone = StringHelper.leftMost(phone, 30);
		}
		this.phone = phone;
	}


	public Timestamp getExpectedCompletion() {
		return expectedCompletion;
	}


	public void setExpectedCompletion(Timestamp expectedCompletion) {
		this.expectedCompletion = expectedCompletion;
	}


	public Long getHelpTicketResolutionID() {
		return helpTicketResolutionID;
	}


	public void setHelpTicketResolutionID(Long helpTicketResolutionID) {
		this.helpTicketResolutionID = helpTicketResolutionID;
	}


	public Long getDuplicateTicketID() {
		return duplicateTicketID;
	}


	public void setDuplicateTicketID(Long duplicateTicketID) {
		this.duplicateTicketID = duplicateTicketID;
	}


	public boolean isSubmittedForRepair() {
		return submittedForRepair;
	}


	public void setSubmittedForRepair(boolean submittedForRepair) {
		this.submittedForRepair = submittedForRepair;
	}


    
    
}
