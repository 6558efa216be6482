package com.lanvalix.fsc.destiny.server;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.client.rest.aasp.SSOService;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HibernateSequenceCache;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.boot.DestinyServerImpl;
import com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager;
import com.lanvalix.fsc.jbosshelper.ejb3.DestinyEjb3Configuration;
import com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ClientInterceptor;
import com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ServerInterceptor;
import com.lanvalix.fsc.jbosshelper.transaction.DestinyTxInterceptorFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Embedded;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.SimpleValue;
import org.jboss.aop.advice.Interceptor;
import org.jboss.ejb3.SessionBeanContainer;
import org.jboss.ejb3.TransactionScopedEntityManager;
import org.jboss.resource.adapter.jdbc.local.LocalTxDataSource;
import org.jboss.tm.TxManager;
import org.jboss.util.StringPropertyReplacer;
import org.jboss.util.naming.NonSerializableFactory;
import org.jboss.jmx.adaptor.rmi.RMIAdaptorImpl;
import org.jboss.jmx.adaptor.rmi.RemoteMBeanServer;
import org.jboss.system.server.ServerShutdown;
import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The library server's start, on a plain stand-in of its JBoss host: loads the server's settings
 * from its home folder as DestinyServerImpl does; starts JNP's naming server (on JNDI_PORT for other
 * JVMs, with the RMI adaptor and the server MBean); makes the district database (H2) with the entity
 * model's tables, binds the DataSource, the EntityManager and every session bean of the main code
 * where the code looks them up (local and remote), registers the context manager; registers and
 * starts the MBean services of the deploy folder's *-service.xml files; and serves the web app
 * (web.xml of the deploy folder's destiny.war) in an embedded Tomcat on TOMCAT_PORT. With
 * INSIDE_KEYWORD_SERVER set it is the keyword server: naming and services only.
 *
 * <pre>
 * java com.lanvalix.fsc.destiny.server.DestinyServer [home folder [seed.sql]]
 * </pre>
 */
public final class DestinyServer {

    private static final Logger logger = Logger.getLogger(DestinyServer.class);

    /** The tables that no entity maps, made after the entity model's. */
    private static final String SCHEMA = "schema.sql";

    private final Embedded tomcat = new Embedded();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Main naming = new Main();
    private RMIAdaptorImpl jmxAdaptor;
    private MBeanServer mbeanServer;
    private final List<ObjectName> services = new ArrayList<ObjectName>();
    private EntityManagerFactory entityManagerFactory;
    private int port;

    private DestinyServer() {
    }

    public static void main(String[] args) throws Exception {
        final DestinyServer server;
        try {
            server = start(new File(args.length > 0 ? args[0] : "."), args.length > 1 ? new File(args[1]) : null);
        } catch (Exception ex) {
            // what was started (naming, RMI) would keep the JVM going
            logger.fatal("The server failed to start", ex);
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        logger.info("The server is up: " + (server.getPort() != 0 ? "http://localhost:" + server.getPort() + "/rest/version"
            : "jnp://localhost:" + System.getProperty(EJBHelperBase.PROPERTY_JNDI_PORT)));
        server.stopped.await();
        System.exit(0);
    }

    /**
     * Starts the server whose settings are in the home folder (jboss/bin, fsc/bin).
     *
     * @param seed SQL that fills a new database (statements ending in ';' at the end of a line), or null
     */
    public static DestinyServer start(File homeFolder, File seed) throws Exception {
        final DestinyServer server = new DestinyServer();
        File home = homeFolder.getCanonicalFile();
        loadSettings(home);
        DOMConfigurator.configure(file(home, "jboss/server/" + System.getProperty(DestinyServerImpl.PROPERTY_SERVER_NAME, "destiny")
            + "/conf/log4j.xml"));
        InitialContext naming = server.startNaming();
        MBeanServer mbeanServer = MBeanServerFactory.createMBeanServer("jboss");
        server.mbeanServer = mbeanServer;
        server.jmxAdaptor = new RMIAdaptorImpl(mbeanServer);
        naming.createSubcontext("jmx").createSubcontext("invoker").bind("RMIAdaptor",
            RMIAdaptorImpl.adaptor((RemoteMBeanServer) UnicastRemoteObject.exportObject(server.jmxAdaptor, 0)));
        mbeanServer.registerMBean(new ServerShutdown(new Runnable() {
            public void run() {
                server.stop();
            }
        }), new ObjectName("jboss.system:type=Server"));

        // the keyword server (INSIDE_KEYWORD_SERVER) serves only its services
        if (System.getProperty("INSIDE_KEYWORD_SERVER") == null) {
            server.startDistrict(naming, seed);
        }

        File deploy = new File(home, "jboss/server/" + System.getProperty(DestinyServerImpl.PROPERTY_SERVER_NAME, "destiny") + "/deploy");
        server.deployServices(mbeanServer, deploy);
        if (new File(deploy, "destiny.war").isDirectory()) {
            server.startWebApp(deploy);
        }
        return server;
    }

    /**
     * The district's database, persistence unit and session beans, and its context manager.
     */
    private void startDistrict(InitialContext naming, File seed) throws Exception {
        TransactionManager tm = TxManager.getInstance();
        NonSerializableFactory.rebind(naming, "java:/TransactionManager", tm);
        DataSource dataSource = new LocalTxDataSource(System.getProperty("JDBC_URL"), System.getProperty("DB_USER"),
                                                      System.getProperty("DB_PASSWORD", ""), tm);
        NonSerializableFactory.rebind(naming, PooledConnection.DEFAULT_DATASOURCE_JNDI, dataSource);

        DestinyEjb3Configuration persistence = new DestinyEjb3Configuration();
        persistence.configure("default", new Properties());
        entityManagerFactory = persistence.buildEntityManagerFactory();
        createTables(dataSource, sequenceNames(persistence.getHibernateConfiguration()));
        if (seed != null) {
            runScript(dataSource, FileUtils.readFileToString(seed, "UTF-8"));
        }
        NonSerializableFactory.rebind(naming, EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI,
                                      TransactionScopedEntityManager.create(entityManagerFactory, tm));

        Interceptor[] client = {UserContextEJB3ClientInterceptor.singleton};
        Interceptor[] serverSide = {new UserContextEJB3ServerInterceptor(), new PerfMon4JServerInterceptor()};
        DestinyTxInterceptorFactory txFactory = new DestinyTxInterceptorFactory();
        for (Class<?> beanClass : sessionBeans()) {
            SessionBeanContainer container = new SessionBeanContainer(beanClass, naming, tm, txFactory.getPolicy(), client,
                                                                      serverSide, EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI);
            if (container.hasLocalInterface()) {
                container.bindLocal(EJBFactory.lookupJNDIName(beanClass));
            }
            if (container.hasRemoteInterface()) {
                container.bindRemote(EJBFactory.APP_NAME + "/" + beanClass.getSimpleName() + "/remote");
            }
        }
        // the district contexts, and the context manager as Destiny:service=ContextManager
        ((JMXContextManager) ContextManager.getContextManager()).registerService();
    }

    /** @return the port of the web container */
    public int getPort() {
        return port;
    }

    /** Stops the server: its web app, its services, its naming; once. */
    public synchronized void stop() {
        if (stopped.getCount() == 0) {
            return;
        }
        if (port != 0) {
            try {
                tomcat.stop();
            } catch (Exception ex) {
                logger.error("Failed to stop the web container", ex);
            }
        }
        for (int i = services.size() - 1; i >= 0; i--) {
            lifecycle(services.get(i), "stop");
            lifecycle(services.get(i), "destroy");
        }
        if (entityManagerFactory != null) {
            entityManagerFactory.close();
        }
        SessionBeanContainer.unexportRemote();
        naming.stop();
        try {
            UnicastRemoteObject.unexportObject(jmxAdaptor, true);
        } catch (NoSuchObjectException ex) {
            logger.debug("The JMX adaptor was not exported", ex);
        }
        MBeanServerFactory.releaseMBeanServer(mbeanServer);
        stopped.countDown();
    }

    /** The settings files, as DestinyServerImpl.init loads them, into the system properties. */
    private static void loadSettings(File home) throws IOException {
        String homePath = home.getPath();
        System.setProperty("FSC_DESTINY_HOME", homePath);
        System.setProperty("jboss.home.dir", new File(home, "jboss").getPath());
        Properties system = System.getProperties();
        DestinyServerImpl.loadSystemProperties(file(home, "jboss/bin/default.properties"), system, false);
        DestinyServerImpl.loadSystemProperties(file(home, "fsc/bin/"
            + System.getProperty(DestinyServerImpl.CONFIG_PROPERTIES_NAME_OVERIDE, "config.properties")), system, false);
        DestinyServerImpl.loadSystemProperties(file(home, "jboss/bin/jboss_startup.properties"), system, true);
        if (new File(file(home, "fsc/bin/machineinfo.properties")).exists()) {
            DestinyServerImpl.loadSystemProperties(file(home, "fsc/bin/machineinfo.properties"), system, false);
        } else {
            System.setProperty("MACHINE_INFO", "Not available");
        }
        System.setProperty("INSIDE_JBOSS", "true");
    }

    private static String file(File home, String path) {
        return new File(home, path).getPath();
    }

    /**
     * JNP's naming server: the one every InitialContext of the server reaches, and on JNDI_PORT of
     * jboss.bind.address (127.0.0.1 unless set) the one that other JVMs reach.
     */
    private InitialContext startNaming() throws Exception {
        String address = System.getProperty("jboss.bind.address", "127.0.0.1");
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", address);
        }
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        NamingBeanImpl namingBean = new NamingBeanImpl();
        namingBean.start();
        naming.setNamingInfo(namingBean);
        naming.setBindAddress(address);
        naming.setRmiBindAddress(address);
        naming.setPort(Integer.parseInt(System.getProperty(EJBHelperBase.PROPERTY_JNDI_PORT, "1099")));
        naming.setRmiPort(0);
        naming.start();
        return new InitialContext();
    }

    /**
     * Hibernate has made the entity model's tables (hbm2ddl update); this adds the others and a SeqTable
     * row for each sequence that an id generator names.
     */
    private static void createTables(DataSource dataSource, List<String> sequenceNames) throws Exception {
        InputStream in = DestinyServer.class.getResourceAsStream(SCHEMA);
        try {
            runScript(dataSource, IOUtils.toString(in, "UTF-8"));
        } finally {
            in.close();
        }
        Connection conn = dataSource.getConnection();
        try {
            PreparedStatement insert = conn.prepareStatement("INSERT INTO SeqTable (SeqName, CurrentValue)"
                + " SELECT ?, 1 WHERE NOT EXISTS (SELECT 1 FROM SeqTable WHERE SeqName = ?)");
            for (String seqName : sequenceNames) {
                insert.setString(1, seqName);
                insert.setString(2, seqName);
                insert.executeUpdate();
            }
            insert.close();
            // as the district database's columns do, a required column that the code's SQL leaves out
            // of an insert takes 0, false, '', no bytes or SQL Server's day 0 (1900-01-01)
            for (String[] column : DbUtilCommon.getQueryRowsAsList(conn, "SELECT c.TABLE_NAME, c.COLUMN_NAME, c.DATA_TYPE"
                + " FROM INFORMATION_SCHEMA.COLUMNS c WHERE c.TABLE_SCHEMA = 'PUBLIC' AND c.IS_NULLABLE = 'NO'"
                + " AND c.COLUMN_DEFAULT IS NULL AND NOT EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k"
                + " WHERE k.TABLE_SCHEMA = c.TABLE_SCHEMA AND k.TABLE_NAME = c.TABLE_NAME AND k.COLUMN_NAME = c.COLUMN_NAME)")) {
                String type = column[2].toUpperCase();
                DbUtilCommon.executeUpdate(conn, "ALTER TABLE \"" + column[0] + "\" ALTER COLUMN \"" + column[1] + "\" SET DEFAULT "
                    + ("BOOLEAN".equals(type) ? "FALSE" : type.startsWith("CHARACTER") ? "''" : type.startsWith("BINARY") ? "X''"
                    : type.startsWith("DATE") || type.startsWith("TIMESTAMP") ? "TIMESTAMP '1900-01-01 00:00:00'"
                    : type.startsWith("TIME") ? "TIME '00:00:00'" : "0"));
            }
        } finally {
            conn.close();
        }
    }

    /** Runs the statements of the script, each ending in ';' at the end of a line; '--' lines are comments. */
    private static void runScript(DataSource dataSource, String script) throws SQLException {
        Connection conn = dataSource.getConnection();
        try {
            Statement stmt = conn.createStatement();
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*(\\r?\\n|$)")) {
                if (sql.trim().length() > 0) {
                    stmt.execute(sql);
                }
            }
            stmt.close();
        } finally {
            conn.close();
        }
    }

    /** @return the SeqTable sequences that the entities' ids come from */
    private static List<String> sequenceNames(org.hibernate.cfg.Configuration cfg) {
        List<String> names = new ArrayList<String>();
        for (Iterator<?> it = cfg.getClassMappings(); it.hasNext();) {
            Object id = ((PersistentClass) it.next()).getIdentifier();
            if (id instanceof SimpleValue
                && HibernateSequenceCache.class.getName().equals(((SimpleValue) id).getIdentifierGeneratorStrategy())) {
                String seqName = ((SimpleValue) id).getIdentifierGeneratorProperties().getProperty(HibernateSequenceCache.PARAM_SEQ_NAME);
                if (seqName != null && !names.contains(seqName)) {
                    names.add(seqName);
                }
            }
        }
        return names;
    }

    /** @return every @Stateless and @Stateful class of the project's code on the class path */
    private static List<Class<?>> sessionBeans() throws IOException {
        List<Class<?>> beans = new ArrayList<Class<?>>();
        ClassLoader loader = DestinyServer.class.getClassLoader();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            for (String name : classNames(new File(entry))) {
                try {
                    Class<?> c = Class.forName(name, false, loader);
                    if (c.isAnnotationPresent(Stateless.class) || c.isAnnotationPresent(Stateful.class)) {
                        beans.add(c);
                    }
                } catch (Throwable ex) {
                    logger.debug("Not a bean: " + name + " (" + ex + ")");
                }
            }
        }
        return beans;
    }

    private static List<String> classNames(File entry) throws IOException {
        List<String> names = new ArrayList<String>();
        String prefix = "com/lanvalix/";
        if (entry.isDirectory()) {
            addClassNames(new File(entry, prefix), prefix, names);
        } else if (entry.getName().endsWith(".jar") && entry.isFile()) {
            JarFile jar = new JarFile(entry);
            try {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String path = e.nextElement().getName();
                    if (path.startsWith(prefix) && path.endsWith(".class") && path.indexOf('$') < 0) {
                        names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
                    }
                }
            } finally {
                jar.close();
            }
        }
        return names;
    }

    private static void addClassNames(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                addClassNames(file, path + name + "/", names);
            } else if (name.endsWith(".class") && name.indexOf('$') < 0) {
                names.add((path + name.substring(0, name.length() - ".class".length())).replace('/', '.'));
            }
        }
    }

    /**
     * Registers and starts the MBean services that the deploy folder's *-service.xml files name, in
     * the order of the files' names: each &lt;mbean code="class" name="object name"&gt;, made with its
     * &lt;constructor&gt;'s &lt;arg type="class" value=""&gt;s if it has one, with its
     * &lt;attribute name="Name"&gt;value&lt;/attribute&gt;s (a list takes its values comma separated).
     */
    private void deployServices(MBeanServer server, File deploy) throws Exception {
        File[] files = deploy.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (!file.getName().endsWith("-service.xml")) {
                continue;
            }
            NodeList mbeans = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("mbean");
            for (int i = 0; i < mbeans.getLength(); i++) {
                Element mbean = (Element) mbeans.item(i);
                ObjectName name = new ObjectName(mbean.getAttribute("name"));
                server.registerMBean(create(Class.forName(mbean.getAttribute("code")), mbean.getElementsByTagName("arg")), name);
                MBeanAttributeInfo[] infos = server.getMBeanInfo(name).getAttributes();
                NodeList attributes = mbean.getElementsByTagName("attribute");
                for (int j = 0; j < attributes.getLength(); j++) {
                    Element attribute = (Element) attributes.item(j);
                    for (MBeanAttributeInfo info : infos) {
                        if (info.getName().equals(attribute.getAttribute("name"))) {
                            server.setAttribute(name, new Attribute(info.getName(), value(info.getType(), attribute.getTextContent().trim())));
                        }
                    }
                }
                services.add(name);
                lifecycle(name, "create");
                lifecycle(name, "start");
            }
        }
    }

    /** @return a new service, made with the constructor whose argument types its &lt;arg type="" value=""&gt;s name */
    private static Object create(Class<?> code, NodeList args) throws Exception {
        Class<?>[] types = new Class<?>[args.getLength()];
        Object[] values = new Object[args.getLength()];
        for (int i = 0; i < types.length; i++) {
            Element arg = (Element) args.item(i);
            types[i] = Class.forName(arg.getAttribute("type"));
            values[i] = value(types[i].getName(), arg.getAttribute("value"));
        }
        return code.getConstructor(types).newInstance(values);
    }

    /** @return the text (${NAME}s replaced by the settings) as a value of the type */
    private static Object value(String type, String setting) {
        String text = StringPropertyReplacer.replaceProperties(setting);
        if ("int".equals(type) || Integer.class.getName().equals(type)) {
            return Integer.valueOf(text);
        }
        if ("long".equals(type) || Long.class.getName().equals(type)) {
            return Long.valueOf(text);
        }
        if ("boolean".equals(type) || Boolean.class.getName().equals(type)) {
            return Boolean.valueOf(text);
        }
        if (String[].class.getName().equals(type)) {
            return text.length() == 0 ? new String[0] : text.split("\\s*,\\s*");
        }
        return text;
    }

    /**
     * Calls the service's lifecycle operation (create, start, stop, destroy), where it has one: a JBoss
     * service's through its jbossInternalLifecycle, as the server's service controller did.
     */
    private void lifecycle(ObjectName name, String operation) {
        try {
            MBeanOperationInfo[] operations = mbeanServer.getMBeanInfo(name).getOperations();
            for (MBeanOperationInfo info : operations) {
                if (info.getName().equals("jbossInternalLifecycle")) {
                    mbeanServer.invoke(name, info.getName(), new Object[] {operation}, new String[] {String.class.getName()});
                    return;
                }
            }
            for (MBeanOperationInfo info : operations) {
                if (info.getName().equals(operation) && info.getSignature().length == 0) {
                    mbeanServer.invoke(name, operation, new Object[0], new String[0]);
                    return;
                }
            }
        } catch (Exception ex) {
            if ("create".equals(operation) || "start".equals(operation)) {
                throw new IllegalStateException("Failed to " + operation + " " + name, ex);
            }
            logger.error("Failed to " + operation + " " + name, ex);
        }
    }

    /** The web app of the home folder's destiny.war, at the root of an embedded Tomcat on TOMCAT_PORT. */
    private void startWebApp(File deploy) throws Exception {
        port = Integer.parseInt(System.getProperty("TOMCAT_PORT", "8080"));
        File base = deploy.getParentFile();
        tomcat.setCatalinaHome(base.getPath());
        tomcat.setCatalinaBase(base.getPath());
        // the server's naming is JNP's, not Tomcat's
        tomcat.setUseNaming(false);
        Engine engine = tomcat.createEngine();
        engine.setDefaultHost("localhost");
        Host host = tomcat.createHost("localhost", deploy.getPath());
        engine.addChild(host);
        StandardContext context = (StandardContext) tomcat.createContext("", new File(deploy, "destiny.war").getPath());
        context.setParentClassLoader(DestinyServer.class.getClassLoader());
        host.addChild(context);
        tomcat.addEngine(engine);
        tomcat.addConnector(tomcat.createConnector((String) null, port, false));
        // every district's single sign-on settings
        SSOService.configure();
        tomcat.start();
    }
}
