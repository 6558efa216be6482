/*
 * Builds unpersisted order-bib value objects for tests from a textbook, a state bib ID or an
 * asset, and records the bib ID both as the state repository knows it and as the site knows it.
 * Direct add always throws; its message directs callers to add the object to a TestOrder instead,
 * and persisting happens through addObject. addObject picks the state or site bib ID from the
 * current thread's district context, creates the entity, and copies the stored values back. remove
 * deletes by primary key and never throws.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.OrderBib;
import com.lanvalix.fsc.destiny.entity.ejb3.OrderBibVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestTextbook;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestOrderBib extends OrderBibVO implements ITestWrapper {

	/**
	 * Bib ID on the state-repository side; addObject writes it when the district context is the
	 * state repository.
	 */
	private Long stateBibID = null;
	/**
	 * Bib ID on the site side; addObject writes it in every other context.
	 */
	private Long siteBibID = null;
	/**
	 * Starts at 1; only the asset factory changes it, to 4.
	 */
	private int collectionType = 1;

	@Deprecated
	protected TestOrderBib() {}

	/**
	 * Get an unpersisted instance of an OrderBib VO, which can be persisted
	 * by passing it to a TestOrder object.
	 */
	public static TestOrderBib getInstance() {
		return (TestOrderBib) EJBHelper.getVO(TestOrderBib.class);
	}
	
	/**
	 * Treats the given bib as a TestTextbook.
	 */
	public static TestOrderBib getInstance(TestBibBase tb) throws Exception {
		// The cast fails with ClassCastException unless tb is a TestTextbook, and it makes the
		// call resolve to the TestTextbook overload.
		return getInstance((TestTextbook) tb);
	}
	
	
	/**
	 * The site bib is found by the state bib ID, so bibID and siteBibID hold the site's ID while
	 * the price comes from the state textbook.
	 */
	public static TestOrderBib getInstance(TestStateTextbook tb) throws Exception {
		Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
		Assert.assertNotNull("You must pass in a state textbook in order to use this object", tb.getStateBibID());
		TestOrderBib tob  = getInstance();
		BibMaster bm = BibMaster.findByStateBibID(tb.getStateBibID()) ;
		tob.setBibID(bm.getBibID());
		tob.setBibReplacementPrice(tb.getReplacementCost());
		tob.stateBibID = tb.getStateBibID();
		tob.siteBibID = bm.getBibID();
		return tob;
	}
	
	/**
	 * Same lookup as the state-textbook overload, but the price is read from the found bib's
	 * textbook and stateBibID is not checked for null.
	 */
	public static TestOrderBib getInstance(Long stateBibID) throws Exception {
		Assert.assertTrue("You need to be running in State in order to use this object", ContextManager.isRunningWithStateRepository());
		TestOrderBib tob  = getInstance();
		BibMaster bm = BibMaster.findByStateBibID(stateBibID) ;
		tob.setBibID(bm.getBibID());
		tob.setBibReplacementPrice(bm.getBibTextbook().getReplacementPrice());
		tob.stateBibID = stateBibID;
		tob.siteBibID = bm.getBibID();
		return tob;
	}
	
	/**
	 * No lookup: the textbook's local ID serves as both bibID and siteBibID, and stateBibID is
	 * whatever the textbook holds, possibly null.
	 */
	public static TestOrderBib getInstance(TestTextbook tb) throws Exception {
		TestOrderBib tob  = getInstance();
		tob.setBibID(tb.getLocalBibID());
		tob.setBibReplacementPrice(tb.getReplacementCost());
		tob.stateBibID = tb.getStateBibID();
		tob.siteBibID = tb.getLocalBibID();
		return tob;
	}
	
	/**
	 * stateBibID stays null, so only a non-state context writes the asset's bib ID in addObject.
	 */
	public static TestOrderBib getInstance(TestAsset ast) throws Exception {
		TestOrderBib tob  = getInstance();
		tob.setBibID(ast.getBibID());
		tob.setBibReplacementPrice(ast.getReplacementPrice());
		tob.setCollectionType(4);
		tob.siteBibID = ast.getBibID();
		return tob;
	}
	
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		throw new UnsupportedOperationException("Do not call add directly on this object. You must add it to a TestOrder object.");
	}

	/**
	 * Properties are copied in first, then bibID is overwritten, so the choice below wins over
	 * whatever bibID the VO held.
	 */
	protected void addObject() throws Exception {	
		OrderBib ob = new OrderBib();
		EntityHelper.copyPropertiesForTestingOnly(ob, this);
		// This reads the thread user context, while the factories check ContextManager; both must
		// agree for the chosen ID to be set.
		if (UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
			ob.setBibID(stateBibID);
		} else {
			ob.setBibID(siteBibID);
		}
		// Copying the created entity back gives this wrapper the generated primary key that remove
		// later uses.
		ob = EJBHelper.create(ob);	
		EntityHelper.copyPropertiesForTestingOnly(this, ob);
	}

	/**
	 * Only the listed fields are copied: siteBibID is left null, collectionType returns to 1, and
	 * no primary key is carried over.
	 */
	protected TestOrderBib cloneForState() {
		TestOrderBib result = TestOrderBib.getInstance();
		result.setBibID(this.getBibID());
		result.setBibReplacementPrice(this.getBibReplacementPrice());
		result.setEstimatedEnrollment(this.getEstimatedEnrollment());
		result.stateBibID = this.stateBibID;
		result.setOrderID(this.getOrderID());
		result.setQuantityCancelled(this.getQuantityCancelled());
		result.setQuantityOrdered(this.getQuantityOrdered());
		result.setQuantityRequested(this.getQuantityRequested());
		result.setQuantityShipped(this.getQuantityShipped());
		result.setQuantityReceived(this.getQuantityReceived());
		result.setBibComplete(this.isBibComplete());
		return result;
	}
	
	@Override
	public void remove() {
		EJBHelper.deleteNoThrow(OrderBib.class, this.getPrimaryKey());
	}

	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	@Override
	public String getCleanupName() {
		return "OrderBib";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}

	public Long getStateBibID() {
		return stateBibID;
	}
	
	public Long getSiteBibID() {
		return siteBibID;
	}

	public void setSiteBibID(Long siteBibID) {
		this.siteBibID = siteBibID;		
	}

	public int getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}


}
