/*
 * Prints a readable dump of hold migration test rows and provides snapshot containers for Hold and
 * CopyRouting entities. testHoldMigrationHelper walks a table of rows, tokenizes each non-null
 * section and prints labelled fields. IDs, dates and notes are masked to placeholders unless they
 * are NULL, and numeric codes are shown beside constant names. FauxHoldContainer and
 * FauxCopyRoutingContainer load an entity by key and copy its fields, with timestamps normalized
 * through TimestampHelper; their compareTo asserts each field against another snapshot. suite()
 * wraps the chosen tests in an EntityTestSetup kept in a static field.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyRouting;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.ejb.FinderException;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/** 
  *
  *	Tests the migration of the Hold entity
  **/

public class HoldTestObjectTest extends DestinyTestCase
{
	public static final String	TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Holds the EntityTestSetup built by suite(); it stays null until suite() runs.
	 */
	private static EntityTestSetup setup = null;

	public HoldTestObjectTest(String Name_)
	{ super(Name_); }

	protected void setUp()
		throws Exception
	{
		super.setUp();
	}

	protected void tearDown()
		throws Exception
	{
		super.tearDown();
	}

	/**
	  * A container class to copy/get Hold fields from an entity
	  **/
	public class FauxHoldContainer
	{
		/**
		 * Set true only after findByPrimaryKey returns. It remains false for a null key or a
		 * FinderException, and in that case every other field keeps its default (null, zero or
		 * false).
		 */
		private boolean				recordExists = false;
		private Long				siteID;
		private Long				patronID;
		private Long				bibID;
		private Long				copyID;
		private long				type;
		private long				isReady;
		private long				priority;
		private Timestamp			expireDate;
		private Timestamp			datePlaced;
		private long				pulledStatus;
		private Timestamp			reserveStartDate;
		private Timestamp			declineDate;
		private Timestamp			unavailableDate;
		private String				declinedNote;
		private boolean				autoFufill;
		private boolean				districtHold;
		private long				deliveryMethod;
		private Long				holdGroupID;
		private boolean				approved;

		/**
		 * A null holdID skips the lookup entirely, giving an empty snapshot that compares equal to
		 * any other empty one.
		 */
		public FauxHoldContainer(Long holdID)
			throws Exception
		{
			Hold theHold = null;

			if (holdID != null)
			{
				try
				{
					// If this throws FinderException, control jumps to the catch before any field
					// is assigned, so the snapshot holds only defaults.
					theHold = Hold.findByPrimaryKey(holdID);

					recordExists = true;
					siteID = theHold.getSiteID();
				    	patronID = theHold.getPatronID();
					bibID = theHold.getBibID();
					copyID = theHold.getCopyID();
					type  = theHold.getType();
					isReady = theHold.getIsReady();
					priority = theHold.getPriority();

					// Timestamps go through TimestampHelper.setToFirstSecondOfDay before they are
					// stored, so compareTo checks them after that day-level normalization rather
					// than on the raw time of day.
					expireDate = TimestampHelper.setToFirstSecondOfDay(theHold.getExpireDate());
					datePlaced = TimestampHelper.setToFirstSecondOfDay(theHold.getDatePlaced());

					pulledStatus = theHold.getPulledStatus();

					reserveStartDate = TimestampHelper.setToFirstSecondOfDay(theHold.getReserveStartDate());
					declineDate = TimestampHelper.setToFirstSecondOfDay(theHold.getDeclineDate());
					unavailableDate = TimestampHelper.setToFirstSecondOfDay(theHold.getUnavailableDate());

					declinedNote = theHold.getDeclinedNote();

					autoFufill = theHold.isAutoFulfill();
					districtHold = theHold.isDistrictHold();
					deliveryMethod = theHold.getDeliveryMethod();
					holdGroupID = theHold.getHoldGroupID();
					approved = theHold.isApproved();
				}
				catch (FinderException fEx)
				{ recordExists = false; }
			}
		}

		/**
		 * This is not Comparable. Each field is checked with assertEquals in declaration order,
		 * and the first mismatch fails the test with the field name as the message. A
		 * present-versus-missing record therefore fails on recordExists before any value is
		 * compared.
		 */
		public void compareTo(FauxHoldContainer aContainer)
		{
			Assert.assertEquals("recordExists",recordExists,aContainer.recordExists);
			Assert.assertEquals("siteID",siteID,aContainer.siteID);
			Assert.assertEquals("patronID",patronID,aContainer.patronID);
			Assert.assertEquals("bibID",bibID,aContainer.bibID);
			Assert.assertEquals("copyID",copyID,aContainer.copyID);
			Assert.assertEquals("type",type,aContainer.type);
			Assert.assertEquals("isReady",isReady,aContainer.isReady);
			Assert.assertEquals("priority",priority,aContainer.priority);
			Assert.assertEquals("expireDate",expireDate,aContainer.expireDate);
			Assert.assertEquals("datePlaced",datePlaced,aContainer.datePlaced);
			Assert.assertEquals("pulledStatus",pulledStatus,aContainer.pulledStatus);
			Assert.assertEquals("reserveStartDate",reserveStartDate,aContainer.reserveStartDate);
			Assert.assertEquals("declineDate",declineDate,aContainer.declineDate);
			Assert.assertEquals("unavailableDate",unavailableDate,aContainer.unavailableDate);
			Assert.assertEquals("declinedNote",declinedNote,aContainer.declinedNote);
			Assert.assertEquals("autoFufill",autoFufill,aContainer.autoFufill);
			Assert.assertEquals("districtHold",districtHold,aContainer.districtHold);
			Assert.assertEquals("deliveryMethod",deliveryMethod,aContainer.deliveryMethod);
			Assert.assertEquals("holdGroupID",holdGroupID,aContainer.holdGroupID);
			Assert.assertEquals("approved",approved,aContainer.approved);
		}
	}

	/**
 	  * A container class to copy/get CopyRouting fields from an entity
	  **/
	public class FauxCopyRoutingContainer
	{
		private boolean		recordExists = false;
		private Long		copyRoutingID;
		private Long		fromSiteID;
		private Long		toSiteID;
		private Timestamp	dateShipped;
		private Timestamp	dateReceived;
		private Timestamp	dateShippedBack;

		/**
		 * Follows the same pattern as FauxHoldContainer: a null copyID or a FinderException leaves
		 * recordExists false and all fields at their defaults.
		 */
		public FauxCopyRoutingContainer(Long copyID)
		{
			CopyRouting theCopyRouting = null;

			if (copyID != null)
			{
				try
				{
					theCopyRouting = CopyRouting.findByPrimaryKey(copyID);

					recordExists = true;
					copyRoutingID = theCopyRouting.getCopyID();
					fromSiteID = theCopyRouting.getFromSiteID();
					toSiteID = theCopyRouting.getToSiteID();

					dateShipped = TimestampHelper.setToFirstSecondOfDay(theCopyRouting.getDateShipped());
					dateReceived = TimestampHelper.setToFirstSecondOfDay(theCopyRouting.getDateReceived());
					dateShippedBack = TimestampHelper.setToFirstSecondOfDay(theCopyRouting.getDateShippedBack());
				}
				catch (FinderException fEx)
				{ recordExists = false; }
			}
		}

		/**
		 * Asserts field by field like FauxHoldContainer.compareTo, checking recordExists first.
		 */
		public void compareTo(FauxCopyRoutingContainer aContainer)
		{
			Assert.assertEquals("recordExists",recordExists,aContainer.recordExists);
			Assert.assertEquals("copyRoutingID",copyRoutingID,aContainer.copyRoutingID);
			Assert.assertEquals("fromSiteID",fromSiteID,aContainer.fromSiteID);
			Assert.assertEquals("toSiteID",toSiteID,aContainer.toSiteID);
			Assert.assertEquals("dateShipped",dateShipped,aContainer.dateShipped);
			Assert.assertEquals("dateReceived",dateReceived,aContainer.dateReceived);
			Assert.assertEquals("dateShippedBack",dateShippedBack,aContainer.dateShippedBack);
		}
	}

	/**
	 * Consumes one token. A token equal to NULL ignoring case is returned as typed (for example
	 * "null" stays "null"), and any other value, even "0", becomes "<ID>", so the printed output
	 * does not depend on the actual ID values. Throws NoSuchElementException if the row has run
	 * out of tokens.
	 */
	private String idString(StringTokenizer aTokenizer)
	{
		// If ID = null, print out null.  Otherwise, print out <ID>
		String theID = aTokenizer.nextToken();

		if (!theID.equalsIgnoreCase("NULL")) { theID = "<ID>"; }

		return theID;
	}

	/**
	 * Masks the note the same way idString masks IDs. The note must be a single token, because a
	 * note containing whitespace would split and shift every later column of the row.
	 */
	private String noteString(StringTokenizer aTokenizer)
	{
		// If note = NULL, print out NULL.  Otherwise, print out "<NOTE>"
		String theNote = aTokenizer.nextToken();

		if (!theNote.equalsIgnoreCase("NULL")) { theNote = "<NOTE>"; }

		return theNote;
	}

	/**
	 * StringTokenizer's default delimiters include the space inside a timestamp, so a non-NULL
	 * value such as 2006-12-20 23:59:59.000 arrives as two tokens, date then time. The time token
	 * is consumed here so the next field reads the right column. A NULL date is a single token,
	 * and nothing extra is skipped.
	 */
	private String dateTimeString(StringTokenizer aTokenizer)
	{
		// If dateTime = NULL, print out NULL.  Otherwise, print out "<DATE>"
		String theDateTime = aTokenizer.nextToken();

		if (!theDateTime.equalsIgnoreCase("NULL"))
		{
			theDateTime = "<DATE>";

			// Skip the time part of the timestamp
			aTokenizer.nextToken();
		}

		return theDateTime;
	}

	/**
	 * A null section entry makes the loop skip that section. Every row below uses these for
	 * CopyRouting, PickList and PickListHoldJoin, so only the Hold data is printed.
	 */
	private static final String COPY_ROUTING_NULL = null;
	private static final String PICK_LIST_NULL = null;
	private static final String PICK_LIST_HOLD_JOIN_NULL = null;
	private static final boolean RECORDS_ARE_VERSION_6_5=false;

	/**
	  * Test the migration of Hold and microtable data
	  **/
	public void testHoldMigrationHelper()
		throws Exception
	{
		// Lines of input -- input Hold string, CopyRouting string, PickList, PickListHoldJoin.
		String[][] theHoldRows = 
		{
			{"Due Single", "104	100	108	111	NULL	0	0	5	2006-12-20 23:59:59.000	2006-12-06 10:37:32.000	1	2006-12-14 00:00:00.000	NULL	NULL	NULL	0	0	0	NULL	1", 
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL },
			{"Due Multi (1 of 2)", "104	103	108	112	NULL	0	0	5	2006-12-12 23:59:59.000	2006-12-06 10:42:11.000	1	2006-12-07 00:00:00.000	NULL	NULL	NULL	0	0	0	101	1", 
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL},
			{"Due Multi (2 of 2)", "104	104	108	112	NULL	0	0	5	2006-12-12 23:59:59.000	2006-12-06 10:42:11.000	1	2006-12-07 00:00:00.000	NULL	NULL	NULL	0	0	0	101	1", 
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL},
			{"Declined Single", "104	105	108	113	NULL	0	0	5	2006-12-11 23:59:59.000	2006-12-06 10:45:01.000	1	2006-12-07 00:00:00.000	2006-12-06 10:45:08.000	NULL	AnotherNote	0	0	0	NULL	1", 
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL},
			{"Declined Multi (1 of 2)", "104	103	108	112	NULL	0	0	5	2006-12-12 23:59:59.000	2006-12-06 10:42:11.000	1	2006-12-07 00:00:00.000	2006-12-06 10:43:24.000	NULL	SomeNote	0	0	0	101	1",
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL },
			{"Declined Multi (2 of 2)", "104	104	108	112	NULL	0	0	5	2006-12-12 23:59:59.000	2006-12-06 10:42:11.000	1	2006-12-07 00:00:00.000	2006-12-06 10:43:24.000	NULL	SomeNote	0	0	0	101	1",
			COPY_ROUTING_NULL, PICK_LIST_NULL, PICK_LIST_HOLD_JOIN_NULL }
		};
			
		// Index through rows
		int i=0;

		// Column 0 is the label, printed first. Columns 1 to 4 are the Hold, CopyRouting, PickList
		// and PickListHoldJoin strings, and each is handled only when non-null, with its own
		// tokenizer.
		for (i=0; i < theHoldRows.length; i++)
		{
			System.out.println(theHoldRows[i][0]);

			StringTokenizer theTokenizer = null;
			// Set after any section prints, so a blank line separates consecutive sections without
			// coming before the first one.
			boolean theNeedsBlankLineFlag = false;

			// Tokenize theHold and print out primary data
			if (theHoldRows[i][1] != null)
			{
				// The default delimiters split on tabs and spaces alike. Tracing the Due Single
				// row: 104 prints as <ID>, 100 is skipped, 108 and 111 become <ID>, and CopyID
				// prints NULL. Then come type 0, isReady 0 and priority 5, two two-token dates,
				// pulledStatus 1, one date, and three NULLs. The row ends with 0 0 0, NULL and 1,
				// and all 23 tokens are used exactly.
				theTokenizer = new StringTokenizer(theHoldRows[i][1]);
		
				System.out.println("SiteID          : " + idString(theTokenizer));
				theTokenizer.nextToken();	// Skip a column that is not printed
				System.out.println("PatronID        : " + idString(theTokenizer));
				System.out.println("BibID           : " + idString(theTokenizer));
				System.out.println("CopyID          : " + idString(theTokenizer));

				// Here and for isReady and pulledStatus, only "0" gets the first label; any other
				// token, not just "1", gets the second.
				String theTypeToken = theTokenizer.nextToken();
		
				System.out.println("Type            : " + theTypeToken + " " +
						(theTypeToken.equalsIgnoreCase("0") ? "'HOLD_TYPE_TITLE'" : "'HOLD_TYPE_COPY'"));

				String theIsReadyToken = theTokenizer.nextToken();

				System.out.println("IsReady         : " + theIsReadyToken + " " +
						(theIsReadyToken.equalsIgnoreCase("0") ? "'HOLD_STATUS_NOT_READY'" : "'HOLD_STATUS_READY'"));

				String thePriorityToken = theTokenizer.nextToken();
				String thePriorityValue = null;

				// Tokens 0 to 4 map to LOWEST through URGENT, and anything else falls to RESERVED,
				// so the 5 in every sample row prints as 'HOLD_PRIORITY_RESERVED'.
				if (thePriorityToken.equalsIgnoreCase("0")) { thePriorityValue = "'HOLD_PRIORITY_LOWEST'"; }
				else if (thePriorityToken.equalsIgnoreCase("1")) { thePriorityValue = "'HOLD_PRIORITY_LOW'"; }
				else if (thePriorityToken.equalsIgnoreCase("2")) { thePriorityValue = "'HOLD_PRIORITY_STANDARD'"; }
				else if (thePriorityToken.equalsIgnoreCase("3")) { thePriorityValue = "'HOLD_PRIORITY_HIGH'"; }
				else if (thePriorityToken.equalsIgnoreCase("4")) { thePriorityValue = "'HOLD_PRIORITY_URGENT'"; }
				else { thePriorityValue = "'HOLD_PRIORITY_RESERVED'"; }

				System.out.println("Priority        : " + thePriorityToken + " " + thePriorityValue);
			
				System.out.println("ExpireDate      : " + dateTimeString(theTokenizer));
				System.out.println("DatePlaced      : " + dateTimeString(theTokenizer));

				String thePulledStatusToken = theTokenizer.nextToken();
			
				System.out.println("pulledStatus    : " + thePulledStatusToken + " " +
					 	(thePulledStatusToken.equalsIgnoreCase("0") ? "'HOLD_PULLED_STATUS_NOT_PULLED'" : "'HOLD_PULLED_STATUS_PULLED'"));
				System.out.println("ReserveStartDate: " + dateTimeString(theTokenizer));
				System.out.println("DeclineDate     : " + dateTimeString(theTokenizer));
				System.out.println("UnavailableDate : " + dateTimeString(theTokenizer));

				System.out.println("DeclinedNote    : " + noteString(theTokenizer));

				// autoFulfill, districtHold and approved print YES only for exactly "1"; "0" or
				// any other token prints NO.
				String theAutoFufillToken = theTokenizer.nextToken();

				System.out.println("autoFulfill     : " + theAutoFufillToken + " " +
						(theAutoFufillToken.equalsIgnoreCase("1") ? "'YES'" : "'NO'"));

				String theDistrictHoldToken = theTokenizer.nextToken();

				System.out.println("districtHold    : " + theDistrictHoldToken + " " +
						(theDistrictHoldToken.equalsIgnoreCase("1") ? "'YES'" : "'NO'"));

				String theDeliveryMethodToken = theTokenizer.nextToken();
				String theDeliveryMethodValue = null;

				// Only 0 and 1 have their own labels; every other value, for example 2, is shown
				// as DELIVERY_METHOD_PATRON_PICKUP.
				if (theDeliveryMethodToken.equalsIgnoreCase("0")) { theDeliveryMethodValue = "'DELIVERY_METHOD_UNASSIGNED'"; }
				else if (theDeliveryMethodToken.equalsIgnoreCase("1")) { theDeliveryMethodValue = "'DELIVERY_METHOD_SHIP_IT'"; }
				else { theDeliveryMethodValue = "'DELIVERY_METHOD_PATRON_PICKUP'"; }

				System.out.println("deliveryMethod  : " + theDeliveryMethodToken + " " + theDeliveryMethodValue);

				System.out.println("holdGroupID     : " + idString(theTokenizer));

				// Approved?
				String theApprovedToken = theTokenizer.nextToken();

				System.out.println("approved        : " + theApprovedToken + " " +
						(theApprovedToken.equalsIgnoreCase("1") ? "'YES'" : "'NO'"));

				theNeedsBlankLineFlag = true;
			}

			if (theHoldRows[i][2] != null)
			{
				theTokenizer = new StringTokenizer(theHoldRows[i][2]);

				if (theNeedsBlankLineFlag) { System.out.println(); }

				// The CopyRouting string starts with an ID column that is not printed. It is
				// followed by from site, to site and three timestamps, each taking two tokens
				// unless NULL.
				theTokenizer.nextToken();	// Skip the ID

				System.out.println("FromSiteID      : " + idString(theTokenizer));
				System.out.println("ToSiteID        : " + idString(theTokenizer));
				System.out.println("DateShipped     : " + dateTimeString(theTokenizer));
				System.out.println("DateReceived    : " + dateTimeString(theTokenizer));
				System.out.println("DateShippedBack : " + dateTimeString(theTokenizer));

				theNeedsBlankLineFlag = true;
			}

			if (theHoldRows[i][3] != null)
			{
				theTokenizer = new StringTokenizer(theHoldRows[i][3]);

				if (theNeedsBlankLineFlag) { System.out.println(); }

				System.out.println("PickListID      : " + idString(theTokenizer));
				System.out.println("SiteID          : " + idString(theTokenizer));
				System.out.println("DateCreated     : " + dateTimeString(theTokenizer));
				System.out.println("DateFor         : " + dateTimeString(theTokenizer));

				String theGroupByToken = theTokenizer.nextToken();
				String theGroupByValue = null;

				// As with priority, every value past 2 maps to the last label,
				// GROUP_BY_ZONE_AND_SITE.
				if (theGroupByToken.equalsIgnoreCase("0")) { theGroupByValue = "'GROUP_BY_DONT_GROUP'"; }
				else if (theGroupByToken.equalsIgnoreCase("1")) { theGroupByValue = "'GROUP_BY_SITE'"; }
				else if (theGroupByToken.equalsIgnoreCase("2")) { theGroupByValue = "'GROUP_BY_ZONE'"; }
				else { theGroupByValue = "'GROUP_BY_ZONE_AND_SITE'"; }

				System.out.println("GroupBy         : " + theGroupByToken + " " + theGroupByValue);
				System.out.println("ShipJobID       : " + idString(theTokenizer));

				theNeedsBlankLineFlag = true;
			}

			if (theHoldRows[i][4] != null)
			{
				theTokenizer = new StringTokenizer(theHoldRows[i][4]);

				if (theNeedsBlankLineFlag) { System.out.println(); }

				System.out.println("PickListID      : " + idString(theTokenizer));
				System.out.println("HoldID          : " + idString(theTokenizer));

				theNeedsBlankLineFlag = true;
			}
		}
	}

	/**
	 * Calls DestinyConfigurator.configure before passing this class name to
	 * DestinyTestRunner.main.
	 */
	public static void main(String[] args) 
	{
		DestinyConfigurator.configure();
		String[] testCaseName = {HoldTestObjectTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * The suite starts with testHoldMigrationHelper added by name, so the count check never
	 * triggers. The list is replaced by getSpecificTestMethods only when the test_type system
	 * property is set. The result is wrapped in EntityTestSetup and also kept in the static setup
	 * field.
	 */
	public static Test suite() 
	{
		String			testType = System.getProperty("test_type");
	       TestSuite 		newSuite = new TestSuite();

		  //***********************************
		 // 	To run only specific test cases, call
		// 	setup with newSuite like this.
		//************************************
		newSuite.addTest(new HoldTestObjectTest("testHoldMigrationHelper"));

		if (testType != null || (newSuite == null || newSuite.countTestCases() < 1))
		{ newSuite = getSpecificTestMethods(HoldTestObjectTest.class); }
		setup = new EntityTestSetup(newSuite);

		return setup;
	}	

}
