/*
 * Before the default eviction, binds the thread to the evicted object's context, or gives an
 * unnamed entity the thread's context name, then restores the caller's district context.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.HibernateException;
import org.hibernate.event.EvictEvent;
import org.hibernate.event.def.DefaultEvictEventListener;

public class DestinyHibernateEvictListener extends DefaultEvictEventListener {
	@Override
	public void onEvict(final EvictEvent event) throws HibernateException {
		final UserContext userContext = UserContext.getMyThreadUserContext();
		final DistrictContext districtContext = userContext.getDistrictContext();
		try {
			// Must come before super.onEvict so that the eviction runs under the entity's own
			// context.
			DestinyHibernateHelper.bindDistrictContext(event.getObject());

			super.onEvict(event);
		} finally {
			userContext.setDistrictContext(districtContext);
		}
	}
}
