package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;

/**
 * One title of a keyword search's hit list: its bib record ID, title and material (bib) type.
 */
public class KeywordSearchRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long recID;
    private String title;
    private int bibType;
    /** the ISBNs the title peek server may know the title by, in order, separated by commas */
    private String multiTitlePeekISBN;

    public KeywordSearchRecord() {
    }

    public KeywordSearchRecord(Long recID, String title, int bibType) {
        this.recID = recID;
        this.title = title;
        this.bibType = bibType;
    }

    public Long getRecID() {
        return recID;
    }

    public String getTitle() {
        return title;
    }

    public int getBibType() {
        return bibType;
    }

    public String getMultiTitlePeekISBN() {
        return multiTitlePeekISBN;
    }

    public void setMultiTitlePeekISBN(String multiTitlePeekISBN) {
        this.multiTitlePeekISBN = multiTitlePeekISBN;
    }
}
