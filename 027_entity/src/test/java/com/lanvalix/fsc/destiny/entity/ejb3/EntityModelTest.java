package com.lanvalix.fsc.destiny.entity.ejb3;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

import org.hibernate.ejb.HibernateEntityManagerFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;

/**
 * The entity model as one persistence unit: every entity maps, every named query parses (a bad one
 * stops the factory from building) and every table can be created.
 */
public class EntityModelTest extends TestCase {

    public void testEveryEntityMapsAndEveryTableIsCreated() throws Exception {
        EntityManagerFactory factory = EntityModel.build("model");
        try {
            Set<String> tables = new HashSet<String>();
            Iterator<?> it = ((HibernateEntityManagerFactory) factory).getSessionFactory().getAllClassMetadata().values().iterator();
            while (it.hasNext()) {
                ClassMetadata metadata = (ClassMetadata) it.next();
                tables.add(((AbstractEntityPersister) metadata).getTableName().toUpperCase());
            }
            assertEquals("every entity class is mapped", EntityModel.entityClasses().size(),
                ((HibernateEntityManagerFactory) factory).getSessionFactory().getAllClassMetadata().size());

            Connection conn = DriverManager.getConnection("jdbc:h2:mem:model", "sa", "");
            try {
                ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", "%", new String[] {"TABLE"});
                while (rs.next()) {
                    tables.remove(rs.getString("TABLE_NAME").toUpperCase());
                }
            } finally {
                conn.close();
            }
            assertEquals("tables not created", "[]", tables.toString());
        } finally {
            factory.close();
        }
    }
}
