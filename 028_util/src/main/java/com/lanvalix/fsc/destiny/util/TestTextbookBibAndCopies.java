package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;

/**
 * Test data for a textbook title with several textbook copies. add() here adds the title, then its
 * copies, through JDBC; remove() takes the copies away before the title.
 */
public class TestTextbookBibAndCopies implements ITestWrapper, ITestBib, ITestCopies, ITestBibInfo, ITestBibAndCopies {
    public TestTextbook bib;
    public TestCopyTextbook[] copies;

    public TestTextbookBibAndCopies() {
        bib = new TestTextbook();
        copies = TestCopyTextbook.createArray(1);
    }

    public static TestTextbookBibAndCopies create(int numberOfCopies) {
        TestTextbookBibAndCopies bibCopies = new TestTextbookBibAndCopies();
        bibCopies.copies = TestCopyTextbook.createArray(numberOfCopies);
        return bibCopies;
    }

    /** @param numberOfCopies the number of copies of each title */
    public static TestTextbookBibAndCopies[] createArray(int numberOfItems, int[] numberOfCopies) {
        if (numberOfCopies.length != numberOfItems) {
            throw new IllegalArgumentException("Number of items must match the array size of the number of copies");
        }
        TestTextbookBibAndCopies[] bibCopies = new TestTextbookBibAndCopies[numberOfItems];
        for (int i = 0; i < numberOfItems; i++) {
            bibCopies[i] = create(numberOfCopies[i]);
        }
        return bibCopies;
    }

    static void addAll(TestBibBase bib, TestCopyBase[] copies, Long siteID, Connection conn) throws Exception {
        bib.add(siteID, conn);
        for (TestCopyBase copy : copies) {
            copy.setBibID(bib.getBibID());
            copy.add(siteID, conn);
        }
    }

    static void removeAll(TestBibBase bib, TestCopyBase[] copies) {
        for (TestCopyBase copy : copies) {
            copy.remove();
        }
        bib.remove();
    }

    public void add(Long siteID, Connection conn) throws Exception {
        addAll(bib, copies, siteID, conn);
    }

    public void remove() {
        removeAll(bib, copies);
    }

    public void reloadFromEntity() throws Exception {
        bib.reloadFromEntity();
        for (TestCopyTextbook copy : copies) {
            copy.reloadFromEntity();
        }
    }

    public String getCleanupName() {
        return bib.getCleanupName() + " with " + copies.length + " copies";
    }

    public boolean isDistrictObject() {
        return false;
    }

    public TestTextbook getTestBib() {
        return bib;
    }

    public TestCopyTextbook[] getTestCopies() {
        return copies;
    }

    public Long getBibID() {
        return bib.getBibID();
    }

    public int getNumberOfCopies() {
        return copies.length;
    }

    public Long getCopyID(int i) {
        return copies[i].getCopyID();
    }
}
