/*
 * Before the standard EJB3 merge, binds the thread to the context of the object being merged, or
 * gives an unnamed entity the thread's context name. The caller's district context is restored
 * afterwards, even if the merge fails.
 */
package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3MergeEventListener;
import org.hibernate.event.MergeEvent;

public class DestinyHibernateMergeListener extends EJB3MergeEventListener {
	@SuppressWarnings("unchecked")
	@Override
	public void onMerge(final MergeEvent event, final Map copyCache) throws HibernateException {
		final UserContext userContext = UserContext.getMyThreadUserContext();
		// Captured before binding, because bindDistrictContext may switch the thread's context
		// name.
		final DistrictContext districtContext = userContext.getDistrictContext();
		try {
			// bind the context of the object being merged
			DestinyHibernateHelper.bindDistrictContext(event.getOriginal());

			super.onMerge(event, copyCache);
		} finally {
			userContext.setDistrictContext(districtContext);
		}
    }
}
