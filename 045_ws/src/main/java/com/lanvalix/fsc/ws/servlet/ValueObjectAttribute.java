/*
 * Holds one named value to render, with its declared type, the plugins attached to it and an
 * optional CSS style class; ServletUtils builds instances and reads them back through the getters.
 */
package com.lanvalix.fsc.ws.servlet;

import com.lanvalix.fsc.ws.servlet.plugin.AbstractTestPlugin;

import java.util.Collection;

public class ValueObjectAttribute
{
    private String name;
    private Object value;
    private Class<?> type;
    private Collection<AbstractTestPlugin> testPlugins;
    private String styleClass;

    /**
     * Takes the type from the value's runtime class, so value must not be null.
     */
    public ValueObjectAttribute(
        String name,
        Object value,
        Collection<AbstractTestPlugin> testPlugins,
        String styleClass)
    {
        this(value.getClass(), name, value, testPlugins, styleClass);
    }

    public ValueObjectAttribute(
            Class<?> type,
            String name,
            Object value,
            Collection<AbstractTestPlugin> testPlugins,
            String styleClass)
    {
        this.type = type;
        this.name = name;
        this.value = value;
        this.testPlugins = testPlugins;
        this.styleClass = styleClass;
    }

    public Class<?> getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * Returns the stored collection itself, so callers that add to it change this attribute's
     * plugins.
     */
    public Collection<AbstractTestPlugin> getTestPlugins()
    {
        return testPlugins;
    }


    public String getStyleClass()
    {
        return styleClass;
    }
}
