/*
 * Holds a list of minimized BookVO entries, marshalled as a books root with one book element per
 * entry and no wrapper. The list can be filled from any collection of BookVO or copied from the
 * data-package BookCollectionVO.
 */
package com.lanvalix.fsc.dap.client.data.minimized;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "books")
public class BookCollectionVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<BookVO> books = new ArrayList<BookVO>();
    
    public BookCollectionVO() {
    }
    
    /**
     * Adds the caller's BookVO objects themselves, not copies; a null collection throws
     * NullPointerException from addAll.
     */
    public BookCollectionVO(Collection<BookVO> books) {
        this.books.addAll(books);
    }

    /**
     * Each source book goes through the BookVO copy constructor, so later edits to these entries
     * do not touch the source bookmarks or permissions. A null source leaves the list empty.
     */
    public BookCollectionVO(com.lanvalix.fsc.dap.client.data.BookCollectionVO coll) {
        if (coll != null) {
            for(BookVO bv : coll.getBooks()) {
                getBooks().add(new BookVO(bv));
            }
        }
    }
    
    @XmlElement(name = "book")
    public List<BookVO> getBooks() {
        return books;
    }

    public void setBooks(List<BookVO> books) {
        this.books = books;
    }
}
