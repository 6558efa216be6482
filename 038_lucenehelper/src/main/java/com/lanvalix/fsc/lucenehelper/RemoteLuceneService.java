/*
 * Exposes a LuceneWrapper through DynamicJMXWrapper so it can be driven over JMX. Each constructor
 * wraps a LuceneWrapperForRemote, built from a comma-separated index list and optional context
 * names. It pairs that wrapper with a limiter that keeps only methods annotated as consortium- or
 * context-specific. Building the wrapper also installs AddEmAllContextManager as the context
 * manager for the whole process. That manager registers any district context arriving through
 * read-resolve under its name when no matching one is stored.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificMethod;
import com.lanvalix.fsc.jbosshelper.jmx.DynamicJMXWrapper;
import com.lanvalix.fsc.jbosshelper.jmx.JMXDelegation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.management.MBeanException;

public class RemoteLuceneService extends DynamicJMXWrapper
{

    public RemoteLuceneService(String indexes)
    throws MBeanException
    {
        // No context names are given here, so LuceneWrapper receives null for them.
        super(new LuceneWrapperForRemote(indexes, null),
                new ConsortiumOrContextLimiter());
    }

    public RemoteLuceneService(String indexes, String [] contexts)
    throws MBeanException
    {
        super(new LuceneWrapperForRemote(indexes, contexts),
                new ConsortiumOrContextLimiter());
    }
    public static class LuceneWrapperForRemote extends LuceneWrapper
    {
        public LuceneWrapperForRemote(String indexes, String[] contexts)
        {
            // parseIndexes must be static because it runs inside the super call, before this
            // object exists.
            super(parseIndexes(indexes), contexts);
            // Runs only after LuceneWrapper's constructor has finished, so that constructor still
            // sees the previously installed context manager; from here on the replacement applies
            // process-wide.
            ContextManager.setContextManager_TEST_ONLY(new AddEmAllContextManager());
   }

    private static String [] parseIndexes(String indexes)
    {
        String [] result = new String[0];
        // StringTokenizer skips empty tokens but keeps spaces: "a, b,,c" gives ["a", " b", "c"].
        // Input that StringHelper treats as empty gives a zero-length array.
        if (!StringHelper.isEmpty(indexes))
        {
            List arrayList = new ArrayList();
            StringTokenizer st = new StringTokenizer(indexes, ",");
            while (st.hasMoreTokens())
                arrayList.add(st.nextToken());

            result = (String[])arrayList.toArray(result);
        }
        return result;
    }

        public JMXDelegation getJMXDelegation()
        {
            return null;
        }
    }

    static class AddEmAllContextManager
    extends DefaultConsortiumContextManager
    {
        @Override
        public boolean isInConsortiumMode()
        {
            boolean result = false;
            // With no default context set, the manager reports that it is not in consortium mode.
            if (defaultContext != null)
            {
                result = defaultContext.isConsortiumContext();
            }
            return result;
        }

        private void reset(DistrictContext districtContext)
        {
            // Leaves the map holding only this context, keyed by its name.
            defaultContext = districtContext;
            districtContextMap.clear();
            districtContextMap.put(districtContext.getContextName(),
                    districtContext);
        }


        @Override
        public DistrictContext getDistrictContextForReadResolve(
                String contextName,
                DistrictContext contextInProcessOfReadResolve)
        {
            // A stored context whose consortium flag differs from the incoming one is dropped, and
            // the incoming context is then stored under contextName. For example, if "A" is stored
            // as non-consortium and a consortium "A" arrives, the incoming object is stored and
            // returned.
            DistrictContext result = getDistrictContext(contextName);
            if (result != null && result.isConsortiumContext() != contextInProcessOfReadResolve.isConsortiumContext())
            {
                result = null;
            }
            if (result == null)
            {
                result = contextInProcessOfReadResolve;
                districtContextMap.put(contextName, result);
            }
            return result;
        }
    }

    static class ConsortiumOrContextLimiter
    implements DynamicJMXWrapper.MethodLimiter
    {
        public boolean excludeMethod(Method method)
        {
            // Returns true, meaning the method is excluded, unless it carries at least one of the
            // two annotations.
            return !method.isAnnotationPresent(ConsortiumSpecificMethod.class) &&
            !method.isAnnotationPresent(ContextSpecificMethod.class);
        }
    }

}
