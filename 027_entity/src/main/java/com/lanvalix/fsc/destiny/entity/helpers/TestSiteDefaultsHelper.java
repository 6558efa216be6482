package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteDefaults;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;

/**
 * Restores the site defaults table to its default row
 * 
 */
public class TestSiteDefaultsHelper
{

	public static void restoreDefaults( final Connection conn )
			throws Exception
	{
		// The table is emptied first so that only the single PRIMARY_KEY row remains afterwards.
		DbUtil.executeUpdate( conn, "DELETE FROM ConfigSiteDefaults" );

		// Drops cached entities so the deleted rows are not served before the insert.
		EJBHelper.invalidateEntityCache( ConfigSiteDefaults.class );
		// this should ensure the default instance is present
		DbUtil.executeUpdate( conn, "INSERT INTO ConfigSiteDefaults(useAcceleratedReader, siteID) VALUES (0, "
				+ ConfigSiteDefaults.PRIMARY_KEY + ")");
		// Invalidated again so the next lookup reads the reinserted default row.
		EJBHelper.invalidateEntityCache( ConfigSiteDefaults.class );
		
	}

}
