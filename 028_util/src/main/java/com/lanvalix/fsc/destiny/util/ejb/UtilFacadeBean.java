package com.lanvalix.fsc.destiny.util.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;

import java.lang.management.ManagementFactory;

import javax.ejb.Stateless;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/** The server side of UtilFacade. */
@Stateless
public class UtilFacadeBean implements UtilFacade {
    private static final Logger logger = Logger.getLogger(UtilFacadeBean.class);

    public Long getNextSequence(String seqName, int count) throws BaseException {
        return DbUtil.getNextSEQRange(seqName, count);
    }

    /** Reads AvailableConnectionCount of the pool's JMX bean (jboss.jca:service=ManagedConnectionPool,name=...). */
    public long getAvailableConnectionCount(String poolName) {
        try {
            ObjectName pool = new ObjectName("jboss.jca:service=ManagedConnectionPool,name=" + poolName);
            Object count = ManagementFactory.getPlatformMBeanServer().getAttribute(pool, "AvailableConnectionCount");
            return ((Number) count).longValue();
        }
        catch (Exception noPool) {
            logger.debug("No connection pool " + poolName + ": " + noPool);
            return -1;
        }
    }

    public String getRemoteProperty(String name) {
        return System.getProperty(name);
    }

    public void setRemoteProperty(String name, String value) {
        DestinySystemProperties.setProperty(name, value);
    }

    public void removeRemoteProperty(String name) {
        DestinySystemProperties.setProperty(name, null);
    }
}
