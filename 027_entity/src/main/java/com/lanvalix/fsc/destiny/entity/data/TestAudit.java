package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.Location;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteDeptJoin;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Assert;

/**
 * Test wrapper around AuditVO. The three fields below are not audit table columns. They are read
 * only by add(), which passes them to the type-specific Audit creators.
 */
public abstract class TestAudit extends AuditVO implements ITestWrapper
{
    /**
     * Passed to the checkout and checkin creators as the copy's prior status. It stays 0 unless
     * set, and in-library-use checkouts pass 0L regardless.
     */
    long formerCopyStatus = 0;
    /**
     * Must be set for transaction types 5 and 6, or add() throws. The copy's own site is the other
     * site passed.
     */
    Long alternateSiteID = null;
    /**
     * Read only by inventory scan entries (type 10).
     */
    Long scanLocationID = null;


    /**
     *  Creates test audit entry of a given type. Any required field
     *  not included in the database table is left undefined. Use the
     *  getter and setter for any necessary information.
     *  @param transType The transaction type.
     */
    public static TestAudit create(int transType)
    {
        // create default entry, then set the transaction type
        TestAudit ta = create();
        // The transaction type decides which Audit creator add() uses and which fields it
        // requires.
        ta.setTransType(transType);
        return ta;
    }

    /**
     *  Creates a test audit entry with default values. Any required field
     *  not included in the database table is left undefined. Use the
     *  getter and setter for any necessary information.
     */
    public static TestAudit create()
    {
        return (TestAudit)EJBHelper.getVO (TestAudit.class);
    }

    /**
     *  Creates array of test audit entries. Any required field
     *  not included in the database table is left undefined. Use the
     *  getter and setter for any necessary information.
     *  @param num The number of entries in the array.
     *  @param transType The transaction type.
     */
    public static TestAudit[] createArray(int num,
                                          int transType)
    throws Exception
    {
        // A num of 0 gives an empty array, and a negative num throws NegativeArraySizeException.
        // Each slot is a separate instance and nothing is persisted.
        TestAudit[] result = new TestAudit[num];
        for (int index = 0; index < num; index++)
        {
            result[index] = create(transType);
        }
        return result;
    }

    /**
     *  Creates array of test audit entries. Each of the audit entires
     *  is identical, except for the key. Any required field
     *  not included in the database table is left undefined. Use the
     *  getter and setter for any necessary information.
     *  @param num The number of entries in the array.
     */
    public static TestAudit[] createArray(int num)
    throws Exception
    {
        // Same as the typed overload, but the entries keep the default transaction type.
        TestAudit[] result = new TestAudit[num];
        for (int index = 0; index < num; index++)
        {
            result[index] = create();
        }
        return result;
    }


    /******************************************************************************
   *  Add entry to the database corresponding to the values in this instance.
   *  Uses Entity code to create an appropriate entry in the database, instead
   *  of just entering the information raw.
   *
   *  For many audit entries, you must set the copyID
   *  field for this to successfully add the entry.
   *******************************************************************************/
  @Override
  public void add (
      Long siteID,
      Connection conn)
  throws Exception
  {
    // Only the chosen switch branch assigns audit. Every branch either assigns it or throws, and
    // case 8 persists and returns by itself.
    Audit audit = null;
    Copy copy = null;
    Fine fine = null;


    /*****
     *  Check to see if we have valid Test Copy data
     *****/
    if (getCopyID() == null &&
        getTransType() != AuditSpecs.TRANS_HOLD_PLACED &&
        getTransType() != AuditSpecs.TRANS_HELP_TICKET)
    {
        // Types 4 and 33 are the only ones allowed without a copy ID. Every other type fails here
        // before any lookup.
        throw new UnsupportedOperationException ("Copy ID is required to create an audit entry");
    }

    /*****
     *  Find corresponding Copy, so we can get the information we need for the
     *  corresponding audit entry.
     *****/
    if (getCopyID() != null)
    {
        // copy stays null when there is no copy ID, so only type 4 and the default branch can see
        // a null copy.
        copy = Copy.findByPrimaryKey(getCopyID());
    }

    /*****
     *  Default the created timestamp.
     *****/
    if (getCreated () == null)
    {
        // An explicit timestamp, for example from makeStat, is kept; only a null one becomes now.
        // Hold entries below ignore this value and pass the current time.
        setCreated (TimestampHelper.getNow());
    }

    /*****
     *  Create the audit entry for the transaction type.
     *****/
    switch (getTransType())
    {
        // Precedence is patron, then checkout location, then department, then modifier 1 with none
        // of them. The first non-null ID wins even if several are set.
        case 1: // checkout

            if (getPatronID() != null)
            {
                Patron patron = Patron.findByPrimaryKey (getPatronID());
                audit = Audit.createAuditCheckOutUsingExplicitPatron (
                    patron, copy, formerCopyStatus, isPatronEmpowered(), getCreated(), getOriginatorUserID());
            }
            else if (getCheckoutLocationID () != null)
            {
                Location location = Location.findByPrimaryKey (getCheckoutLocationID());
                audit = Audit.createAuditCheckOutUsingExplicitLocation (
                    location, copy, formerCopyStatus, isPatronEmpowered(), getCreated(), getOriginatorUserID());
            }
            else if (getCheckoutSiteDeptID() != null)
            {
                SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey (getCheckoutSiteDeptID());
                audit = Audit.createAuditCheckOutUsingExplicitDepartment (
                    sdj, copy, formerCopyStatus, isPatronEmpowered(), getCreated(), getOriginatorUserID());
            }
            else if (getTransModifier() == 1)
            {
                // Modifier 1 is the in-library-use checkout made by makeCheckoutInLibraryUseStat.
                // It has no patron, location or department, and the former status is fixed at 0L.
                audit = Audit.createAuditCheckOut (
                    copy, 0L, isPatronEmpowered(), getCreated(), getOriginatorUserID(), 0);
            }
            else
            {
                throw new UnsupportedOperationException ("Checkout audit entry requires patron, location or department.");
            }
            break;

        case 2: // checkin
            audit = Audit.createAuditCheckIn (
                copy, formerCopyStatus, isPatronEmpowered(), getCreated(), getOriginatorUserID(), null, 0);
            break;

        case 3: // change due date
            audit = Audit.createAuditChangeDueDate (
                copy, getCreated(), getOriginatorUserID());
            break;

        case 4: // hold
        {
        	Patron patron = EJBHelper.findByPK(Patron.class, getPatronID());
        	Long bibID = null;
        	// With no copy, the bib comes from this wrapper's bibID, so a hold without a copy
        	// needs setBibID().
        	if (copy != null) {
        		bibID = copy.getBibID();
        	}
        	else
        		bibID = this.getBibID();
        	BibMaster bm = BibMaster.findByPrimaryKey(bibID);
        	if (getTransModifier() == 4)
        		audit = Audit.createAuditHoldRevived(siteID, patron, bm, copy, TimestampHelper.getNow(), isPatronEmpowered(), getOriginatorUserID());
        			//This TransModifier signifies a revived hold.
        	else
        		audit = Audit.createAuditHoldAssigned(siteID, patron, bm, copy, TimestampHelper.getNow(), isPatronEmpowered(), getOriginatorUserID());
            break;
        }

        case 5: // copy transferred
            if (alternateSiteID == null)
            {
                throw new UnsupportedOperationException ("Copy transferred audit entry requires an alternate site ID.");
            }
            // The copy's current site goes before alternateSiteID. copy cannot be null here
            // because a copy ID was required above.
            audit = Audit.createAuditCopyTransferred(copy, copy.getSiteID(), alternateSiteID, getCreated(), getOriginatorUserID());
            break;
        case 6: // copy received
            if (alternateSiteID == null)
            {
                throw new UnsupportedOperationException ("Copy received audit entry requires an alternate site ID.");
            }
            audit = Audit.createAuditCopyReceived (copy, copy.getSiteID(), alternateSiteID, getCreated(), getOriginatorUserID());
            break;
        case 7: // copy added
            audit = Audit.createAuditCopyAdded(copy, getCreated(), getOriginatorUserID(), null);
            break;

        // Both modifier branches persist, copy values back and return here, so the shared tail
        // after the switch is never reached for type 8.
        case 8: // copy modified
            switch (getTransModifier())
            {
                case 4194304: // license count change
                    // The amount and balance fields of this wrapper carry the license count
                    // values.
                    audit = Audit.createAuditLicenseCountChange (copy, getAmount(), getBalance(), getCreated(), getOriginatorUserID());
                    merge (audit);
                    Audit auditChanges = EJBHelper.updateAndForceWriteTestOnly (audit);
                    EntityHelper.copyPropertiesForTestingOnly (this, auditChanges.getVO());
                    return;

                default:
                    audit = Audit.createAuditCopyModified (copy, getTransModifier(), getCreated(), getOriginatorUserID(), getInventoryID(), null);

                    merge (audit);
                    auditChanges = EJBHelper.updateAndForceWriteTestOnly (audit);
                    EntityHelper.copyPropertiesForTestingOnly (this, auditChanges.getVO());
                    return;
            }

        case 9: // copy removed
            // Both numeric arguments are fixed at 0 for every copy-removed entry made here.
            audit = Audit.createAuditCopyRemoved (copy, 0, 0, getCreated(), getOriginatorUserID());
            break;

        case 10: // inventory scan
            // Uses the scanLocationID field, not a table column.
            audit = Audit.createAuditInventoryScan (copy, getInventoryID(), getScanLocationID(), getCreated(), getOriginatorUserID());
            break;

        case 11: // fine created
            // Types 11 to 14 all need a fine ID and look the Fine up before creating the entry.
            if (getFineID() == null)
            {
                throw new UnsupportedOperationException ("Cannot add fine audit entry with no fine ID.");
            }
            fine = Fine.findByPrimaryKey (getFineID());
            audit = Audit.createAuditFineCreated (fine, getTransModifier(), getCreated(), getOriginatorUserID(), null);
            break;

        case 12: // fine paid
            if (getFineID() == null)
            {
                throw new UnsupportedOperationException ("Cannot add fine audit entry with no fine ID.");
            }
            fine = Fine.findByPrimaryKey (getFineID());
            // Both amounts are passed as 0L, whatever this wrapper's amount holds.
            audit = Audit.createAuditFinePaid (fine, 0L, 0L, getTransModifier(), getCreated(), getOriginatorUserID(), null);
            break;

        case 13: // fine deleted
            if (getFineID() == null)
            {
                throw new UnsupportedOperationException ("Cannot add fine audit entry with no fine ID.");
            }
            fine = Fine.findByPrimaryKey (getFineID());
            audit = Audit.createAuditFineDeleted (fine, getTransModifier(), getCreated(), getOriginatorUserID(), null);
            break;

        case 14: // fine waived
            if (getFineID() == null)
            {
                throw new UnsupportedOperationException ("Cannot add fine audit entry with no fine ID.");
            }
            fine = Fine.findByPrimaryKey (getFineID());
            audit = Audit.createAuditFineWaived (fine, 0L, 0L, getCreated(), getOriginatorUserID(), null);
            break;

        case 15: // note added
            audit = Audit.createAuditNoteAdded (copy, getCreated(), getOriginatorUserID(), getHistoricalNoteID());
            break;

        case 16: // license assigned
            // Types 16 and 17 need a target copy. The copy from getCopyID() goes first and the
            // target copy second.
            if (getTransactionTargetCopyID() != null)
            {
                Copy origCopy = Copy.findByPrimaryKey (getTransactionTargetCopyID());

                audit = Audit.createAuditLicenseAssigned (copy, origCopy, getCreated(), getOriginatorUserID(), null);
                break;
            }
            else
            {
                throw new UnsupportedOperationException ("Cannot add license added stats with alternate copyID.");
            }

        case 17: // license removed
            if (getTransactionTargetCopyID() != null)
            {
                Copy origCopy = Copy.findByPrimaryKey (getTransactionTargetCopyID());

                audit = Audit.createAuditLicenseRemoved (copy, origCopy, getCreated(), getOriginatorUserID());
                // The else branch throws, so this break is the only exit and nothing falls through
                // to case 18.
                break;
            }
            else
            {
                throw new UnsupportedOperationException ("Cannot add license added stats with alternate copyID.");
            }


        case 18: // license added
            audit = Audit.createAuditLicenseAdded (copy, getCreated(), getOriginatorUserID(), null);
            break;

        case 21: // component added to kit
        {
            // For 21 and 22, copyID is the kit and the target copy is the component. Types 23 and
            // 24 reverse this.
            Copy k = Copy.findByPrimaryKey (this.getCopyID());
            Copy c = Copy.findByPrimaryKey (this.getTransactionTargetCopyID());
            audit = Audit.createAuditKitAddComponent (k, c, getCreated(), getOriginatorUserID());
            break;
        }
       case 22: // component removed from kit
        {
            Copy k = Copy.findByPrimaryKey (this.getCopyID());
            Copy c = Copy.findByPrimaryKey (this.getTransactionTargetCopyID());
            audit = Audit.createAuditKitRemoveComponent (k, c, getCreated(), getOriginatorUserID());
            break;
        }

       case 23: // component assigned to kit
       {
           // Reversed roles: copyID is the component and the target copy is the kit.
           Copy c = Copy.findByPrimaryKey (this.getCopyID());
           Copy k = Copy.findByPrimaryKey (this.getTransactionTargetCopyID());
           audit = Audit.createAuditComponentAssignedToKit (c, k, getCreated(), getOriginatorUserID());
           break;
       }

       case 24: // component unassigned from kit
       {
           Copy c = Copy.findByPrimaryKey (this.getCopyID());
           Copy k = Copy.findByPrimaryKey (this.getTransactionTargetCopyID());
           audit = Audit.createAuditComponentUnassignedFromKit (c, k, getCreated(), getOriginatorUserID());
           break;
       }

       case 28: // billed amount at member
       {
           Long currencyUnitID = CurrencyUnitSpecs.defaultFineCurrencyUnitID();
           // The billed-amount entry always uses the default fine currency unit. It is only built
           // outside a state repository context, and inside one add() throws.
           if (UserContext.isMyContextStateRepository())
           {
               throw new UnsupportedOperationException ("TODO: Write state version when needed");
           }
           else
           {
               audit = Audit.createAuditBilledAmountAtMember (
                   getCopyID(), getSiteID(), getBibID(), getInventoryID(),
                   getAmount(), getCreated(), currencyUnitID);
           }
           break;
       }

        default:
            // Any type without its own case, including 33, is built straight from this wrapper's
            // fields.
            audit = Audit.createAudit (this);
            break;
    }

    // After the forced write, the stored values are copied back. This makes getAuditID() match the
    // row that remove(), reloadFromEntity() and restoreToEntity() look up.
    merge (audit);
    Audit auditChanges = EJBHelper.updateAndForceWriteTestOnly (audit);

    EntityHelper.copyPropertiesForTestingOnly (this, auditChanges.getVO());

    return;
  }

  /******************************************************************************
   *  Cleans up traces of this test data. Called after tests finish.
   *  Does not throw an exception -- if the entity has already been removed,
   *  just does nothing.
   *******************************************************************************/
  @Override
  public void remove ()
  {
    // Every failure is swallowed, including a lookup with a null auditID when add() never ran.
    try
    {
      Audit audit = Audit.findByPrimaryKey (this.getAuditID());
      EJBHelper.removeNoThrow (audit);
    }
    catch (Exception ex)
    {
      ;
    }
  }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *
   *******************************************************************************/
    public void makeStat (
        Long patronID,
        Long copyID,
        int transType,
        int transModifier)
    {
        // created is left unchanged, and add() sets it to now if it is still null.
        setPatronID (patronID);
        setCopyID (copyID);
        setTransType (transType);
        setTransModifier (transModifier);
    }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *
   *  Assumes the test data instances are from the same repository
   *
   *  Defaults created time.
   *******************************************************************************/
    public void makeStat (
        ITestPatron patron,
        ITestCopy copy,
        int transType,
        int transModifier)
    {
        // Both test objects must be non-null. created is not set here; add() defaults it.
        setPatronID (patron.getPatronID());
        setCopyID (copy.getCopyID());
        setTransType (transType);
        setTransModifier (transModifier);
    }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *******************************************************************************/
    public void makeStat (
        ITestPatron patron,
        ITestCopy copy,
        int transType,
        int transModifier,
        Timestamp tsCreated)
    {
        setPatronID (patron.getPatronID());
        setCopyID (copy.getCopyID());
        setTransType (transType);
        setTransModifier (transModifier);
        setCreated (tsCreated);
    }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *
   *  Assumes the test data instances are from the same repository
   *******************************************************************************/
    public void makeStat (
        Long patronID,
        Long copyID,
        int transType,
        int transModifier,
        Timestamp tsCreated)
    {
        setPatronID (patronID);
        setCopyID (copyID);
        setTransType (transType);
        setTransModifier (transModifier);
        setCreated (tsCreated);
    }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *
   *  Assumes the test data instances are from the same repository
   *******************************************************************************/
    public void makeStat (
        Long copyID,
        Long patronID,
        Timestamp tsCreated)
    {
        // Unlike the four-argument overloads, copyID comes before patronID. The entry is a plain
        // patron checkout, type 1 with modifier 0.
        setPatronID (patronID);
        setCopyID (copyID);
        setTransType (1);
        setTransModifier (0);
        setCreated (tsCreated);
    }

    /******************************************************************************
   *  Sets the specified data into this AuditVO
   *******************************************************************************/
    public void makeStat (
        ITestCopy copy,
        ITestPatron patron,
        Timestamp tsCreated)
    {
        // Also a plain patron checkout, taking the copy before the patron.
        setPatronID (patron.getPatronID());
        setCopyID (copy.getCopyID());
        setTransType (1);
        setTransModifier (0);
        setCreated (tsCreated);
    }

    /******************************************************************************
   *  Update the values in this wrapper object to match those in the corresponding
   *  entity. Used for tests which do not want to keep the Audit bean in memory
   *  but still want to verify values.
   *******************************************************************************/
  public void reloadFromEntity ()
  throws Exception
  {
    // Throws if the row is gone, for example after remove().
    Audit audit = Audit.findByPrimaryKey (getAuditID());
    EntityHelper.copyPropertiesForTestingOnly (this, audit.getVO());
  }

    /******************************************************************************
  *  Update the values in the entity to match our values. Used for tests which do
  *  not want to keep the Audit bean in memory but still want to update values.
  *******************************************************************************/
    public void restoreToEntity ()
    throws Exception
    {
        // Writes this wrapper's values back into the stored row found by auditID.
        Audit audit = Audit.findByPrimaryKey (getAuditID());
        merge (audit);
        EJBHelper.updateAndForceWriteTestOnly (audit);
    }

    /******************************************************************************
   *  Return a descriptive name so we can identify test objects that were left
   *  dangling.
   *******************************************************************************/
  @Override
  public String getCleanupName ()
  {
    // Label used to report test objects left behind after cleanup.
    return "Audit";
  }

    public long getFormerCopyStatus()
    {
        return formerCopyStatus;
    }
    public void setFormerCopyStatus(long formerCopyStatus)
    {
        this.formerCopyStatus = formerCopyStatus;
    }
    public Long getAlternateSiteID()
    {
        return alternateSiteID;
    }
    public void setAlternateSiteID(Long alternateSiteID)
    {
        this.alternateSiteID = alternateSiteID;
    }
    public Long getScanLocationID()
    {
        return scanLocationID;
    }
    public void setScanLocationID(Long scanLocationID)
    {
        this.scanLocationID = scanLocationID;
    }

    /******************************************************************************
     * Create an audit for a check out
     * @param patronID
     * @param bibID
     * @param copyID
     * @param patronEmpowered
     *******************************************************************************/
    public void makeCheckoutStat (Long patronID, Long bibID, Long copyID, boolean patronEmpowered, Timestamp newCreated) throws Exception
    {
        // Type and modifier are set before the asserts, so a failed assert leaves a partly filled
        // wrapper. Modifier 0 with a patron makes add() take the patron branch.
        setTransType (1);
        setTransModifier (0);

        Assert.assertNotNull ("requires patronID", patronID);
        setPatronID (patronID);

        Assert.assertNotNull ("requires copyID", copyID);
        setCopyID (copyID);

        Assert.assertNotNull ("requires bibID", bibID);
        setBibID (bibID);

        setPatronEmpowered (patronEmpowered);
        setCreated (newCreated);
    }

    /******************************************************************************
     * Create an audit for a historical note
     * @param copyID
     * @param historicalNoteID
     *******************************************************************************/
    public void makeNoteAddedStat (Long copyID, Long historicalNoteID, Timestamp newCreated) throws Exception
    {
        // Type 15; add() passes historicalNoteID to the note-added creator.
        setTransType (15);
        setTransModifier (0);

        Assert.assertNotNull ("requires copyID", copyID);
        setCopyID (copyID);

        Assert.assertNotNull ("requires historicalNoteID", historicalNoteID);
        setHistoricalNoteID (historicalNoteID);

        setCreated (newCreated);
    }

    /******************************************************************************
     * Create an audit for an In Library use checkout
     * @param bibID
     * @param copyID
     *******************************************************************************/
    public void makeCheckoutInLibraryUseStat (Long bibID, Long copyID, boolean patronEmpowered, Timestamp newCreated) throws Exception
    {
        // Modifier 1 with no patron reaches the in-library-use branch of add(), as long as no
        // checkout location or department is set either.
        setTransType (1);
        setTransModifier (1);

        // An In Library use checkout has no patron
        setPatronID (null);

        Assert.assertNotNull ("requires copyID", copyID);
        setCopyID (copyID);

        Assert.assertNotNull ("requires bibID", bibID);
        setBibID (bibID);

        setPatronEmpowered (patronEmpowered);
        setCreated (newCreated);
    }

    @Override
    public boolean isDistrictObject()
    {
        // Audit test entries are never district objects.
        return false;
    }

    public static void removeCopyRemoved(Long siteID) throws Exception
    {
        Connection conn = null;
        try
        {
           conn = DbUtil.getCircCatAdminConnectionForTesting();
           // With a null siteID, every copy-removed (type 9) row at all sites is deleted. siteID
           // is a Long, so only a number is appended.
           String sql = "DELETE FROM Audit WHERE TransType=9";
           if (siteID != null)
               sql += " AND SiteID = "+siteID;

           DbUtilCommon.executeUpdateNoThrow(conn, sql);
           // Cached Audit entities would otherwise still show the deleted rows.
           EJBHelper.invalidateEntityCache(Audit.class);
        }
        finally
        {
           // Runs even when the delete throws, so the admin connection is always closed.
           DbUtilCommon.closeNoThrow(conn);
        }
    }

    /******************************************************************************
     *  Deletes the entire audit table.
     *******************************************************************************/
    public static void removeAllAudits(Connection conn) throws Exception
    {
        // Deletes every audit row at every site, not just rows made by this test.
        EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM AUDIT");

        // invalidate entity cache for Audit table
        EJBHelper.invalidateEntityCache(Audit.class);
    }

   public static TestAudit createUnbarcodedFileUpdateAudit(Timestamp when, Long stateSiteID, TestStateTextbookAndCopy textCopy)
    {
        // Copy-added (type 7) entry built from the state-level IDs. Nothing is persisted until
        // add() is called.
        TestAudit result = TestAudit.create(7);
        result.setTransModifier( 268435456);
        result.setCollectionType(1);
        result.setCopyStatus(0L);
        result.setCopyID(textCopy.getStateCopyID());
        result.setBibID(textCopy.getStateBibID());
        result.setCreated(when);
        result.setStateSiteID(stateSiteID);
        return result;
    }

   public static TestAudit createBarcodedFileUpdateAudit(Timestamp when, Long stateSiteID, TestStateTextbookAndCopy textCopy)
   {
       TestAudit result = TestAudit.create(7);
       // Same as the unbarcoded variant except for the modifier value.
       result.setTransModifier( 134217728);
       result.setCollectionType(1);
       result.setCopyStatus(0L);
       result.setCopyID(textCopy.getStateCopyID());
       result.setBibID(textCopy.getStateBibID());
       result.setCreated(when);
       result.setStateSiteID(stateSiteID);
       return result;
   }

   /**
    * Same entry as the single-object overload, with the bib and copy IDs taken from separate test
    * objects.
    */
   public static TestAudit createBarcodedFileUpdateAudit(Timestamp when, Long stateSiteID, TestStateTextbook bib, TestStateCopyTextbook copy)
   {
       TestAudit result = TestAudit.create(7);
       result.setTransModifier( 134217728);
       result.setCollectionType(1);
       result.setCopyStatus(0L);
       result.setCopyID(copy.getStateCopyID());
       result.setBibID(bib.getStateBibID());
       result.setCreated(when);
       result.setStateSiteID(stateSiteID);
       return result;
   }

   public static TestAudit createStateRemovedAudit(Timestamp when, Long stateSiteID, TestStateTextbookAndCopy textCopy)
   {
       // Copy-removed (type 9) entry with modifier 15. Unlike the file-update entries, it leaves
       // copy status unset.
       TestAudit result = TestAudit.create(9);
       result.setTransModifier( 15);
       result.setCollectionType(1);
       result.setCopyID(textCopy.getStateCopyID());
       result.setBibID(textCopy.getStateBibID());
       result.setCreated(when);
       result.setStateSiteID(stateSiteID);
       return result;
   }

   public static TestAudit createStateRemovedAudit(Timestamp when, Long stateSiteID, TestStateTextbook bib, TestStateCopyTextbook textCopy)
   {
       TestAudit result = TestAudit.create(9);
       result.setTransModifier( 15);
       result.setCollectionType(1);
       result.setCopyID(textCopy.getStateCopyID());
       result.setBibID(bib.getStateBibID());
       result.setCreated(when);
       result.setStateSiteID(stateSiteID);
       return result;
   }

}
