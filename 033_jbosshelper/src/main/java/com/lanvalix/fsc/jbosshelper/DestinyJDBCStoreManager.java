/*
 * Applies the district switch to CMP JDBC storage. Both invokeEJBStore and storeEntity read the
 * thread's current district. When a DestinyEntityPrimaryKey id names a different database, each
 * switches to that database's district, delegates to JDBCStoreManager, and restores the saved
 * district in a finally block. Ids of other types are stored under the unchanged district.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.rmi.RemoteException;

import org.jboss.ejb.EntityEnterpriseContext;
import org.jboss.ejb.plugins.cmp.jdbc.JDBCStoreManager;

public class DestinyJDBCStoreManager extends JDBCStoreManager
{

	@Override
	public void invokeEJBStore(EntityEnterpriseContext ctx) throws RemoteException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		// Saved before the try so the finally block can restore it even if the store throws.
		DistrictContext origCtx = UserContext.getMyThreadUserContext().getDistrictContext();
		try
		{
			Object id = ctx.getId();
			if (id instanceof DestinyEntityPrimaryKey)
			{
				DestinyEntityPrimaryKey primaryKey = (DestinyEntityPrimaryKey) id;

				String entityDatabase = primaryKey.getDatabaseName();
				// The comparison ignores case. An equal name skips the ContextManager lookup.
				if (!(entityDatabase.equalsIgnoreCase(origCtx.getDbName())))
				{
					DistrictContext dc = ContextManager.getContextManager().getDistrictContextFromDatabaseName(entityDatabase);
					userContext.setDistrictContext(dc);
				}
			}
			super.invokeEJBStore(ctx);
		}

		finally
		{
			// Runs even when no switch happened.
			userContext.setDistrictContext(origCtx);
		}
	}

	/**
	 * Repeats the same switch, so the district is right whichever of the two methods is entered.
	 * If one runs inside the other, the inner call finds the names already equal and restores the
	 * same district it found.
	 */
	public void storeEntity(EntityEnterpriseContext ctx)
	{

		UserContext userContext = UserContext.getMyThreadUserContext();
		DistrictContext origCtx = UserContext.getMyThreadUserContext().getDistrictContext();
		try
		{
			Object id = ctx.getId();
			if (id instanceof DestinyEntityPrimaryKey)
			{
				DestinyEntityPrimaryKey primaryKey = (DestinyEntityPrimaryKey) id;

				String entityDatabase = primaryKey.getDatabaseName();
				if (!(entityDatabase.equalsIgnoreCase(origCtx.getDbName())))
				{
					DistrictContext dc = ContextManager.getContextManager().getDistrictContextFromDatabaseName(entityDatabase);
					userContext.setDistrictContext(dc);
				}
			}
			super.storeEntity(ctx);
		}

		finally
		{
			userContext.setDistrictContext(origCtx);
		}
	}
}
