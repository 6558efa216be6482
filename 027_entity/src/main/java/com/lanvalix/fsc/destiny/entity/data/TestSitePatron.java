/*
 * Builds, stores and removes site-patron test fixtures that link a patron to a site. Every static
 * factory obtains an instance from EJBHelper.getVO and runs init. It then sets the patron, site,
 * role, patron type or teacher flag, depending on the overload. add stores the record under a site
 * and copies the created values back. reloadFromEntity, restoreToEntity and updateEntity locate
 * the stored row through getPK, so the site and patron IDs must both be set first; the barcode
 * helpers format the patron barcode through Barcode.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestHomeroom;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestSitePatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteBase;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestSitePatron extends SitePatronVO implements ITestWrapper,ITestSitePatron,ITestCanBeCheckedOutTo{
    private static final long serialVersionUID = 1L;

    /**
     * Fills the fields every factory needs: five random eight-character user fields, a fresh
     * patron barcode, a card that expires 30 days from now and a creation time. Each factory calls
     * it right after getVO, so any setter that follows overrides these values; the three-argument
     * getInstance, for example, replaces the random barcode.
     */
    private void init() throws BaseException
    {
        setCardExpires(TimestampHelper.addDaysToNow(30));
        setUserField1(RandomHelper.getChars(8));
        setUserField2(RandomHelper.getChars(8));
        setUserField3(RandomHelper.getChars(8));
        setUserField4(RandomHelper.getChars(8));
        setUserField5(RandomHelper.getChars(8));
        setPatronBarcode(RandomHelper.getBarcodePatron());
        setCreated(TimestampHelper.getNow());
    }

    /**
     * Copies patron type, role and status from the default spec that SitePatronSpecs builds for
     * the site's ID. The patron ID stays unset here, so the caller must supply it before add.
     */
    static public final TestSitePatron getInstance(TestSiteBase site) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        SitePatronVO spvo = SitePatronSpecs.buildSitePatronVOWithDefaultRoleAndPatronType(site.getSiteID());
        tp.setPatronTypeID(spvo.getPatronTypeID());
        tp.setRoleID(spvo.getRoleID());
        tp.setStatus(spvo.getStatus());
        tp.setSiteID(site.getSiteID());
        return tp;
    }

    /**
     * Builds one fixture per patron in the same order; an empty array gives an empty result.
     */
    static public final TestSitePatron[] createArray(TestPatron[] tp) throws BaseException
    {
        TestSitePatron[] result = new TestSitePatron[tp.length];
        for( int x = 0; x < tp.length; x++ )
        {
            result[x] = getInstance(tp[x]);
        }
        return result;
    }

    /**
     * The teacher flag is copied from the patron's preferred site patron. If the patron is not
     * found, the FinderException is wrapped in a BaseException.
     */
    static public final TestSitePatron getInstance(Long patronID) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setPatronID(patronID);
        try
        {
            PatronVO vo = Patron.getVO(patronID);
            tp.setTeacher(vo.getPreferredSitePatronVO().isTeacher());
            return tp;
        }
        catch (FinderException ex)
        {
            throw new BaseException("Unable to find patron to add TestSitePatron", ex);
        }
    }

    /**
     * Behaves like the Long overload but takes the patron ID from the ITestPatron.
     */
    static public final TestSitePatron getInstance(ITestPatron patron) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setPatronID(patron.getPatronID());
        try
        {
            PatronVO vo = Patron.getVO(patron.getPatronID());
            tp.setTeacher(vo.getPreferredSitePatronVO().isTeacher());
            return tp;
        }
        catch (FinderException ex)
        {
            throw new BaseException("Unable to find patron to add TestSitePatron", ex);
        }
    }

    /**
     * Takes the teacher flag from the caller instead of looking up the patron, so no
     * FinderException can occur here.
     */
    static public final TestSitePatron getInstance(Long patronID, boolean isTeacher) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setPatronID(patronID);
        tp.setTeacher(isTeacher);
        return tp;
    }

    /**
     * The patron type is set before the lookup; a missing patron still fails with BaseException.
     */
    static public final TestSitePatron getInstance(Long patronID, TestPatronType patronType) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setPatronID(patronID);
        tp.setPatronTypeID(patronType.getPatronTypeID());
        try
        {
            PatronVO vo = Patron.getVO(patronID);
            tp.setTeacher(vo.getPreferredSitePatronVO().isTeacher());
            return tp;
        }
        catch (FinderException ex)
        {
            throw new BaseException("Unable to find patron to add TestSitePatron", ex);
        }
    }

    static public final TestSitePatron getInstance(Long patronID, Long roleID) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setPatronID(patronID);
        try
        {
            // If no role has this ID, the FinderException is swallowed and the role ID stays at
            // whatever getVO and init left. Only the patron lookup below can fail the call.
            Role role = (Role)EJBHelper.findByPK(Role.class, roleID);
            tp.setRoleID(role.getRoleID());
        }
        catch ( FinderException ex )
        {
            // intentionally blank!
        }
        try
        {
            PatronVO vo = Patron.getVO(patronID);
            tp.setTeacher(vo.getPreferredSitePatronVO().isTeacher());
            return tp;
        }
        catch (FinderException ex)
        {
            throw new BaseException("Unable to find patron to add TestSitePatron", ex);
        }
    }

    /**
     * The given barcode overrides the random one because init has already run.
     */
    static public final TestSitePatron getInstance(Long patronID,Long siteID, String barcode) throws BaseException
    {
        TestSitePatron tp = (TestSitePatron)EJBHelper.getVO(TestSitePatron.class);
        tp.init();
        tp.setSiteID(siteID);
        tp.setPatronID(patronID);
        tp.setPatronBarcode(barcode);
        try
        {
            PatronVO vo = Patron.getVO(patronID);
            tp.setTeacher(vo.getPreferredSitePatronVO().isTeacher());
            return tp;
        }
        catch (FinderException ex)
        {
            throw new BaseException("Unable to find patron to add TestSitePatron", ex);
        }
    }

    /**
     * Makes count fixtures for the same patron with the same teacher flag and no lookups. A count
     * of zero gives an empty array, and a negative count throws NegativeArraySizeException.
     */
    public static TestSitePatron[] createArray(Long patronID, int count, boolean teacher) throws BaseException 
	{
		TestSitePatron[] result = new TestSitePatron[count];
		for( int index = 0; index < result.length; index++ )
		{
			result[ index ] = getInstance(patronID, teacher );
		}
		return result;
	}

    /**
     * Each element runs its own Patron lookup through getInstance(Long), so a missing patron fails
     * on the first element.
     */
    static public TestSitePatron[] createArray(Long patronID,final int numberOfItems) throws BaseException
    {
        TestSitePatron[] sitePatrons = new TestSitePatron[numberOfItems];
        for(int i = 0; i<sitePatrons.length; i++)
        {
            sitePatrons[i] = getInstance(patronID);
        }
        return sitePatrons;
    }

    public void add(Long siteID, Connection conn) throws Exception
    {
        // The site ID must be set before create, because the stored record is keyed by site and
        // patron together.
        setSiteID(siteID);
        SitePatronVO sp = (SitePatronVO)EJBHelper.create(this);
        // Copies the created record's values back into this fixture, so values filled in during
        // creation become visible to the test.
        EntityHelper.copyPropertiesForTestingOnly(this, sp);

        // Indexing runs only when the test keyword helper asks for it, and is skipped when no
        // patron ID is set.
        if (TestKeywordHelper.isIndexPatronOnCreate()) {
            Long patronID = getPatronID();
            if (patronID != null) {
                KeywordUtil.indexPatron(patronID);
                // Blocks until the offline patron keyword process finishes, so the indexing is
                // complete before add returns.
                TestKeywordHelper.waitForOfflinePatronKeywordProcess();
            }
        }
    }

    /**
     * A missing row is ignored. Cache invalidation runs either way: it clears all cached
     * SitePatron entries and the cached Patron entry for this patron.
     */
    public void remove()
    {
        try
        {
            SitePatron sp = SitePatron.findByPrimaryKey(getSiteID(), getPatronID());
            EJBHelper.removeNoThrow(sp);
        }
        catch (FinderException ex)
        {
            // intentionally blank
        }
        try
        {
			EJBHelper.invalidateEntityCache(SitePatron.class);
			EJBHelper.invalidateEntityCache(Patron.class, getPatronID());
		}
		catch (BaseException e)
		{
			// intentionally blank, not much we can do
		}
    }
    /**
     * Uses a temporary fixture only to form the site-plus-patron key, then overwrites it with the
     * stored values. Because getInstance(Long) looks up the patron first, a missing patron fails
     * before the site-patron lookup.
     */
    static public TestSitePatron findByPK_TESTONLY(ITestSite site, ITestPatron patron) throws Exception
    {
         TestSitePatron tsp = getInstance(patron.getPatronID());
         tsp.setSiteID(site.getSiteID());
         SitePatronVO sp = (SitePatronVO) EJBHelper.findByPK(SitePatronVO.class, tsp.getPK());
         EntityHelper.copyPropertiesForTestingOnly(tsp, sp);
         return tsp;
    }

    static public TestSitePatron findByPK_TESTONLY(Long siteID, Long patronID) throws Exception
    {
         TestSitePatron tsp = getInstance(patronID);
         tsp.setSiteID(siteID);
         SitePatronVO sp = (SitePatronVO) EJBHelper.findByPK(SitePatronVO.class, tsp.getPK());
         EntityHelper.copyPropertiesForTestingOnly(tsp, sp);
         return tsp;
    }
    /**
     * Writes this fixture's values onto the stored entity and saves it. This is the opposite
     * direction from reloadFromEntity.
     */
    public void restoreToEntity() throws Exception
    {
    	SitePatron sp = SitePatron.findByPrimaryKey((SitePatronPK)getPK());
        EntityHelper.copyPropertiesForTestingOnly(sp, this);
        EJBHelper.update(sp);
    }

    /**
     * Overwrites this fixture with the stored record's current values, discarding any unsaved
     * changes.
     */
    public void reloadFromEntity() throws Exception
    {
    	SitePatronVO sp = (SitePatronVO) EJBHelper.findByPK(SitePatronVO.class, getPK());
        EntityHelper.copyPropertiesForTestingOnly(this, sp);
    }

    public void updateEntity() throws Exception
    {
       	SitePatron sp = SitePatron.findByPrimaryKey((SitePatronPK)getPK());
        EntityHelper.copyPropertiesForTestingOnly(sp,this);
        EJBHelper.update(sp);
    }

	public String getCleanupName() {
		return "Test SitePatron";
	}

	public static final int CREATEOPTION_DEFAULT_ORDER = 0;

    /**
     * Returns the display form that Barcode computes for the patron barcode.
     */
    public String getPatronBarcodeDisplayable() throws Exception 
	{
		Barcode bc = new Barcode(getPatronBarcode(),
								 1,
								 Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
		return bc.getDisplayable();
	}

	/**
	 * Marks the record as site-level, not district-level.
	 */
	public boolean isDistrictObject() {
		return false;
	}

	/**
	 * Fluent setter that returns this, so it can be chained onto a factory call.
	 */
	public TestSitePatron andSetPatronType(TestPatronType patronType)
	{
		setPatronTypeID(patronType.getPatronTypeID());
		return this;
	}

	/**
	 * Creates a new fixture for the same patron, which runs a Patron lookup, then copies this
	 * fixture's properties into it. The copy therefore carries this fixture's values rather than
	 * init's random ones.
	 */
	public ITestSitePatron buildATestSitePatron() throws Exception
	{
		TestSitePatron sitePatron = getInstance(getPatronID());
		EntityHelper.copyPropertiesForTestingOnly(sitePatron,this);
		return sitePatron;
	}

	/**
	 * Alias for setPatronBarcode, so code written against the ITest interfaces can use the generic
	 * barcode name.
	 */
	public void setBarcode(String barcode) throws BaseException
	{
		setPatronBarcode(barcode);
	}

	public String getBarcode() {
		return getPatronBarcode();
	}

	/**
	 * Looks up the PatronType on every call; an unset or unknown type ID makes findByPK fail.
	 */
	public String getPatronTypeDescription() throws Exception {
		return ((PatronType) EJBHelper.findByPK(PatronType.class, getPatronTypeID())).getPatronTypeDescription();
	}

	/**
	 * A valid Lanvalix classic barcode is replaced by its sortable form, and any other barcode is
	 * kept as is. The result is wrapped in asterisks with spaces turned into '='. For example, a
	 * non-classic "AB 12" gives "*AB=12*".
	 */
	public String getMachineBarcode() throws Exception 
	{
		Barcode newBarcode = new Barcode(getPatronBarcode(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
		String result = null;
		if (!newBarcode.isValidLanvalixClassic()) 
		{
			result = getPatronBarcode();
		}
		else 
		{
			result = newBarcode.getSortable();
		}			
	
		return "*" + result.replace(' ','=') + "*";
	}

    public String getSortableBarcode() throws Exception
    {
        // Always returns the sortable form, even for barcodes that are not valid classic ones,
        // unlike getMachineBarcode, which keeps those as they are.
        Barcode bc = new Barcode(getBarcode(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        return bc.getSortable();
    }

	public String getBarcodeDisplayable() throws Exception 
	{
		Barcode bc = new Barcode(getBarcode(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
		return bc.getDisplayable();
	}

	public void setRole(TestRole role)
	{
		setRoleID(role.getRoleID());
	}

	public Long getDefaultSectionID() throws Exception
	{
		// Both the site ID and the patron ID must be set; the default textbook section is found
		// for that pair.
		return TextbookClassSection.findDefaultSection(getSiteID(),getPatronID()).getTextbookClassSectionID();
	}

	public void setHomeroom(ITestHomeroom homeroom) {
		setHomeroomID(homeroom.getHomeroomID());
		
	}
}
