/*
 * Wraps PageViewVO entries in a pageViews element, each written as a pageView child.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="pageViews")
public class PageViewCollectionVO implements Serializable {


    private static final long serialVersionUID = 1L;
    
    /**
     * Starts empty, so a document with no pageView children gives an empty list; setPageViews
     * replaces the list rather than copying into it.
     */
    private List<PageViewVO> pageViews = new ArrayList<PageViewVO>();
    
    @XmlElement(name="pageView")
    public List<PageViewVO> getPageViews() {
        return pageViews;
    }
    public void setPageViews(List<PageViewVO> pageViews) {
        this.pageViews = pageViews;
    }
}
