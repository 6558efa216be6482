/*
 * Keeps one Long per thread; get returns null on threads that never called set.
 */
package com.lanvalix.fsc.dap.util;

public class SecurityContext {
    
    private static final ThreadLocal<Long> siteUserIds = new ThreadLocal<Long>();
    
    public static Long get() {
    	return siteUserIds.get();
    }
    
    public static void set(Long siteUserId) {
    	siteUserIds.set(siteUserId);
    }
}
