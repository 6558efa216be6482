package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import junit.framework.TestCase;

/**
 * The Role entity's finders, run through EJBHelper against the entity model on an in-memory H2
 * database (the server used SQL Server inside JBoss).
 */
public class RoleFinderTest extends TestCase {

    private EntityManagerFactory factory;
    private EntityManager entityManager;

    protected void setUp() throws Exception {
        factory = EntityModel.build(getName());
        entityManager = factory.createEntityManager();
        EntityModel.bind(entityManager);
    }

    protected void tearDown() throws Exception {
        EntityModel.unbind();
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
