package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Id;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import junit.framework.TestCase;

import org.hibernate.ejb.HibernatePersistence;

/**
 * Entity managers as the server's persistence unit makes them (DestinyEjb3Configuration): one entity manager serves
 * every district context, and each context has its own persistence context.
 */
public class DestinyEntityManagerTest extends TestCase
{
    @Entity
    public static class Note
    {
        @Id
        private Long id;
        private String text;

        public Note()
        {
        }

        Note(Long id, String text)
        {
            this.id = id;
            this.text = text;
        }
    }

    private EntityManagerFactory factory;
    private MockConsortiumContextManager contexts;

    protected void setUp()
    {
        contexts = new MockConsortiumContextManager();
        ContextManager.setContextManager_TEST_ONLY(contexts);
        DestinyEjb3Configuration configuration = new DestinyEjb3Configuration();
        configuration.configure(new NoteUnit(), new HashMap());
        factory = configuration.buildEntityManagerFactory();
    }

    protected void tearDown()
    {
        factory.close();
    }

    public void testEachDistrictContextHasItsOwnEntities()
    {
        DistrictContext north = contexts.addDistrictContext("north");
        DistrictContext south = contexts.addDistrictContext("south");
        EntityManager em = factory.createEntityManager();

        inContext(north);
        Note northNote = new Note(1L, "north");
        em.persist(northNote);
        inContext(south);
        // the same id in another district is another row, in another database
        Note southNote = new Note(1L, "south");
        em.persist(southNote);

        assertSame(southNote, em.find(Note.class, 1L));
        assertTrue(em.contains(southNote));
        inContext(north);
        assertSame(northNote, em.find(Note.class, 1L));
        assertEquals("north", em.find(Note.class, 1L).text);
    }

    /** The persistence unit, as the server reads it from persistence.xml. */
    static class NoteUnit implements PersistenceUnitInfo
    {
        public String getPersistenceUnitName()
        {
            return "notes";
        }

        public String getPersistenceProviderClassName()
        {
            return HibernatePersistence.class.getName();
        }

        public PersistenceUnitTransactionType getTransactionType()
        {
            return PersistenceUnitTransactionType.RESOURCE_LOCAL;
        }

        public DataSource getJtaDataSource()
        {
            return null;
        }

        public DataSource getNonJtaDataSource()
        {
            return null;
        }

        public List<String> getMappingFileNames()
        {
            return Collections.emptyList();
        }

        public List<URL> getJarFileUrls()
        {
            return Collections.emptyList();
        }

        public URL getPersistenceUnitRootUrl()
        {
            return null;
        }

        public List<String> getManagedClassNames()
        {
            return Collections.singletonList(Note.class.getName());
        }

        public boolean excludeUnlistedClasses()
        {
            return true;
        }

        public Properties getProperties()
        {
            Properties properties = new Properties();
            properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
            return properties;
        }

        public ClassLoader getClassLoader()
        {
            return Note.class.getClassLoader();
        }

        public void addTransformer(ClassTransformer transformer)
        {
        }

        public ClassLoader getNewTempClassLoader()
        {
            return getClassLoader();
        }
    }

    private static void inContext(DistrictContext context)
    {
        UserContext.getMyThreadUserContext().setDistrictContext(context);
    }
}
