/*
 * Log4j filter that decides by logger-name prefix. With deny set, events from loggers whose names
 * start with the configured package are denied and all others are accepted. With deny cleared, the
 * outcome is reversed.
 */
package com.lanvalix.fsc.jbosshelper.log4j;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public final class PackageLevelFilter extends Filter {
        
    private String filterPackage = "";
    private boolean deny = true;
    
    /* 
     * @see org.apache.log4j.spi.Filter#decide(org.apache.log4j.spi.LoggingEvent)
     */
    public int decide(LoggingEvent evt) {        
        int result = this.deny ? Filter.ACCEPT : Filter.DENY;
        String logger = evt.getLoggerName();
        
        //is evt in filterPackage?
        int filterLength = this.filterPackage.length();
        // The length check keeps substring from throwing when the logger name is shorter than the
        // prefix; such names count as outside the package.
        if (logger.length() >= filterLength) {
            if (logger.substring(0, filterLength).equals(this.filterPackage)) {
                result = this.deny ? Filter.DENY : Filter.ACCEPT;
            }
        }

        return result;
    }
    
    public void setPackage(String newFilterPackage) {
        this.filterPackage = newFilterPackage;
    }
    
    public void setDeny(boolean newDeny) {
        this.deny = newDeny;
    }
    
}
