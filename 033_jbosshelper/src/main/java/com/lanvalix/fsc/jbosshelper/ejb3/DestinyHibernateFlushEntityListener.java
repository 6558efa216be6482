package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.ejb.event.EJB3FlushEntityEventListener;
import org.hibernate.engine.EntityEntry;
import org.hibernate.event.FlushEntityEvent;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Override the default flush entity listener to bind the entity's context while it is flushed and to
 * let DirtyOverridable entities override which properties are dirty.
 * 
 */
public class DestinyHibernateFlushEntityListener extends EJB3FlushEntityEventListener {
	/**
	 * The thread's district context is restored after each entity, so one entity's binding does
	 * not leak into the next.
	 */
	@Override
	public void onFlushEntity(final FlushEntityEvent event) throws HibernateException {
		// context can be mixed when proxies are flushed, managed by
		// entityEntry, so bind context using entity
		final UserContext userContext = UserContext.getMyThreadUserContext();
		final DistrictContext districtContext = userContext.getDistrictContext();
		try {
			DestinyHibernateHelper.bindDistrictContext(event.getEntity());
			super.onFlushEntity(event);
		} finally {
			userContext.setDistrictContext(districtContext);
		}
	}

	/**
	 * Overrides are applied after both dirty calculation and interception, so the flush sees the
	 * entity's verdict whichever path ran.
	 */
	@Override
	protected void dirtyCheck(final FlushEntityEvent event) throws HibernateException {
		super.dirtyCheck(event);
		overrideDirtyProperties(event);
	}

	@Override
	protected boolean handleInterception(final FlushEntityEvent event) {
		final boolean intercepted = super.handleInterception(event);
		overrideDirtyProperties(event);
		return intercepted;
	}

	/**
	 * POST: the event's dirty properties are overridden by the entity, if applicable
	 */
	private void overrideDirtyProperties(final FlushEntityEvent event) {
		if (event.getEntity() instanceof DirtyOverridable) {
			final DirtyOverridable entity = (DirtyOverridable) event.getEntity();
			int[] dirtyProperties = event.getDirtyProperties();

			if (dirtyProperties != null) {
				// sort for binary searching in checkForDirtyOverride()
				Arrays.sort(dirtyProperties);
			}

			final EntityEntry entry = event.getEntityEntry();
			final EntityPersister persister = entry.getPersister();
			final String[] propertyNames = persister.getPropertyNames();
			dirtyProperties = checkForDirtyOverride(entity, propertyNames, dirtyProperties);
			event.setDirtyProperties(dirtyProperties);
		}
	}


	/**
	 * PRE: dirtyProperties holds sorted indices into propertyNames, or is null
	 * POST: entity is asked to override property dirtyness or return what was asked if not overridden
	 */
	public static int[] checkForDirtyOverride(final DirtyOverridable entity, 
	                                          final String[] propertyNames,
	                                          int[] dirtyProperties) 
	{
		// Each property may be forced dirty (TRUE), forced clean (FALSE) or left as incoming
		// (null). Example: incoming {1,4}, property 0 TRUE, 4 FALSE, others null gives {0,1}. The
		// entity then sees that array in a second call, and that call's return is the result. When
		// nothing is dirty the first pass yields an empty array, not null.
		Boolean isDirty; 
		int dirtyIdxSize = 1;
		if (dirtyProperties != null) {
			dirtyIdxSize += dirtyProperties.length;
		}
		final List<Integer> dirtyIdxs = new ArrayList<Integer>(dirtyIdxSize);
		for (int idx = 0; idx < propertyNames.length; idx++) {
			isDirty = entity.checkForDirtyOverride(propertyNames[idx]);
			if (isDirty == null) {
				if (dirtyProperties != null && Arrays.binarySearch(dirtyProperties, idx) >= 0) {
					dirtyIdxs.add(Integer.valueOf(idx));
				}
			} else if (Boolean.TRUE.equals(isDirty)) {
				dirtyIdxs.add(Integer.valueOf(idx));
			}
		}
		dirtyProperties = new int[dirtyIdxs.size()];
		for (int i = 0; i < dirtyIdxs.size(); i++) {
			dirtyProperties[i] = dirtyIdxs.get(i).intValue();
		}
		dirtyProperties = entity.checkForDirtyOverride(propertyNames, dirtyProperties);
		return dirtyProperties;
	}
}
