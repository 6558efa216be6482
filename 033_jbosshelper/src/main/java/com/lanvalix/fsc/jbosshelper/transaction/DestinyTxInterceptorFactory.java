package com.lanvalix.fsc.jbosshelper.transaction;

import org.jboss.ejb3.tx.TxInterceptorFactory;

/**
 * DestinyTxInterceptorFactory is an override on the default TxInterceptorFactory
 * that substitutes in our DestinyEjb3TxPolicy.
 */
public class DestinyTxInterceptorFactory extends TxInterceptorFactory {

	/**
	 * Replaces the superclass policy, so interceptors built by this factory apply
	 * DestinyEjb3TxPolicy's timeout overrides.
	 */
	protected void initializePolicy() {
		policy = new DestinyEjb3TxPolicy();
	}
}
