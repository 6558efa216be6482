package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Serves a district's URLs ("/destiny/context/&lt;name&gt;/&lt;path&gt;", e.g. "/destiny/context/east/rest/...") in that
 * district: the request is forwarded to "/&lt;path&gt;" of this web app while the district context &lt;name&gt; is the
 * thread's, so that it reaches the same servlets (the REST resources) as "/&lt;path&gt;" does in the default district.
 */
public class ContextFilter implements Filter
{
    /** The part of the URL that the context name follows. */
    private static final String CONTEXT_PATH = "/context/";

    public void init(FilterConfig config)
    {
    }

    /**
     * Forwards "/&lt;path&gt;" (a trailing slash kept; "" when nothing follows the name) in the context that the URL
     * names, in place of the rest of the chain; the default district context is the thread's again afterwards. A URL
     * that names no context, or one that the context manager does not know, goes down the chain.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException
    {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String url = String.valueOf(httpRequest.getRequestURL());
        int start = url.indexOf(CONTEXT_PATH);
        String name = start < 0 ? "" : url.substring(start + CONTEXT_PATH.length());
        int slash = name.indexOf('/');
        String path = slash < 0 ? "" : name.substring(slash);
        name = slash < 0 ? name : name.substring(0, slash);
        DistrictContext context = name.length() == 0 ? null : ContextManager.getContextManager().getDistrictContext(name);
        if (context == null) {
            chain.doFilter(request, response);
            return;
        }
        try {
            UserContext.getMyThreadUserContext().setDistrictContext(context);
            httpRequest.getRequestDispatcher(path).forward(request, response);
        } finally {
            UserContext.getMyThreadUserContext().setDistrictContext(
                ContextManager.getContextManager().getDefaultDistrictContext());
        }
    }

    public void destroy()
    {
    }
}
