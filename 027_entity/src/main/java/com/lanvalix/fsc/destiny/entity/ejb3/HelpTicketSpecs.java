package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpTicketSpecs
{
	// Numeric Constants for help ticket "status" and "priority".
	//Note, these numeric value are saved in the database as HelpTicket.status / HelpTicket.
	public static final int STATUS_OPEN = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_CLOSED = 2;
	// Corresponding "human readable" names for the numeric value of a given help ticket "status"
	public static final String STATUS_OPEN_DESC = "Open";
	public static final String STATUS_PENDING_DESC = "Pending";
	public static final String STATUS_CLOSED_DESC = "Closed";
	
	
	
	
	
	// Constants for "assignedToType".
	// Note, these are the only valid values for the HelpTicket.assignedToType    
	public static final String ASSIGNED_TYPE_SERVICING_TEAM = "servicingTeam";
	public static final String ASSIGNED_TYPE_INDIVIDUAL = "individual";
	
	// Constants for change history entries
	public static final String HELP_TICKET_AUDIT_DESC = "Help Ticket #";
	/**
	 * 9 lies outside the 0..2 status range, so getStatusNameFromValue reports it as "Open".
	 */
	public static final int STATUS_UNASSIGNED = 9;
	
	// Help Ticket Search Constants	
	public static final int SEARCH_TYPE_DISPLAYABLE_NAME = 1;
	public static final int SEARCH_TYPE_BARCODE = 2;
	public static final int SEARCH_TYPE_ISSUE_DETAILS = 3;
	public static final int SEARCH_TYPE_ISSUE_SUMMARY = 4;
	public static final int SEARCH_TYPE_TICKET_NUMBER = 5;

	// Help Ticket Sort Constants	
	public static final int SORT_BY_SITE = 1;
	public static final int SORT_BY_TICKET_NUMBER = 2;
	public static final int SORT_BY_CREATED_ON = 3;
	public static final int SORT_BY_ASSET_BARCODE = 4;
	public static final int SORT_BY_ASSIGNED_TO = 5;
	public static final int SORT_BY_ISSUE_SUMMARY = 6;
	public static final int SORT_BY_REQUESTED_BY = 7;
	public static final int SORT_BY_CLOSED_ON = 8;
	public static final int SORT_BY_RESOLUTION = 9;
			
	
	
	// Priority Rankings for Help Tickets.  
	// Note the numeric value of the priority is stored in HelpTicket.priority, and is also used to order lists by their "priority" values.
	public static final int PRIORITY_LOW = 0;
	public static final int PRIORITY_MEDIUM = 1;
	public static final int PRIORITY_HIGH = 2;
	
	// Corresponding "human readable" names for the numeric value of a given help ticket "priority".
	// Please keep consistent with the actual priorities (PRIORITY_LOW, PRIORITY_MEDIUM and PRIORITY_HIGH).
	public static final String PRIORITY_LOW_DESC = "Low";
	public static final String PRIORITY_MEDIUM_DESC = "Medium";
	public static final String PRIORITY_HIGH_DESC = "High";
	
	// Max lengths of properties for a help ticket.  
	// These represent the lengths of the corresponding properties of HelpTicket in the database.
	public static final int SUMMARY_MAX_LENGTH=255;   // maximum length of HelpTicket.issueSummary in the database (VARCHAR(255))
	public static final int DETAILS_MAX_LENGTH=1000;   // maximum length of HelpTicket.issueDetails in the database (VARCHAR(1000))
	public static final int EMAIL_MAX_LENGTH=200;   // maximum length of HelpTicket.email in the database (VARCHAR(200))
	public static final int PHONE_MAX_LENGTH=30; // maximum length of HelpTicket.phone in the database (VARCHAR(30))
	public static final int TICKET_NUMBER_MAX_LENGTH=30; // maximum length of HelpTicket.ticketNumber in the database (VARCHAR(30))
	/**
	 * HelpTicketResolution also uses this length to cap its name sort key.
	 */
	public static final int RESOLUTION_NAME_MAX_LENGTH=30; // maximum length of HelpTicketResolution.name in the database (VARCHAR(30))
	public static final int HISTORY_DESCRIPTION_MAX_LENGTH=1000;  // maximum length of ChangeHistory.changeDescription
	public static final int FIRST_LAST_NAME_SORT_KEY_MAX_LENGTH = 255;
    
    
 // Names of resolution types.
	public static final String RESOLUTION_TYPE_RESOLVED_DESC = "Resolved";
	public static final String RESOLUTION_TYPE_DUPLICATE_DESC = "Duplicate";
	public static final String RESOLUTION_TYPE_NON_RESOLVABLE_DESC = "Non-Resolvable";
	public static final String RESOLUTION_TYPE_CANNOT_REPRODUCE_DESC = "Cannot Reproduce";
	public static final String RESOLUTION_TYPE_OTHER_DESC = "Other";
	
	// IDs for resolution types.
    public static final Long RESOLUTION_TYPE_RESOLVED = new Long(1);
    public static final Long RESOLUTION_TYPE_DUPLICATE = new Long(2);
    public static final Long RESOLUTION_TYPE_NON_RESOLVABLE = new Long(3);
    public static final Long RESOLUTION_TYPE_CANNOT_REPRODUCE = new Long(4);
    public static final Long RESOLUTION_TYPE_OTHER = new Long(5);
	
	// List of the default resolution types.
	public static final List<Long> DEFAULT_RESOLUTIONS = new ArrayList<Long>(Arrays.asList(
                                                                            RESOLUTION_TYPE_RESOLVED,
                                                                            RESOLUTION_TYPE_DUPLICATE,
                                                                            RESOLUTION_TYPE_NON_RESOLVABLE,
                                                                            RESOLUTION_TYPE_CANNOT_REPRODUCE,
                                                                            RESOLUTION_TYPE_OTHER));
	
	// Converts a help ticket priority value to its associated human readable name.
	public static String getPriorityNameFromValue(int priorityValue)
	{
		// Any value outside 0..2 shows as "Medium" instead of failing.
		switch (priorityValue)
		{
			case PRIORITY_LOW:
				return PRIORITY_LOW_DESC;
			case PRIORITY_MEDIUM:
				return PRIORITY_MEDIUM_DESC;
			case PRIORITY_HIGH:
				return PRIORITY_HIGH_DESC;
			default:
				return PRIORITY_MEDIUM_DESC;
		}
	}
	
	// Converts a help ticket status value to its associated human readable name.
	public static String getStatusNameFromValue(int statusValue)
	{
		// Any value outside 0..2 shows as "Open", including STATUS_UNASSIGNED (9).
		switch (statusValue)
		{
			case STATUS_OPEN:
				return STATUS_OPEN_DESC;
			case STATUS_PENDING:
				return STATUS_PENDING_DESC;
			case STATUS_CLOSED:
				return STATUS_CLOSED_DESC;
			default:
				return STATUS_OPEN_DESC;
		}
	}
	
	// Returns a list of all available priorities as LongStringLookup entries.
	public static List<LongStringLookup> lookupHelpTicketPriorities()
	{
		List<LongStringLookup> priorities = new ArrayList<LongStringLookup>();
		// These literals repeat PRIORITY_LOW/MEDIUM/HIGH (0, 1, 2). Keep them in step if those
		// change. Each call returns a new list.
		priorities.add(new LongStringLookup( Long.valueOf( 0L ), HelpTicketSpecs.PRIORITY_LOW_DESC ));
		priorities.add(new LongStringLookup( Long.valueOf( 1L ), HelpTicketSpecs.PRIORITY_MEDIUM_DESC ));
		priorities.add(new LongStringLookup( Long.valueOf( 2L ), HelpTicketSpecs.PRIORITY_HIGH_DESC ));

		return priorities;
	}
	
	public static List<LongStringLookup> lookupHelpTicketStatuses()
	{
		List<LongStringLookup> stats = new ArrayList<LongStringLookup>();
		// These literals repeat STATUS_OPEN/PENDING/CLOSED (0, 1, 2), so they must match.
		// STATUS_UNASSIGNED is not offered.
		stats.add(new LongStringLookup( Long.valueOf( 0L ), HelpTicketSpecs.STATUS_OPEN_DESC ));
		stats.add(new LongStringLookup( Long.valueOf( 1L ), HelpTicketSpecs.STATUS_PENDING_DESC ));
		stats.add(new LongStringLookup( Long.valueOf( 2L ), HelpTicketSpecs.STATUS_CLOSED_DESC ));

		return stats;
	}
	
}
