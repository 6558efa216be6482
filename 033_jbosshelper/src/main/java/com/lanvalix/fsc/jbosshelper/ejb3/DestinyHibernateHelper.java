package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;

public class DestinyHibernateHelper {
	
	/**
	 * Objects that are not ConsortiumEntity, including null, are ignored. This may change the
	 * thread's context name, so callers save and restore the district context around it.
	 */
	static void bindDistrictContext(final Object object) {
		/*
		 * An entity without a context name gets the thread's context name; an entity
		 * in another context switches the thread to that context.
		 */
		if (object instanceof ConsortiumEntity) {
			final ConsortiumEntity entity = (ConsortiumEntity) object;
			final UserContext userContext = UserContext.getMyThreadUserContext();
			final String entityContextName = entity.getContextName();
			final String userContextName = UserContext.getMyContextName();
	
			if (entityContextName == null) {
				entity.setContextName(userContextName);
			} else if (!entityContextName.equals(userContextName)) {
				userContext.setContextName(entityContextName);
			}
		}
	}
}
