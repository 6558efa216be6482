package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.marc.BibType;

/**
 * Test data for a library title with one copy.
 */
public class TestBibAndCopy extends TestBibAndCopyBase<TestBib, TestCopy> {

    public TestBibAndCopy() {
        this(new TestBib(), new TestCopy());
    }

    public TestBibAndCopy(String title) {
        this(new TestBib(title), new TestCopy());
    }

    public TestBibAndCopy(int bibType) {
        this();
        setBibType(bibType);
    }

    public TestBibAndCopy(String title, String barcode, String callNumber) {
        this(title);
        setBarcode(barcode);
        setCallNumber(callNumber);
    }

    /** @return the same title and copy data in new objects (the same barcode too), to add once more */
    @Override
    public TestBibAndCopy clone() {
        try {
            return new TestBibAndCopy((TestBib) testBib.clone(), (TestCopy) testCopy.clone());
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public TestBibAndCopy(TestBib bib, TestCopy copy) {
        super(bib, copy);
    }

    public static TestBibAndCopy getInstance() {
        return new TestBibAndCopy();
    }

    public static TestBibAndCopy getInstance(BibType.Type type) {
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        bibCopy.setBibType(type);
        return bibCopy;
    }

    public static TestBibAndCopy createTemp() {
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        bibCopy.makeTemporary();
        return bibCopy;
    }

    public static TestBibAndCopy[] createArray(int count) {
        return createArray(count, 0);
    }

    /** @param createOption as TestBib.createArray: 1 titles in alphabetical order, 2 in reverse */
    public static TestBibAndCopy[] createArray(int count, int createOption) {
        TestBib[] bibs = TestBib.createArray(count, createOption);
        TestBibAndCopy[] bibCopies = new TestBibAndCopy[count];
        for (int i = 0; i < count; i++) {
            bibCopies[i] = new TestBibAndCopy(bibs[i], new TestCopy());
        }
        return bibCopies;
    }

    /** The title is added as a temporary record. */
    public void makeTemporary() {
        testBib.makeTemporary = true;
    }

    public String getIsbnDisplayable() {
        return getIsbn();
    }

    public String getCallNumber() {
        return testCopy.getCallNumber();
    }

    public void setCallNumber(String callNumber) {
        testCopy.setCallNumber(callNumber);
    }

    public String getSortableCallNumber() {
        return new CallNumber(getCallNumber()).getSortableCallNumber();
    }

    public String getLccn() {
        return testBib.getLccn();
    }

    public void setLccn(String lccn) {
        testBib.setLccn(lccn);
    }

    public void setIssn(String issn) {
        testBib.setIssn(issn);
    }

    public String getPubDate() {
        return testBib.pubDate;
    }

    public void setPubDate(String pubDate) {
        testBib.pubDate = pubDate;
    }

    public String getResponsibility() {
        return testBib.responsibility;
    }

    public void setResponsibility(String responsibility) {
        testBib.responsibility = responsibility;
    }

    public void setExtent(String extent) {
        testBib.extent = extent;
    }

    public void setLexile(String lexile) {
        testBib.lexile = lexile;
    }

    public void setFountasPinnell(String fountasPinnell) {
        testBib.fountasPinnell = fountasPinnell;
    }

    public void setDescription1(String description) {
        testCopy.description1 = description;
    }

    public void setDescription2(String description) {
        testCopy.description2 = description;
    }

    public void setDescription3(String description) {
        testCopy.description3 = description;
    }

    public void setEnumeration1(String enumeration) {
        testCopy.enumeration1 = enumeration;
    }

    public void setEnumeration2(String enumeration) {
        testCopy.enumeration2 = enumeration;
    }

    public void setEnumeration3(String enumeration) {
        testCopy.enumeration3 = enumeration;
    }
}
