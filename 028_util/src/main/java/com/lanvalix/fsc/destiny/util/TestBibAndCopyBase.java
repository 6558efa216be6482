package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.marc.BibType;

import java.sql.Connection;

/**
 * Test data for a title with one copy. add() here adds the title, then the copy of it, through
 * JDBC; remove() takes the copy away before the title.
 */
public abstract class TestBibAndCopyBase<B extends TestBibBase, C extends TestCopyBase> implements ITestWrapper, ITestBib, ITestCopy, ITestBibAndCopy {
    public B testBib;
    public C testCopy;

    protected TestBibAndCopyBase(B testBib, C testCopy) {
        this.testBib = testBib;
        this.testCopy = testCopy;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        testBib.add(siteID, conn);
        testCopy.setBibID(testBib.getBibID());
        testCopy.add(siteID, conn);
    }

    public void remove() {
        testCopy.remove();
        testBib.remove();
    }

    public void reloadFromEntity() throws Exception {
        testBib.reloadFromEntity();
        testCopy.reloadFromEntity();
    }

    public String getCleanupName() {
        return testBib.getCleanupName() + " with " + testCopy.getCleanupName();
    }

    public boolean isDistrictObject() {
        return false;
    }

    public B getTestBib() {
        return testBib;
    }

    public C getTestCopy() {
        return testCopy;
    }

    public Long getBibID() {
        return testBib.getBibID();
    }

    public Long getCopyID() {
        return testCopy.getCopyID();
    }

    public Long getSiteID() {
        return testCopy.getSiteID();
    }

    public String getTitle() {
        return testBib.getTitle();
    }

    public void setTitle(String title) {
        testBib.setTitle(title);
    }

    public String getAuthor() {
        return testBib.getAuthor();
    }

    public void setAuthor(String author) {
        testBib.setAuthor(author);
    }

    public String getIsbn() {
        return testBib.getIsbn();
    }

    public void setIsbn(String isbn) {
        testBib.setIsbn(isbn);
    }

    public int getBibType() {
        return testBib.getBibType();
    }

    public void setBibType(int bibType) {
        testBib.setBibType(bibType);
    }

    public void setBibType(BibType.Type type) {
        testBib.setBibType(type.getValue());
    }

    public String getBarcode() {
        return testCopy.getBarcode();
    }

    public String getBarcodeDisplayable() {
        return getBarcode();
    }

    public void setBarcode(String barcode) {
        testCopy.setBarcode(barcode);
    }

    public Long getCircTypeID() {
        return testCopy.circTypeID;
    }

    public void setCircTypeID(Long circTypeID) {
        testCopy.circTypeID = circTypeID;
    }

    public void setStatus(long status) {
        testCopy.setStatus(status);
    }

    public void setPrice(Long price) {
        testCopy.price = price;
    }

    public void setPriceCurrencyCharacterCode(String characterCode) {
        testCopy.currencyCode = characterCode;
    }
}
