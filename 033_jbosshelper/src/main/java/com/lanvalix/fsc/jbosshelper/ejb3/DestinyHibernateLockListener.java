package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import org.hibernate.HibernateException;
import org.hibernate.event.LockEvent;
import org.hibernate.event.def.DefaultLockEventListener;

public class DestinyHibernateLockListener extends DefaultLockEventListener {
	/**
	 * Binding may switch the thread's context for the lock call; the saved district context is put
	 * back even when locking throws.
	 */
	@Override
	public void onLock(final LockEvent event) throws HibernateException {
		final UserContext userContext = UserContext.getMyThreadUserContext();
		final DistrictContext districtContext = userContext.getDistrictContext();
		try {
			// The object may have been created in another context, so bind it
			DestinyHibernateHelper.bindDistrictContext(event.getObject());

			super.onLock(event);
        } finally {
            // Restore the district context to the original
            userContext.setDistrictContext(districtContext);
        }
	}
}
