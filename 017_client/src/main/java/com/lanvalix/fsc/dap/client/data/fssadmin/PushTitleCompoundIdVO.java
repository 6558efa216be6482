/*
 * Pairs a book id with a shelf rental id as one XML-bound value. Equality and hashing cover both
 * ids, so instances can be matched in lists or used as keys in hash-based collections. JAXB builds
 * it through the no-arg constructor, and the two-argument constructor sets both ids at once.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class PushTitleCompoundIdVO implements Serializable {

    /**
     * With access type NONE, only fields annotated like this one are read from or written to XML.
     */
    @XmlElement(name = "bookId")
    Long bookId;

    @XmlElement(name = "shelfRentalId")
    Long shelfRentalId;

    public PushTitleCompoundIdVO() {
    }

    public PushTitleCompoundIdVO(final Long bookId, final Long shelfRentalId) {
        this.bookId = bookId;
        this.shelfRentalId = shelfRentalId;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(final Long bookId) {
        this.bookId = bookId;
    }

    public Long getShelfRentalId() {
        return shelfRentalId;
    }

    public void setShelfRentalId(final Long shelfRentalId) {
        this.shelfRentalId = shelfRentalId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PushTitleCompoundIdVO that = (PushTitleCompoundIdVO) o;

        // bookId is dereferenced without a null check, so equality expects it to be set;
        // shelfRentalId below tolerates null, and two nulls count as equal.
        if (!bookId.equals(that.bookId)) {
            return false;
        }
        if (shelfRentalId != null ? !shelfRentalId.equals(that.shelfRentalId) : that.shelfRentalId != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined as 31 * bookHash + rentalHash; a null
        // shelfRentalId adds 0, so equal objects get equal hashes.
        int result = bookId.hashCode();
        result = 31 * result + (shelfRentalId != null ? shelfRentalId.hashCode() : 0);
        return result;
    }
}
