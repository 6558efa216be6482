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
     * Builds the canonical path used to name caches, marshallers and settings: the normalized path
     * with runs of slashes turned into single dots, so it can stand as one part of a property name.
     * For example "/api//items/{id}/" gives "api.items.{id}" and "default" stays "default".
     */
    public static String buildCanonicalPath(String path)
    {
        String normalized = normalizeURLPathElement(path);
        StringBuilder builder = new StringBuilder();
        for (String part : normalized.split("/"))
        {
            if (part.length() > 0)
            {
                if (builder.length() > 0)
                {
                    builder.append('.');
                }
                builder.append(part);
            }
        }
        return builder.toString();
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
