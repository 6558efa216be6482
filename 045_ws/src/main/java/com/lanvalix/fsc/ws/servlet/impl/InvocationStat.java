/*
 * Accumulates timing for one call. Cache, remote and unmarshalling times are summed across steps,
 * while lists of request stats, cache accesses and redirects record the steps themselves. Each
 * list stays null until its first add, so its getter returns null, not an empty collection, when
 * nothing was recorded.
 */
package com.lanvalix.fsc.ws.servlet.impl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Used to track timing durations
 * 
 */
public class InvocationStat
{
    private long cacheLookupTimeMillis = 0;          // elapsed time spent reading from the cache
    private long remoteInvocationTimeMillis = 0;     // elapsed time spent in remote calls
    private long unmarshallingTimeMillis = 0;        // elapsed time deserializing the return values
    private long startTimeMillis = 0;                // time when the call was first made
    private long totalTimeMillis = 0;                // total elapsed time
    private Collection<RequestStat> requestStats = null;   // individual request statistics
    private Collection<CacheStat> cacheStats = null; // details on cache accesses
    private Collection<String> redirects = null;     // redirects encountered along the way
    
    
    /**
     * Each access both appends its stat and adds accessTime to the lookup total, so the total is
     * the sum over all recorded accesses.
     */
    public void addCacheAccess(CacheStat stat, long accessTime)
    {
        if (cacheStats == null) cacheStats = new ArrayList<CacheStat>();
        cacheStats.add(stat);
        this.cacheLookupTimeMillis +=  accessTime;
        
    }
    
    /**
     * Must precede finished, which measures from startTimeMillis; that field is zero otherwise,
     * which would give the full epoch time.
     */
    public void starting()
    {
        this.startTimeMillis = System.currentTimeMillis();
    }
    
    public void finished()
    {
        // Overwrites anything added through addTotalTimeMillis; for example, a start of 1000 and a
        // finish of 1250 yield 250.
        this.totalTimeMillis = System.currentTimeMillis() - this.startTimeMillis;
    }
    
    public Collection<CacheStat> getCacheStats()
    {
        return cacheStats;
    }
    
    public void addRedirect(String redirect)
    {
        if (redirects == null) redirects = new ArrayList<String>();
        
        redirects.add(redirect);
    }
    
    public Collection<String> getRedirects()
    {
        return redirects;
    }
    
    public void addRequestStat(RequestStat requestStat)
    {
        if (requestStats == null) requestStats = new ArrayList<RequestStat>();
        requestStats.add(requestStat);
    }
    
    public Collection<RequestStat> getRequestStats()
    {
        return requestStats;
    }
    
    public long getCacheLookupTimeMillis()
    {
        return cacheLookupTimeMillis;
    }
    public long getRemoteInvocationTimeMillis()
    {
        return remoteInvocationTimeMillis;
    }
    
    /**
     * Package-private, so only classes in this package add to these totals.
     */
    void addRemoteInvocationTimeMillis(long remoteInvocationTimeMillis)
    {
        this.remoteInvocationTimeMillis += remoteInvocationTimeMillis;
    }
    
    public long getUnmarshallingTimeMillis()
    {
        return unmarshallingTimeMillis;
    }
    void addUnmarshallTimeMillis(long unmarshallingTimeMillis)
    {
        this.unmarshallingTimeMillis += unmarshallingTimeMillis;
    }
    
    public long getTotalTimeMillis()
    {
        return totalTimeMillis;
    }
    
    void addTotalTimeMillis(long totalTimeMillis)
    {
        this.totalTimeMillis += totalTimeMillis;
    }
    
}
