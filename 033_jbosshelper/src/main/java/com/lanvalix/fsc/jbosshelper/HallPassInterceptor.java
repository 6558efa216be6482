/*
 * AOP interceptor around facade calls that marks every per-thread HallPass as inside the facade
 * while the call runs. Afterwards it restores both the enabled and the insideFacade flags to their
 * values from before the call. HallPassPermission.setHallPassEnabled only takes effect while
 * insideFacade is true, so a facade method can grant a pass, and any grant made during the call
 * ends when it returns. For nested facade calls, each level restores its caller's state instead of
 * clearing it.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.jbosshelper.HallPassPermission.HallPass;
import com.lanvalix.fsc.jbosshelper.HallPassPermission.Scope;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.ejb3.EJBContainerInvocation;

/**
 * Interceptor for managing the hall pass state prior to invoking the facade method.
 *
 */
@SuppressWarnings("serial")
public class HallPassInterceptor implements Interceptor, Serializable
{
    private static final Logger logger = Logger.getLogger(HallPassInterceptor.class);

    /**
     * HallPass method interceptor.
     * <p>
     */
    public Object invoke(Invocation mi) throws Throwable
    {
        // Remember the original state of every hall pass so it can be restored afterwards.
        Map<Scope, Boolean> originalInsideFacade = new HashMap<HallPassPermission.Scope, Boolean>();
        Map<Scope, Boolean> originalEnabled = new HashMap<HallPassPermission.Scope, Boolean>();
        
        // This is the thread's own map, filled on first use with one HallPass for each scope. The
        // loops change the thread's live state directly.
        Map<Scope, HallPass> hallPasses = HallPassPermission.THREAD_LOCAL.get();
        for (Entry<Scope, HallPass> hallPass : hallPasses.entrySet())
        {
        	originalInsideFacade.put(hallPass.getKey(), hallPass.getValue().isInsideFacade());
        	originalEnabled.put(hallPass.getKey(), hallPass.getValue().isEnabled());
        }
        
        try
        {
            // Only insideFacade is set. enabled is left as it was, so a pass granted by an outer
            // facade call still holds in a nested one.
            for(HallPassPermission.HallPass hallPass : hallPasses.values())
            {
            	hallPass.setInsideFacade(true);
            }

            debugStuff(mi);
            return mi.invokeNext();
        }
        finally
        {
            // Runs even when the call throws. For example, if enabled was false before and the
            // method enabled it, it is false again after return.
            for (Entry<Scope, HallPass> hallPass : hallPasses.entrySet())
            {
                hallPass.getValue().setEnabled(originalEnabled.get(hallPass.getKey()));
                hallPass.getValue().setInsideFacade(originalInsideFacade.get(hallPass.getKey()));
            }
        }
    }

    public String getName()
    {
        return "HallPassInterceptor";
    }

    private void debugStuff(Invocation mi) {
        // Logs the signature of the invoked method when debugging is enabled.
        if(logger.isDebugEnabled())
        {
			// The cast only happens when debug logging is on.
			EJBContainerInvocation i = (EJBContainerInvocation)mi;
			Method m = i.getActualMethod();
			
			if(m != null ){
				Class[] paramTypes = m.getParameterTypes();
				
				StringBuffer sb = new StringBuffer(256);
				sb.append("Invoking method: ");
				sb.append(m.getName());
				sb.append("(");
				// Produces, for example, "Invoking method: find(java.lang.String, int)".
				for(int index = 0; index < paramTypes.length; index++){
					sb.append(paramTypes[index].getName());
					if(index < paramTypes.length - 1){
						sb.append(", ");
					}
				}
				sb.append(")");
				logger.debug(sb.toString());
			}
        }
    }
}
