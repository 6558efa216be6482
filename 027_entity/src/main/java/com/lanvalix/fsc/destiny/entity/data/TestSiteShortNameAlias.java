/*
 * Test fixture for a site short-name alias. getInstance gives it a random ten-character name, add
 * stores it under a site, and remove deletes it, ignoring any failure.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.SiteShortNameAlias;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteShortNameAliasVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestSiteShortNameAlias extends SiteShortNameAliasVO implements ITestWrapper
{
	public static TestSiteShortNameAlias getInstance()
	{
		TestSiteShortNameAlias alias = (TestSiteShortNameAlias) EJBHelper.getVO(TestSiteShortNameAlias.class);
		alias.commonInitialize();
		return alias;
	}

	private void commonInitialize()
	{
		setAliasName(RandomHelper.getChars(10));
	}

	public void add(Long siteID, Connection conn) throws Exception
	{
		setSiteID(siteID);
		SiteShortNameAlias ssna = SiteShortNameAlias.create(this);
		// The sort key is computed by the created entity, so it is copied back here.
		setAliasNameSortKey(ssna.getAliasNameSortKey());
	}

	public void remove()
	{
		try
		{
			EJBHelper.delete(this);
		}
		catch (Exception ex)
		{
			// intentionally blank
		}
	}

}
