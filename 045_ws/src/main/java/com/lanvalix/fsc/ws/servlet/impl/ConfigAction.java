/*
 * Renders the Configurations page: a two-column table of every property whose key starts with
 * com.lanvalix.fsc.ws. The properties come first from the scope's ClientConfiguration and then
 * from the JVM system properties. Keys are held in a TreeMap, so the rows come out sorted. A
 * system property overrides a client property with the same key because it is merged second.
 */
package com.lanvalix.fsc.ws.servlet.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.servlet.Html;
import com.lanvalix.fsc.ws.servlet.UserSession;
import com.lanvalix.fsc.ws.servlet.plugin.ActionInterface;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class ConfigAction implements ActionInterface
{
    @Override
    public String doRequest(HttpServletRequest request, UserSession session, String scopeName, Object service, Collection<String> styles)
        throws Exception
    {
        applyStyles(styles);

        Map<String, String> configurations = getConfigurations(scopeName);

        StringBuilder builder = new StringBuilder();

        String configurationsElements = buildConfigurationInformation(request, configurations);

        builder.append(Html.group("Client Configurations", configurationsElements, "configInfo")); //$NON-NLS-1$

        return builder.toString();
    }

    private String buildConfigurationInformation(HttpServletRequest request, Map<String, String> configurations)
        throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder();

        Collection<String> keys = configurations.keySet();

        builder.append("<table class=\"configTable\">\n"); //$NON-NLS-1$

        Iterator<String> itr = keys.iterator();

        while (itr.hasNext())
        {
            builder.append("<tr>\n"); //$NON-NLS-1$

            String key = itr.next();

            builder.append(Html.td(key));

            builder.append(Html.td(configurations.get(key)));

            builder.append("</tr>\n"); //$NON-NLS-1$
        }

        builder.append("</table>\n"); //$NON-NLS-1$

        return builder.toString();
    }

    private Map<String, String> getConfigurations(String scopeName)
    {
        Map<String, String> configurations = new TreeMap<String, String>();

        ClientConfiguration config = ClientConfiguration.getInstance(scopeName);

        Properties props = config.getProperties();

        this.mergeConfigurations(configurations, props);
        // For example, a key set both in the client properties and by -D on the command line shows
        // the -D value.
        this.mergeConfigurations(configurations, System.getProperties());

        return configurations;
    }

    /**
     * Copies only keys with the prefix, overwriting any entry already present under the same key.
     * Keys are cast to String, as Properties keys normally are.
     */
    private void mergeConfigurations(Map<String, String> configurations, Properties props)
    {
        Iterator<Object> itr = props.keySet().iterator();

        while (itr.hasNext())
        {
            String key = (String) itr.next();

            if (key != null && key.startsWith("com.lanvalix.fsc.ws")) //$NON-NLS-1$
            {
                configurations.put(key, props.getProperty(key));
            }
        }
    }

    @Override
    public String getName()
    {
        // Used both as the menu label and as the action parameter value that selects this page.
        return "Configurations"; //$NON-NLS-1$
    }

    private void applyStyles(Collection<String> styles)
    {
        // Centres the group box and the table on the page.
        styles.add(Html.style(".box_outer", "margin: auto")); //$NON-NLS-1$ //$NON-NLS-2$
        styles.add(Html.style(".configTable", "margin: auto")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
