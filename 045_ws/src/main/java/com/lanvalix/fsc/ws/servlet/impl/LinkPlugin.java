/*
 * Adds one extra "Url" attribute to a value object, rendering the plugin's field value as a link
 * labelled View.
 */
package com.lanvalix.fsc.ws.servlet.impl;

import com.lanvalix.fsc.ws.servlet.Html;
import com.lanvalix.fsc.ws.servlet.ValueObjectAttribute;
import com.lanvalix.fsc.ws.servlet.plugin.AbstractTestPlugin;

import java.util.ArrayList;
import java.util.Collection;

public class LinkPlugin extends AbstractTestPlugin
{
    @Override
    public Collection<ValueObjectAttribute> getAdditionalAttributes(Object instance)
        throws Exception
    {
        Collection<ValueObjectAttribute> additionalAttributes = new ArrayList<ValueObjectAttribute>();

        // The field value is cast to String, so the field must hold a String or null.
        additionalAttributes.add(new ValueObjectAttribute("Url", Html.link((String) getFieldValue(instance), "View"), null, "extra_info")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        return additionalAttributes;
    }
}
