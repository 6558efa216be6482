package com.lanvalix.fsc.destiny.util;

/**
 * Test data: an element of a WebPath browse list (parent, branch or heading) that a mock WebPath
 * server writes into its browse XML.
 */
public abstract class TestBaseWebPathElement {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** @return the element as its tag of the WebPath browse XML */
    public abstract String toBrowseXML();

    /** @return the value as a CDATA element of the browse XML */
    protected static String element(String tag, Object value) {
        return "<" + tag + "><![CDATA[" + value + "]]></" + tag + ">\r\n";
    }
}
