package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseHeading;

/**
 * Test data: a subject heading of a WebPath browse list (WPE_HEADING).
 */
public class TestWebPathHeadingElement extends TestBaseWebPathElement {

    private String heading;
    private String headingNumber;

    public TestWebPathHeadingElement() {
    }

    public TestWebPathHeadingElement(WebPathBrowseHeading heading) {
        setHeading(heading.getHeading());
        setHeadingNumber(heading.getHeadingNumber());
        setLevel(heading.getLevel());
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getHeadingNumber() {
        return headingNumber;
    }

    public void setHeadingNumber(String headingNumber) {
        this.headingNumber = headingNumber;
    }

    public String toBrowseXML() {
        return "<WPE_HEADING>\r\n" + element("HEADINGNUMBER", headingNumber) + element("HEADING", heading)
            + element("LEVEL", Integer.valueOf(getLevel())) + "</WPE_HEADING>\r\n";
    }
}
