/*
 * JMX management interface of PerfMon4JService, exposing the config file, reload interval and
 * interceptor-logging flag as attributes, plus the isActive and buildHTMLString operations.
 */
package com.lanvalix.fsc.jbosshelper.performance;

import org.jboss.system.ServiceMBean;

public interface PerfMon4JServiceMBean extends ServiceMBean {
    /**
     * Same string that PerfMon4JService.getName returns.
     */
    final public static String OBJECT_NAME = "com.lanvalix.fsc.jbosshelper.performance:service=PerfMon4JService";

    public String getFileName();
    public void setFileName(String newFileName);
    public long getReloadSeconds();
    public void setReloadSeconds(long newReloadSeconds);
    public boolean isInterceptorLoggingEnabled();
    public void setInterceptorLoggingEnabled(boolean val);

    public boolean isActive();
    public String buildHTMLString();
}
