/*
 * Mutable holder for a failing test's class name, method name and configuration, which toString
 * joins with colons into one line.
 */
package com.lanvalix.fsc.test.xptool;

import com.lanvalix.fsc.test.DestinyTestProperties;

public class FailingTestInfo {

    private String testClass;
    private String testMethod;
    /**
     * The configuration's own toString gives the first part of the text form.
     */
    private DestinyTestProperties.TestConfiguration configuration;

    public String getTestClass() {
        return testClass;
    }

    public void setTestClass(String testClass) {
        this.testClass = testClass;
    }

    public String getTestMethod() {
        return testMethod;
    }

    public void setTestMethod(String testMethod) {
        this.testMethod = testMethod;
    }

    public DestinyTestProperties.TestConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(DestinyTestProperties.TestConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String toString() {
        // Each null part is left out along with its colon. With only the class Foo and the method
        // bar set, the result is Foo:bar. With all three null, it is an empty string.
        String result = "";
        if ( this.configuration != null )
            result += this.configuration.toString() + ":";
        if ( this.testClass != null )
            result += this.testClass + ":";
        if ( this.testMethod != null )
            result += this.testMethod;
        return result;
    }
}
