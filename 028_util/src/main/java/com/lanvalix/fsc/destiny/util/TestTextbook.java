package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test data for a textbook title: its textbook record (publisher, adoption, grade levels, price)
 * and the textbook settings the entity layer's test setup stores with it. A supplement (teacher's
 * edition 1, resource kit 2) names its parent title.
 */
public class TestTextbook extends TestBibBase {
    public String subtitle;
    public String edition;
    public String copyright;
    public String ean;
    public String bookNumber;
    public String textbookID;
    public String gradeLevelFrom;
    public String gradeLevelTo;
    public String stateAdopted;
    public String districtAdopted;
    public String adoptionEnds;
    public String publisherCatalogNumber;
    public String vendorCatalogNumber;
    public String note;
    public String additionalInfo;
    public String binLocation;
    public Long replacementPrice;

    public Long textbookPublisherID;
    public Long textbookVendorID;
    public Long textbookBudgetCategoryID;
    public Long textbookInstructionalClassificationID;
    public Long textbookSubjectID;
    public String textbookCourseID;
    public Long stateProgramID;
    public Long parentBibID;
    /** 0 a textbook, 1 a teacher's edition, 2 a resource kit. */
    public int supplementStatus;

    private List<String> moreIsbns = new ArrayList<String>();
    private List<SubfieldTag> subfieldTags = new ArrayList<SubfieldTag>();
    private String publisherName;
    private String replacementPriceCurrencyCharacterCode;
    private boolean bundle;
    private boolean restricted;
    /** A state textbook is the state repository's title, whose copy at a district is its member title. */
    protected boolean stateTextbook;

    public TestTextbook() {
        this(RandomHelper.getTitle());
    }

    public TestTextbook(String title) {
        this.title = title;
        this.author = RandomHelper.getAuthor();
        this.isbn = RandomHelper.getISBN();
        this.publisherName = RandomHelper.getAuthor();
    }

    /** A textbook with the given ISBNs, the first being its own. */
    public TestTextbook(String title, String[] isbns) {
        this(title);
        this.isbn = isbns.length > 0 ? isbns[0] : null;
        if (isbns.length > 1) {
            moreIsbns.addAll(Arrays.asList(isbns).subList(1, isbns.length));
        }
    }

    public static TestTextbook getInstance() {
        return new TestTextbook();
    }

    public static TestTextbook create(String title) {
        return new TestTextbook(title);
    }

    public static TestTextbook[] createArray(int count) {
        return createArray(count, 0);
    }

    /** @param createOption see TestBibBase.applyCreateOption */
    public static TestTextbook[] createArray(int count, int createOption) {
        TestTextbook[] textbooks = new TestTextbook[count];
        for (int i = 0; i < count; i++) {
            textbooks[i] = new TestTextbook();
            applyCreateOption(textbooks[i], i, createOption);
        }
        return textbooks;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    /** Adds an ISBN: the textbook's own when it has none, else one more. */
    public void addIsbn(String isbn) {
        if (this.isbn == null) {
            this.isbn = isbn;
        } else {
            moreIsbns.add(isbn);
        }
    }

    public String getIsbnDisplayable() {
        return isbn;
    }

    public String getDisplayableISBN() {
        return getIsbnDisplayable();
    }

    /** @return the title's ID at the district (a state textbook's member title) */
    public Long getLocalBibID() {
        return ID;
    }

    public Long getParentBibID() {
        return parentBibID;
    }

    public void setParentBibID(Long parentBibID) {
        this.parentBibID = parentBibID;
    }

    public void setReplacementPrice(Long replacementPrice) {
        this.replacementPrice = replacementPrice;
    }

    public void setReplacementPriceCurrencyCharacterCode(String characterCode) {
        this.replacementPriceCurrencyCharacterCode = characterCode;
    }

    public Long getTextbookInstructionalClassificationID() {
        return textbookInstructionalClassificationID;
    }

    public void addSubfieldTagToList(SubfieldTag tag) {
        subfieldTags.add(tag);
    }

    public String getPublisherName() {
        return publisherName;
    }

    /** @return the publisher's name, or the given one when the textbook has none */
    public String getPublisherName(String nameWhenNone) {
        return publisherName == null ? nameWhenNone : publisherName;
    }

    public Long getReplacementCost() {
        return replacementPrice;
    }

    public String getReplacementPriceCurrencyCharacterCode() {
        return replacementPriceCurrencyCharacterCode;
    }

    public void setReplacementPriceCurrencyValue(CurrencyValue value) {
        replacementPrice = value.getAmount();
        replacementPriceCurrencyCharacterCode = value.getCharacterCode();
    }

    public boolean isBundle() {
        return bundle;
    }

    public boolean isStateTextbook() {
        return stateTextbook;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /** A bundle is a title that stands for a set of titles sold together. */
    protected void setBundle(boolean bundle) {
        this.bundle = bundle;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public Long getStateProgramID() {
        return stateProgramID;
    }

    public void setStateProgramID(Long stateProgramID) {
        this.stateProgramID = stateProgramID;
    }

    public void setTextbookSubjectID(Long textbookSubjectID) {
        this.textbookSubjectID = textbookSubjectID;
    }

    public void setTextbookBudgetCategoryID(Long textbookBudgetCategoryID) {
        this.textbookBudgetCategoryID = textbookBudgetCategoryID;
    }

    public void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID) {
        this.textbookInstructionalClassificationID = textbookInstructionalClassificationID;
    }

    public BibMarc getBibMarc() {
        TextbookMarcVO vo = new TextbookMarcVO();
        vo.setMaterialType(bibType);
        vo.setTitle(title);
        vo.setSubtitle(subtitle);
        vo.setResponsibility(author);
        vo.setEdition(edition);
        vo.setCopyright(copyright);
        vo.setEan(ean);
        vo.setBookNumber(bookNumber);
        vo.setTextID(textbookID);
        vo.setGradeLevelFrom(gradeLevelFrom);
        vo.setGradeLevelTo(gradeLevelTo);
        vo.setStateAdopted(stateAdopted);
        vo.setDistrictAdopted(districtAdopted);
        vo.setAdoptionEnds(adoptionEnds);
        vo.setPublisherName(publisherName);
        vo.setPublisherCatalogNum(publisherCatalogNumber);
        vo.setVendorCatalogNum(vendorCatalogNumber);
        vo.setReplacementPrice(replacementPrice);
        vo.setNote(note);
        vo.setAdditionalInfo(additionalInfo);
        if (isbn != null) {
            vo.addIsbn(isbn);
        }
        for (String more : moreIsbns) {
            vo.addIsbn(more);
        }
        TextbookMarc marc = new TextbookMarc(vo);
        TestBib.addIfSet(marc, 100, '1', 'a', author);
        TestBib.addIfSet(marc, 856, '4', 'u', getLanvalixEBookURL_TextbookManagerOnly());
        for (SubfieldTag tag : subfieldTags) {
            marc.addTag(tag);
        }
        return marc;
    }
}
