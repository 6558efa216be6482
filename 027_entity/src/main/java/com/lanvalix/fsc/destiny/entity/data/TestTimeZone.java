package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import java.sql.Connection;
import java.util.TimeZone;

/**
 * Test object for time zone information
 */
public class TestTimeZone implements ITestWrapper {
	/**
	 * This stays null until add runs, and remove uses it to choose between restoring the zone and
	 * clearing it.
	 */
	private TimeZone originalTimeZone = null;
	private String newTimeZone = null;
	/**
	 * The ConfigDistrict UTC offset before add changed it; remove writes it back.
	 */
	private float originalUtcOffset = 0;

	/**
	 * Constructor.
	 * 
	 * @param timeZone
	 *            Time zone code to apply when added.
	 */
	public TestTimeZone(String timeZone) {
		newTimeZone = timeZone;
	}

	/**
	 * Sets the DB time zone.
	 * 
	 * @param timezone
	 *            Pass in null to clear.
	 * @throws Exception
	 */
	private void setTimeZone(String timezone) throws Exception {
		((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setDefaultTimeZone(timezone);
	}

	/**
	 * Creates the test object in the database.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// Get the info before we change anything
		originalTimeZone = ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).getDefaultTimeZone();

		// Set the time zone in Destiny
		setTimeZone(newTimeZone);

		// Also set it in the current entry of ConfigDistrict
		TimeZone tz = TimeZone.getTimeZone(newTimeZone);

		// Only the UTC offset of the named zone is stored in ConfigDistrict. An unrecognized zone
		// ID makes TimeZone.getTimeZone return GMT.
		ConfigDistrict cd = ConfigDistrict.find();
		originalUtcOffset = cd.getUtcOffset();
		cd.setUtcOffset(TimestampHelper.getUTCOffset(tz));
		cd = EJBHelper.update(cd);
	}

	/**
	 * Removes the test object in the database.
	 */
	public void remove() {
		try {
			// If add never ran, the default zone is cleared with null instead of restored.
			if (originalTimeZone != null) {
				setTimeZone(originalTimeZone.getID());

				// Also set the ConfigDistrict UTC offset back to the value add found
				ConfigDistrict cd = ConfigDistrict.find();
				cd.setUtcOffset(originalUtcOffset);
				EJBHelper.update(cd);

				EntityTestSetup.useConsortium();

				// Also make sure the OS/JVM is set back to same thing
				TimeZone.setDefault(originalTimeZone);
				((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setDefaultTimeZone(originalTimeZone.getID());
				// Besides the stored setting, the JVM default zone and the user.timezone property
				// are also set back to the original.
				System.setProperty("user.timezone", originalTimeZone.getID());
			} else {
				setTimeZone(null);
			}
		} catch (Exception ex) {
			// Errors are only printed, so remove never propagates an exception.
			System.err.print(StringHelper.stackTraceToString(ex));
		}
	}

	/**
	 * Reloads the test object from the database.
	 */
	public void reloadFromEntity() throws Exception {
		// Not applicable to a time zone
	}

	/**
	 * Returns the name for this test object that can be used in the cleanup
	 * framework
	 */
	public String getCleanupName() {
		return "TimeZone";
	}

	public boolean isDistrictObject() {
		return true;
	}

	/**
	 * Accessor for newTimeZone
	 * 
	 * @return String
	 */
	public String getNewTimeZone() {
		return newTimeZone;
	}

	/**
	 * Accessor for newTimeZone
	 * 
	 * @param newTimeZone
	 *            The newTimeZone to set.
	 */
	public void setNewTimeZone(String newTimeZone) {
		this.newTimeZone = newTimeZone;
	}
}
