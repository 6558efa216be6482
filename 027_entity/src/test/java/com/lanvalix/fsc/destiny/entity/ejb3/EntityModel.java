package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.SimpleValue;

/**
 * Test helper: the entity model of this package, every @Entity class that the build compiled, on an
 * in-memory H2 database (entity-test.cfg.xml), with the project's second-level cache provider.
 * EJBHelper finds the EntityManager through JNDI, as it does inside the server.
 */
public final class EntityModel {

    private static EntityManager current;

    private static final Map<String, Object> beans = new HashMap<String, Object>();

    /** Hands EJBHelper the current EntityManager under the JNDI name it looks up. */
    public static class EntityManagerContextFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("lookup")
                            && EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI.equals(String.valueOf(args[0]))) {
                            return current;
                        }
                        if (method.getName().equals("lookup") && beans.containsKey(String.valueOf(args[0]))) {
                            return beans.get(String.valueOf(args[0]));
                        }
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        }
    }

    private EntityModel() {
    }

    /** @return the @Entity classes of this package that the build compiled */
    public static List<Class<?>> entityClasses() throws Exception {
        File dir = new File(Role.class.getResource("Role.class").toURI()).getParentFile();
        List<String> names = new ArrayList<String>();
        for (String file : dir.list()) {
            if (file.endsWith(".class") && file.indexOf('$') < 0) {
                names.add(file.substring(0, file.length() - ".class".length()));
            }
        }
        Collections.sort(names);
        List<Class<?>> entities = new ArrayList<Class<?>>();
        for (String name : names) {
            Class<?> c = Class.forName(Role.class.getPackage().getName() + "." + name, false, Role.class.getClassLoader());
            if (c.isAnnotationPresent(Entity.class)) {
                entities.add(c);
            }
        }
        return entities;
    }

    /**
     * Builds the factory on a new in-memory database of the given name, which creates every table and
     * parses every named query. The ids come from the server's sequence tables in production; here
     * Hibernate counts them.
     */
    public static EntityManagerFactory build(String databaseName) throws Exception {
        Ejb3Configuration cfg = new Ejb3Configuration();
        for (Class<?> entity : entityClasses()) {
            cfg.addAnnotatedClass(entity);
        }
        cfg.configure("entity-test.cfg.xml");
        cfg.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + databaseName + ";DB_CLOSE_DELAY=-1");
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
        return cfg.buildEntityManagerFactory();
    }

    /** Makes the EntityManager the one that EJBHelper uses from now on. */
    public static void bind(EntityManager entityManager) {
        current = entityManager;
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, EntityManagerContextFactory.class.getName());
    }

    /** Makes the bean the one that EJBFactory finds for its class, as the server's JNDI hands it out. */
    public static void bindBean(Class<?> beanClass, Object bean) {
        beans.put(EJBFactory.lookupJNDIName(beanClass), bean);
        Properties naming = new Properties();
        naming.put(Context.INITIAL_CONTEXT_FACTORY, EntityManagerContextFactory.class.getName());
        EJBHelperBase.setAppServerProperties(naming);
    }

    /**
     * Inserts one row of the model's table with the given columns; its other NOT NULL columns get
     * 0, FALSE or ''.
     */
    public static void insert(Connection conn, String table, String columns, String values) throws SQLException {
        ResultSet required = conn.createStatement().executeQuery("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
            + " WHERE UPPER(TABLE_NAME) = '" + table.toUpperCase() + "' AND IS_NULLABLE = 'NO'");
        StringBuilder allColumns = new StringBuilder(columns);
        StringBuilder allValues = new StringBuilder(values);
        String named = "," + columns.replace(" ", "").toUpperCase() + ",";
        while (required.next()) {
            String column = required.getString(1);
            if (named.indexOf("," + column.toUpperCase() + ",") < 0) {
                String type = required.getString(2);
                allColumns.append(", ").append(column);
                allValues.append(", ").append("BOOLEAN".equals(type) ? "FALSE" : type.startsWith("CHARACTER") ? "''" : "0");
            }
        }
        conn.createStatement().execute("INSERT INTO " + table + " (" + allColumns + ") VALUES (" + allValues + ")");
    }

    public static void unbind() {
        current = null;
        beans.clear();
        EJBHelperBase.setAppServerProperties(null);
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
}
