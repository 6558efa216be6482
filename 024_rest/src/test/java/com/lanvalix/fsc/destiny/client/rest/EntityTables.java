package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.SimpleValue;

/**
 * Test helper: the tables of some of the server's entities (those a job finds through the entity
 * model, e.g. Users and Patron on a login), made by Hibernate on a ServerFixture's H2 database, and
 * the EntityManager bound where EJBHelper looks it up. A column that Hibernate makes NOT NULL (a
 * primitive field) defaults to 0, so a test inserts only the columns it reads.
 */
public final class EntityTables {

    private final EntityManagerFactory factory;

    public EntityTables(ServerFixture server, String databaseName, Class<?>... entities) throws Exception {
        Ejb3Configuration cfg = new Ejb3Configuration();
        for (Class<?> entity : entities) {
            cfg.addAnnotatedClass(entity);
        }
        cfg.configure("rest-entities.cfg.xml");
        cfg.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + databaseName + ";DB_CLOSE_DELAY=-1");
        // the ids come from the server's sequence tables in production
        for (Iterator<?> it = cfg.getHibernateConfiguration().getClassMappings(); it.hasNext();) {
            SimpleValue id = (SimpleValue) ((PersistentClass) it.next()).getIdentifier();
            if (id != null && String.valueOf(id.getIdentifierGeneratorStrategy()).endsWith("HibernateSequenceCache")) {
                id.setIdentifierGeneratorStrategy("assigned");
                id.setIdentifierGeneratorProperties(new Properties());
            }
        }
        factory = cfg.buildEntityManagerFactory();
        Connection db = server.db;
        List<String> defaults = new ArrayList<String>();
        ResultSet rs = db.createStatement().executeQuery("SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS"
            + " WHERE TABLE_SCHEMA = 'PUBLIC' AND IS_NULLABLE = 'NO' AND COLUMN_DEFAULT IS NULL");
        while (rs.next()) {
            defaults.add("ALTER TABLE " + rs.getString(1) + " ALTER COLUMN " + rs.getString(2) + " SET DEFAULT "
                + ("BOOLEAN".equals(rs.getString(3)) ? "FALSE" : "0"));
        }
        rs.close();
        Statement stmt = db.createStatement();
        for (String sql : defaults) {
            stmt.execute(sql);
        }
        stmt.close();
        EntityManager entityManager = factory.createEntityManager();
        // a name outside the servlet container's own "java:" namespace
        RestWebApp.bindName("DestinyEntityManager", entityManager);
        System.setProperty(EJBHelper.PROPERTY_ENTITY_MANAGER_JNDI, "DestinyEntityManager");
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, RestWebApp.BeanContextFactory.class.getName());
    }

    public void close() {
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.clearProperty(EJBHelper.PROPERTY_ENTITY_MANAGER_JNDI);
        factory.close();
    }
}
