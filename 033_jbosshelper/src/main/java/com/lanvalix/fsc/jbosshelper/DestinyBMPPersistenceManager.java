/*
 * Wraps the BMP ejbStore call so the thread's UserContext points at the district of the entity's
 * own database while it is stored, then always puts the original district back. The database name
 * comes from a DestinyEntityPrimaryKey id. Other kinds of id are stored under the current district
 * unchanged.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.rmi.RemoteException;

import org.jboss.ejb.EntityEnterpriseContext;
import org.jboss.ejb.plugins.BMPPersistenceManager;
import org.jboss.logging.Logger;

/** Overrides JBoss's BMPPersistenceManager to switch the thread's district context to the entity's database
 * while the instance is stored, if that database differs from the one of the UserContext.
 * 
 * see BMPPersistenceManager
 *
 */
public class DestinyBMPPersistenceManager extends BMPPersistenceManager
{

	Logger log = Logger.getLogger(DestinyBMPPersistenceManager.class);

	@Override
	public void invokeEjbStore(EntityEnterpriseContext ctx) throws RemoteException
	{
		UserContext userContext = UserContext.getMyThreadUserContext();
		// Saved before the try so the finally block can restore it even if the lookup or the store
		// throws.
		DistrictContext origCtx = UserContext.getMyThreadUserContext().getDistrictContext();
		try
		{
			Object id = ctx.getId();
			if (id instanceof DestinyEntityPrimaryKey)
			{
				DestinyEntityPrimaryKey primaryKey = (DestinyEntityPrimaryKey) id;

				String entityDatabase = primaryKey.getDatabaseName();
				// The comparison ignores case, so "east" and "EAST" count as the same and no
				// switch happens.
				if (!(entityDatabase.equalsIgnoreCase(origCtx.getDbName())))
				{
					DistrictContext dc = ContextManager.getContextManager().getDistrictContextFromDatabaseName(entityDatabase);
						userContext.setDistrictContext(dc);
				}
			}
			super.invokeEjbStore(ctx);
		}

		finally
		{
			// Runs whether or not a switch happened, so the thread always leaves with the district
			// it came in with.
			userContext.setDistrictContext(origCtx);
		}
	}

}
