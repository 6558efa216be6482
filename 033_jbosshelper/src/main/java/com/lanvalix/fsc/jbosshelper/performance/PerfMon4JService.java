/*
 * JBoss service that turns PerfMon4J monitoring on at startup from an XML file, reloaded every
 * reloadSeconds, and turns it off again at shutdown. The properties set through JMX before start
 * decide which path startService takes. The service also owns the static flag that
 * PerfMon4JSessionInterceptor reads to decide whether to time calls.
 */
package com.lanvalix.fsc.jbosshelper.performance;

import java.io.File;

import org.jboss.system.ServiceMBeanSupport;
import org.perfmon4j.PerfMon;
import org.perfmon4j.XMLConfigurator;

public class PerfMon4JService extends ServiceMBeanSupport implements PerfMon4JServiceMBean {
    private String fileName = null;
    private long reloadSeconds = 60;
    
    /**
     * Static and package-visible so the interceptor can read it without a reference to the
     * service; one value is shared by the whole class.
     */
    static boolean interceptorLoggingEnabled = false;

    public String getName() {
        return "com.lanvalix.fsc.jbosshelper.performance:service=PerfMon4JService";
    }

    protected void startService() throws Exception {
        //configure PerfMon4J
        if (this.fileName != null) {
            XMLConfigurator.configure(new File(this.fileName), this.reloadSeconds);
        } else {
            // Without a file, any earlier PerfMon4J configuration is removed so that no probes
            // stay active.
            if (PerfMon.isConfigured()) {
                PerfMon.deInit();
            }
        }
        
        // Boolean.getBoolean yields true only when the system property exists and equals "true"
        // ignoring case, so each start replaces any value set earlier through the setter.
        interceptorLoggingEnabled = Boolean.getBoolean("PERFMON4J_INTERCEPTOR_LOGGING_ENABLED");
        
        super.startService();
    }
    
    protected void stopService() throws Exception {
        if (PerfMon.isConfigured()) {
            PerfMon.deInit();
        }
    
        super.stopService();
    }

    public String getFileName() {
        return this.fileName;
    }
    
    public void setFileName(String newFileName) {
        this.fileName = newFileName;
    }
    
    public long getReloadSeconds() {
        return this.reloadSeconds;
    }
    
    public void setReloadSeconds(long newReloadSeconds) {
        this.reloadSeconds = newReloadSeconds;
    }

    public boolean isActive() {
        return PerfMon.isConfigured();
    }

    public String buildHTMLString() {
        return PerfMon.buildHTMLString();
    }

    public boolean isInterceptorLoggingEnabled() {
        return interceptorLoggingEnabled;
    }

    public void setInterceptorLoggingEnabled(boolean interceptorLoggingEnabled) {
        PerfMon4JService.interceptorLoggingEnabled = interceptorLoggingEnabled;
    }
    
}
