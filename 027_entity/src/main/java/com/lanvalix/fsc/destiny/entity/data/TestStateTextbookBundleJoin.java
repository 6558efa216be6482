package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * Holds one bundle bib ID and a list of target/quantity pairs. add writes one TextbookBundleJoin
 * row per pair.
 */
public class TestStateTextbookBundleJoin implements ITestWrapper {
    public static class BundleTargetAndCount {
        private Long targetBibID = null;
        private int quantity = 1;

        public BundleTargetAndCount(Long targetBibID, int quantity) {
            this.targetBibID = targetBibID;
            this.quantity = quantity;
        }

        public Long getTargetBibID() {
            return targetBibID;
        }

        public int getQuantity() {
            return quantity;
        }
    }

    private List<BundleTargetAndCount> bundles = new ArrayList<BundleTargetAndCount>();
    private Long bundleBibID = null;

    public static TestStateTextbookBundleJoin getInstance() {
        return new TestStateTextbookBundleJoin();
    }

    /** Gets a bundle join instance and sets bundle BibID.*/
    public static TestStateTextbookBundleJoin getInstance(TestStateTextbookBundle bundle) {
        TestStateTextbookBundleJoin result = TestStateTextbookBundleJoin.getInstance();
        // The bundle is identified by its state bib ID, as are all targets.
        result.setBundleBibID(bundle.getStateBibID());
        return result;
    }

    /** Gets a bundle join instance from a TestStateTextbookAndCopies whose bib is a bundle and sets the
     * bundle BibID.
     * @param bundleAndCopies   bundle test bib and copies.
     */
    public static TestStateTextbookBundleJoin getInstance(TestStateTextbookAndCopies bundleAndCopies) {
        TestStateTextbookBundleJoin result = getInstance();
        // The assertion fails when the bib is not flagged as a bundle.
        Assert.assertTrue("The textbook must be a bundle", bundleAndCopies.getTestBib().isBundle());
        result.setBundleBibID(bundleAndCopies.getTestBib().getStateBibID());
        return result;
    }

    /** Gets a bundle join instance with a single quantity of a member bib and sets the
     * bundle BibID.
     * @param bundle   bundle test bib
     * @param target   the bundle member target
     * @param quantity The number of copies required to be added to the bundle
     */
    public static TestStateTextbookBundleJoin getInstance(TestStateTextbookBundle bundle, TestStateTextbook target, int quantity) {
        TestStateTextbookBundleJoin result = getInstance();
        result.setBundleBibID(bundle.getStateBibID());
        result.getBundles().add(new BundleTargetAndCount(target.getStateBibID(), quantity));
        return result;
    }

    /**
     * Adds a bib to the bundle
     *
     * @param target
     * @param quantity
     */
    public void addBibToBundle(TestStateTextbook target, int quantity) {
        bundles.add(new TestStateTextbookBundleJoin.BundleTargetAndCount(target.getStateBibID(), quantity));
    }

    /**
     * Adds a bib to the bundle
     *
     * @param targetBibAndCopies
     * @param quantity
     */
    public void addBibToBundle(TestStateTextbookAndCopy targetBibAndCopies, int quantity) {
        bundles.add(new TestStateTextbookBundleJoin.BundleTargetAndCount(targetBibAndCopies.getStateBibID(), quantity));
    }
    
	/**
	 * Adds the bib of the TestStateTextbookAndCopies passed in to the TestStateTextbookBundleJoin.
	 * 
	 * @param targetBundleAndCopies
	 * @param quantity
	 */
	public void addBibToBundle(TestStateTextbookAndCopies targetBundleAndCopies, int quantity) {
		bundles.add(new TestStateTextbookBundleJoin.BundleTargetAndCount(targetBundleAndCopies.bib.getStateBibID(), quantity));
	}

    /** Batch delete all the BundleJoins in the database
	 */
	public static void removeAllBundleJoins(final Connection conn) throws Exception 
	{
		// Deletes every TextbookBundleJoin row for all bundles, on the caller's connection and
		// context. The statement is closed even if the delete fails, and the connection stays
		// open.
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			stmt.executeUpdate("DELETE FROM TextbookBundleJoin");
		}
		finally
		{
			DbUtil.closeNoThrow(stmt);
		}
	}

    /** Creates the given number of bundle joins, all for the same bundle.
     * @param bundle
     * @param numberOfJoins
     * @return bundle join array
     */
    public static TestStateTextbookBundleJoin[] createArray(TestStateTextbookBundle bundle, int numberOfJoins) {
        // All joins share one bundle ID and start with no targets.
        TestStateTextbookBundleJoin[] result = new TestStateTextbookBundleJoin[numberOfJoins];
        for (int index = 0; index < numberOfJoins; index++) {
            result[index] = TestStateTextbookBundleJoin.getInstance(bundle);
        }
        return result;
    }

	@Override
    public void add(final Long siteID, java.sql.Connection conn) throws Exception 
    {
        // The bundle ID must be set before adding; siteID is not used.
        Assert.assertNotNull("Bundle ID cannot be null.", this.bundleBibID);
    	// The current context is saved, switched to the state repository for the inserts, and
    	// restored in finally even if an insert throws. Rows inserted before a failure remain.
    	String myContextName = UserContext.getMyContextName();
    	try
    	{
    		UserContext.setMyContextName(ContextManager.getCurrentStateRepositoryContext().getContextName());
            // Inserts run in list order. An empty list inserts nothing, and a target added twice
            // yields two rows.
            for (Iterator<TestStateTextbookBundleJoin.BundleTargetAndCount> iter = this.bundles.iterator(); iter.hasNext(); ) {
                TestStateTextbookBundleJoin.BundleTargetAndCount btc = iter.next();
                StringBuffer sb = new StringBuffer();
                sb.append("INSERT INTO TextbookBundleJoin (BundleBibID, TargetBibID, Quantity) VALUES (");
                sb.append(this.bundleBibID).append(", ").append(btc.getTargetBibID()).append(", ").append(btc.getQuantity()).append(")");
                DbUtil.executeUpdate(conn, sb.toString());
            }
    	}
    	finally
    	{
    		UserContext.setMyContextName(myContextName);
    	}
    }

	@Override
    public void remove() 
    {
    	Assert.assertNotNull("Bundle ID cannot be null.", this.bundleBibID);
        Connection conn = null;
        String myContextName = UserContext.getMyContextName();
        try
        {
        	// Make sure the context is the state.
        	UserContext.setMyContextName(ContextManager.getCurrentStateRepositoryContext().getContextName());
            // remove uses its own pooled connection and deletes every row for this bundle,
            // whatever its targets.
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn, "DELETE FROM TextbookBundleJoin WHERE BundleBibID = " + this.bundleBibID);
        }
        catch (Exception ex)
        {
            // Failures are only printed, so callers cannot tell that the delete failed.
            ex.printStackTrace(System.err);
        }
        finally
        {
            // The connection is closed before the saved context is restored, on success or
            // failure.
            DbUtil.closeNoThrow(conn);
            UserContext.setMyContextName(myContextName);
        }
    }

    public void reloadFromEntity() throws Exception 
    {
    }

    /**
     * Ignore with join test wrappers.
     */
    public void restoreToEntity() throws Exception 
    {
    	// Just leave this as a no-op.
    }
    
    /**
     * Get the cleanup entity name based on how this wrapper stores its data.
     * @return String
     */
	   
    @Override
	public String getCleanupName() 
	{
    	return "TextbookBundleJoin";
	}

   @Override
	public boolean isDistrictObject() 
   {
   	   return false;
	} 

	public Long getBundleBibID() {
		return bundleBibID;
	}

	public void setBundleBibID(Long bundleBibID) {
		this.bundleBibID = bundleBibID;
	}

	public List<BundleTargetAndCount> getBundles() {
		// The live list is returned, so changes to it alter what add inserts.
		return bundles;
	}

}
