/*
 * Stateful session file persistence manager that keeps the superclass's id creation and names each
 * passivation file "<id>.ser" in the store directory.
 */
package com.lanvalix.fsc.jbosshelper;

import java.io.File;

import org.jboss.ejb.StatefulSessionEnterpriseContext;
import org.jboss.ejb.plugins.StatefulSessionFilePersistenceManager;

public class DestinyStatefulSessionFilePersistenceManager extends StatefulSessionFilePersistenceManager
{

	public Object createId(StatefulSessionEnterpriseContext ctx) throws Exception 
    {
		// Adds nothing to the superclass behaviour.
		return super.createId(ctx);
	}
	
	/**
	 * The file that holds a passivated session: the superclass's own getFile is private in the
	 * released jar, so the same name is made here, "<id>.ser" in the store directory.
	 */
	protected File getFile(Object id)
    {
		return new File(getStoreDirectory(), String.valueOf(id) + ".ser");
	}
}
