package com.lanvalix.fsc.ws.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts paths, path elements and comma separated settings into the one form that the client, its
 * configuration keys and the server-side signature check all compare.
 */
public class Normalizer
{
    /**
     * Trims a path element and drops its leading and trailing slashes. A "+" left by URLEncoder
     * becomes "%20", because a path (unlike a query) reads "+" literally. Null gives "".
     * For example " /api/items/ " gives "api/items" and "a+b" gives "a%20b".
     */
    public static String normalizeURLPathElement(String element)
    {
        String result = "";
        if (element != null)
        {
            String trimmed = element.trim();
            int start = 0;
            int end = trimmed.length();
            while (start < end && trimmed.charAt(start) == '/')
            {
                start++;
            }
            while (end > start && trimmed.charAt(end - 1) == '/')
            {
                end--;
            }
            result = trimmed.substring(start, end).replace("+", "%20");
        }
        return result;
    }

    /**
     * Builds the canonical path that names caches, marshallers and per-path settings: the trimmed
     * path with runs of slashes collapsed and no trailing slash; a leading slash stays as given.
     * For example "/items//{id}/" gives "/items/{id}", and "default" stays "default". Null gives "".
     */
    public static String buildCanonicalPath(String path)
    {
        String result = "";
        if (path != null)
        {
            result = path.trim().replaceAll("/{2,}", "/");
            if (result.length() > 1 && result.endsWith("/"))
            {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Splits a comma separated value into its trimmed, non-empty parts. Null or blank gives an
     * empty array. For example "easy, strict" gives {"easy", "strict"}.
     */
    public static String[] convertCSVToArray(String csv)
    {
        List<String> values = new ArrayList<String>();
        if (csv != null)
        {
            for (String part : csv.split(","))
            {
                String value = part.trim();
                if (value.length() > 0)
                {
                    values.add(value);
                }
            }
        }
        return values.toArray(new String[values.size()]);
    }
}
