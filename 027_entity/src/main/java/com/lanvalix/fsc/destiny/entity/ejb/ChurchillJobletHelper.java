/*
 * Remote session contract for joblets keyed by Class: register with a run interval in seconds or
 * unregister, then enable, disable or query one in the caller's context; tests may force an
 * immediate run.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

@Remote
public interface ChurchillJobletHelper extends EJB3SessionInterface
{
    public void registerJoblet(Class joblet, int jobletRunSeconds) throws BaseException;
    public void unregisterJoblet(Class joblet) throws BaseException;

    public void enableJobletForMyContext(Class joblet) throws BaseException;
    /**
     * Disable returns a boolean but enable returns nothing, so results are not symmetric.
     */
    public boolean disableJobletForMyContext(Class joblet) throws BaseException;
    public boolean isJobletRunningInMyContext(Class joblet) throws BaseException;

    /**
     * As its name suggests do not call this from production
     * code, only from test code
     */
    public void runJobletNowForTest(String jobletClassName) throws BaseException;

    /**
     * As its name suggests do not call this from production
     * code, only from test code
     */
    public void runJobletNowForTest(Class joblet) throws BaseException;
}
