/*
 * Defines constants for servicing teams: a name length limit, a sort key size limit, and negative
 * placeholder IDs with dash-framed labels for team and team-contact choice lists. The private
 * constructor keeps the class from being instantiated.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

/**
 * <p>Servicing Teams Specs</p>
 */
public class ServicingTeamSpecs
{
	/*******************************************************************************/
	// Servicing Team specs
	/*******************************************************************************/

	public final static int MAX_LENGTH_NAME = 50;

	public static final int MAX_SIZE_NAME_SORT_KEY = 255;

    /**
     * Has the same value, -1, as SERVICING_TEAM_SELECT_UNASSIGNED, so the two compare equal with
     * equals.
     */
    public static final Long SERVICING_TEAM_UNASSIGNED = new Long(-1);

    public final static String SERVICING_TEAM_UNASSIGNED_DESC = "Unassigned";

    public final static String SERVICING_TEAM_SELECT_A_TEAM =
        "-- Select a Servicing Team --";

    public final static String SERVICING_TEAM_FROM_DISTRICT =
        "-- District Servicing Teams --";

    public final static String SERVICING_TEAM_FROM_SITE =
        "-- Site Servicing Teams --";

	/*******************************************************************************/
	// Servicing Team Contacts specs
	/*******************************************************************************/

    public static final Long SERVICING_TEAM_SELECT_UNASSIGNED = new Long(-1);
    /**
     * The contact placeholders -1, -2 and -3 are distinct, so each placeholder can be told apart
     * from the others.
     */
    public static final Long SERVICING_TEAM_MEMBER_UNASSIGNED = new Long(-2);
    public static final Long SERVICING_TEAM_HEAD_UNASSIGNED = new Long(-3);

    /**
     * The dash-framed labels read as headings or prompts rather than names.
     */
    public final static String SERVICING_TEAM_SELECT_A_MEMBER =
        "-- Select a team member --";

    public final static String SERVICING_TEAM_MEMBER =
        "-- Servicing Team Members --";

    public final static String SERVICING_TEAM_HEAD =
        "-- Servicing Team Head --";


	/**
	 * Private constructor to prevent instantiation.
	 */
	private ServicingTeamSpecs()
	{
		super();
	}

}
