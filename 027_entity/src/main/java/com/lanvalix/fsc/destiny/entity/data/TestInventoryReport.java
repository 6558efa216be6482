/*
 * Test wrapper that holds report bytes with a partial ID and stores them as an InventoryReport
 * entity. The constructors chain from a resource name to a File to the bytes read from it. add()
 * works only when the thread's context is the state repository, and it copies the created entity's
 * properties back onto this object. remove() deletes the file, then switches the thread's district
 * context to the state repository long enough to delete the entity, and restores the original
 * context afterwards.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.InventoryReport;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.io.File;
import java.sql.Connection;

public class TestInventoryReport extends InventoryReport implements ITestWrapper {
	public TestInventoryReport(Long partialID, String resourceName) throws Exception{
		// The resource is located relative to this class, then read whole by the File constructor.
		this(partialID, new File(DestinyFileHelper.locateResource(TestInventoryReport.class, resourceName)));
	}
	
	public TestInventoryReport(Long partialID, File file) throws Exception{
		this(partialID, FileHelper.readAll(file));
	}
	
	public TestInventoryReport(Long partialID, byte[] reportFile) throws Exception{
		setPartialID(partialID);
		setReportFile(reportFile);
	}
	
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		InventoryReport i = new InventoryReport();
		// Checked before anything is created, so a wrong context writes nothing.
		if(!UserContext.isMyContextStateRepository()){
			throw new BaseException("Inventory report entries can only exist in the repository context");
		}
		i.setPartialID(getPartialID());
		i.setReportFile(getReportFile());
		i = EJBHelper.create(i);
		// Copies the created entity's generated values back, including the ID that remove() uses.
		EntityHelper.copyPropertiesForTestingOnly(this, i);
	}

	@Override
	public void remove() {
		// The file delete does not throw, so the entity delete below still runs.
		FileHelper.deleteNoThrow(getFileName());
		// Saved so the finally block restores the caller's context even if the delete throws.
		DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
		try{
			UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getStateRepositoryContext());
			EJBHelper.deleteNoThrow(InventoryReport.class, getInventoryReportID());
		} finally{
			UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
		}
	}

	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	@Override
	public String getCleanupName() {
		return "Returns";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}

}
