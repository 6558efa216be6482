package com.lanvalix.fsc.destiny.util;

import java.sql.Timestamp;

/**
 * Test data for a textbook copy: a random textbook barcode, its condition, billing and the state
 * copy it stands for.
 */
public class TestCopyTextbook extends TestCopyBase {
    public int condition;
    public int textbookCircSinceLastConditionChange;

    public Long locationID;
    private Long stateCopyID;
    private Timestamp billedDate;
    private Long billedAmount;
    private Long budgetCategoryID;
    private String purchaseOrderNumber;
    private boolean unknownBarcode;
    private boolean deleteOnCheckin;

    public TestCopyTextbook() {
        super(RandomHelper.getBarcodeCopy(true));
    }

    public static TestCopyTextbook[] createArray(int count) {
        TestCopyTextbook[] copies = new TestCopyTextbook[count];
        for (int i = 0; i < count; i++) {
            copies[i] = new TestCopyTextbook();
        }
        return copies;
    }

    protected String callNumberToStore() {
        return null;
    }

    public String getBarcodeDisplayable() {
        return barcode;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public Long getLocationID() {
        return locationID;
    }

    public void setLocationID(Long locationID) {
        this.locationID = locationID;
    }

    public Long getStateCopyID() {
        return stateCopyID;
    }

    public void setStateCopyID(Long stateCopyID) {
        this.stateCopyID = stateCopyID;
    }

    public Timestamp getBilledDate() {
        return billedDate;
    }

    public Long getBilledAmount() {
        return billedAmount;
    }

    public void setBilledAmount(Long billedAmount) {
        this.billedAmount = billedAmount;
    }

    public Long getBudgetCategoryID() {
        return budgetCategoryID;
    }

    public void setBudgetCategoryID(Long budgetCategoryID) {
        this.budgetCategoryID = budgetCategoryID;
    }

    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber;
    }

    public void setPurchaseOrderNumber(String purchaseOrderNumber) {
        this.purchaseOrderNumber = purchaseOrderNumber;
    }

    public boolean isUnknownBarcode() {
        return unknownBarcode;
    }

    public void setUnknownBarcode(boolean unknownBarcode) {
        this.unknownBarcode = unknownBarcode;
    }

    public boolean isDeleteOnCheckin() {
        return deleteOnCheckin;
    }
}
