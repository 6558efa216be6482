/*
 * Drives ContextFilter.doFilter with mocked servlet requests whose URLs do or do not name a
 * context after /destiny/context/, and checks where control goes. When the named member exists,
 * the rest of the path is forwarded through the request's dispatcher while that member's context
 * is active, and the filter chain is skipped. Otherwise the chain runs once and nothing is
 * forwarded. Every test also checks that the context UserContext reports is back to the default
 * district afterwards, even when forwarding throws.
 */
package com.lanvalix.fsc.destiny.client.filters;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each test builds its own ContextFilter and adds a TestConsortiumMember through the static setup.
 * It calls removeAdds in a finally block so that step runs even when an assertion fails.
 */
public final class ContextFilterCPTest extends DestinyTestCase {

   /**
    * Only run this test in UNIT mode.
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Only run this test in the CONSORTIUM mode.
    */
   public static final String TEST_MODE = "CONSORTIUM";

   /**
    * Constructor for ContextFilterCPTest.
    * @param name the test name
    */
   public ContextFilterCPTest(String name) {
      super(name);
   }

   protected void setUp() throws Exception {
      super.setUp();
   }

   protected void tearDown() throws Exception {
      super.tearDown();
   }

   public void testSwitchContext_Success() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         // Worked case: for member name m the URL is /destiny/context/m/extra/path, so the filter
         // should request the dispatcher for /extra/path, the part after the context name.
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName() + "/extra/path"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         // Only this exact path is stubbed, and the Mockito mock returns null for any other path.
         // If the filter cut the URL differently, this TestRequestDispatcher would never record a
         // context and the next assertion would fail.
         when(request.getRequestDispatcher("/extra/path")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         // The response is null; it only reaches the dispatcher's forward, which ignores it.
         filter.doFilter(request, null, chain);
         // The dispatcher read UserContext's context name at the moment of forward, so equality
         // shows the member's context was active while forwarding.
         assertEquals("wrong context", member.getContextName(), dispatcher.getContextName());
         // times(0): a request handled by forwarding must not also continue down the chain.
         verify(chain, times(0)).doFilter(request, null);
         // Once doFilter returns, the current context must again equal the default district
         // context rather than the member's.
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_TrailingSlash() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName() + "/extra/path/"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         // The trailing slash is kept: /destiny/context/m/extra/path/ forwards to /extra/path/.
         when(request.getRequestDispatcher("/extra/path/")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         assertEquals("wrong context", member.getContextName(), dispatcher.getContextName());
         verify(chain, times(0)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_NoSuffixingPath() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName()));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         // With nothing after the context name, the forwarded path is the empty string, and the
         // member's context is still switched to.
         when(request.getRequestDispatcher("")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         assertEquals("should have executed the dispatcher", member.getContextName(),
            dispatcher.getContextName());
         verify(chain, times(0)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_NoSuffixingPathWithSlash() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName() + "/"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         // For /destiny/context/m/ the forwarded path is the single slash /.
         when(request.getRequestDispatcher("/")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         assertEquals("should have executed the dispatcher", member.getContextName(),
            dispatcher.getContextName());
         verify(chain, times(0)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_ContextNameMissing() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         // The double slash leaves no context name after /context/, so the filter must fall
         // through to the chain exactly once.
         when(request.getRequestURL()).thenReturn(new StringBuffer("/destiny//context/"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         // This dispatcher is never stubbed on the request, so its recorded context stays null.
         assertNull("should not have executed the dispatcher", dispatcher.getContextName());
         verify(chain, times(1)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_NoContextSpecified() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         // A URL with no /context/ segment at all goes straight to the chain.
         when(request.getRequestURL()).thenReturn(new StringBuffer("extra/path"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         assertNull("should not have executed the dispatcher", dispatcher.getContextName());
         verify(chain, times(1)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_ContextDoesNotExist() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/doesNotExist/extra/path"));
         // A Mockito dispatcher is used here so the test can verify that forward was never called.
         RequestDispatcher dispatcher = mock(RequestDispatcher.class);
         when(request.getRequestDispatcher("/extra/path")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         filter.doFilter(request, null, chain);
         // An unknown context name falls through to the chain once, even though a dispatcher
         // exists for /extra/path.
         verify(chain, times(1)).doFilter(request, null);
         verify(dispatcher, times(0)).forward(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   public void testSwitchContext_ErrorDuringDispatching() throws Exception {
      final ContextFilter filter = new ContextFilter();
      try {
         setup.trackAdds();
         final TestConsortiumMember member = TestConsortiumMember.getInstance();
         setup.add(member);
         HttpServletRequest request = mock(HttpServletRequest.class);
         when(request.getRequestURL()).thenReturn(
            new StringBuffer("/destiny/context/" + member.getContextName() + "/extra/path"));
         TestRequestDispatcher dispatcher = new TestRequestDispatcher();
         // With the error flag set, forward throws an IOException before recording any context.
         dispatcher.setError(true);
         when(request.getRequestDispatcher("/extra/path")).thenReturn(dispatcher);
         FilterChain chain = mock(FilterChain.class);
         // The IOException is expected to leave doFilter and its message is checked. The checks
         // after the catch confirm the chain was skipped and the context restored despite the
         // failure.
         try {
            filter.doFilter(request, null, chain);
         } catch (IOException ex) {
            assertEquals("error should make it out", "This is an error thrown by a test",
               ex.getMessage());
         }
         verify(chain, times(0)).doFilter(request, null);
         assertEquals("context should be put back", ContextManager.getContextManager()
            .getDefaultDistrictContext().getContextName(), UserContext.getMyContextName());
      } finally {
         setup.removeAdds();
      }
   }

   /*
    * Records the context that is active when forwarding, or throws if an error is requested.
    */
   private static class TestRequestDispatcher implements RequestDispatcher {
      /**
       * Stays null until a forward completes without error, so null means no successful forward
       * happened.
       */
      private String contextName = null;
      private boolean error = false;

      TestRequestDispatcher() {
         super();
      }

      public void forward(ServletRequest request, ServletResponse response)
         throws java.io.IOException {
         if (error) {
            throw new java.io.IOException("This is an error thrown by a test");
         }
         // Reads the context in force during forward; the tests compare this value with the
         // member's name.
         contextName = UserContext.getMyContextName();
      }

      /**
       * No test relies on include, so it does nothing.
       */
      public void include(ServletRequest request, ServletResponse response) {
         ; // don't need to implement this
      }

      public String getContextName() {
         return contextName;
      }

      public void setError(boolean error) {
         this.error = error;
      }
   }

   /**
    * Assigned in suite() and shared by every test through trackAdds, add and removeAdds. It stays
    * null if a test runs without going through suite().
    */
   private static BaseTestSetup setup;

   /**
    * Run all methods in this class.
    * @param args command line arguments
    */
   public static void main(String args[]) {
      // Configuration runs before DestinyTestRunner is handed this class's name.
      DestinyConfigurator.configure();

      String[] testCaseName = {
            ContextFilterCPTest.class.getName()
      };

      DestinyTestRunner.main(testCaseName);
   }

   /**
    *
    * Suite method
    * @return a test
    */
   public static Test suite() {
      TestSuite newSuite;

      String testType = System.getProperty("test_type");

      newSuite = new TestSuite();

      // A new TestSuite holds no test cases, so countTestCases() is 0 and this branch is always
      // taken. getSpecificTestMethods then supplies the tests.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(ContextFilterCPTest.class);
      }

      // Wrapping the suite in BaseTestSetup and keeping it in the static field gives the tests the
      // same setup object that the runner receives.
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
