/*
 * Holds per-thread, per-scope permission flags for leaving the facade tier. THREAD_LOCAL maps each
 * Scope to its own HallPass for the current thread. setHallPassEnabled grants a pass only while
 * HallPassInterceptor has marked the thread as inside a facade method. isHallPassEnabled reads the
 * flag. Nothing here ever clears a pass: it goes back to its earlier value only when the
 * interceptor restores the state after the facade method.
 */
package com.lanvalix.fsc.jbosshelper;

import java.util.HashMap;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * HallPassPermission specifies permission to leave the facade tier.
 * <p>
 * Permission must always originate from the facade. This is done via the
 * {@link #setHallPassEnabled(Scope)} which only takes effect while
 * inside a facade method. The state is kept per thread and per scope.
 * <p>
 */
@SuppressWarnings("serial")
public class HallPassPermission {
    static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(HallPassPermission.class);

	/**
	 * Every constant gets its own HallPass, so granting one scope does not grant the other.
	 */
	public enum Scope { PERMISSION, DCPI }

    /**
     * Per-thread hall pass state, one HallPass for each scope.
     */
    static final ThreadLocal<Map<Scope, HallPass>> THREAD_LOCAL = new ThreadLocal() {
        // Runs once per thread, on that thread's first get. Every declared Scope therefore has a
        // HallPass, including constants added later.
        protected synchronized Map<Scope, HallPass>  initialValue() {
        	Map<Scope, HallPass> map = new HashMap<Scope, HallPass>();
        	for(Scope scope : Scope.values()){
        		map.put(scope, new HallPass());
        	}
            return map;
        }
        
        
    };

    /**
     * Retrieves the HallPass of the given scope for the current thread from
     * the ThreadLocal storage.
     * 
     * @return the HallPass for the current thread.
     */
    protected static HallPass getHallPass(Scope scope) {
    	Map<Scope, HallPass> map = THREAD_LOCAL.get();
        return map.get(scope);
    }

    public static boolean isHallPassEnabled(Scope scope){
    	HallPass hallPass = getHallPass(scope);
    	return hallPass.isEnabled();
    }
    
    /**
     * Enables the hall pass of the given scope, but only if the current
     * thread is inside a facade method; otherwise nothing happens.
     */
    public static void setHallPassEnabled(Scope scope) {
    	HallPass hallPass = getHallPass(scope);
        // Outside a facade method the request is silently ignored. For example, a thread that
        // never passed through the interceptor keeps the pass disabled.
        if (hallPass.isInsideFacade()) {
            hallPass.setEnabled(true);
        }
    }

    /**
     * State of a single hall pass.
     * <p>
     * <code>enabled</code> tells whether the permission is granted,
     * <code>insideFacade</code> whether the thread is currently executing
     * inside a facade method.
     * <p>
     */
    final static class HallPass {
        static final long serialVersionUID = 1L;

        /**
         * A new thread starts outside any facade and without permission.
         */
        private boolean enabled = false;
        private boolean insideFacade = false;    

        boolean isEnabled(){
        	return enabled;
        }
        
        boolean isInsideFacade(){
        	return insideFacade;
        }

        void setEnabled(boolean newEnabled)
        {
            enabled = newEnabled;
        }

        void setInsideFacade(boolean newInsideFacade)
        {
            insideFacade = newInsideFacade;
        }
    }
}
