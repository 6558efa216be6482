/*
 * Builds, stores and removes site-specific web links for a bib as test fixtures. The factories
 * check that a bib, URL and description are given and fill in the link fields. add stores the link
 * under a site, copies the stored values back and clears the entity cache. reloadFromEntity and
 * restoreToEntity find the stored link by web info ID and copy values between it and this fixture.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteSpecificWebInfoVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestSiteSpecificWebInfo 
	extends SiteSpecificWebInfoVO implements ITestWrapper 
{

	static public TestSiteSpecificWebInfo getInstance()
	{	
		return (TestSiteSpecificWebInfo)
											EJBHelper.getVO(TestSiteSpecificWebInfo.class);
	}

	static public TestSiteSpecificWebInfo getInstance(ITestBib bib, String url, String description) 
		throws BaseException
	{
		// Fails the test through a JUnit assertion when the bib is null, before its ID is read.
		Assert.assertNotNull("Bib must be added before web info", bib);
		return getInstance(bib.getBibID(), url, description);
	}

	static public TestSiteSpecificWebInfo getInstance(Long bibID, String url, String description) 
		throws BaseException
	{
		Assert.assertNotNull("URL must be provided", url);
		Assert.assertNotNull("Description must be provided", description);
		TestSiteSpecificWebInfo tsswi = (TestSiteSpecificWebInfo)
												EJBHelper.getVO(TestSiteSpecificWebInfo.class);
		tsswi.setBibID(bibID);
		tsswi.setElectronicResource(url);
		tsswi.setElectronicResourceDisplayable(description);
		return tsswi;
	}
	
	public void add(Long siteID, Connection conn) throws Exception
	{
        setSiteID(siteID);
        SiteSpecificWebInfo sswi = SiteSpecificWebInfo.create(this);
        EntityHelper.copyPropertiesForTestingOnly(this, sswi.getSiteSpecificWebInfoValue());
        // Clears every cached SiteSpecificWebInfo entry, so later finds return the row that was
        // just added.
        EJBHelper.invalidateEntityCache(SiteSpecificWebInfo.class);
	}

    public void remove()
    {
        // Deletes by web info ID without throwing; the ID is the one add copied back.
        EJBHelper.deleteNoThrow(SiteSpecificWebInfo.class, getWebInfoID());
    }

    public void reloadFromEntity() throws Exception
    {
        SiteSpecificWebInfo at = SiteSpecificWebInfo.findByPrimaryKey(getWebInfoID());
        EntityHelper.copyPropertiesForTestingOnly(this, at.getSiteSpecificWebInfoValue());
    }

    public void restoreToEntity() throws Exception
    {
        SiteSpecificWebInfo at = SiteSpecificWebInfo.findByPrimaryKey(getWebInfoID());
        // merge writes this fixture's values onto the found entity, which is then saved.
        merge(at);
        at = EJBHelper.update(at);
    }

	public String getCleanupName() {
		return "SiteSpecificWebInfo";
	}

	public boolean isDistrictObject()
	{
		return true;
	}
}
