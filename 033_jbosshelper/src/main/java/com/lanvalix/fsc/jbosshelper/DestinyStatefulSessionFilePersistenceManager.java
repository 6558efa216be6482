package com.lanvalix.fsc.jbosshelper;

import java.io.File;

import org.jboss.ejb.StatefulSessionEnterpriseContext;
import org.jboss.ejb.plugins.StatefulSessionFilePersistenceManager;

public class DestinyStatefulSessionFilePersistenceManager extends StatefulSessionFilePersistenceManager
{

	public Object createId(StatefulSessionEnterpriseContext ctx) throws Exception 
    {
		return super.createId(ctx);
	}
	
	protected File getFile(Object id)
    {
		return super.getFile(id);
	}
}
