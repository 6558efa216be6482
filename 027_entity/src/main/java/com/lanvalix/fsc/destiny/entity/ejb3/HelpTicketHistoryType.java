/*
 * Maps each type code stored in HelpTicketHistory to a display label and a sort key. lookup and
 * getSortKey scan the constants in order, match on the numeric code, and return null for a code
 * that matches no constant.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public enum HelpTicketHistoryType {
	CREATED			( 0L, "Help Ticket added", 				"HELPTICKETADDED"),
    NOTE_ADDED		( 1L, "Note added",						"NOTEADDED"),
    RESOLUTION   	( 2L, "Help Ticket resolved",			"HELPTICKETRESOLVED"),
    REOPENED  		( 3L, "Help Ticket reopened",			"HELPTICKETREOPENED"),
    STATUS    		( 4L, "Status changed to",	 			"STATUSCHANGEDTO"),
    PRIORITY 		( 5L, "Priority changed to",			"PRIORITYCHANGEDTO"),
    ASSIGNEE   		( 6L, "Assignee changed to",			"ASSIGNEECHANGEDTO"),
    REQUESTOR  		( 7L, "Requestor changed to", 			"REQUESTORCHANGEDTO"),
    EMAIL    		( 8L, "Email changed to",	 			"EMAILCHANGEDTO"),
    PHONE 		    ( 9L, "Phone changed to",				"PHONECHANGEDTO"),
    COMPLETION_DATE ( 10L, "Expected completion date changed to",		"EXPECTEDCOMPLETIONDATECHANGEDTO"),
    /**
     * Shares its label and its sort key with RESOLUTION, so only the code, 11 instead of 2, tells
     * the two apart.
     */
    CLOSED_ARCHIVED ( 11L, "Help Ticket resolved",			"HELPTICKETRESOLVED"),
    RESOLUTION_NAME ( 12L, "Resolution Name changed to",	"RESOLUTIONNAMECHANGEDTO"),
    SUBMITTED_FOR_REPAIR ( 13L, "Item Submitted for Repair",	"ITEMSUBMITTEDFORREPAIR"),
    SERVICINGTEAM  	( 14L, "Assigned Servicing Team changed to", "SERVICINGTEAMCHANGEDTO");
 
    private long value; 
    private String displayable;
    private String sortKey;
    
    HelpTicketHistoryType(long value, String displayable, String sortKey ) { 
    	this.value = value;
    	this.displayable = displayable;
    	this.sortKey = sortKey;
    }
    
	public long getValue() {
		return value;
	}

	public String getDisplayable() {
		return displayable;
	}
	
    public String getSortKey() {
		return sortKey;
	}

	/**
	 * Returns the constant whose code matches, so lookup(6) gives ASSIGNEE, while lookup(15) gives
	 * null, which callers must check for.
	 */
	public static HelpTicketHistoryType lookup(long value) {

        for (HelpTicketHistoryType status : HelpTicketHistoryType.values()){
            if (status.getValue() == value) return status;
        }
        return null;
    }
	
	/**
	 * HelpTicketHistory.create calls this. Unlike lookup(value).getSortKey(), it returns null for
	 * an unknown code instead of throwing a NullPointerException.
	 */
	public static String getSortKey(long value) {

        for (HelpTicketHistoryType type : values()){
            if (type.getValue() == value) return type.getSortKey();
        }
        return null;
    }
}
