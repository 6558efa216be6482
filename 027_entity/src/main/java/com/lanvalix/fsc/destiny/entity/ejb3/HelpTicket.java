/*
 * Stores help tickets as a JPA/Hibernate entity and offers static entry points to find, create and
 * read them. A caller fills a HelpTicketVO, often starting from getBlankVO, and passes it to
 * create. create copies the VO's fields onto a new entity, stamps a creation time and a ticket
 * number from HelpTicketHelper, then saves it through EJBHelper. Value objects carry data in and
 * out: getHelpTicketValue builds a VO from this entity, and setHelpTicketValue hands the entity to
 * the VO's merge. The text setters cap their input at fixed lengths, so create stores bounded text
 * as well.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HelpTicketHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * With dynamicUpdate, Hibernate's UPDATE statements list only the changed columns. Ids come from
 * the HibernateSequenceCache generator, which is configured with the sHelpTicketID sequence.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(
		name = "HibernateSequenceCache", 
		strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters = { @Parameter(name = "seqName", value = "sHelpTicketID") }
)
@NamedQueries({
	// Looks a ticket up by its ticket number rather than its primary key. The :ticketNumber name
	// must match the map key that findByHelpTicketNumber puts.
	@NamedQuery(
			name="HelpTicket.findByTicketNumber",
			query="FROM HelpTicket " +
					"WHERE ticketNumber = :ticketNumber")
})
public class HelpTicket extends ConsortiumEntity implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	
    // The generator fills this on save, so it is null on a ticket built by create until
    // EJBHelper.create runs.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long helpTicketID;

    private Long requestedPatronID;
    private Long assignedPatronID;
    private Long assignedServicingTeamSiteJoinID;
    private Long copyID;
    // A separate number from helpTicketID; create sets it once, from HelpTicketHelper, before
    // saving.
    private Long ticketNumber;

    // Primitive, so a ticket whose status was never set reads 0 rather than null.
    private long status;

    private String summary;
    private String details;
    private String email;
    private String phone;

    private Timestamp dateCreated;
    private Timestamp expectedCompletion;
    
    // Applies only to entities built directly; create overwrites it with the VO's priority.
    private long priority = 1;
    
    // create derives this from the summary. setSummary does not touch it, so code that changes the
    // summary must also set this key.
    private String summarySortKey;
    
    private Long resolutionID;
    private Long duplicateTicketID;
    
    private boolean submittedForRepair;

    private boolean firstTimeResolution;
    
    @Override
    public Serializable getPK() {
        return getHelpTicketID();
    }
        
    // Finder methods. 
    
    public static final HelpTicket findByPrimaryKey(Long helpTicketID)
            throws FinderException {
        return (HelpTicket) EJBHelper.findByPK(HelpTicket.class, helpTicketID);
    }

    public static HelpTicket findByHelpTicketNumber(Long ticketNumber)
            throws FinderException {
    	// Sized for the one parameter the named query binds.
    	HashMap<String,Object> parms = new HashMap<String,Object>(1);
    	parms.put("ticketNumber", ticketNumber);

        return (HelpTicket) EJBHelper.find("HelpTicket.findByTicketNumber", parms);
    }

    // Throws CreateException in two cases: when no ticket number can be drawn, in which case
    // nothing has been saved yet, and when the save itself fails.
    public static HelpTicket create(HelpTicketVO vo) throws CreateException {
        HelpTicket helpTicket = new HelpTicket();
        
        // Status 9: the ticket is created without an assignee
        if (vo.getStatus() == HelpTicketSpecs.STATUS_UNASSIGNED) {
        	helpTicket.setAssignedPatronID(null);
        	helpTicket.setAssignedServicingTeamSiteJoinID(null);
        } else {
        	// Assignee ids are copied only when the VO's status is not STATUS_UNASSIGNED; an
        	// unassigned VO loses any assignee ids it carries.
        	helpTicket.setAssignedPatronID(vo.getAssignedPatronID());
        	helpTicket.setAssignedServicingTeamSiteJoinID(vo.getAssignedServicingTeamSiteJoinID());
        }
        helpTicket.setCopyID(vo.getCopyID());
        helpTicket.setDetails(vo.getDetails());
        helpTicket.setEmail(vo.getEmail());
        helpTicket.setPhone(vo.getPhone());
        helpTicket.setRequestedPatronID(vo.getRequestedPatronID());
        helpTicket.setStatus(vo.getStatus());
        helpTicket.setSummary(vo.getSummary());
        helpTicket.setExpectedCompletion(vo.getExpectedCompletion());
        helpTicket.setPriority(vo.getPriority());
        // Passes the raw summary. setSummarySortKey then runs it through makeSortKey, separately
        // from the truncation that setSummary applies.
        helpTicket.setSummarySortKey(vo.getSummary());
        helpTicket.setResolutionID(vo.getResolutionID());
        helpTicket.setDuplicateTicketID(vo.getDuplicateTicketID());
        helpTicket.setSubmittedForRepair(vo.isSubmittedForRepair());
        helpTicket.setFirstTimeResolution(vo.isFirstTimeResolution());
        
        // A VO with no creation date, such as one from getBlankVO, gets the current time; an
        // explicit date is kept unchanged.
        if (vo.getDateCreated() == null) {
        	helpTicket.setDateCreated(TimestampHelper.getNow());
        } else {
        	helpTicket.setDateCreated(vo.getDateCreated());
        }
        
        // The number is set before the save so that the stored row already has it. A BaseException
        // becomes a CreateException, and its cause is not passed on.
        try {
        	helpTicket.setTicketNumber(HelpTicketHelper.getHelper().getNextHelpTicketNumber());
        } catch ( BaseException ex ) {
        	throw new CreateException("Error creating HelpTicket - determining next TicketNumber.");
        }

        try {
        	// The object that EJBHelper.create returns replaces the local reference and is what
        	// the caller receives.
        	helpTicket = EJBHelper.create(helpTicket);
        } catch ( Exception ex) {
            // Any exception, checked or runtime, becomes a CreateException whose message holds the
            // VO's toString and the cause's full stack trace.
            throw new CreateException("Could not create HelpTicket: " + vo  + " -- " + StringHelper.stackTraceToString(ex));
        }

        return helpTicket;
    }

    // Loads the row by primary key straight into a HelpTicketVO, without going through this
    // entity.
    public static HelpTicketVO getVO(Long helpTicketID) throws FinderException {
        return (HelpTicketVO) EJBHelper.findByPK(HelpTicketVO.class,
                helpTicketID);
    }
    
    public void remove() throws RemoveException
    {
    	// Deletes only this ticket; this method does nothing to history rows that carry its id.
    	EJBHelper.delete( this );
    }
    
    public static HelpTicketVO getBlankVO()
    {
    	HelpTicketVO vo = ( HelpTicketVO ) EJBHelper.getVO( HelpTicketVO.class );
    	// The blank VO used as a starting point for create has its priority preset to
    	// PRIORITY_MEDIUM.
    	vo.setPriority( HelpTicketSpecs.PRIORITY_MEDIUM );
    	return vo;
    }
    


    // Hands the work to vo.merge(this). A null VO leaves the entity unchanged and raises no error.
    public void setHelpTicketValue(HelpTicketVO vo) {
        if (vo != null) {
            vo.merge(this);
        }
    }

    public HelpTicketVO getHelpTicketValue() {
        // Callers receive a value object that initialize fills from this entity, not the managed
        // entity itself.
        HelpTicketVO vo = (HelpTicketVO) EJBHelper.getVO(HelpTicketVO.class);
        vo.initialize(this);
        return vo;
    }

    public Long getHelpTicketID() {
        return helpTicketID;
    }

    public void setHelpTicketID(Long helpTicketID) {
        this.helpTicketID = helpTicketID;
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

    public Long getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(Long ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
    	if (summary != null) {
    		// Non-null text goes through StringHelper.leftMost with a limit of 255; null is stored
    		// as null.
    		summary = StringHelper.leftMost(summary, 255);
    	}
        this.summary = summary;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
    	if (details != null) {
    		// Uses the same pattern as setSummary, with a limit of 1000.
    		details = StringHelper.leftMost(details, 1000);
    	}
        this.details = details;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
    	if (email != null) {
    		// Limit of 200, the same as HelpTicketHistory.setEmail.
    		email = StringHelper.leftMost(email, 200);
    	}
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
    	if (phone != null) {
    		// Limit of 30, the same as HelpTicketHistory.setPhone.
    		phone = StringHelper.leftMost(phone, 30);
    	}
        this.phone = phone;
    }

    public Timestamp getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Timestamp dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Long getCopyID() {
        return copyID;
    }

    public void setCopyID(Long copyID) {
        this.copyID = copyID;
    }

    public Timestamp getExpectedCompletion() {
        return expectedCompletion;
    }

    public void setExpectedCompletion(Timestamp expectedCompletion) {
        this.expectedCompletion = expectedCompletion;
    }

	public long getPriority()
	{
		return priority;
	}

	public void setPriority(long priority)
	{
		this.priority = priority;
	}

	public String getSummarySortKey()
	{
		return summarySortKey;
	}

	public void setSummarySortKey( String summarySortKey )
	{
		if (summarySortKey != null) {
			// Unlike the other text setters, this one stores the result of makeSortKey with a 255
			// limit, not the text as given.
			summarySortKey = StringHelper.makeSortKey(summarySortKey, 255);
		}
		this.summarySortKey = summarySortKey;
	}

	public Long getResolutionID() {
		return resolutionID;
	}

	public void setResolutionID(Long resolutionID) {
		this.resolutionID = resolutionID;
	}

	public Long getDuplicateTicketID()
	{
		return duplicateTicketID;
	}

	public void setDuplicateTicketID( Long duplicateTicketID )
	{
		this.duplicateTicketID = duplicateTicketID;
	}

	public boolean isSubmittedForRepair()
	{
		return submittedForRepair;
	}

	public void setSubmittedForRepair( boolean submittedForRepair )
	{
		this.submittedForRepair = submittedForRepair;
	}

	public boolean isFirstTimeResolution() {
		return firstTimeResolution;
	}

	public void setFirstTimeResolution(boolean firstTimeResolution) {
		this.firstTimeResolution = firstTimeResolution;
	}
    
    
}
