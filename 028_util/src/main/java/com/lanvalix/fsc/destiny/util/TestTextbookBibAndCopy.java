package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a textbook title with one textbook copy.
 */
public class TestTextbookBibAndCopy extends TestBibAndCopyBase<TestTextbook, TestCopyTextbook> {
    /** The e-book link that createETextbook gives the title. */
    public static final String E_TEXTBOOK_URL = "http://library.example/shelf/servlet/Control/1?div=2&cust=1000000&ktsID=66";

    public TestTextbookBibAndCopy() {
        this(new TestTextbook(), new TestCopyTextbook());
    }

    public TestTextbookBibAndCopy(String title) {
        this(new TestTextbook(title), new TestCopyTextbook());
    }

    public TestTextbookBibAndCopy(TestTextbook textbook, TestCopyTextbook copy) {
        super(textbook, copy);
    }

    public static TestTextbookBibAndCopy getInstance() {
        return new TestTextbookBibAndCopy();
    }

    /** A textbook and copy whose title has an e-book link. */
    public static TestTextbookBibAndCopy createETextbook() throws Exception {
        TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
        bibCopy.getTestBib().setLanvalixEBookURL_TextbookManagerOnly(E_TEXTBOOK_URL);
        return bibCopy;
    }

    public static TestTextbookBibAndCopy[] createArray(int count) {
        return createArray(count, 0);
    }

    /** @param createOption see TestBibBase.applyCreateOption */
    public static TestTextbookBibAndCopy[] createArray(int count, int createOption) {
        TestTextbook[] textbooks = TestTextbook.createArray(count, createOption);
        TestTextbookBibAndCopy[] bibCopies = new TestTextbookBibAndCopy[count];
        for (int i = 0; i < count; i++) {
            bibCopies[i] = new TestTextbookBibAndCopy(textbooks[i], new TestCopyTextbook());
        }
        return bibCopies;
    }

    public Long getStateBibID() {
        return testBib.getStateBibID();
    }

    public Long getStateCopyID() {
        return testCopy.getStateCopyID();
    }

    public void setCondition(int condition) {
        testCopy.setCondition(condition);
    }

    public void setLocationID(Long locationID) {
        testCopy.setLocationID(locationID);
    }

    /** A textbook's publication date is its copyright year. */
    public void setPubDate(String pubDate) {
        testBib.copyright = pubDate;
    }
}
