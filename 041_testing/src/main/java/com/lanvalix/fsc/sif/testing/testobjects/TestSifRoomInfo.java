/*
 * Test object for a room, linked to a school through schoolInfoRefId and keyed by its own refId.
 * It can be built empty, from given values with a new refId, or with random values through
 * createRoomInfo.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;

public class TestSifRoomInfo extends TestObjectBase implements Serializable {
	public static String PRIMARY_KEY_FIELD = "refID";

	private String refId = null;
	private String schoolInfoRefId = null;
	private String roomNumber = null;
	private String homeroomNumber = null;
	private String description = null;
	/**
	 * Starts true, and nothing in this class sets it to anything else, since it has no setter.
	 */
	private Boolean isTempRow = true;

	/**
	 * Leaves refId null, so getPK returns null until setRefId is called.
	 */
	public TestSifRoomInfo()
	{

	}

	/**
	 * Generates a new refId for each instance and stores the given school ref as schoolInfoRefId.
	 */
	public TestSifRoomInfo(String schoolRefId, String roomNumber, String homeroomNumber, String description)
	{
		this.refId = UUID.getUUID();
		this.schoolInfoRefId = schoolRefId;
		this.roomNumber = roomNumber;
		this.homeroomNumber = homeroomNumber;
		this.description = description;
		this.isTempRow = true;
	}

	public static TestSifRoomInfo createRoomInfo()
	{
		TestSifRoomInfo result = new TestSifRoomInfo();

		result.refId = UUID.getUUID();
		// Uses a fresh UUID rather than an existing school's ref id, so the room links to no other
		// test object unless a caller resets it.
		result.schoolInfoRefId = UUID.getUUID();
		result.roomNumber = RandomHelper.getChars(32);
		result.homeroomNumber = RandomHelper.getChars(32);
		result.description = RandomHelper.getChars(32);
		result.isTempRow = true;

		return result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getSchoolInfoRefId() {
		return schoolInfoRefId;
	}

	public void setSchoolInfoRefId(String schoolInfoRefId) {
		this.schoolInfoRefId = schoolInfoRefId;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}

	public String getHomeroomNumber() {
		return homeroomNumber;
	}

	public void setHomeroomNumber(String homeroomNumber) {
		this.homeroomNumber = homeroomNumber;
	}

	public Boolean getIsTempRow() {
		return isTempRow;
	}

	@Override
	public String getPK() {
		// Returns refId, which is null for an instance built with the no-arg constructor.
		return this.getRefId();
	}

	@Override
	public String toString()
	{
		// Returns only the room number, which is null until set when the no-arg constructor is
		// used.
		return this.getRoomNumber();
	}
}
