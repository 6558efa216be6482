package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.FinderException;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

import org.hibernate.ejb.Ejb3Configuration;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.SimpleValue;

/**
 * The Role entity's finders, run through EJBHelper against the entity's own mapping and named
 * queries on an in-memory H2 database (the server used SQL Server inside JBoss).
 */
public class RoleFinderTest extends TestCase {

    private static EntityManager entityManager;

    /** Hands EJBHelper the test's EntityManager under the JNDI name it looks up. */
    public static class EntityManagerContextFactory implements InitialContextFactory {
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("lookup")
                            && EJBHelper.DEFAULT_ENTITY_MANAGER_JNDI.equals(String.valueOf(args[0]))) {
                            return entityManager;
                        }
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        }
    }

    private EntityManagerFactory factory;
    private String originalContextFactory;

    protected void setUp() throws Exception {
        Ejb3Configuration cfg = new Ejb3Configuration().configure("entity-test.cfg.xml");
        // The ids come from the server's sequence tables in production; here Hibernate counts them.
        for (Iterator<?> it = cfg.getHibernateConfiguration().getClassMappings(); it.hasNext();) {
            SimpleValue id = (SimpleValue) ((PersistentClass) it.next()).getIdentifier();
            id.setIdentifierGeneratorStrategy("increment");
            id.setIdentifierGeneratorProperties(new Properties());
        }
        factory = cfg.buildEntityManagerFactory();
        entityManager = factory.createEntityManager();
        originalContextFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, EntityManagerContextFactory.class.getName());
    }

    protected void tearDown() throws Exception {
        if (originalContextFactory == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, originalContextFactory);
        }
        entityManager.close();
        factory.close();
    }

    private Role addRole(Long siteID, String name, boolean districtWarehouseRole) throws Exception {
        Role role = new Role();
        role.setSiteID(siteID);
        role.setRoleName(name);
        role.setDistrictWarehouseRole(districtWarehouseRole);
        entityManager.getTransaction().begin();
        EJBHelper.create(role);
        entityManager.getTransaction().commit();
        return role;
    }

    /** A name finds its role in any case; a site's roles, the district's and the warehouse's stay apart. */
    public void testFindByRoleName() throws Exception {
        Role siteTeacher = addRole(Long.valueOf(5), "Teacher", false);
        Role districtTeacher = addRole(null, "Teacher", false);
        Role warehouseTeacher = addRole(null, "Teacher", true);

        assertEquals(siteTeacher.getRoleID(), Role.findByRoleName(Long.valueOf(5), "tEACHER", false).getRoleID());
        assertEquals(siteTeacher.getRoleID(), Role.findByRoleName(Long.valueOf(5), "Teacher", true).getRoleID());
        assertEquals(districtTeacher.getRoleID(), Role.findByRoleName(null, "teacher", false).getRoleID());
        // site 0 stands for no site
        assertEquals(warehouseTeacher.getRoleID(), Role.findByRoleName(Long.valueOf(0), "Teacher", true).getRoleID());

        try {
            Role.findByRoleName(Long.valueOf(6), "Teacher", false);
            fail("site 6 has no roles");
        } catch (FinderException expected) {
        }
    }

    /** A site's roles come back in the order of their sortable names, not of the names as typed. */
    public void testFindBySiteIDSortsByName() throws Exception {
        addRole(Long.valueOf(5), "Zookeeper", false);
        addRole(Long.valueOf(5), "administrator", false);
        addRole(Long.valueOf(5), "Bus Driver", false);
        addRole(Long.valueOf(7), "Aide", false);
        addRole(null, "Aardvark", false);

        Collection<Role> roles = Role.findBySiteID(Long.valueOf(5), false);
        List<String> names = new ArrayList<String>();
        for (Role role : roles) {
            names.add(role.getRoleName());
        }
        assertEquals("[administrator, Bus Driver, Zookeeper]", names.toString());
        assertEquals(1, Role.findBySiteID(null, false).size());
        assertEquals(0, Role.findBySiteID(null, true).size());
    }
}
