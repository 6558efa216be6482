/*
 * Checks, in consortium mode, that AaspCallbackService.checkAccess hands out a temporary PIN
 * stored in the global system properties. The test creates a consortium member and switches the
 * thread into it. It then expects the PIN in the APPLICATION_PIN response header with no body,
 * after which the property must be gone. suite() stores the BaseTestSetup the test needs in the
 * static setup field.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

// CP=Consortium
public class AaspCallbackServiceCPTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";
  
  private static BaseTestSetup setup = null;
  
  public AaspCallbackServiceCPTest(String testName) {
    super(testName);
  }
  
  /**
   * The temporary pin set in the global system properties is returned for a consortium member and then removed.
   */
  public void testPinNumberIsConsortiumManaged() throws Exception {
      String EXPECTED_PIN = "38947484";
      // The same Properties object is read again after the call, so a removal made by the service
      // shows up here.
      Properties props = ContextManager.getGlobalSystemProperties();
      try {
        setup.trackAdds();
        props.setProperty("aasp.temporary.pin.number", EXPECTED_PIN);
        TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
        setup.add(member);
        // After useMe the service runs as this member, yet it must still find the PIN set in the
        // global properties.
        member.useMe();
        AaspCallbackService service = new AaspCallbackService();
        Response response = service.checkAccess();
        assertNotNull(response);
        assertNull("should not have a body", response.getEntity());
        assertEquals("wrong pin number", EXPECTED_PIN, response.getMetadata().getFirst("APPLICATION_PIN"));
        // checkAccess is expected to clear the property once it has returned the PIN.
        assertNull("should remove temporary pin", props.getProperty("aasp.temporary.pin.number"));
      }
      finally {
        setup.removeAdds();
        // Also removed here so that a failed assertion does not leave the PIN set for later tests.
        props.remove("aasp.temporary.pin.number");
      }
  }

  public static void main(String[] args) {
    String[] testCaseName = { AaspCallbackServiceCPTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null || ((newSuite == null) || (newSuite.countTestCases() < 1))) {
      newSuite = getSpecificTestMethods(AaspCallbackServiceCPTest.class);
    }
    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}
