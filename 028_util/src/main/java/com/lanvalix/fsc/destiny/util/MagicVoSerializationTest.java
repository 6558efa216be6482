package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests serializing magic VOs between client and server.
 */
public class MagicVoSerializationTest extends DestinyTestCase {

    //
    // ********** Inner Classes **********
    //

    /**
     * ReallySimpleVOInterfaceToServer - business interface for test vo classes.
     */
    public interface ReallySimpleVOInterfaceToServer {

        /**
         * Get the value.
         *
         * @return int
         */
        public int getValue();

        /**
         * Set the value.
         *
         * @param value_ int
         */
        public void setValue(int value_);

    }

    /**
     * ReallySimpleVOInterfaceFromServer - business interface for test vo classes.
     */
    public interface ReallySimpleVOInterfaceFromServer {

        /**
         * Get the value.
         *
         * @return int
         */
        public int getValue();

        /**
         * Set the value.
         *
         * @param value_ int
         */
        public void setValue(int value_);

    }

    //
    // ********** Constants **********
    //

    /** The test type for this class to be grouped into. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    //
    // ********** Constructor **********
    //

    /**
     * Default constructor.
     *
     * @param name_ String
     */
    public MagicVoSerializationTest(String name_) {
        super(name_);
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    //
    // ********** Testcases **********
    //

    /**
     * test serialize vo.
     *
     * @throws Exception on error
     */
    public void testSerializeVO() throws Exception {
        // Both directions of the round trip go through this one facade.
        UtilTestFacade f = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
        // the server builds the magic vo and serializes it to the client
        try {
            // The server receives only the interface class, builds the VO and sends it back. If
            // the returned object does not implement the interface, the ClassCastException is
            // caught below.
            ReallySimpleVOInterfaceFromServer i =
                (ReallySimpleVOInterfaceFromServer)f.testSerializeMagicVOFromServer(ReallySimpleVOInterfaceFromServer.class);
            assertNotNull("ReallySimpleVOInterfaceFromServer",i);
        } catch (Exception ex) {            
            // The exception is dropped here, so only this message reports what went wrong.
            fail("Expected to serialize magic vo from server to client");
        }
        // Built on the client and outside any try, so an exception here ends the test directly
        // instead of reaching the fail message below.
        ReallySimpleVOInterfaceToServer impl = (ReallySimpleVOInterfaceToServer)MagicVOBuilder.buildVO(ReallySimpleVOInterfaceToServer.class);
        // test serializing back to server
        try {
            // The cast assumes the built VO is Serializable; if it is not, the ClassCastException
            // is reported as a client-to-server failure. Only a non-null class name is checked,
            // not its value.
            String className = f.testSerializeMagicVOFromClient((Serializable)impl);
            assertNotNull("className",className);
        } catch (Exception ex) {
            ex.printStackTrace();
            fail("Expected to serialize magic vo client to server");
        }
    }

    //
    // ********** Static Methods **********
    //

    /**
     * Command-line way of running these tests.
     *
     * @param args_ Command-line arguments
     */
    public static void main(String[] args_) {
        // Logging is configured only when run from the command line; suite() does not do it.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { MagicVoSerializationTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite of test methods to run.
     *
     * @return the {@link TestSuite} holding this class's test methods
     *
     * @see DestinyTestCase
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // Always true, since the new suite is empty.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(MagicVoSerializationTest.class);
        }

        return newSuite;
    }

}
