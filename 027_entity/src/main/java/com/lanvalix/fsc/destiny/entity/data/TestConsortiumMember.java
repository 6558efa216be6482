package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumMemberVO;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ProductTestSetupInfo;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.consortium.LuceneConversationHelper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.TimeZone;

import javax.ejb.FinderException;
import javax.mail.MethodNotSupportedException;

/**
 * A test wrapper for ConsortiumMember.
 */
public abstract class TestConsortiumMember extends ConsortiumMemberVO implements ITestWrapper, ITestSite
{
    /** The database connection. */
    private transient Connection conn;

    /**
     * When true, add() still builds the database, context and ConfigDistrict row. It then detaches
     * Lucene, deletes the ConsortiumMember row and clears the member ID.
     */
    private boolean onlyCreateDBandContext;

    /** The name of the school district. */
    private String districtName;

    /** The name sort key of the school district. */
    private String districtNameSortkey;

    /** The school district customer number. */
    private String districtCustomerNumber;

    /** The MARC organization code. */
    private String moc;

    /** The test site ID. */
    private Long siteID;

    /**
     * Whether to add a district and site database objects.
     */
    protected boolean addDistrictWithDefaultSite;

    /** The ID associated with the <code>name</code> in master.dbo.sysdatabases table. */
    private Long dbID;

    /** The TestTimeZone for use in the district. */
    private TestTimeZone timeZone;
    /**
     * True by default, so add() clears all seven daily job limits unless this is set to false
     * first.
     */
    private boolean removeLimits = true;
    private boolean allowSIF;
    private String adminName;
    private String adminEmail;
    private String stateIdentifier;

    /**
     * Get a database object for testing purposes.
     * @return the database object to use for testing
     */
    public static TestConsortiumMember getInstance()
    {
        // The context name is ten random lowercase ASCII characters. The member and group IDs stay
        // null until add().
        TestConsortiumMember tcm = (TestConsortiumMember)EJBHelper.getVO(TestConsortiumMember.class);
        tcm.setMemberID(null);
        tcm.setConsortiumContextName(RandomHelper.getASCII7String(10).toLowerCase());
        tcm.setDatabaseName(RandomHelper.getDatabaseName());
        tcm.setGroupID(null);
        return tcm;
    }

    /**
     * Get a database object for testing purposes.
     * @param districtCustomerNumber a customer number
     * @return the database object to use for testing
     */
    public static TestConsortiumMember getInstance(String districtCustomerNumber)
    {
        // A null customer number here means add() later applies the common test value.
        TestConsortiumMember tcm = (TestConsortiumMember)EJBHelper.getVO(TestConsortiumMember.class);
        tcm.setMemberID(null);
        tcm.setConsortiumContextName(RandomHelper.getASCII7String(10).toLowerCase());
        tcm.setDatabaseName(RandomHelper.getDatabaseName());
        tcm.setGroupID(null);
        tcm.setDistrictCustomerNumber(districtCustomerNumber);
        return tcm;
    }

    /**
     * Get a database object for testing purposes.
     * 
     * @param dbName the name to use for the database - also forced to lower case if not null
     * @param ctxName the name to use for the consortium member context - also forced to lower case if not null 
     * @return the database object to use for testing 
     */
    public static TestConsortiumMember getInstance(String dbName, String ctxName)
    {
        // Unlike the other factories, both names are lowercased here, and a null database name
        // gets a random ten-character name.
        TestConsortiumMember tcm = (TestConsortiumMember)EJBHelper.getVO(TestConsortiumMember.class);            
        tcm.setMemberID(null);
        tcm.setGroupID(null);
        tcm.initialize(dbName, ctxName);
        return tcm;
    }

    /**
     * Initialize the database and consortium member.
     * 
     * @param dbName - null if want the method to generate a random name, ctxName - optional - if left blank will be random
     */
    public void initialize(String dbName, String ctxName)
    {
        // The member and group IDs are reset as well, so an object that was already added no
        // longer points at its stored row.
        setMemberID(null);
        setGroupID(null);
        if( dbName == null )
        {
            setDatabaseName(RandomHelper.getASCII7String(10).toLowerCase());
        }
        else
        {
            setDatabaseName(dbName.toLowerCase());
        }
        if( ctxName == null )
        {
            setConsortiumContextName(RandomHelper.getASCII7String(10).toLowerCase());
        }
        else
        {
            setConsortiumContextName(ctxName.toLowerCase());
        }
    }

    /**
     * Create the district with default site at the same time.
     * 
     * @return the database object to use for testing
     */
    public static TestConsortiumMember createAsDistrictWithDefaultSite()
    {
        // This flag makes add() also run district setup and record the resulting site ID.
        TestConsortiumMember member = getInstance();
        member.addDistrictWithDefaultSite = true;
        return member;
    }

    /**
     * Create an array of the desired number of district members with default sites.
     * 
     * @param numberOfItems the number of district members with default sites to create
     * @return the array of ITestWrapper objects to use for testing
     */
    public static TestConsortiumMember[] createArrayAsDistrictWithDefaultSite(int numberOfItems)
    {
        TestConsortiumMember[] members = new TestConsortiumMember[numberOfItems];
        for( int i = 0; i < numberOfItems; i++ )
        {
            // These are the same as createAsDistrictWithDefaultSite(); a count of 0 gives an empty
            // array.
            members[i] = getInstance();
            members[i].addDistrictWithDefaultSite = true;
        }
        return members;
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection) */
    public void add(Long siteID, Connection conn) throws Exception
    {
        // The check runs on the lowercased names because that is the form passed to
        // createConsortiumMember() and used for the context lookup.
        if( !StringHelper.isASCII(getDatabaseName().toLowerCase()) )
        {
            throw new BaseException("Database names must only contain ASCII characters.  " +
                    getDatabaseName().toLowerCase() + " is not valid.");
        }
        if( !StringHelper.isASCII(getConsortiumContextName().toLowerCase()) )
        {
            throw new BaseException("Context names must only contain ASCII characters.  " +
                    getConsortiumContextName().toLowerCase() + " is not valid.");
        }

        // Save the conn for use in remove().
        this.conn = conn;

        ConfigDistrict cd = null;
        // This must run before the context lookup, because it produces the database and the
        // ConfigDistrict row that the try block edits.
        setMemberID(UtilTestSetup.createConsortiumMember(getDatabaseName().toLowerCase(),
                getConsortiumContextName().toLowerCase(), isStateRepository(), getGroupID(),
                isMemberDisabled()));
        // Single quotes in the name are doubled so that it stays one N'...' string literal.
        setDbID(new Long(DbUtil.getQueryCount(conn,
            "SELECT DbID FROM master.dbo.sysdatabases WHERE Name = N'" + getDatabaseName().replace("'", "''") + "'")));

        // Modify the ConfigDistrict record populated by UtilTestSetup.createConsortiumMember()
        // while working in the new member's context.
        try
        {
            // The lookup uses the lowercased database name, which is the form the member was
            // created with.
            DistrictContext dc = ContextManager.getContextManager().getDistrictContextFromDatabaseName(
                getDatabaseName().toLowerCase());
            setContextName(dc.getContextName());
            // Switching the thread's context makes ConfigDistrict.find() return the new member's
            // row, not the default district's.
            UserContext.setMyContextName(dc.getContextName());

            // A generated name is stored on this wrapper, so getDistrictName() and the state
            // repository site setup below see the same value.
            String tempDistrictName = getDistrictName();
            if( tempDistrictName == null )
            {
                tempDistrictName = RandomHelper.getASCII7String(5);
                setDistrictName(tempDistrictName);
            }
            cd = ConfigDistrict.find();

            if( getDistrictCustomerNumber() == null )
            {
                // Set customer number to common test value if one hasn't been requested.
                setDistrictCustomerNumber("1206579");
            }
            if( moc == null )
            {
                moc = RandomHelper.getASCII7String(5);
            }
            cd.setCustomerNumber(getDistrictCustomerNumber());
            cd.setDistrictName(tempDistrictName);
            // Both the row and the in-memory context get the name, so the two agree without a
            // reload.
            dc.setDistrictName(tempDistrictName);
            cd.setStateRepository(isStateRepository());
            cd.setLicenseAgreementRead(true);
            cd.setReadStatsAgreement(true);
            cd.setMarcOrganizationCode(moc);

            // Remove the district's job scheduling limits.
            if( removeLimits )
            {
                cd.setLimitJobsOnSunday(false);
                cd.setLimitJobsOnMonday(false);
                cd.setLimitJobsOnTuesday(false);
                cd.setLimitJobsOnWednesday(false);
                cd.setLimitJobsOnThursday(false);
                cd.setLimitJobsOnFriday(false);
                cd.setLimitJobsOnSaturday(false);
            }

            cd.setAllowSIF(isAllowSIF());
            cd.setDestinyAdminContactName(getAdminContactName());
            cd.setDestinyAdminEmail(getAdminContactEmail());
            cd.setDistrictStateIdentifier(getStateIdentifier());
            // cd is replaced by the returned entity; the district-setup branch below edits and
            // writes this same reference again.
            cd = EJBHelper.update(cd);
            EJBHelper.forceWrite(cd);
            // The sort key is read back after the write, not built here.
            districtNameSortkey = cd.getDistrictNameSortKey();
        }
        finally
        {
            // This resets to the default district context, not to whatever context was current on
            // entry.
            UserContext.setMyContextName(ContextManager.getContextManager().getDefaultDistrictContext().getContextName());
        }

        // Attach the new context to Lucene.
        LuceneConversationHelper.attachContextToLucene(getConsortiumContextName());

        // The database is not dropped here; remove() still removes it by database name.
        if( onlyCreateDBandContext )
        {
            LuceneConversationHelper.detachContextFromLucene(getConsortiumContextName());
            ConsortiumMember.findByPrimaryKey(getMemberID()).remove();
            setMemberID(null);
        }

        if( addDistrictWithDefaultSite )
        {
            // Use this consortium member object to do the setup.
            useConsortiumMember(this);
            // After setup, the state repository flag is written again, so the value on this
            // wrapper is the one left in ConfigDistrict. Nothing in add() switches back after
            // useConsortiumMember().
            EntityTestSetup.performDistrictSetup(conn, true, false, false);
            cd.setStateRepository(isStateRepository());
            cd = EJBHelper.update(cd);
            EJBHelper.forceWrite(cd);

            // Use the setupTestInfo object to get the siteID created by performDistrictSetup().
            ProductTestSetupInfo testInfo = ProductTestSetupInfo.getOrCreateProductInfo();
            // The site ID comes from the shared ProductTestSetupInfo, which is where
            // performDistrictSetup() records the site it creates.
            this.siteID = testInfo.getSiteID();

            // Configure the default site as a textbook site for the state repository.
            if( this instanceof TestStateRepository && getSiteID() != null &&
                    !StringHelper.isEmpty(getDistrictName()) )
            {
                ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
                cs.setSiteName(getDistrictName());
                cs.setLibrarySite(false);
                cs.setAssetSite(false);
                cs.setTextbookSite(true);
                cs.setCustomerNumber(getDistrictCustomerNumber());
                cs = EJBHelper.update(cs);
            }
        }

        // setTimeZone() must be called before add() for this block to run.
        if( timeZone != null )
        {
            // Set the timezone for this consortium member
            DistrictContext dc = ContextManager.getContextManager().getDistrictContextFromDatabaseName(
                getDatabaseName());
            dc.setProperty("user.timezone", timeZone.getNewTimeZone());
            String oldContextName = UserContext.getMyContextName();
            UserContext.getMyThreadUserContext().setDistrictContext(dc);
            // siteID here is the add() parameter, which hides the field set above.
            timeZone.add(siteID, conn);
            UserContext.getMyThreadUserContext().setContextName(oldContextName);
        }
    }

    /*
     * Remove the State Participating Site link.
     */
    private void removeStateParticipatingSite() throws Exception
    {
        // Handle the state participating site manually.
        DistrictContext distContext = UserContext.getMyThreadUserContext().getDistrictContext();
        // The link lives in the state repository's context, so the thread switches there and
        // always switches back in finally. With no repository context, nothing is removed.
        try
        {
            DistrictContext repository = ContextManager.getContextManager().getStateRepositoryContext();
            if( repository != null )
            {
                UserContext.getMyThreadUserContext().setDistrictContext(repository);
                try
                {
                    // This uses the siteID field, which is set only when district setup ran in
                    // add().
                    StateParticipatingSite sps = StateParticipatingSite.findByContextNameAndSiteID(
                        getConsortiumContextName(), siteID);
                    sps.remove();
                }
                catch( FinderException ex )
                {
                    // do nothing, we just wanted to remove it safely, this might not exist.
                }
            }
        }
        finally
        {
            UserContext.getMyThreadUserContext().setDistrictContext(distContext);
        }
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove() */
    public void remove()
    {
        // Cleanup order: time zone, state participating site link, then member database and
        // Lucene, then the resources folder.
        if( timeZone != null )
        {
            timeZone.remove();
        }

        if( addDistrictWithDefaultSite )
        {
            if( siteID != null )
            {
                try
                {
                    removeStateParticipatingSite();
                }
                catch( Exception ex )
                {
                    // do nothing, we just wanted to remove it safely
                }
            }
        }

        try
        {
            // conn is the one saved by add(). If removal throws, the Lucene detach in the same try
            // is skipped and the error is ignored.
            UtilTestSetup.removeConsortiumMember(conn, getDatabaseName().toLowerCase());
            LuceneConversationHelper.detachContextFromLucene(getConsortiumContextName());
        }
        catch( Exception ex )
        {
            // do nothing, we just wanted to remove it safely
        }

        // we need to delete the resources folder for the consortium member
        FileHelper.deleteDirectoryAndContents(URLHelper.getDistrictResourcesPath(getConsortiumContextName().toLowerCase()));
    }

    /** Use the database of this object. */
    public void useMe() throws Exception
    {
        useConsortiumMember(this);
    }

    /** Look up the entity of this object. */
    public void reloadFromEntity() throws Exception
    {
        // This only looks the row up; no fields are copied back onto this wrapper.
        ConsortiumMember.findByPrimaryKey(getMemberID());
    }

    public Long getPrimaryKey()
    {
        return getMemberID();
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName() */
    public String getCleanupName()
    {
        return "Consortium Member";
    }

    /**
     * These members get no district setup, unlike createArrayAsDistrictWithDefaultSite().
     */
    public static TestConsortiumMember[] createArray(int numberOfItems)
    {
        TestConsortiumMember[] members = new TestConsortiumMember[numberOfItems];
        for( int i = 0; i < numberOfItems; i++ )
        {
            members[i] = getInstance();
        }
        return members;
    }
    
    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject() */
    public boolean isDistrictObject()
    {
        return true;
    }

    /**
     * @return the onlyCreateDBandContext
     */
    public boolean isOnlyCreateDBandContext()
    {
        return onlyCreateDBandContext;
    }

    /**
     * @param onlyCreateDBandContext the onlyCreateDBandContext to set
     */
    public void setOnlyCreateDBandContext(boolean onlyCreateDBandContext)
    {
        this.onlyCreateDBandContext = onlyCreateDBandContext;
    }
    
    public String getAdminContactEmail()
    {
        return adminEmail;
    }
    
    public void setAdminContactEmail(String email)
    {
        adminEmail = email;
    }
    
    public String getAdminContactName()
    {
        return adminName;
    }
    
    public void setAdminContactName(String name)
    {
        adminName = name;
    }
    
    /** 
     * Get the district name.
     * 
     * @return the district name
     */
    public String getDistrictName()
    {
        return districtName;
    }

    /**
     * Set the district name.
     * 
     * @param districtName
     *            the district name to set
     */
    public void setDistrictName(String districtName)
    {
        this.districtName = districtName;
    }

    /**
     * @param addDistrictWithDefaultSite the addDistrictWithDefaultSite to set
     */
    public void setAddDistrictWithDefaultSite(boolean addDistrictWithDefaultSite)
    {
        this.addDistrictWithDefaultSite = addDistrictWithDefaultSite;
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestSite#getSiteID() */
    public Long getSiteID()
    {
        return siteID;
    }
    
    /**
     * Get the state district identifier.
     * @return the state district identifier
     */
    public String getStateIdentifier()
    {
        return stateIdentifier;
    }

    /**
     * Set the state district identifier.
     * @param stateIdentifier the state district identifier to set
     */
    public void setStateIdentifier(String stateIdentifier)
    {
        this.stateIdentifier = stateIdentifier;
    }

    /** @see java.lang.Object#toString() */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("memberID: ").append(getMemberID()).append(" - ");
        sb.append("groupID: ").append(getGroupID()).append(" - ");
        sb.append("databaseName: ").append(getDatabaseName()).append(" - ");
        sb.append("contextName: ").append(getConsortiumContextName()).append(" - ");
        sb.append("districtName: ").append(getDistrictName()).append(" - ");
        sb.append("siteID: ").append(getSiteID()).append(" - ");
        sb.append("addDistrictWithDefaultSite: ").append(addDistrictWithDefaultSite);

        return sb.toString();
    }

    /**
     * Get the district name sort key.
     * @return the district name sort key
     */
    public String getDistrictNameSortkey()
    {
        return districtNameSortkey;
    }

    /**
     * Get the ID associated with the <code>name</code> in master.dbo.sysdatabases table.
     * @return dbID - the ID in the master database for this database
     */
    public Long getDbID()
    {
        return dbID;
    }

    /**
     * Set DbID
     * @param dbID - the ID in the master database for this database
     */
    public void setDbID(Long dbID)
    {
        this.dbID = dbID;
    }

    /**
     * Retrieve the TestSite object for this member's site.
     * 
     * @return the TestSite object
     * @throws Exception 
     */
    public TestSite getSite() throws Exception
    {
        TestSite site = null;
        // The caller's context name is restored in finally, not the default district context.
        String prevContextName = UserContext.getMyContextName();
        try
        {
            UserContext.setMyContextName(getConsortiumContextName());
            site = UtilTestSetup.getCurrentSite(siteID);
        }
        finally
        {
            UserContext.setMyContextName(prevContextName);
        }
        return site;
    }

    /**
     * Switch to the database of the given consortium member.
     * @param member    the consortium member object to use.
     * @throws Exception 
     */
    public static void useConsortiumMember(TestConsortiumMember member) throws Exception
    {
        UtilTestSetup.useConsortiumMember(member.getDatabaseName());
    }

    /**
     * Sets the district access level for this consortium member to <code>District Mode</code>
     * @throws Exception
     */
    public void setDistrictAccessLevelToDistrictMode() throws Exception
    {
        // This edits the ConfigDistrict of whichever context is current, so call useMe() first to
        // target this member.
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setAccessLevelMode(1);
        cd = EJBHelper.update(cd);
    }

    /**
     * Sets the district access level for this consortium member to <code>Site Mode</code>
     * @throws Exception
     */
    public void setDistrictAccessLevelToSiteMode() throws Exception
    {
        ConfigDistrict cd = ConfigDistrict.find();
        cd.setAccessLevelMode(0);
        cd = EJBHelper.update(cd);
    }

    /**
     * Retrieve the MARC organization code for the district.
     * @return moc
     */
    public String getMarcOrganizationalCode()
    {
        return moc;
    }

    /**
     * Set the MARC organization code for the district.
     * @param moc
     */
    public void setMarcOrganizationalCode(String moc)
    {
        this.moc = moc;
    }

    /**
     * Retrieve the district customer number.
     * @return districtCustomerNumber
     */
    public String getDistrictCustomerNumber()
    {
        return districtCustomerNumber;
    }

    /**
     * Set the district customer number.
     * @param districtCustomerNumber
     */
    public void setDistrictCustomerNumber(String districtCustomerNumber)
    {
        this.districtCustomerNumber = districtCustomerNumber;
    }

    /**
     * Get the TestTimeZone object for this consortium member.
     * @return timeZone The TestTimeZone object for this consortium member.
     */
    public TestTimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Get the Time Zone Offset in milliseconds for this consortium member.
     * @return offset in milliseconds
     */
    public int getTimeZoneOffset()
    {
        // The offset is for the current instant, so daylight saving is included: for example,
        // "America/New_York" gives -18000000 in January. setTimeZone() must have been called
        // first, and an unknown zone ID is treated as GMT, giving 0.
        Timestamp now = TimestampHelper.getNow();
        return TimeZone.getTimeZone(timeZone.getNewTimeZone()).getOffset(now.getTime());
    }

    /**
     * Create a new TestTimeZone for this member; must be called before the member is added.
     * @throws Exception if the member was already created
     */
    public void setTimeZone(String timezone) throws Exception
    {
        // add() reads timeZone, so it only takes effect if set while the member ID is still null.
        if( this.getMemberID() == null )
        {
            this.timeZone = new TestTimeZone(timezone);
        }
        else
        {
            throw new MethodNotSupportedException("Member was already created. Call setTimeZone before adding the member.");
        }
    }

    public boolean isRemoveLimits()
    {
        return removeLimits;
    }

    public void setRemoveLimits(boolean removeLimits)
    {
        this.removeLimits = removeLimits;
    }

    public boolean isAllowSIF()
    {
        return allowSIF;
    }

    public void setAllowSIF(boolean allowSIF)
    {
        this.allowSIF = allowSIF;
    }

}
