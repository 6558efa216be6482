package com.lanvalix.fsc.destiny.client.filters;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

/**
 * ContextFilter with the districts "destiny" (the default) and "north" known to the context manager: the rules of
 * ContextFilterCPTest, which asks them of a consortium server's member.
 */
public class ContextFilterForwardTest extends TestCase {

    private ContextManager previousManager;
    private UserContext previousUserContext;
    /** The thread's context when the request was forwarded. */
    private String forwardedIn;

    protected void setUp() {
        ContextManager manager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        manager.getOrCreateDistrictContext("destiny");
        manager.getOrCreateDistrictContext("north");
        previousManager = ContextManager.setContextManager_TEST_ONLY(manager);
        previousUserContext = UserContext.getMyThreadUserContext();
        UserContext.setMyThreadUserContext(UserContext.createUserContext());
    }

    protected void tearDown() {
        UserContext.setMyThreadUserContext(previousUserContext);
        ContextManager.setContextManager_TEST_ONLY(previousManager);
    }

    /** What follows the name is forwarded in the named district instead of the chain; then the default is back. */
    public void testForwardsInTheNamedDistrict() throws Exception {
        HttpServletRequest request = request("http://127.0.0.1/destiny/context/north/rest/v3/district/");
        FilterChain chain = mock(FilterChain.class);
        new ContextFilter().doFilter(request, null, chain);
        verify(request).getRequestDispatcher("/rest/v3/district/");
        assertEquals("north", forwardedIn);
        verify(chain, never()).doFilter(any(ServletRequest.class), any(ServletResponse.class));
        assertEquals("destiny", UserContext.getMyContextName());

        request = request("/destiny/context/north");
        new ContextFilter().doFilter(request, null, chain);
        verify(request).getRequestDispatcher("");
    }

    /** A name the context manager does not know, no name, or no "/context/" at all: the chain runs. */
    public void testOtherURLsGoDownTheChain() throws Exception {
        String[] urls = {"/destiny/context/south/rest", "/destiny//context/", "/destiny/rest"};
        for (int i = 0; i < urls.length; i++) {
            HttpServletRequest request = request(urls[i]);
            FilterChain chain = mock(FilterChain.class);
            new ContextFilter().doFilter(request, null, chain);
            verify(chain).doFilter(request, null);
            verify(request, never()).getRequestDispatcher(anyString());
            assertEquals("destiny", UserContext.getMyContextName());
        }
    }

    /** A forward that fails reaches the caller, and the default district is the thread's again. */
    public void testDefaultDistrictBackAfterAFailedForward() throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer("/destiny/context/north/rest"));
        RequestDispatcher dispatcher = mock(RequestDispatcher.class);
        doThrow(new IOException("broken")).when(dispatcher).forward(request, null);
        when(request.getRequestDispatcher("/rest")).thenReturn(dispatcher);
        try {
            new ContextFilter().doFilter(request, null, mock(FilterChain.class));
            fail("the forward's error should reach the caller");
        } catch (IOException ex) {
            assertEquals("broken", ex.getMessage());
        }
        assertEquals("destiny", UserContext.getMyContextName());
    }

    /** @return a request of the URL whose dispatchers record the thread's context in forwardedIn */
    private HttpServletRequest request(String url) throws Exception {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer(url));
        RequestDispatcher dispatcher = mock(RequestDispatcher.class);
        doAnswer(invocation -> {
            forwardedIn = UserContext.getMyContextName();
            return null;
        }).when(dispatcher).forward(request, null);
        when(request.getRequestDispatcher(anyString())).thenReturn(dispatcher);
        return request;
    }
}
