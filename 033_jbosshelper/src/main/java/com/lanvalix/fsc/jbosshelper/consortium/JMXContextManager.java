/*
 * Keeps the server's district contexts and context singletons and mirrors each of them into the
 * local MBean server. The constructor builds a DynamicJMXWrapper around this manager, which
 * answers every DynamicMBean call, and gives one exception handler to both user-context
 * interceptors. init adds the default context and, in consortium mode, each ConsortiumMember row
 * whose database exists. Each context added through these overloads is lowercased, optionally
 * checked against ConsortiumMember, given its properties file and registered as an MBean.
 * Singletons and their per-context data are registered under the singleton's name and a child
 * name, guarded by the lock on contextSingletonList.
 */
package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerException;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.ContextNotFoundException;
import com.lanvalix.fsc.common.consortium.ContextSingleton;
import com.lanvalix.fsc.common.consortium.ContextSystemProperties;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.RMIContextManager;
import com.lanvalix.fsc.common.consortium.SingletonContextData;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.jbosshelper.UserContextContainerInterceptor;
import com.lanvalix.fsc.jbosshelper.boot.DestinyServerImpl;
import com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ServerInterceptor;
import com.lanvalix.fsc.jbosshelper.jmx.DynamicJMXWrapper;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOClassNotFoundHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;
import org.jboss.system.ServiceMBean;

/**
 * Serves as a context manager and, through the wrapper, as its own dynamic MBean.
 */
public class JMXContextManager extends ContextManagerImpl implements DynamicMBean {

    private static final Logger logger = Logger.getLogger(JMXContextManager.class);

    /**
     * Built once in the constructor over this instance; the six DynamicMBean methods at the bottom
     * all forward to it.
     */
    private final DynamicJMXWrapper wrapper;

    /**
     * Shares the name defined in RMIContextManager; registerService registers under it and
     * unRegisterService removes it.
     */
    public static final ObjectName OBJECT_NAME = RMIContextManager.JMX_CONTEXT_MANAGER_OBJECT_NAME;

    /**
     * System property whose non-empty value marks the system as unavailable and carries the
     * message shown for it.
     */
    public static final String PROPERTY_SYSTEM_AVAILABILITY = "SYSTEM_UNAVAIL_MESSAGE";

    /**
     * Throws the unchecked JMXContextRegistrationException if the wrapper cannot be built, so no
     * half-built manager is returned.
     */
    public JMXContextManager() {
        DynamicJMXWrapper tempWrapper = null;
        try {
            // Names the wrapper leaves out of the exposed interface, including the DynamicMBean
            // methods of this class, which themselves forward to the wrapper.
            String[] excludeMethods = new String[] {
                    //methods not exposed through the JMX wrapper
                    "getSingletonContextData",
                    "registerContextSingleton",
                    "unRegisterContextSingleton",

                    "getAttributes",
                    "getAttribute",
                    "invoke",
                    "setAttributes",
                    "getMBeanInfo"
            };

            tempWrapper = new DynamicJMXWrapper(this, excludeMethods, new Class[] {
                    ContextManagerImpl.class,
                    ContextManager.class,
                    JMXContextManager.class
            });
        } catch (MBeanException ex) {
            // The constructor declares no checked exceptions, so the MBeanException is rethrown
            // wrapped in this unchecked type.
            throw new JMXContextRegistrationException("Unable to instantiate wrapper class", ex);
        }
        // Assigned through a local because the final field may be set only once, after the try
        // block.
        this.wrapper = tempWrapper;

        // One shared handler instance for both interceptors; it only writes thread tracer output
        // when tracing is enabled.
        ThreadTraceExceptionHandler handler = new ThreadTraceExceptionHandler();
        UserContextContainerInterceptor.setExceptionHandler(handler);
        UserContextEJB3ServerInterceptor.setExceptionHandler(handler);

    }

    protected void init() throws ContextManagerException {
        //register the VO class not found handler
        MagicVOClassNotFoundHandler.registerPlugin();

        // Defaults apply when the properties are unset: database "Destiny" and context name
        // "destiny".
        String DB_NAME = System.getProperty("DB_NAME", "Destiny");
        String defaultContextName = System.getProperty("DEFAULT_CONTEXT_NAME", "destiny");

        if (isInConsortiumMode()) {
            // In consortium mode the default context is marked as the consortium context and added
            // without the ConsortiumMember check.
            addDistrictContext(null, defaultContextName, DB_NAME, true, false, false);

            //add all the consortium members as valid contexts
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                //we don't want the sql wrapper here
                conn = getDefaultConnectionNoWrapper();
                stmt = conn.createStatement();
                String sql = "SELECT ContextName, DatabaseName, StateRepository, MemberID FROM ConsortiumMember";

                // Each ConsortiumMember row becomes one member context.
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    String contextName = rs.getString("ContextName");
                    String databaseName = rs.getString("DatabaseName");
                    boolean stateRepository = rs.getBoolean("StateRepository");
                    // A NULL MemberID column reads as 0 here, so such a member gets ID 0 rather
                    // than null.
                    Long memberID = new Long(rs.getLong("MemberID"));
                    // Doubles single quotes so the name stays inside the N'...' literal; a null
                    // name is concatenated as the text "null".
                    String escapedDatabaseName = databaseName == null ? null : databaseName.replace("'", "''");
                    // Members whose database is missing from master.dbo.sysdatabases are logged
                    // and skipped, so one missing database does not stop startup.
                    if (DbUtilCommon.getQueryHasNext(conn, "SELECT Name FROM master.dbo.sysdatabases WHERE Name =N'" + escapedDatabaseName + "'")) {
                        // No validation is needed because the row was just read from
                        // ConsortiumMember.
                        addDistrictContext(memberID, contextName, databaseName, false, stateRepository, false);
                    } else {
                        logger.error("Could not load consortium member because database  could not be located.  ContextName: " + contextName + " DatabaseName: " + databaseName);
                    }
                }
            } catch (Exception ex) {
                // Any failure, including one thrown by addDistrictContext, aborts init with this
                // exception.
                throw new ContextManagerException("Unable to load context", ex);
            } finally {
                // Closes result set, statement and connection whether or not the loop failed.
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        } else {
            // Outside consortium mode only the default context exists, and it is not marked as a
            // consortium context.
            addDistrictContext(null, defaultContextName, DB_NAME, false, false, false);
        }
    }

    /**
     * Adds a non-state-repository context and validates it against ConsortiumMember.
     */
    protected DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext) {
        return addDistrictContext(memberID, contextName, dbName, consortiumContext, false, true);
    }

    @Override
    protected DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean stateRepository) {
        // Routes base-class callers through validation as well.
        return addDistrictContext(memberID, contextName, dbName, consortiumContext, stateRepository, true);
    }

    /**
     * Core add used by init and both overloads; validate false skips the database check.
     */
    private DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean stateRepositoryContext, boolean validate) {
        DistrictContext result = null;

        //all the context parameters should be lowercased
        contextName = contextName == null ? null : contextName.toLowerCase();
        // Lowercasing happens before the query and the base call, so "District_A" is both checked
        // and stored as "district_a".
        dbName = dbName == null ? null : dbName.toLowerCase();

        if (validate) {
            Connection conn = null;
            try {
                //we don't want the sql wrapper here
                conn = getDefaultConnectionNoWrapper();
                // Matches context and database name together, with quotes doubled as in init.
                boolean exist = DbUtilCommon.getQueryHasNext(conn, "SELECT 1\n" +
                        "FROM ConsortiumMember (nolock) \n" +
                        "WHERE ContextName=N'" + StringHelper.replaceAll(contextName, "'", "''") + "' and databaseName = N'" + StringHelper.replaceAll(dbName, "'", "''") + "'");

                // A missing row raises ContextNotFoundException, which the catch below rethrows as
                // JMXContextRegistrationException.
                if (!exist) {
                    throw new ContextNotFoundException("Context not found in consortium database, contextName:" + contextName);
                }
                result = super.addDistrictContext(memberID, contextName, dbName, consortiumContext, stateRepositoryContext);
            } catch (Exception ex) {
                // Also catches failures from the base add, so callers always see
                // JMXContextRegistrationException.
                logger.error("Error adding member context", ex);
                throw new JMXContextRegistrationException("Error adding member context", ex);
            } finally {
                DbUtilCommon.closeNoThrow(conn);
            }
        } else {
            result = super.addDistrictContext(memberID, contextName, dbName, consortiumContext, stateRepositoryContext);
        }

        //look for the context properties file that might exist!
        setDistrictContextProperties(result);
        // For non-default contexts, loads the file at CONFIG_PROPERTIES_PATH plus "." plus the
        // context name, for example suffix ".district_a".
        if (!result.isDefaultContext()) {
            UserContext userContext = UserContext.getMyThreadUserContext();
            // The thread's context is switched to the new one during loading and restored in
            // finally, so the caller's context is left unchanged.
            DistrictContext prevContext = userContext.getDistrictContext();
            String propertiesFile = DestinyServerImpl.CONFIG_PROPERTIES_PATH + "." + result.getContextName();
            try {
                userContext.setDistrictContext(result);
                DestinyServerImpl.loadSystemProperties(propertiesFile, new ContextSystemProperties(System.getProperties()), true);
            } catch (IOException ex) {
                // A missing or unreadable file is only logged; the context stays added.
                logger.warn("Failed to load properties file " + propertiesFile, ex);
            } finally {
                userContext.setDistrictContext(prevContext);
            }
        }

        // Registration errors are logged inside, not thrown, so the context is returned even
        // without its MBean.
        registerDistrictContextAsJMX(result);
        return result;
    }

    /**
     * Lowercases as the add does so lookups match; unregisters the MBean before the base removal
     * and returns the context found, or null if none.
     */
    @Override
    public DistrictContext removeDistrictContext(String contextName) {
        //all the context parameters should be lowercased
        contextName = contextName == null ? null : contextName.toLowerCase();
        DistrictContext context = super.getDistrictContext(contextName);
        if (context != null) {
            unRegisterDistrictContextAsJMX(context);
        }
        super.removeDistrictContext(contextName);
        return context;
    }

    /**
     * Registers the manager returned by ContextManager.getContextManager, cast to this type; a
     * duplicate registration is only warned about, other failures become MBeanException.
     */
    public void registerService() throws MBeanException {
        MBeanServer server = EJBHelperBase.getLocalMBeanServer();
        try {
            JMXContextManager manager = (JMXContextManager) ContextManager.getContextManager();
            server.registerMBean(manager, OBJECT_NAME);
        } catch (InstanceAlreadyExistsException ex) {
            logger.warn("Context Manager already registered", ex);
        } catch (MBeanRegistrationException ex) {
            throw new MBeanException(ex, "Error registering ContextManager");
        } catch (NotCompliantMBeanException ex) {
            throw new MBeanException(ex, "Error registering ContextManager");
        }
    }

    /**
     * Consortium contexts use "Destiny:type=context"; others add the database name, so dbName
     * "district_a" gives "Destiny.district_a:type=context".
     */
    public static ObjectName buildObjectNameForContext(DistrictContext context) throws MalformedObjectNameException, NullPointerException {
        String domain = "Destiny";

        if (!context.isConsortiumContext()) {
            domain = domain + "." + context.getDbName();
        }
        return new ObjectName(domain, "type", "context");
    }

    /**
     * Any error, such as a null context, is logged and reported as not registered.
     */
    public static boolean isDistrictContextRegisteredAsJMX(DistrictContext context) {
        boolean registered = false;
        try {
            MBeanServer server = EJBHelperBase.getLocalMBeanServer();
            ObjectName name = buildObjectNameForContext(context);
            registered = server.isRegistered(name);
        } catch (Exception ex) {
            logger.error("Unable to detect JMX Object for context: " + context, ex);
        }
        return registered;
    }

    /**
     * Exposes the context itself through a wrapper with no exclusions; errors, including an
     * existing name, are logged and not thrown.
     */
    private void registerDistrictContextAsJMX(DistrictContext context) {
        try {
            MBeanServer server = EJBHelperBase.getLocalMBeanServer();
            ObjectName name = buildObjectNameForContext(context);

            DynamicJMXWrapper wrapper = new DynamicJMXWrapper(context, (String[]) null);
            server.registerMBean(wrapper, name);
        } catch (Exception ex) {
            logger.error("Unable to register JMX Object for context: " + context, ex);
        }
    }

    /**
     * Unregisters only if present; errors are logged and not thrown.
     */
    private void unRegisterDistrictContextAsJMX(DistrictContext context) {
        try {
            MBeanServer server = EJBHelperBase.getLocalMBeanServer();
            ObjectName name = buildObjectNameForContext(context);
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
        } catch (Exception ex) {
            logger.error("Unable to unregister JMX Object for context: " + context, ex);
        }
    }

    /**
     * Order: singletons last-registered first, then the manager MBean, then each context's MBean,
     * with its contents cleared.
     */
    public void unRegisterService() throws MBeanException {
        //unregister all the singletons
        MBeanServer server = EJBHelperBase.getLocalMBeanServer();
        try {
            ContextSingleton[] singletons = contextSingletonList.toArray(new ContextSingleton[0]);
            // Walks the snapshot backwards, from index length-1 down to 0.
            for (int i = singletons.length; i > 0; i--) {
                unRegisterContextSingleton(singletons[i - 1]);
            }

            if (server.isRegistered(OBJECT_NAME)) {
                server.unregisterMBean(OBJECT_NAME);
            }

            ContextManagerImpl contextManager = (ContextManagerImpl) ContextManager.getContextManager();
            DistrictContext[] contexts = contextManager.getDistrictContextArray(false);
            for (int i = 0; i < contexts.length; i++) {
                unRegisterDistrictContextAsJMX(contexts[i]);
                contexts[i].clearAll();
            }
        } catch (InstanceNotFoundException ex) {
            logger.warn("Unable to unregister Context Manager", ex);
        }
    }

    /**
     * Holds the list lock across both the JMX and base registration. Parent-registration
     * singletons are wrapped, DynamicMBean or ServiceMBean singletons are registered as they are,
     * and any other singleton gets no MBean but is still base-registered. An existing name is left
     * alone; otherwise "start" is invoked after registering. Failure throws before the base call,
     * so the singleton is not added.
     */
    @Override
    public void registerContextSingleton(ContextSingleton singleton) {
        synchronized (contextSingletonList) {
            try {
                Object objectToRegister = null;
                ObjectName objectName = null;
                if (singleton instanceof JMXContextSingleton) {
                    objectName = ((JMXContextSingleton) singleton).getObjectName();
                    if (singleton instanceof JMXContextSingletonWithParentRegistration) {
                        objectToRegister = new ConsortiumSpecificJMXWrapper(singleton);
                    } else if (singleton instanceof DynamicMBean || singleton instanceof ServiceMBean) {
                        objectToRegister = singleton;
                    }

                }

                if (objectToRegister != null) {
                    MBeanServer server = EJBHelperBase.getLocalMBeanServer();
                    if (!server.isRegistered(objectName)) {                        //register object with the appropriate JMX name
                        server.registerMBean(objectToRegister, objectName);
                        EJBHelperBase.invokeMBeanOperationIfExisits(objectName, "start", null, null);
                    }
                }
            } catch (Exception ex) {
                throw new JMXContextRegistrationException("Error registering MBean for singleton " + singleton.getClass().getName(), ex);
            }

            super.registerContextSingleton(singleton);
        }
    }

    @Override
    public void unRegisterContextSingleton(ContextSingleton singleton) {
        // The base removal runs first, so a JMX failure below still leaves the singleton removed
        // from the list.
        synchronized (contextSingletonList) {
            super.unRegisterContextSingleton(singleton);
            try {
                ObjectName objectName = null;
                if (singleton instanceof JMXContextSingleton) {
                    objectName = ((JMXContextSingleton) singleton).getObjectName();
                }

                if (objectName != null) {
                    MBeanServer server = EJBHelperBase.getLocalMBeanServer();
                    if (server.isRegistered(objectName)) {
                        // Calls "stop" before unregistering so the MBean can shut down while still
                        // reachable.
                        EJBHelperBase.invokeMBeanOperationIfExisits(objectName, "stop", null, null);
                        server.unregisterMBean(objectName);
                    }
                }
            } catch (Exception ex) {
                throw new JMXContextRegistrationException("Error unregistering MBean for singleton " + singleton.getClass().getName(), ex);
            }
        }
    }

    /**
     * Helper method for building a JMX name for context specific data under an object name
     * @param parent the parent object name
     * @return the child objectname
     */
    public static ObjectName buildChildJMXName(ObjectName parent) {
        // Uses the district context of the current thread.
        return buildChildJMXName(parent, UserContext.getMyThreadUserContext().getDistrictContext());
    }

    /**
     * Keeps the key properties and appends the database name to the domain: parent
     * "app:name=Cache" with dbName "district_a" gives "app.district_a:name=Cache". Any failure
     * becomes a RuntimeException.
     */
    public static ObjectName buildChildJMXName(ObjectName parent, DistrictContext districtContext) {
        try {
            return new ObjectName(parent.getDomain() + "." + districtContext.getDbName(), parent.getKeyPropertyList());
        } catch (Exception ex) {
            throw new RuntimeException("Error building child name", ex);
        }
    }

    /**
     * Registers the singleton's data for the given context as an MBean under a child of the singleton's object name
     * @param singleton the singleton managing the data
     * @param districtContext the context the data belongs to
     */
    @Override
    protected SingletonContextData registerContextSingletonData(ContextSingleton singleton, DistrictContext districtContext) {
        SingletonContextData data = super.registerContextSingletonData(singleton, districtContext);
        // Only registers when the base returned data and the singleton has a JMX name; data that
        // is not itself an MBean is wrapped in ContextSpecificJMXWrapper, an existing child name
        // is left alone, and "start" follows registration.
        if (data != null && singleton instanceof JMXContextSingleton) {
            try {
                MBeanServer server = EJBHelperBase.getLocalMBeanServer();
                ObjectName parent = ((JMXContextSingleton) singleton).getObjectName();
                ObjectName childObjectName = buildChildJMXName(parent, districtContext);
                if (!server.isRegistered(childObjectName)) {
                    Object objectToRegister = null;

                    if (data instanceof DynamicMBean || data instanceof ServiceMBean) {
                        objectToRegister = data;
                    } else {
                        objectToRegister = new ContextSpecificJMXWrapper(districtContext, data);
                    }
                    server.registerMBean(objectToRegister, childObjectName);
                    EJBHelperBase.invokeMBeanOperationIfExisits(childObjectName, "start", null, null);
                }
            } catch (Exception ex) {
                throw new JMXContextRegistrationException("Error registering context data for singleton " + singleton.getClass().getName(), ex);
            }
        }
        return data;
    }

    @Override
    protected SingletonContextData unRegisterContextSingletonData(ContextSingleton singleton, DistrictContext districtContext) {
        // Mirrors the registration: base removal first, then "stop" and unregistering of the child
        // name if it is present.
        SingletonContextData data = super.unRegisterContextSingletonData(singleton, districtContext);
        if (data != null && singleton instanceof JMXContextSingleton) {
            try {
                ObjectName objectName = ((JMXContextSingleton) singleton).getObjectName();
                ObjectName childObjectName = buildChildJMXName(objectName, districtContext);
                MBeanServer server = EJBHelperBase.getLocalMBeanServer();
                if (server.isRegistered(childObjectName)) {
                    EJBHelperBase.invokeMBeanOperationIfExisits(childObjectName, "stop", null, null);
                    server.unregisterMBean(childObjectName);
                }
            } catch (Exception ex) {
                throw new JMXContextRegistrationException("Error unregistering context data for singleton " + singleton.getClass().getName(), ex);
            }
        }
        return data;
    }

    /**
     * This and the next five methods delegate unchanged to the wrapper built in the constructor.
     */
    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        return wrapper.getAttribute(attribute);
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        wrapper.setAttribute(attribute);
    }

    @Override
    public AttributeList getAttributes(String[] attributes) {
        return wrapper.getAttributes(attributes);
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        return wrapper.setAttributes(attributes);
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        return wrapper.invoke(actionName, params, signature);
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return wrapper.getMBeanInfo();
    }

    /**
     * Ignores the exception itself; it only flushes thread tracer output to the log when tracing
     * is on.
     */
    private static class ThreadTraceExceptionHandler implements UserContextContainerInterceptor.ContainerExceptionHandler {

        @Override
        public void handleException(Exception ex) {
            if (DestinyLogger.isThreadTracerEnabled()) {
                DestinyLogger.writeThreadTracerOutputToLog("Exception being returned to the client");
            }
        }
    }


    /**
     * Available when the property is unset or empty.
     */
    public boolean isSystemAvailable() {
        String temp = System.getProperty(PROPERTY_SYSTEM_AVAILABILITY);
        return StringHelper.isEmpty(temp);
    }

    /**
     * Flips the state: when unavailable it clears the property and ignores msg; otherwise it
     * stores msg, or "System is currently unavailable." when msg is empty.
     */
    public void toggleSystemAvailability(String msg) {
        if (!isSystemAvailable()) {
            System.clearProperty(PROPERTY_SYSTEM_AVAILABILITY);
        } else {
            if (StringHelper.isEmpty(msg)) {
                msg = "System is currently unavailable.";
            }
            System.setProperty(PROPERTY_SYSTEM_AVAILABILITY, msg);
        }
    }

}
