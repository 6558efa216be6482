/*
 * Renders the Caches page for a service scope. It lists the scope's caches from its
 * ClientConfiguration cache provider and, for the selected cache, shows its keys with a delete
 * link for each, plus its size and age limits. The selected cache path is kept in the HttpSession,
 * so delete links need to carry only the key, while the servlet's UserSession keeps the action
 * selected. A requested delete is applied before the key listing is built, so the page shows the
 * cache after the flush.
 */
package com.lanvalix.fsc.ws.servlet.impl;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.CacheProvider;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;
import com.lanvalix.fsc.ws.servlet.Html;
import com.lanvalix.fsc.ws.servlet.ServletUtils;
import com.lanvalix.fsc.ws.servlet.UserSession;
import com.lanvalix.fsc.ws.servlet.WebServiceTestServlet;
import com.lanvalix.fsc.ws.servlet.plugin.ActionInterface;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class CachesAction implements ActionInterface
{
    /**
     * Request parameter and HttpSession attribute naming the selected cache's key in the
     * provider's map.
     */
    private static final String PARAM_CANONICAL_PATH = "canonicalPath";
    private static final String PARAM_DELETE_KEY = "deleteKey";
    private static final String ACTION_NAME = "Caches";

    @Override
    public String doRequest(HttpServletRequest request, UserSession session, String scopeName, Object service, Collection<String> styles)
        throws Exception
    {
        // Adds this page's CSS to the collection the servlet renders after this method returns.
        applyStyles(styles);

        Map<String, SoftReference<CacheImpl>> caches = getCaches(scopeName);

        StringBuilder builder = new StringBuilder();

        String cacheLinks = buildCacheLinks(request, caches);

        builder.append(Html.group("Configured Caches", cacheLinks, "cacheLinks"));

        String canonicalPath = getCanonicalPath(request);

        if (canonicalPath != null)
        {
            // Caches are held by SoftReference. If the collector has cleared a cache, or the path
            // is not in the map, only the link list is shown.
            SoftReference<CacheImpl> reference = caches.get(canonicalPath);

            if (reference != null)
            {
                CacheImpl cache = reference.get();

                if (cache != null)
                {
                    manageDelete(request, cache);

                    String cacheElements = buildCacheInformation(request, cache);

                    builder.append(Html.group(canonicalPath, cacheElements, "cacheInfo"));
                }
            }
        }

        return builder.toString();
    }

    private String buildCacheInformation(HttpServletRequest request, CacheImpl cache)
        throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();

        CacheInterface impl = cache.getInterface();

        // Current Size below is keys.size(), the number of keys the interface reports for this
        // request.
        Collection<String> keys = impl.getKeys();

        builder.append("<table>\n"); //$NON-NLS-1$

        if (keys.size() > 0)
        {
            Iterator<String> itr = keys.iterator();

            while (itr.hasNext())
            {
                builder.append("<tr>\n"); //$NON-NLS-1$

                String key = itr.next();

                builder.append(Html.td(key));

                builder.append(Html.td(Html.link(buildDeleteLink(request, key), "Delete"))); //$NON-NLS-1$

                builder.append("</tr>\n"); //$NON-NLS-1$
            }
        }
        else
        {
            builder.append("This cache is empty"); //$NON-NLS-1$
        }

        builder.append(Html.b("Entries")).append(Html.br()); //$NON-NLS-1$

        builder.append("</table>\n"); //$NON-NLS-1$

        builder.append(Html.br());

        builder.append(Html.b("Name: ")).append(cache.getName()).append(Html.br()); //$NON-NLS-1$
        builder.append(Html.b("Current Size: ")).append(keys.size()).append(Html.br()); //$NON-NLS-1$
        builder.append(Html.b("Min Size: ")).append(cache.getMinSize()).append(Html.br()); //$NON-NLS-1$
        builder.append(Html.b("Max Size: ")).append(cache.getMaxSize()).append(Html.br()); //$NON-NLS-1$
        // Shown as the raw millisecond value.
        builder.append(Html.b("Max Age: ")).append(cache.getMaxAgeMillis()).append(Html.br()); //$NON-NLS-1$

        return builder.toString();
    }

    private Map<String, SoftReference<CacheImpl>> getCaches(String scopeName)
    {
        ClientConfiguration config = ClientConfiguration.getInstance(scopeName);

        CacheProvider provider = config.getCacheProvider();

        return provider.getCaches();
    }

    private String buildCacheLinks(HttpServletRequest request, Map<String, SoftReference<CacheImpl>> caches)
        throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();

        Iterator<String> itr = caches.keySet().iterator();

        while (itr.hasNext())
        {
            String canonicalPath = itr.next();

            builder.append(Html.link(buildCacheLink(request, canonicalPath), canonicalPath));
            builder.append(Html.br());
        }

        return builder.toString();
    }

    private String getCanonicalPath(HttpServletRequest request)
    {
        HttpSession session = request.getSession();

        String canonicalPath = request.getParameter(PARAM_CANONICAL_PATH);

        // A path on the request replaces the remembered one. Without it the last selected path is
        // reused, which is what delete links depend on.
        if (canonicalPath != null)
        {
            session.setAttribute(PARAM_CANONICAL_PATH, canonicalPath);
        }
        else
        {
            canonicalPath = (String) session.getAttribute(PARAM_CANONICAL_PATH);
        }

        return canonicalPath;
    }

    /**
     * Flushes only the one key named by deleteKey; an absent parameter leaves the cache untouched.
     */
    private void manageDelete(HttpServletRequest request, CacheImpl selectedCache)
    {
        String deleteKey = request.getParameter(PARAM_DELETE_KEY);

        if (deleteKey != null)
        {
            selectedCache.getInterface().flush(deleteKey);
        }
    }

    /**
     * Public and static so other pages can link straight to a cache. The path is URL-encoded as
     * UTF-8 so that any reserved characters in it survive the query string.
     */
    public static String buildCacheLink(HttpServletRequest request, String canonicalPath)
        throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder(ServletUtils.getServletPath(request));

        builder.append("?").append(WebServiceTestServlet.PARAM_ACTION).append("=").append(CachesAction.ACTION_NAME); //$NON-NLS-1$ //$NON-NLS-2$
        builder.append("&").append(PARAM_CANONICAL_PATH).append("=").append(URLEncoder.encode(canonicalPath, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$

        return builder.toString();
    }

    public static String buildDeleteLink(HttpServletRequest request,
            String deleteKey)
        throws UnsupportedEncodingException
    {
        // the canonicalPath parameter is not needed here since it's
        // still in the session

        StringBuilder builder = new StringBuilder(ServletUtils.getServletPath(request));

        // No action parameter is added, so the servlet reuses the session's action, which is
        // Caches while this page is shown.
        builder.append("?").append(PARAM_DELETE_KEY).append("=").append(URLEncoder.encode(deleteKey, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$

        return builder.toString();
    }

    @Override
    public String getName()
    {
        return ACTION_NAME;
    }

    private void applyStyles(Collection<String> styles)
    {
        // cacheLinks floats left at 200px and cacheInfo starts at a 250px margin, so the cache
        // details sit to the right of the link list.
        styles.add(Html.style(".cacheLinks", "width: 200px;", "float: left")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        styles.add(Html.style(".cacheInfo", "margin-left: 250px", "width: 650px")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
