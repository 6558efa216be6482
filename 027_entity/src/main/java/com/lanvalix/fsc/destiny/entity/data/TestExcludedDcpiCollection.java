/*
 * Test value object for excluded DCPI collection rows. getInstance builds the VO with a collection
 * GUID and DCPI user type. add stamps the given site ID on it and creates the matching
 * ExcludedDcpiCollection entity. remove deletes that entity by its exclude ID, and removeAll
 * clears every row in the table.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ExcludedDcpiCollection;
import com.lanvalix.fsc.destiny.entity.ejb3.ExcludedDcpiCollectionVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.Collection;

import javax.ejb.RemoveException;

/**
 * Test implementation for ExcludedDcpiCollection.
 */
public abstract class TestExcludedDcpiCollection extends ExcludedDcpiCollectionVO
	implements ITestWrapper {

	/**
	 * Protected constructor restricts class to factory
	 */
	@Deprecated
	protected TestExcludedDcpiCollection() {
	}

	public static TestExcludedDcpiCollection getInstance(int dcpiUserType, String guid) {
		
		TestExcludedDcpiCollection vo = (TestExcludedDcpiCollection) EJBHelper.getVO(TestExcludedDcpiCollection.class);
		vo.setCollectionGuid(guid);
		vo.setDcpiUserType(dcpiUserType);
		return vo;
	}

	@Override
	public void add(Long siteID, Connection conn)
			throws Exception {
		// The site ID must be set before the create call, because the entity is created from this
		// VO's own fields.
		setSiteID(siteID);
		ExcludedDcpiCollection exclude = ExcludedDcpiCollection.create(this);

		EntityHelper.copyPropertiesForTestingOnly(this, exclude);
	}
	

	@Override
	public void remove() {
		EJBHelper.deleteNoThrow(ExcludedDcpiCollection.class, this.getExcludeID());
	}

	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
		
	}

	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
		
	}

	@Override
	public String getCleanupName() {
		return "ExcludeDcpiCollections";
	}

	/**
	 * Rows are added per site through add, so the cleanup treats them as site objects rather than
	 * district objects.
	 */
	@Override
	public boolean isDistrictObject() {
		return false;
	}
	
	/**
	 * delete all entries from the ExcludeDcpiCollection table.
	 */
	public static void removeAll() {
		// This matches every row, from any site. If deleting one row throws a RemoveException,
		// that row is skipped and the loop goes on to the rest.
		Collection<ExcludedDcpiCollection> excludeList = ExcludedDcpiCollection.findByAll();
		
		for (ExcludedDcpiCollection excludedDcpiCollection : excludeList) {
			try {
				EJBHelper.delete(excludedDcpiCollection);
			} catch (RemoveException e) {
				
			}
			
		}
	}

}
