package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseBranch;

/**
 * Test data: a sub-category of a WebPath browse list (WPE_BRANCH).
 */
public class TestWebPathBranchElement extends TestBaseWebPathElement {

    private String oid;
    private String data;

    public TestWebPathBranchElement() {
    }

    public TestWebPathBranchElement(WebPathBrowseBranch branch) {
        setOid(branch.getOid());
        setData(branch.getData());
        setLevel(branch.getLevel());
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String toBrowseXML() {
        return "<" + tag() + ">\r\n" + element("OID", oid) + element("DATA", data) + element("LEVEL", Integer.valueOf(getLevel()))
            + extraXML() + "</" + tag() + ">\r\n";
    }

    protected String tag() {
        return "WPE_BRANCH";
    }

    protected String extraXML() {
        return "";
    }
}
