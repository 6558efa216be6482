package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.util.URLHelper;

import java.util.Map;

import javax.servlet.http.HttpServlet;

/**
 * Serves images of outside hosts from this server ("/passthrough?image=&lt;key&gt;/&lt;file&gt;"), so that a
 * page never names the outside host. Each outside folder (its service path, e.g.
 * "images.vendor.example/browse/images/gif/") is known by a short numeric directory key.
 */
public class PassThroughServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * @return the directory key of the service path, the same on every call
     */
    public static String getDirectoryKey(String servicePath)
    {
        Map<String, String> cache = URLHelper.getFileCache();
        synchronized (cache)
        {
            String key = cache.get(servicePath);
            if (key == null)
            {
                // the path's hash, so that a key stays the same across restarts, moved on when taken
                long number = Math.abs((long) String.valueOf(servicePath).hashCode()) % 100000;
                while (cache.containsValue(String.valueOf(number)))
                {
                    number = (number + 1) % 100000;
                }
                key = String.valueOf(number);
                cache.put(servicePath, key);
            }
            return key;
        }
    }

    /**
     * @return the service path that the directory key stands for, or null for no known key
     */
    public static String getServicePathFromKey(String key)
    {
        if (key == null)
        {
            return null;
        }
        Map<String, String> cache = URLHelper.getFileCache();
        synchronized (cache)
        {
            for (Map.Entry<String, String> entry : cache.entrySet())
            {
                if (key.equals(entry.getValue()))
                {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
