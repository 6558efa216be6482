package com.lanvalix.fsc.common;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ListenerNotFoundException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;

/**
 * A connection to an MBean server, local or remote, as EJBHelperBase.getJMXConnection hands it out:
 * it is connected when made, and close drops it.
 */
public class DestinyJMXConnector implements JMXConnector
{
    private MBeanServerConnection connection;
    private final NotificationBroadcasterSupport listeners = new NotificationBroadcasterSupport();
    private long sequence;

    public DestinyJMXConnector(MBeanServerConnection connection) {
        this.connection = connection;
    }

    public void connect() {
        // connected when made
    }

    public void connect(Map<String, ?> env) {
        // connected when made
    }

    public MBeanServerConnection getMBeanServerConnection() {
        return connection;
    }

    public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) {
        return connection;
    }

    public String getConnectionId() {
        return "destiny-jmx " + System.identityHashCode(this);
    }

    public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
        listeners.addNotificationListener(listener, filter, handback);
    }

    public void removeConnectionNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
        listeners.removeNotificationListener(listener);
    }

    public void removeConnectionNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
            throws ListenerNotFoundException {
        listeners.removeNotificationListener(listener, filter, handback);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
        return connection.invoke(name, operationName, params, signature);
    }

    public Object getAttribute(ObjectName name, String attribute)
            throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException, IOException {
        return connection.getAttribute(name, attribute);
    }

    public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
            AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException, IOException {
        connection.setAttribute(name, attribute);
    }

    public boolean isRegistered(ObjectName name) throws IOException {
        return connection.isRegistered(name);
    }

    /** Drops the connection; the server side holds nothing for it. */
    public void close() {
        if (connection != null) {
            connection = null;
            listeners.sendNotification(new JMXConnectionNotification(JMXConnectionNotification.CLOSED, this,
                    getConnectionId(), ++sequence, null, null));
        }
    }
}
