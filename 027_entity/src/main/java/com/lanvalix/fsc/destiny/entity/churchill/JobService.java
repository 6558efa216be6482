package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillService;
import com.lanvalix.fsc.churchill.ChurchillSnapShot;
import com.lanvalix.fsc.churchill.JobStore;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificJMXWrapper;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificJMXWrapper;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextRegistrationException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * The server's job service, MBean Destiny:service=JobService (deploy/churchill-service.xml): runs
 * the waiting jobs of the Job table (JobTableStore) and the joblets of JobletIntervals. Its MBean is
 * the one the context manager makes of a ChurchillService, its consortium-specific methods; once
 * started, each district context also has the service's context-specific methods under
 * Destiny.&lt;database&gt;:service=JobService (runJobletNowForTest, launchJob, stopJob ...).
 */
public class JobService extends ChurchillService implements DynamicMBean
{
    private final DynamicMBean mbean;

    private JobStore store;

    /** the joblets the service runs, each as className=intervalSeconds */
    private String[] jobletIntervals = new String[0];

    public JobService() throws MBeanException
    {
        mbean = new ConsortiumSpecificJMXWrapper(this);
    }

    @ConsortiumSpecificMethod
    public String[] getJobletIntervals()
    {
        return jobletIntervals;
    }

    @ConsortiumSpecificMethod
    public void setJobletIntervals(String[] jobletIntervals)
    {
        this.jobletIntervals = jobletIntervals;
    }

    /**
     * The global start also registers the joblets of JobletIntervals and, with the server's context
     * manager, the service's MBean of each district context, whose start starts that context.
     */
    @Override
    @ConsortiumSpecificMethod
    @ContextSpecificMethod
    public void start() throws Exception
    {
        super.start();
        if (!ContextSpecificJMXWrapper.isContextSpecificInvocation())
        {
            for (String joblet : jobletIntervals)
            {
                int split = joblet.lastIndexOf('=');
                registerJoblet(joblet.substring(0, split).trim(), Integer.parseInt(joblet.substring(split + 1).trim()));
            }
            ContextManager contextManager = ContextManager.getContextManager();
            if (contextManager instanceof JMXContextManager)
            {
                ((JMXContextManager) contextManager).registerContextSingleton(this);
            }
        }
    }

    /**
     * Takes the district contexts' MBeans down again; the context manager then stops and
     * unregisters the service's own MBean too.
     */
    @ConsortiumSpecificMethod
    public void destroy()
    {
        ContextManager contextManager = ContextManager.getContextManager();
        if (contextManager instanceof JMXContextManager)
        {
            ((JMXContextManager) contextManager).unRegisterContextSingleton(this);
        }
    }

    protected JobStore getJobStore()
    {
        return store;
    }

    protected void initJobStore()
    {
        store = new JobTableStore();
    }

    protected void deinitJobStore()
    {
        store = null;
    }

    public ObjectName getObjectName()
    {
        try
        {
            return new ObjectName(ChurchillSnapShot.OBJECT_NAME);
        }
        catch (MalformedObjectNameException ex)
        {
            throw new RuntimeException("Error building object name", ex);
        }
    }

    /**
     * The service's MBean in a district context: its context-specific methods, run in that context.
     */
    public SingletonContextData createDefaultSingletonContextData(DistrictContext districtContext)
    {
        try
        {
            return new ContextSpecificJMXWrapper(districtContext, this);
        }
        catch (MBeanException ex)
        {
            throw new JMXContextRegistrationException("Unable to wrap the job service for context " + districtContext, ex);
        }
    }

    public boolean isEnabled(DistrictContext districtContext)
    {
        return true;
    }

    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
    {
        return mbean.getAttribute(attribute);
    }

    public void setAttribute(Attribute attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        mbean.setAttribute(attribute);
    }

    public AttributeList getAttributes(String[] attributes)
    {
        return mbean.getAttributes(attributes);
    }

    public AttributeList setAttributes(AttributeList attributes)
    {
        return mbean.setAttributes(attributes);
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
    {
        return mbean.invoke(actionName, params, signature);
    }

    public MBeanInfo getMBeanInfo()
    {
        return mbean.getMBeanInfo();
    }
}
