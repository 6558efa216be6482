/*
 * Declares a remote session contract whose single operation records a synchronization event.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.statesync.StateSyncParameters;

import javax.ejb.Remote;

@Remote
public interface StateSynchronizationSession extends EJB3SessionInterface
{
	/**
	 * Takes an id, an integer event type, a byte payload and parameters, and reports failure
	 * through BaseException.
	 */
	public void addSyncEvent(Long id, int iEventType,byte[] bytes,StateSyncParameters sp) throws BaseException;
}
