package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.Z3950.server.util.DatabeanException;

import junit.framework.TestCase;

/**
 * A scan request may name one use attribute, and only a scannable one.
 */
public class ScanAttributesTest extends TestCase {

    private static void validate(int[] types, int[] values) throws DatabeanException {
        ScanAttributes attrs = new ScanAttributes(null);
        attrs.attrType = types;
        attrs.attrValue = values;
        attrs.validateRequest();
    }

    private static int condition(int[] types, int[] values) {
        try {
            validate(types, values);
            return 0;
        } catch (DatabeanException dbe) {
            return dbe.getCondition();
        }
    }

    public void testScannableUseAttributes() throws DatabeanException {
        validate(new int[] {1, 2}, new int[] {1003, 3});
        validate(new int[] {1}, new int[] {4});
        assertEquals(232, condition(new int[] {1}, new int[] {7}));
        assertEquals(1029, condition(new int[] {1, 1}, new int[] {4, 21}));
    }
}
