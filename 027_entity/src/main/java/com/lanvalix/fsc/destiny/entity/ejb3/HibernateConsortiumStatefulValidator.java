/*
 * Declares a remote session contract that records the context it was created in and returns that
 * name on request.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

@Remote
public interface HibernateConsortiumStatefulValidator extends	EJB3SessionInterface {

	String getContextName();
	
	/**
	 * this looks up the current context name
	 * so its easy to find out what userContext
	 * this guy was created in.
	 */
	void setContextName();
	
}
