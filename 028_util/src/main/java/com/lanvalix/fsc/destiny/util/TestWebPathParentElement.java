package com.lanvalix.fsc.destiny.util;

/**
 * Test data: a category above the listed one in a WebPath browse list (WPE_PARENT).
 */
public class TestWebPathParentElement extends TestWebPathBranchElement {

    protected String tag() {
        return "WPE_PARENT";
    }

    protected String extraXML() {
        return element("ACTIVE", "1");
    }
}
