package com.lanvalix.fsc.destiny.entity.ejb;

import javax.ejb.Local;

/**
 * 
 * Convenience interface to avoid duplicating method signatures in local interface.
 */
@Local
public interface StateSynchronizationSessionLocal extends StateSynchronizationSession
{}
