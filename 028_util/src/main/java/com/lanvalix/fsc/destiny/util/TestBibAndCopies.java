package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;

/**
 * Test data for a library title with several copies. add() here adds the title, then its copies,
 * through JDBC; remove() takes the copies away before the title.
 */
public class TestBibAndCopies implements ITestWrapper, ITestBib, ITestCopies, ITestBibInfo, ITestBibAndCopies {
    public TestBib bib;
    public TestCopy[] copies;

    public TestBibAndCopies() {
        this(1);
    }

    private TestBibAndCopies(int numberOfCopies) {
        bib = new TestBib();
        copies = TestCopy.createArray(numberOfCopies);
    }

    public static TestBibAndCopies create(int numberOfCopies) {
        return new TestBibAndCopies(numberOfCopies);
    }

    /** @param numberOfCopies the number of copies of each title */
    public static TestBibAndCopies[] createArray(int numberOfItems, int[] numberOfCopies) {
        if (numberOfCopies.length != numberOfItems) {
            throw new IllegalArgumentException("Number of items must match the array size of the number of copies");
        }
        TestBibAndCopies[] bibCopies = new TestBibAndCopies[numberOfItems];
        for (int i = 0; i < numberOfItems; i++) {
            bibCopies[i] = create(numberOfCopies[i]);
        }
        return bibCopies;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        TestTextbookBibAndCopies.addAll(bib, copies, siteID, conn);
    }

    public void remove() {
        TestTextbookBibAndCopies.removeAll(bib, copies);
    }

    public void reloadFromEntity() throws Exception {
        bib.reloadFromEntity();
        for (TestCopy copy : copies) {
            copy.reloadFromEntity();
        }
    }

    public String getCleanupName() {
        return bib.getCleanupName() + " with " + copies.length + " copies";
    }

    public boolean isDistrictObject() {
        return false;
    }

    public Long getBibID() {
        return bib.getBibID();
    }

    public int getBibType() {
        return bib.getBibType();
    }

    public String getTitle() {
        return bib.getTitle();
    }

    public void setTitle(String title) {
        bib.setTitle(title);
    }

    public int getNumberOfCopies() {
        return copies.length;
    }

    public Long getCopyID(int i) {
        return copies[i].getCopyID();
    }

    public TestCopy getCopy(int i) {
        return copies[i];
    }

    public TestCopy getTestCopy(int i) {
        return copies[i];
    }

    /** @return the title with its i-th copy */
    public TestBibAndCopy getTestBibAndCopy(int i) {
        return new TestBibAndCopy(bib, copies[i]);
    }
}
