/*
 * Records timing statistics for client proxy method calls by hooking the callbacks of
 * DefaultInvocationTracker. Each method start pushes a new InvocationStat onto a stack, and each
 * finish pops it into a completed list. Cache queries, remote requests and redirects seen in
 * between are attached to the stat on top of the stack, so they belong to the innermost running
 * call. Every override records its data and then still hands the event to the superclass.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.servlet.impl.CacheStat;
import com.lanvalix.fsc.ws.servlet.impl.InvocationStat;
import com.lanvalix.fsc.ws.servlet.impl.RequestStat;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class TestInvocationTracker extends DefaultInvocationTracker {

    // A bit of complication is added to push/popInvocationStat() to allow for
    // one invocation stat to track a method that starts/finishes
    // within the context of another.
    private LinkedList<InvocationStat> invocationStatsInUse = new LinkedList<InvocationStat>();
    /**
     * Stats in the order they finished, so a nested call appears before the call that contains it.
     */
    private List<InvocationStat> invocationStatsCompleted = new ArrayList<InvocationStat>();

    /**
     * Start time in milliseconds of the most recent cache query. finishedCacheQuery subtracts it
     * from the clock to get the elapsed time.
     */
    long cacheAccessStartTime = 0;

    @Override
    public Object startingMethodInvocation(Method method, Object proxy, Object... args) {
        // The stat is pushed before the superclass runs, so cache and request callbacks made
        // during the call find it as the current stat.
        this.pushInvocationStat().starting();

        return super.startingMethodInvocation(method, proxy, args);
    }

    @Override
    public void finishedMethodInvocation(Object trackingRef, Method method, Object proxy, Object... args) {
        // The superclass runs before the pop. For nested calls A then B, the stack is [A, B];
        // finishing B pops B, leaving A current.
        super.finishedMethodInvocation(trackingRef, method, proxy, args);
        InvocationStat stat = this.popInvocationStat();
        if(stat != null) {
            stat.finished();
        }
    }

    /**
     * Empty override: it does not call super.reset() and leaves both stat lists as they are.
     */
    @Override
    public void reset() {
    }

    @Override
    public Object startingCacheQuery(ClientRequest req, CacheImpl cache, String path, boolean write) {
        cacheAccessStartTime=System.currentTimeMillis();
        return super.startingCacheQuery(req, cache, path, write);
    }

    @Override
    public void finishedCacheQuery(Object trackingRef, ClientRequest req, CacheImpl cache, String path, boolean write, boolean found) {
        InvocationStat stat = this.getCurrentInvocationStat();
        // A write is always STORE, whatever found is; a read is HIT when found and MISS otherwise.
        CacheStat.AccessType accessType =  write ? CacheStat.AccessType.STORE : ( found ? CacheStat.AccessType.HIT : CacheStat.AccessType.MISS );
        stat.addCacheAccess(new CacheStat(cache.getCanonicalPath(), path, accessType), System.currentTimeMillis() - cacheAccessStartTime);
        super.finishedCacheQuery(trackingRef, req, cache, path, write, found);
    }

    @Override
    public void finishedRemoteRequest(Object ref, ClientRequest request, ServerResponse response)
    {
        InvocationStat stat = this.getCurrentInvocationStat();
        RequestStat requestStat = new RequestStat();

        requestStat.setMethod(request.getHttpMethod());
        requestStat.setUrl(request.getRequestString());
        requestStat.setRequest(new RequestStat.Payload(request.getMediaType(), request.getCharacterEncoding(), request.getCookies(), request.getHeaderParams(), request.getBody()));

        if(response != null)
        {
            requestStat.setStatus(response.getHttpCode());
            requestStat.setResponse(new RequestStat.Payload(response.getMediaType(), response.getCharacterEncoding(), (Collection) response.getCookies(), response.getHeaders(), response.getBody()));

            if(requestStat.getResponse().getBody() != null)
            {
                // The response gets a new stream over the captured body bytes, so later reads of
                // the body start from those bytes.
                response.setBodyAsStream(new ByteArrayInputStream(requestStat.getResponse().getBody()));
            }
        }

        stat.addRequestStat(requestStat);
        super.finishedRemoteRequest(ref, request, response);
    }

    @Override
    public void notifyRedirect(ClientRequest request, ServerResponse response, String location) {
        this.getCurrentInvocationStat().addRedirect(location);
        super.notifyRedirect(request, response, location);
    }

    public Collection<InvocationStat> getCompletedInvocationStats(){
        // Returns the live list itself, so the caller sees stats that complete later.
        return this.invocationStatsCompleted;
    }

    public InvocationStat getCurrentInvocationStat() {
        // LinkedList.getLast throws NoSuchElementException when no call is in progress, so the
        // cache, request and redirect callbacks need an enclosing method invocation.
        return this.invocationStatsInUse.getLast();
    }

    public InvocationStat getLastCompletedInvocationStat() {
        InvocationStat stat = null;
        if (this.invocationStatsCompleted.size() > 0) {
            stat = this.invocationStatsCompleted.get(this.invocationStatsCompleted.size() - 1);
        }
        return stat;
    }

    public InvocationStat pushInvocationStat() {
        InvocationStat stat = new InvocationStat();
        this.invocationStatsInUse.add(stat);
        return stat;
    }

    public InvocationStat popInvocationStat() {
        InvocationStat stat = null;
        // On an empty stack this returns null and adds nothing to the completed list;
        // finishedMethodInvocation then skips finished().
        if(this.invocationStatsInUse.size() > 0) {
            stat = this.invocationStatsInUse.removeLast();
            this.invocationStatsCompleted.add(stat);
        }
        return stat;
    }

}
