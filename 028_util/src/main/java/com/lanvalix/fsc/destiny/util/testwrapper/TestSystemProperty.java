package com.lanvalix.fsc.destiny.util.testwrapper;

import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

/**
 * A system property set for a test: add() sets it (a null value clears it) and remove() puts the
 * value back that it had before.
 */
public class TestSystemProperty implements ITestWrapper {
    public enum Scope { CONTEXT, GLOBAL }

    private final String name;
    private String value;
    private final Scope scope;
    private String originalValue;
    private boolean added;

    public TestSystemProperty(String name, String value) {
        this(name, value, Scope.CONTEXT);
    }

    public TestSystemProperty(String name, long value) {
        this(name, String.valueOf(value));
    }

    public TestSystemProperty(String name, String value, Scope scope) {
        this.name = name;
        this.value = value;
        this.scope = scope;
    }

    public static TestSystemProperty createGlobal(String name, String value) {
        return new TestSystemProperty(name, value, Scope.GLOBAL);
    }

    public static TestSystemProperty createGlobal(String name, long value) {
        return createGlobal(name, String.valueOf(value));
    }

    /**
     * Clears the named property at once.
     * @return the wrapper whose remove() sets the property back
     */
    public static TestSystemProperty removePropery(String name) {
        TestSystemProperty property = new TestSystemProperty(name, null, Scope.GLOBAL);
        property.add();
        return property;
    }

    /** Sets the property now. */
    public void add() {
        if (!added) {
            originalValue = System.getProperty(name);
            added = true;
        }
        DestinySystemProperties.setProperty(name, value);
    }

    public void add(Long siteID, Connection conn) throws Exception {
        add();
    }

    /** Changes the value, at once when the property is set. */
    public void setValue(String value) {
        this.value = value;
        if (added) {
            DestinySystemProperties.setProperty(name, value);
        }
    }

    public void remove() {
        if (added) {
            DestinySystemProperties.setProperty(name, originalValue);
            added = false;
        }
    }

    public void reloadFromEntity() throws Exception {
    }

    public String getCleanupName() {
        return "TestSystemProperty " + name;
    }

    public boolean isDistrictObject() {
        return true;
    }
}
