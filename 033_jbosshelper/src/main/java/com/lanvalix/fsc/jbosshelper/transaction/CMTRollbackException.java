package com.lanvalix.fsc.jbosshelper.transaction;

/**
 * A marker interface for exceptions thrown with CMT.
 */
public interface CMTRollbackException {
	//Marker
}
