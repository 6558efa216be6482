package com.lanvalix.fsc.destiny.client.common.oauth;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.ProductTestSetupInfo;
import com.lanvalix.fsc.jbosshelper.ejb3.DestinyEjb3Configuration;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.hibernate.connection.ConnectionProvider;
import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.SimpleValue;
import org.mockito.Mockito;

/**
 * The server's OAuth provider keeps consumers and access tokens in the district database, through
 * the cases of DestinyOAuthProviderTest: the entity model on an H2 database (as the
 * server's start makes it) in one transaction, one district with one site.
 */
public class OAuthTokenStoreTest extends TestCase {

    private static Connection db;

    private static EntityManager entityManager;

    /** Hands EJBHelper the EntityManager under the name it looks up. */
    public static class Naming implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) throws javax.naming.NamingException {
            Context context = Mockito.mock(Context.class);
            Mockito.when(context.lookup(EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI)).thenReturn(entityManager);
            return context;
        }
    }

    /** Hibernate works on the connection PooledConnection hands out, so both see one transaction. */
    public static class SharedConnection implements ConnectionProvider {
        public void configure(Properties props) {
        }

        public Connection getConnection() {
            return db;
        }

        public void closeConnection(Connection conn) {
        }

        public void close() {
        }

        public boolean supportsAggressiveRelease() {
            return false;
        }
    }

    /**
     * The cases' set-up, which adds a patron as its user alone: the OAuth provider reads nothing of a
     * patron but its user.
     */
    private static class Setup extends BaseTestSetup {
        Setup() {
            super(null);
        }

        @Override
        public ITestWrapper add(ITestWrapper tw) throws Exception {
            if (tw instanceof TestPatron) {
                TestPatron patron = (TestPatron) tw;
                patron.setUserID(Users.create(patron.getLoginID(), patron.getPassword(), true).getUserID());
                return tw;
            }
            return super.add(tw);
        }
    }

    public void testDestinyOAuthProviderTestCases() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:oauthtokens;MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        ContextManager contextManager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        contextManager.getOrCreateDistrictContext("district");
        ContextManager previousContextManager = ContextManager.setContextManager_TEST_ONLY(contextManager);
        UserContext.getMyThreadUserContext().setContextName("district");

        Ejb3Configuration cfg = new DestinyEjb3Configuration();
        for (Class<?> entity : entityClasses()) {
            cfg.addAnnotatedClass(entity);
        }
        cfg.configure("oauth-entities.cfg.xml");
        // the ids come from the server's sequence table in production
        for (Iterator<?> it = cfg.getHibernateConfiguration().getClassMappings(); it.hasNext();) {
            PersistentClass mapping = (PersistentClass) it.next();
            if (mapping.getIdentifier() instanceof SimpleValue) {
                SimpleValue id = (SimpleValue) mapping.getIdentifier();
                if (String.valueOf(id.getIdentifierGeneratorStrategy()).endsWith("HibernateSequenceCache")) {
                    id.setIdentifierGeneratorStrategy("increment");
                    id.setIdentifierGeneratorProperties(new Properties());
                }
            }
        }
        EntityManagerFactory factory = cfg.buildEntityManagerFactory();
        entityManager = factory.createEntityManager();
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
        entityManager.getTransaction().begin();
        try {
            // the district's and the site's settings, which the set-up's trackAdds reads and removeAdds writes back
            insert("ConfigDistrict", "DistrictID, AdminPassword, DistrictName", Long.valueOf(100), "x", "District");
            insert("ConfigSite", "SiteID, SiteName, SiteShortName", Long.valueOf(1), "North", "NORTH");
            ProductTestSetupInfo.getOrCreateProductInfo().setSiteID(Long.valueOf(1));
            DestinyOAuthProviderTest.setup = new Setup();
            TestSuite suite = DestinyTestCase.getSpecificTestMethods(DestinyOAuthProviderTest.class);
            TestResult result = new TestResult();
            suite.run(result);
            StringBuilder failures = new StringBuilder();
            for (Enumeration<TestFailure> e = result.errors(); e.hasMoreElements();) {
                failures.append(e.nextElement().trace());
            }
            for (Enumeration<TestFailure> e = result.failures(); e.hasMoreElements();) {
                failures.append(e.nextElement().trace());
            }
            assertEquals(failures.toString(), 0, result.errorCount() + result.failureCount());
            assertEquals(10, result.runCount());
        } finally {
            entityManager.getTransaction().rollback();
            entityManager.close();
            factory.close();
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            ContextManager.setContextManager_TEST_ONLY(previousContextManager);
            PooledConnection.setCachedConnectionForTestingPurposes(null);
            db.close();
        }
    }

    /** Inserts a row with the given columns' values; its other NOT NULL columns get 0, FALSE or ''. */
    private static void insert(String table, String columns, Object... values) throws Exception {
        PreparedStatement query = db.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
            + " WHERE UPPER(TABLE_NAME) = ? AND IS_NULLABLE = 'NO'");
        query.setString(1, table.toUpperCase());
        ResultSet required = query.executeQuery();
        String named = "," + columns.replace(" ", "").toUpperCase() + ",";
        String placeholders = "?";
        for (int i = 1; i < values.length; i++) {
            placeholders += ", ?";
        }
        while (required.next()) {
            if (named.indexOf("," + required.getString(1).toUpperCase() + ",") < 0) {
                String type = required.getString(2);
                columns += ", " + required.getString(1);
                placeholders += ", " + ("BOOLEAN".equals(type) ? "FALSE" : type.startsWith("CHARACTER") ? "''" : "0");
            }
        }
        query.close();
        PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + placeholders + ")");
        for (int i = 0; i < values.length; i++) {
            insert.setObject(i + 1, values[i]);
        }
        insert.executeUpdate();
        insert.close();
    }

    /** @return the @Entity classes of the entity model (Role's package) */
    private static List<Class<?>> entityClasses() throws Exception {
        String pkg = Role.class.getPackage().getName().replace('.', '/') + "/";
        File location = new File(Role.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> paths = new ArrayList<String>();
        if (location.isDirectory()) {
            for (String file : new File(location, pkg).list()) {
                paths.add(pkg + file);
            }
        } else {
            JarFile jar = new JarFile(location);
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                paths.add(e.nextElement().getName());
            }
            jar.close();
        }
        List<Class<?>> entities = new ArrayList<Class<?>>();
        for (String path : paths) {
            if (path.startsWith(pkg) && path.indexOf('/', pkg.length()) < 0 && path.endsWith(".class") && path.indexOf('$') < 0) {
                Class<?> c = Class.forName(path.substring(0, path.length() - ".class".length()).replace('/', '.'), false,
                    Role.class.getClassLoader());
                if (c.isAnnotationPresent(Entity.class)) {
                    entities.add(c);
                }
            }
        }
        return entities;
    }
}
