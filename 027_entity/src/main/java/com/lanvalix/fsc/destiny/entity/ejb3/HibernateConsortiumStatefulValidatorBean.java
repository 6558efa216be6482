/*
 * Stateful session bean that records the calling user's consortium context name from UserContext
 * and keeps it per bean instance. Call setContextName before getContextName, which otherwise
 * returns null.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.SessionBase;

import javax.ejb.Stateful;

@Stateful
public class HibernateConsortiumStatefulValidatorBean
	extends SessionBase
	implements HibernateConsortiumStatefulValidator, HibernateConsortiumStatefulValidatorLocal 
{
	private String contextName;
	
	@Override
	public String getContextName()
	{
		return contextName;
	}
	
	@Override
	public void setContextName()
	{
		this.contextName = UserContext.getMyContextName();
	}

}
