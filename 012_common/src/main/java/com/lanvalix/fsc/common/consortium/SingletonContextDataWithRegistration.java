/*
 * Adds register and unRegister callbacks, each given the ContextSingleton parent.
 */
package com.lanvalix.fsc.common.consortium;

public interface SingletonContextDataWithRegistration extends SingletonContextData {
	public void register(ContextSingleton parent);

	public void unRegister(ContextSingleton parent);
}
