package com.lanvalix.fsc.destiny.client.district.servlet;

import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.ApplicationServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for DistrictLaunchSSOConfigurationForm.gimmeLTIConfigurationURL(). They cover a found
 * registration and endpoint, and the cases where either is missing.
 */
public final class EditDistrictFormTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static BaseTestSetup setup = null;

    public EditDistrictFormTest(final String name) {
        super(name);

    }

    /** Happy path -- data the should exist exists. */
    public void testGimmeLTIConfigurationURL_happyPath() throws Exception {
        // This stays null until a mock interface is installed. If the test fails earlier, the
        // finally block passes null to the factory.
        ApplicationServiceInterface original = null;
        try {
                
            // do the form setup
            DistrictLaunchSSOConfigurationForm form = new DistrictLaunchSSOConfigurationForm();
            
            // mocking stuff out

            // 1. mock aaspHelper
            RegistrationInfo ri = new RegistrationInfo();
            final String riAppId = "RIAppId";
            final String riAppPassword = "RIAppPassword";
            final String riSigningSecret = "RISigningSecret";
            ri.setAppId(riAppId);
            ri.setAppPassword(riAppPassword);
            ri.setSigningSecret(riSigningSecret);

            // The form takes the facade through a test-only setter, so no real registration lookup
            // happens.
            AaspHelperFacadeBean mockAHF = mock(AaspHelperFacadeBean.class);
            // The stub answers any string argument, so the test does not depend on which id the
            // form looks up.
            when(mockAHF.lookupRegistration(anyString())).thenReturn(ri);
            form.setAaspHelperFacade_TEST_ONLY(mockAHF);

            // 2. mock applicationServiceInterface
            List<ServiceEndpointInfo> list  = new ArrayList<>();
            ServiceEndpointInfo sei = new ServiceEndpointInfo();
            // The host is never contacted. The value only serves as the expected prefix of the
            // returned URL.
            final String serviceEndpointUrl = "http://farty_blobs/aasp/service";
            final String seiAppId = "SEIAppId";
            sei.setServiceEndpointUrl(serviceEndpointUrl);
            sei.setAppId(seiAppId);
            list.add(sei);
            ApplicationServiceInterface mockASI = mock(ApplicationServiceInterface.class);
            // The factory hands back the interface it had before, and the finally block puts it
            // back. Stubbing after installing still works because the same mock object is used.
            original = AaspClientFactory.setMockApplicationInterface(mockASI);
            // All four string arguments are matched loosely, so the form's exact arguments do not
            // matter.
            when(mockASI.getServiceEndpointInfos(anyString(), anyString(), anyString(), anyString())).thenReturn(list);

            // get the url from the form
            String url = form.gimmeLTIConfigurationURL();
            
            assertTrue("url starts with expected:" + serviceEndpointUrl+"/config/lti?token= / but was:"+url,
                       StringHelper.startsWith(url, serviceEndpointUrl+"/config/lti?token="));
        } finally {
            AaspClientFactory.setMockApplicationInterface(original);
        }
    }
    
    /** Something that should be found is not, namely RegistrationInfo. Checking to see if 'ERROR: ' is returned instead. */
    public void testGimmeLTIConfigurationURL_notHappyPathNullRegistrationInfo() throws Exception {
        ApplicationServiceInterface original = null;
        try {
            
            // do the form setup
            DistrictLaunchSSOConfigurationForm form = new DistrictLaunchSSOConfigurationForm();
            
            // mocking stuff out

            // 1. mock aaspHelper
            AaspHelperFacadeBean mockAHF = mock(AaspHelperFacadeBean.class);
            // A missing registration must make the form return a string starting with "ERROR:"
            // rather than throw.
            when(mockAHF.lookupRegistration(anyString())).thenReturn(null);
            form.setAaspHelperFacade_TEST_ONLY(mockAHF);

            // 2. mock applicationServiceInterface
            // no mocking out of the applicationServiceInterface

            // get the url from the form
            String url = form.gimmeLTIConfigurationURL();
            
            assertTrue("url starts with expected:ERROR: / but was:"+url,
                       StringHelper.startsWith(url, "ERROR:"));
        } finally {
            // No interface was installed in this test, so original is still null and the factory
            // is handed null.
            AaspClientFactory.setMockApplicationInterface(original);
        }
    }
    
    /** Something that should be found is not, namely ServiceEndPointInfo<>. Checking to see if 'ERROR: ' is returned instead. */
    public void testGimmeLTIConfigurationURL_notHappyPathNullServiceEndpointInfos() throws Exception {
        ApplicationServiceInterface original = null;
        try {
                
            // do the form setup
            DistrictLaunchSSOConfigurationForm form = new DistrictLaunchSSOConfigurationForm();
            
            // mocking stuff out

            // 1. mock aaspHelper
            RegistrationInfo ri = new RegistrationInfo();
            final String riAppId = "RIAppId";
            final String riAppPassword = "RIAppPassword";
            final String riSigningSecret = "RISigningSecret";
            ri.setAppId(riAppId);
            ri.setAppPassword(riAppPassword);
            ri.setSigningSecret(riSigningSecret);

            // Here the facade interface is mocked instead of the bean class. The same setter
            // accepts both.
            AaspHelperFacade mockAHF = mock(AaspHelperFacade.class);
            when(mockAHF.lookupRegistration(anyString())).thenReturn(ri);
            form.setAaspHelperFacade_TEST_ONLY(mockAHF);

            // 2. mock applicationServiceInterface
            // ServiceendpointInfo is null
            ApplicationServiceInterface mockASI = mock(ApplicationServiceInterface.class);
            original = AaspClientFactory.setMockApplicationInterface(mockASI);
            // A null endpoint list must also produce an "ERROR:" result.
            when(mockASI.getServiceEndpointInfos(anyString(), anyString(), anyString(), anyString())).thenReturn(null);

            // get the url from the form
            String url = form.gimmeLTIConfigurationURL();
            
            assertTrue("url starts with expected:ERROR: / but was:"+url,
                       StringHelper.startsWith(url, "ERROR:"));
        } finally {
            AaspClientFactory.setMockApplicationInterface(original);
        }
    }

    /**  Something that should be found is not, namely ServiceEndpointInfo. Checking to see if 'ERROR: ' is returned instead. */
    public void testGimmeLTIConfigurationURL_notHappyPathServiceEndpointInfosEmpty() throws Exception {
        ApplicationServiceInterface original = null;
        try {
                    
            // do the form setup
            DistrictLaunchSSOConfigurationForm form = new DistrictLaunchSSOConfigurationForm();
            
            // mocking stuff out

            // 1. mock aaspHelper
            RegistrationInfo ri = new RegistrationInfo();
            final String riAppId = "RIAppId";
            final String riAppPassword = "RIAppPassword";
            final String riSigningSecret = "RISigningSecret";
            ri.setAppId(riAppId);
            ri.setAppPassword(riAppPassword);
            ri.setSigningSecret(riSigningSecret);

            AaspHelperFacade mockAHF = mock(AaspHelperFacade.class);
            when(mockAHF.lookupRegistration(anyString())).thenReturn(ri);
            form.setAaspHelperFacade_TEST_ONLY(mockAHF);

            // 2. mock applicationServiceInterface
            // ServiceEndpointInfo is an empty list
            List<ServiceEndpointInfo> list  = new ArrayList<>();  //empty list.
            ApplicationServiceInterface mockASI = mock(ApplicationServiceInterface.class);
            original = AaspClientFactory.setMockApplicationInterface(mockASI);
            // An empty endpoint list is treated like a missing one and must also produce "ERROR:".
            when(mockASI.getServiceEndpointInfos(anyString(), anyString(), anyString(), anyString())).thenReturn(list);

            // get the url from the form
            String url = form.gimmeLTIConfigurationURL();
            
            assertTrue("url starts with expected:ERROR: / but was:"+url,
                       StringHelper.startsWith(url, "ERROR:"));
        } finally {
            AaspClientFactory.setMockApplicationInterface(original);
        }
    }
    
    /**
     * <P>
     * Runs the tests of this class with DestinyTestRunner.
     * 
     * @param argv_ -- extra, arbitrary strings from command line.
     */
    public static void main(final String[] argv_) {
        final String[] testCaseName = new String[] { EditDistrictFormTest.class.getName() };
		// The logger is configured before the runner starts, so output from the tests is logged.
		DestinyConfigurator.configure(); // Initialize logger
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * <p>
     * Builds the suite of test cases for this class, wrapped in a BaseTestSetup.
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // if test_type is set or the suite is empty, collect the test methods the standard way
        if (testType != null || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(EditDistrictFormTest.class);
        }

        // The suite is kept in the static field and returned wrapped in BaseTestSetup.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
