/*
 * Checks the LdapSource finders. Lookup by primary key and by display name each throw
 * FinderException for an absent value and return the matching entity otherwise. One test creates
 * its source directly and removes it itself; the other goes through the shared EntityTestSetup
 * built in suite().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestLdapSource;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class LdapSourceTest extends DestinyTestCase{

    public static final String TEST_ALL_TEST_TYPE="UNIT";

    private static EntityTestSetup setup=null;

    public LdapSourceTest( String name ){
        super( name );
    }

    public void setUp() throws Exception{
        super.setUp();
    }


    public void tearDown()throws Exception{
        super.tearDown();
    }

    public void testFindByPrimaryKey() throws Exception{
        LdapSource ldap2 = null;
        try{
                ldap2 = LdapSource.create("host", "dis", 69, 0, "some name");
                try {
                    // Expects that no source has this fixed key; if one does, the test reaches
                    // fail().
                    LdapSource.findByPrimaryKey(new Long(9874));
                    fail("Should not find it!");
                } catch(javax.ejb.FinderException fex) {}
                LdapSource found=LdapSource.findByPrimaryKey(ldap2.getLdapSourceID());
                assertEquals(found.getLdapSourceID(),ldap2.getLdapSourceID());
        }finally{
                // ldap2 is still null here if create() threw.
                EJBHelper.removeNoThrow(ldap2);
        }

    }

    public void testFindByDisplayName() throws Exception {
        try {
            setup.trackAdds();
            TestLdapSource tld = TestLdapSource.getInstance();
            setup.add(tld);
            try {
                // A display name with a trailing quote, not expected to match any stored source,
                // must raise FinderException rather than return a result.
                LdapSource.findByDisplayName("Standpoint'");
                fail("Expected a finder exception");
            } catch (javax.ejb.FinderException fex) {
                // Okay.
            }
            // The display name read back from the added test source must resolve to that same
            // source id.
            assertEquals(tld.getLdapSourceID(), LdapSource.
                         findByDisplayName(tld.getDisplayName()).getLdapSourceID());
        } finally {
            setup.removeAdds();
        }
    }

    public static void main( String[] args ) throws Exception{
         DestinyConfigurator.configure();
         String[] testCaseName={LdapSourceTest.class.getName()};
         DestinyTestRunner.main(testCaseName);

    }


    public static Test suite(){

        String testType=System.getProperty("test_type");
        TestSuite newSuite=new TestSuite();

        // A fresh TestSuite has no tests, so this branch always runs and supplies the test
        // methods.
        if( testType!=null || newSuite==null || newSuite.countTestCases()<1 ){
            newSuite=DestinyTestCase.getSpecificTestMethods(LdapSourceTest.class);
        }
        setup=new EntityTestSetup(newSuite);
        return setup;
    }
}
