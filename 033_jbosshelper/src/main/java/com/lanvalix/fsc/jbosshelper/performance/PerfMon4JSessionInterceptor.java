/*
 * EJB interceptor that times each session bean call with a PerfMon4J timer named after the
 * declaring class and method, then passes the call down the chain.
 */
package com.lanvalix.fsc.jbosshelper.performance;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;
import org.perfmon4j.PerfMon;
import org.perfmon4j.PerfMonTimer;

/**
 * Provides PerfMon4J probes for session beans.
 */
public class PerfMon4JSessionInterceptor extends AbstractInterceptor {
    private static final Logger logger = Logger.getLogger(PerfMon4JSessionInterceptor.class);

    /**
     * Falls back to the null timer when logging is off, PerfMon4J is unconfigured or the lookup
     * throws, so a timing problem does not fail the business call.
     */
    private PerfMonTimer startTimer(Invocation mi) {
        PerfMonTimer result = PerfMonTimer.getNullTimer();

        try {
            if (PerfMon4JService.interceptorLoggingEnabled && PerfMon.isConfigured()) {
                Method m = mi.getMethod();
                Class clazz = m.getDeclaringClass();            
                result = PerfMonTimer.start(clazz.getName() + "." + m.getName());
            } 
        }catch (Exception ex) {
            logger.warn("Error getting perfmon timer -- returning nullTimer", ex);
        }
        
        return result;
    }

    public Object invoke(Invocation mi) throws Exception {
        PerfMonTimer timer = startTimer(mi);       
        try {
            // The finally block stops the timer both on a normal return and when the next
            // interceptor throws.
            return getNext().invoke(mi);
        } finally {
            //needs to be invoked even in the case of exceptions
            PerfMonTimer.stop(timer);
        }
    }

}
