// Stand-in for the RMI adaptor of JBoss 4.2's JMX invoker service (jmx-invoker-service), which is not on Maven Central.
package org.jboss.jmx.adaptor.rmi;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * The server's MBean server, reached over RMI: each call of the exported adaptor runs on the MBean server
 * it was made for. The server binds the stub that {@link #export} gives at "jmx/invoker/RMIAdaptor".
 */
public class RMIAdaptorImpl implements RMIAdaptor
{
    private final MBeanServer server;

    private RMIAdaptorImpl(MBeanServer server)
    {
        this.server = server;
    }

    /** @return the stub of an adaptor of the MBean server, exported on an anonymous port */
    public static RMIAdaptor export(MBeanServer server) throws RemoteException
    {
        return (RMIAdaptor) UnicastRemoteObject.exportObject(new RMIAdaptorImpl(server), 0);
    }

    public ObjectInstance createMBean(String className, ObjectName name) throws IOException, javax.management.ReflectionException,
        javax.management.InstanceAlreadyExistsException, javax.management.MBeanRegistrationException,
        javax.management.MBeanException, javax.management.NotCompliantMBeanException
    {
        return server.createMBean(className, name);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName) throws IOException,
        javax.management.ReflectionException, javax.management.InstanceAlreadyExistsException,
        javax.management.MBeanRegistrationException, javax.management.MBeanException,
        javax.management.NotCompliantMBeanException, InstanceNotFoundException
    {
        return server.createMBean(className, name, loaderName);
    }

    public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature) throws IOException,
        javax.management.ReflectionException, javax.management.InstanceAlreadyExistsException,
        javax.management.MBeanRegistrationException, javax.management.MBeanException,
        javax.management.NotCompliantMBeanException
    {
        return server.createMBean(className, name, params, signature);
    }

    public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params, String[] signature)
        throws IOException, javax.management.ReflectionException, javax.management.InstanceAlreadyExistsException,
        javax.management.MBeanRegistrationException, javax.management.MBeanException,
        javax.management.NotCompliantMBeanException, InstanceNotFoundException
    {
        return server.createMBean(className, name, loaderName, params, signature);
    }

    public void unregisterMBean(ObjectName name) throws IOException, InstanceNotFoundException,
        javax.management.MBeanRegistrationException
    {
        server.unregisterMBean(name);
    }

    public ObjectInstance getObjectInstance(ObjectName name) throws IOException, InstanceNotFoundException
    {
        return server.getObjectInstance(name);
    }

    public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) throws IOException
    {
        return server.queryMBeans(name, query);
    }

    public Set<ObjectName> queryNames(ObjectName name, QueryExp query) throws IOException
    {
        return server.queryNames(name, query);
    }

    public boolean isRegistered(ObjectName name) throws IOException
    {
        return server.isRegistered(name);
    }

    public Integer getMBeanCount() throws IOException
    {
        return server.getMBeanCount();
    }

    public Object getAttribute(ObjectName name, String attribute) throws IOException, javax.management.MBeanException,
        javax.management.AttributeNotFoundException, InstanceNotFoundException, javax.management.ReflectionException
    {
        return server.getAttribute(name, attribute);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes) throws IOException, InstanceNotFoundException,
        javax.management.ReflectionException
    {
        return server.getAttributes(name, attributes);
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws IOException, InstanceNotFoundException,
        javax.management.AttributeNotFoundException, javax.management.InvalidAttributeValueException,
        javax.management.MBeanException, javax.management.ReflectionException
    {
        server.setAttribute(name, attribute);
    }

    public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws IOException, InstanceNotFoundException,
        javax.management.ReflectionException
    {
        return server.setAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature) throws IOException,
        InstanceNotFoundException, javax.management.MBeanException, javax.management.ReflectionException
    {
        return server.invoke(name, operationName, params, signature);
    }

    public String getDefaultDomain() throws IOException
    {
        return server.getDefaultDomain();
    }

    public String[] getDomains() throws IOException
    {
        return server.getDomains();
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
        throws IOException, InstanceNotFoundException
    {
        server.addNotificationListener(name, listener, filter, handback);
    }

    public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
        throws IOException, InstanceNotFoundException
    {
        server.addNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener) throws IOException, InstanceNotFoundException,
        javax.management.ListenerNotFoundException
    {
        server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter, Object handback)
        throws IOException, InstanceNotFoundException, javax.management.ListenerNotFoundException
    {
        server.removeNotificationListener(name, listener, filter, handback);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener) throws IOException,
        InstanceNotFoundException, javax.management.ListenerNotFoundException
    {
        server.removeNotificationListener(name, listener);
    }

    public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
        Object handback) throws IOException, InstanceNotFoundException, javax.management.ListenerNotFoundException
    {
        server.removeNotificationListener(name, listener, filter, handback);
    }

    public MBeanInfo getMBeanInfo(ObjectName name) throws IOException, InstanceNotFoundException,
        javax.management.IntrospectionException, javax.management.ReflectionException
    {
        return server.getMBeanInfo(name);
    }

    public boolean isInstanceOf(ObjectName name, String className) throws IOException, InstanceNotFoundException
    {
        return server.isInstanceOf(name, className);
    }

    /** A remote listener hears the MBean's notifications through its own stub. */
    public void addNotificationListener(ObjectName name, final RMINotificationListener listener, NotificationFilter filter,
        Object handback) throws InstanceNotFoundException, RemoteException
    {
        server.addNotificationListener(name, new RemoteListener(listener), filter, handback);
    }

    public void removeNotificationListener(ObjectName name, RMINotificationListener listener) throws InstanceNotFoundException,
        javax.management.ListenerNotFoundException, RemoteException
    {
        server.removeNotificationListener(name, new RemoteListener(listener));
    }

    /** Hands a notification on to a remote listener; equal for the same remote listener. */
    private static final class RemoteListener implements NotificationListener
    {
        private final RMINotificationListener listener;

        RemoteListener(RMINotificationListener listener)
        {
            this.listener = listener;
        }

        public void handleNotification(Notification notification, Object handback)
        {
            try {
                listener.handleNotification(notification, handback);
            }
            catch (RemoteException ignored) {
                // the listener is gone
            }
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof RemoteListener && ((RemoteListener) other).listener.equals(listener);
        }

        @Override
        public int hashCode()
        {
            return listener.hashCode();
        }
    }
}
