/*
 * Wraps a delivery schedule for tests: the seven day flags that mark which weekdays ship from a
 * schedule site to a ship-to site. Schedule rows are never created here. add looks up the existing
 * row by its two-site key, saves a snapshot of its stored days in prevSchedule, then overwrites
 * the day flags and forces a write, and remove writes the snapshot back. The static helpers edit a
 * stored schedule directly and keep no snapshot, so remove does not undo their changes. The
 * day-from-date helpers map day-of-week numbers 1 to 7 onto Sunday through Saturday.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.DeliverySchedule;
import com.lanvalix.fsc.destiny.entity.ejb3.DeliverySchedulePK;
import com.lanvalix.fsc.destiny.entity.ejb3.DeliveryScheduleVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestDeliverySchedule extends DeliveryScheduleVO implements ITestWrapper {

	/**
	 * Snapshot of the stored schedule, taken in add; while it is null, remove does nothing.
	 */
	private TestDeliverySchedule prevSchedule = null;

	public static TestDeliverySchedule getInstance() {
		TestDeliverySchedule tds = (TestDeliverySchedule) EJBHelper.getVO(TestDeliverySchedule.class);
		// Starts with an empty key and every day enabled; add fills in the schedule site from its
		// siteID argument.
		tds.setDeliverySchedulePK(new DeliverySchedulePK());
		tds.setSunday(true);
		tds.setMonday(true);
		tds.setTuesday(true);
		tds.setWednesday(true);
		tds.setThursday(true);
		tds.setFriday(true);
		tds.setSaturday(true);

		return tds;
	}

	/**
	 * Sets only the key; no day flag is touched here.
	 */
	public static TestDeliverySchedule getInstance(Long scheduleSiteID, Long shipToSiteID) {
		TestDeliverySchedule tds = (TestDeliverySchedule) EJBHelper.getVO(TestDeliverySchedule.class);
		DeliverySchedulePK pk = new DeliverySchedulePK();
		pk.setScheduleSiteID(scheduleSiteID);
		pk.setShipToSiteID(shipToSiteID);
		tds.setDeliverySchedulePK(pk);
		return tds;
	}

	/*
	 * An insert for a DeliverySchedule is an update of the existing one. The previous
	 * schedule is remembered here so that remove() can restore it.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// Since this object deals with delivery schedules, it can be used for district or
		// school tests
		if (this.getDeliverySchedulePK().getScheduleSiteID() == null && siteID != null) {
			// Only a missing schedule site is filled in, so a keyed instance keeps its own site
			// even if add gets a different one; the ship-to site is never filled.
			this.getDeliverySchedulePK().setScheduleSiteID(siteID);
		}

		// The snapshot has to be taken before the row is overwritten below, otherwise remove would
		// restore the new values instead of the old ones.
		this.prevSchedule = this.getCurrentDeliverySchedule();

		DeliverySchedule ds = DeliverySchedule.findByPrimaryKey(this.getPK());

		copyTestObjectToEntity(ds, this);
	}

	/**
	 * Copies only the seven day flags, never the key; the entity returned by update is the one
	 * passed to forceWrite.
	 */
	private void copyTestObjectToEntity(DeliverySchedule entity, TestDeliverySchedule testObject) throws BaseException {
		entity.setSunday(testObject.getSunday());
		entity.setMonday(testObject.getMonday());
		entity.setTuesday(testObject.getTuesday());
		entity.setWednesday(testObject.getWednesday());
		entity.setThursday(testObject.getThursday());
		entity.setFriday(testObject.getFriday());
		entity.setSaturday(testObject.getSaturday());
		entity = EJBHelper.update(entity);
		EJBHelper.forceWrite(entity);
	}

	public DeliverySchedulePK getPK() {

		// Returns a new key object, so a caller cannot change this object's key through it.
		return new DeliverySchedulePK(this.getDeliverySchedulePK().getScheduleSiteID(), this.getDeliverySchedulePK().getShipToSiteID());
	}

	/*
	 * Restores the previous delivery schedule remembered in add().
	 *
	 * @see
	 * com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
	 */
	@Override
	public void remove() {
		// Restore errors are printed and swallowed so that cleanup itself never throws.
		try {
			if (this.prevSchedule != null) {
				copyTestObjectToEntity(DeliverySchedule.findByPrimaryKey(this.getPK()), this.prevSchedule);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setDeliveryDayFromToday(int daysFromToday, boolean shipOnThisDay) {
		// The switch follows the Calendar numbering, with Sunday as 1: if the shifted date gives
		// 4, only the Wednesday flag changes. Any value outside 1 to 7 changes nothing. The change
		// stays on this object until add or restoreToEntity writes it.
		Timestamp ts = TimestampHelper.addDaysToNow(daysFromToday);
		int dayOfWeek = TimestampHelper.getDayOfWeek(ts);
		switch (dayOfWeek) {
			case 1:
				this.setSunday(shipOnThisDay);
				break;
			case 2:
				this.setMonday(shipOnThisDay);
				break;
			case 3:
				this.setTuesday(shipOnThisDay);
				break;
			case 4:
				this.setWednesday(shipOnThisDay);
				break;
			case 5:
				this.setThursday(shipOnThisDay);
				break;
			case 6:
				this.setFriday(shipOnThisDay);
				break;
			case 7:
				this.setSaturday(shipOnThisDay);
				break;
			default:
				break;
		}
	}

	public void setAllDeliveryDays(boolean shipOnAllDays) throws Exception {
		setDeliveryDays(shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays,
				shipOnAllDays, shipOnAllDays, shipOnAllDays);
	}

	public void setDeliveryDays(boolean sunday, boolean monday, boolean tuesday, boolean wednesday,
			boolean thursday, boolean friday, boolean saturday) throws Exception {
		this.setSunday(sunday);
		this.setMonday(monday);
		this.setTuesday(tuesday);
		this.setWednesday(wednesday);
		this.setThursday(thursday);
		this.setFriday(friday);
		this.setSaturday(saturday);
	}

	/**
	 * Loads the stored row by key into this object; getCurrentDeliverySchedule uses it to build
	 * the snapshot.
	 */
	public void reloadFromEntity() throws Exception {
		DeliverySchedule ds = DeliverySchedule.findByPrimaryKey(this.getPK());
		EntityHelper.copyPropertiesForTestingOnly(this, ds.getDeliveryScheduleValue());
	}

	/**
	 * Writes this object's current day flags to the stored row and leaves prevSchedule as it is.
	 */
	public void restoreToEntity() throws Exception {
		DeliverySchedule ds = DeliverySchedule.findByPrimaryKey(this.getPK());
		copyTestObjectToEntity(ds, this);
	}

	/**
	 * Uses a separate instance with the same key, so the snapshot shares no state with this object
	 * when its flags are changed later.
	 */
	public TestDeliverySchedule getCurrentDeliverySchedule() throws Exception {
		TestDeliverySchedule ds = getInstance(this.getDeliverySchedulePK().getScheduleSiteID(), this
				.getDeliverySchedulePK().getShipToSiteID());
		ds.reloadFromEntity();
		return ds;
	}

	@Override
	public String getCleanupName() {
		return "DeliverySchedule";
	}

	public boolean isDistrictObject() {
		return true;
	}

	// statics
	public static void setAllDeliveryDays(Long scheduleSiteID, Long shipToSiteID, boolean shipOnAllDays) throws Exception {
		setDeliveryDays(scheduleSiteID, shipToSiteID, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays);
	}

	public static void setAllDeliveryDays(ITestSite scheduleSite, ITestSite shipToSite, boolean shipOnAllDays) throws Exception {
		setDeliveryDays(scheduleSite.getSiteID(), shipToSite.getSiteID(), shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays, shipOnAllDays);
	}

	public static void setDeliveryDays(ITestSite scheduleSite, ITestSite shipToSite, boolean sunday, boolean monday, boolean tuesday,
			boolean wednesday, boolean thursday, boolean friday, boolean saturday) throws Exception {
		setDeliveryDays(scheduleSite.getSiteID(), shipToSite.getSiteID(), sunday, monday, tuesday, wednesday,thursday, friday, saturday);
	}

	/**
	 * Edits the stored row directly with no snapshot, so a wrapper's remove will not undo these
	 * changes.
	 */
	public static void setDeliveryDays(Long scheduleSiteID, Long shipToSiteID, boolean sunday, boolean monday, boolean tuesday,
			boolean wednesday, boolean thursday, boolean friday, boolean saturday) throws Exception {
		DeliverySchedule ds = DeliverySchedule.findByPrimaryKey(new DeliverySchedulePK(scheduleSiteID, shipToSiteID));
		ds.setSunday(sunday);
		ds.setMonday(monday);
		ds.setTuesday(tuesday);
		ds.setWednesday(wednesday);
		ds.setThursday(thursday);
		ds.setFriday(friday);
		ds.setSaturday(saturday);
		ds = EJBHelper.update(ds);
		EJBHelper.forceWrite(ds);
	}

	public static void setDeliveryDayFromToday(ITestSite scheduleSite, ITestSite shipToSite, int daysFromToday, boolean shipOnThisDay) throws Exception {
		setDeliveryDayFromDate(scheduleSite.getSiteID(), shipToSite.getSiteID(), TimestampHelper.getNow(), daysFromToday, shipOnThisDay);
	}

	public static void setDeliveryDayFromToday(Long scheduleSiteID, Long shipToSiteID, int daysFromToday, boolean shipOnThisDay) throws Exception {
		setDeliveryDayFromDate(scheduleSiteID, shipToSiteID, TimestampHelper.getNow(), daysFromToday, shipOnThisDay);
	}

	/**
	 * Example: a Monday start plus 2 days gives a Wednesday, numbered 4, so only the Wednesday
	 * flag is set. The row is written even when the day number matches no case.
	 */
	public static void setDeliveryDayFromDate(Long scheduleSiteID, Long shipToSiteID, Timestamp startingDate, int daysFromStartingDate, boolean shipOnThisDay) throws Exception {
		DeliverySchedule ds = DeliverySchedule.findByPrimaryKey(new DeliverySchedulePK(scheduleSiteID, shipToSiteID));
		Timestamp ts = TimestampHelper.addDays(startingDate, daysFromStartingDate);
		int dayOfWeek = TimestampHelper.getDayOfWeek(ts);
		switch (dayOfWeek) {
			case 1:
				ds.setSunday(shipOnThisDay);
				break;
			case 2:
				ds.setMonday(shipOnThisDay);
				break;
			case 3:
				ds.setTuesday(shipOnThisDay);
				break;
			case 4:
				ds.setWednesday(shipOnThisDay);
				break;
			case 5:
				ds.setThursday(shipOnThisDay);
				break;
			case 6:
				ds.setFriday(shipOnThisDay);
				break;
			case 7:
				ds.setSaturday(shipOnThisDay);
				break;
			default:
				break;
		}
		ds = EJBHelper.update(ds);
		EJBHelper.forceWrite(ds);
	}
}
