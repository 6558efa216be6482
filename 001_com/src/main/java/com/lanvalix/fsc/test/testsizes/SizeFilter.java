/*
 * Decides whether a test method may run by reading its runtime TestSize annotation and checking
 * that size against a chosen set of sizes. isDisabled reports when the set is empty.
 */
package com.lanvalix.fsc.test.testsizes;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class SizeFilter {

    private final Set sizesToInclude;

    public SizeFilter(Set<Size> sizesToInclude) {
        // A null argument becomes an empty set, so contains never runs on null and isDisabled
        // returns true.
        this.sizesToInclude = sizesToInclude == null ? new HashSet<Size>() : sizesToInclude;
    }

    /**
     * Methods without a TestSize annotation are never allowed, whatever sizes the set holds.
     */
    public boolean isAllowed(Method method) {
        boolean found = false;
        TestSize testSize = method.getAnnotation(TestSize.class);
        if (testSize != null) {
            Size size = testSize.value();
            found = sizesToInclude.contains(size);
        }
        return found;
    }

    public boolean isDisabled() {
        return this.sizesToInclude == null || this.sizesToInclude.size() == 0;
    }
}
