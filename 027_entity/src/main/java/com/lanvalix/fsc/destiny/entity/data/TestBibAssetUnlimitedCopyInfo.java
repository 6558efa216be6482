package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetUnlimitedCopyInfoPK;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetUnlimitedCopyInfoVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Test wrapper that also makes sure a SiteBib exists for its bib and site, and reindexes the bib
 * on add().
 */
public abstract class TestBibAssetUnlimitedCopyInfo extends BibAssetUnlimitedCopyInfoVO implements ITestWrapper
{
    /**
     * If true, delete the SiteBib in remove.
     * Otherwise leave it alone, because we didn't create it in add.
     */
    boolean createdSiteBib = false;

    /**
     * The key is built from the bib and site IDs. Nothing is persisted until add().
     */
    public static TestBibAssetUnlimitedCopyInfo getInstance(Long bibID, Long siteID)
    {
        TestBibAssetUnlimitedCopyInfo info = (TestBibAssetUnlimitedCopyInfo)EJBHelper.getVO(TestBibAssetUnlimitedCopyInfo.class);
        info.setBibAssetUnlimitedCopyInfoPK(new BibAssetUnlimitedCopyInfoPK(bibID, siteID));
        return info;
    }

    public static TestBibAssetUnlimitedCopyInfo getInstance(ITestBib bib, ITestSite site)
    {
        TestBibAssetUnlimitedCopyInfo info = (TestBibAssetUnlimitedCopyInfo)EJBHelper.getVO(TestBibAssetUnlimitedCopyInfo.class);
        info.setBibAssetUnlimitedCopyInfoPK(new BibAssetUnlimitedCopyInfoPK(bib.getBibID(), site.getSiteID()));
        return info;
    }

    public static TestBibAssetUnlimitedCopyInfo getInstance(ITestBib bib, Long siteID)
    {
        TestBibAssetUnlimitedCopyInfo info = (TestBibAssetUnlimitedCopyInfo)EJBHelper.getVO(TestBibAssetUnlimitedCopyInfo.class);
        info.setBibAssetUnlimitedCopyInfoPK(new BibAssetUnlimitedCopyInfoPK(bib.getBibID(), siteID));
        return info;
    }

    /******************************************************************************
  *  Add this data model instance to the database.
  *******************************************************************************/
    @Override
    public void add (
        Long ignoredSiteID,
        Connection conn)
    throws Exception
    {
        // The values and key are copied back from the created entity, so later lookups use the
        // stored key.
        BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.create(this);
        EntityHelper.copyPropertiesForTestingOnly(this, info.getBibAssetUnlimitedCopyInfoVO());
        setBibAssetUnlimitedCopyInfoPK((BibAssetUnlimitedCopyInfoPK)info.getPK());

        // Need to construct SiteBib entity if it doesn't exist
        // Then index the MARC record
        try
        {
            // Any exception other than FinderException propagates, leaving the info row already
            // created.
            SiteBib.findByNewPrimaryKey (getSiteID(), getBibID());
        }
        catch (FinderException e)
        {
            SiteBib.create(getSiteID(), getBibID());
            // Recorded so remove() deletes this SiteBib and leaves one that existed before.
            createdSiteBib = true;
        }

        // Runs after the SiteBib is ensured, whether it was found or created.
        KeywordUtil.indexMarc(getBibID());
    }

    /******************************************************************************
   *  Cleans up traces of this test data. Called after tests finish.
   *  Does not throw an exception -- if the entity has already been removed,
   *  just does nothing.
   *******************************************************************************/
    @Override
    public void remove ()
    {
        try
        {
            // If this lookup fails, the outer catch also skips the SiteBib removal below.
            BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.findByPrimaryKey(this.getBibAssetUnlimitedCopyInfoPK());
            EJBHelper.removeNoThrow(info);

            // Remove the SiteBib only if we created it during the test.
            if (createdSiteBib)
            {
                try
                {
                    // A SiteBib already removed elsewhere is ignored.
                    SiteBib sb = SiteBib.findByNewPrimaryKey(getSiteID(),getBibID());
                    EJBHelper.removeNoThrow(sb);
                }
                catch(FinderException ex)
                {
                }
            }
        }
        catch (Exception ex)
        {
            ;
        }
    }

    /******************************************************************************
   *  Update the values in this wrapper object to match those in the corresponding
   *  entity. Used for tests which do not want to keep the BibAsset bean in memory
   *  but still want to verify values.
   *******************************************************************************/
    public void reloadFromEntity ()
    throws Exception
    {
        BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.findByPrimaryKey(getBibAssetUnlimitedCopyInfoPK());
        EntityHelper.copyPropertiesForTestingOnly (this, info.getBibAssetUnlimitedCopyInfoVO());
    }

    /******************************************************************************
  *  Update the values in entity to match our values.
  *******************************************************************************/
    public void restoreToEntity ()
    throws Exception
    {
        BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.findByPrimaryKey(getBibAssetUnlimitedCopyInfoPK());
        // Unlike TestAudit, this writes through EJBHelper.update and not a forced test write.
        info.setBibAssetUnlimitedCopyInfoValue(this);
        EJBHelper.update(info);
    }

    /******************************************************************************
   *  Return a descriptive name so we can identify test objects that were left
   *  dangling.
   *******************************************************************************/
    @Override
    public String getCleanupName ()
    {
        // Label used to report test objects left behind after cleanup.
        return "BibAssetUnlimitedCopyInfo";
    }

    @Override
    public boolean isDistrictObject()
    {
        // These entries are never district objects.
        return false;
    }
}
