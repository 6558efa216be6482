package com.lanvalix.fsc.destiny.session.circulation.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One checkout in a patron's history: the title and the copy checked out, and when.
 */
public class CheckoutHistoryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long bibID;
    private final String title;
    private final String author;
    private final String copyBarcode;
    private final Timestamp dateOut;

    public CheckoutHistoryVO(Long bibID, String title, String author, String copyBarcode, Timestamp dateOut) {
        this.bibID = bibID;
        this.title = title;
        this.author = author;
        this.copyBarcode = copyBarcode;
        this.dateOut = dateOut;
    }

    public Long getBibID() {
        return bibID;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getCopyBarcode() {
        return copyBarcode;
    }

    public Timestamp getDateOut() {
        return dateOut;
    }
}
