package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves images of outside hosts from this server ("/passthrough?image=&lt;key&gt;/&lt;file&gt;"), so that a
 * page never names the outside host. Each outside folder (its service path, e.g.
 * "images.vendor.example/browse/images/gif/") is known by a short numeric directory key.
 */
public class PassThroughServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    /**
     * Serves "image=&lt;key&gt;/&lt;file&gt;" from the image cache (TitlePeekManager's layout: the cache folder, the
     * service path, the file, named with its "imagequery" when it has one). A file not cached is fetched from the outside
     * host ("imagequery" is the query that asks for it there, else the file is taken from the service path's folder) and
     * kept unless CACHE_ON_SERVER is false.
     * A cached answer without an image (empty, or a one byte placeholder) is no image: 404.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String image = request.getParameter("image");
        int slash = image == null ? -1 : image.indexOf('/');
        String servicePath = slash < 0 ? null : getServicePathFromKey(image.substring(0, slash));
        String name = slash < 0 ? null : image.substring(slash + 1);
        if (servicePath == null || name.length() == 0 || name.contains("..") || name.contains("/") || name.contains("\\")) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String query = request.getParameter("imagequery");
        // each query of a service is an image of its own, cached under the name and the query
        File file = new File(TitlePeekManager.getCacheDir(servicePath),
            query == null ? name : name + "_" + query.replaceAll("[^A-Za-z0-9._-]", "_"));
        byte[] data;
        long expires = file.lastModified();
        if (file.exists()) {
            data = Files.readAllBytes(file.toPath());
        } else {
            String host = servicePath.contains("://") ? servicePath : "http://" + servicePath;
            try {
                data = URLHelper.downloadFromURL(query != null ? host + "?" + query : host + "/" + name, 1, 10000);
            } catch (RuntimeException ex) {
                data = null;
            }
            if (data != null && !"false".equalsIgnoreCase(System.getProperty("CACHE_ON_SERVER"))) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), data);
            }
            expires = System.currentTimeMillis() + 60L * 60L * 1000L;
        }
        if (data == null || data.length <= 1) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String lower = name.toLowerCase();
        response.setContentType(lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
            ? "image/jpeg" : "image/gif");
        response.setHeader("Cache-Control", "max-age=" + Math.max(0, (expires - System.currentTimeMillis()) / 1000L));
        response.setContentLength(data.length);
        response.getOutputStream().write(data);
    }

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

    /** @return the cover that a digital resource without a cover of its own shows */
    public static String getDCPIDefaultImagePath()
    {
        return "/images/template/dcpi_default_cover_large.png";
    }
}
