package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ThirdPartyVendorAcknowledgement;
import com.lanvalix.fsc.destiny.entity.ejb3.ThirdPartyVendorAcknowledgementVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Test wrapper for third party vendor acknowledgements.
 */
public abstract class TestThirdPartyVendorAcknowledgement
		extends ThirdPartyVendorAcknowledgementVO implements ITestWrapper {
	/**
	 * TestThirdPartyVendorAcknowledgement constructor comment.
	 */
	@Deprecated
	protected TestThirdPartyVendorAcknowledgement() {
		super();
	}

	/**
	 * Returns a new instance filled with default values. At minimum, a test
	 * object should fill out all required fields
	 */
	static public TestThirdPartyVendorAcknowledgement getInstance() {
		// The defaults fill every field the acknowledgement needs: a random vendor name, a random
		// person name and the current time.
		TestThirdPartyVendorAcknowledgement vo = (TestThirdPartyVendorAcknowledgement) EJBHelper
				.getVO(TestThirdPartyVendorAcknowledgement.class);
		vo.setVendorName(RandomHelper.getFunnyWords(5, 20));
		vo.setName(RandomHelper.getFirstName() + " "
				+ RandomHelper.getLastName());
		vo.setDateOfAuthorization(TimestampHelper.getNow());

		return vo;
	}

	public static TestThirdPartyVendorAcknowledgement getInstance(String vendor,
			String name, Timestamp ts) {
		// Random defaults are built first and then all three fields are replaced, so null
		// arguments stay null.
		TestThirdPartyVendorAcknowledgement vo = getInstance();
		vo.setVendorName(vendor);
		vo.setName(name);
		vo.setDateOfAuthorization(ts);
		return vo;
	}

	/**
	 * Create the test object in the database and update the values of this
	 * object.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// This creates from this object directly and copies the result back. addObject instead
		// copies into a new entity before creating it.
		ThirdPartyVendorAcknowledgementVO vo = (ThirdPartyVendorAcknowledgementVO) EJBHelper
				.create(this);
		EntityHelper.copyPropertiesForTestingOnly(this, vo);
	}

	/**
	 * Creates the entity from a copy of this object's properties and copies
	 * the result back.
	 * 
	 * @throws Exception
	 */
	protected void addObject() throws Exception {
		ThirdPartyVendorAcknowledgement on = new ThirdPartyVendorAcknowledgement();
		EntityHelper.copyPropertiesForTestingOnly(on, this);
		on = EJBHelper.create(on);
		EntityHelper.copyPropertiesForTestingOnly(this, on);
	}

	/**
	 * Called to remove this object from the database
	 */
	public void remove() {
		// The delete is keyed by vendor name, not by any generated ID, and a failed delete does
		// not throw.
		EJBHelper.deleteNoThrow(ThirdPartyVendorAcknowledgement.class,
				getVendorName());
	}

	/**
	 * Reloads the test object from the database.
	 */
	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	/**
	 * Restores values of test object to those from entity specified. Used in
	 * testing to restore test wrappers to original values
	 */
	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	/**
	 * Returns the name for this test object that can be used in the cleanup
	 * framework
	 */
	public String getCleanupName() {
		return "ThirdPartyVendorAcknowledgement";
	}

	public boolean isDistrictObject() {
		return true;
	}
}
