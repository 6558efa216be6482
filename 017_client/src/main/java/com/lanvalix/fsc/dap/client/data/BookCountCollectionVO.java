/*
 * Wraps BookCountVO entries as an XML root element named BookCounts, each written as a BookCount
 * element. The list starts empty and addBookCountVO appends to whichever list is current, so after
 * setBookCountVOs(null) it throws.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "BookCounts")
public class BookCountCollectionVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<BookCountVO> bookCountVOs = new ArrayList<BookCountVO>();

    @XmlElement(name = "BookCount")
    public List<BookCountVO> getBookCountVOs() {
        return bookCountVOs;
    }

    public void setBookCountVOs(List<BookCountVO> bookCountVOs) {
        this.bookCountVOs = bookCountVOs;
    }

    public void addBookCountVO(BookCountVO bookCountVO) {
        this.bookCountVOs.add(bookCountVO);
    }
}
