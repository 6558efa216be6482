package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a library copy: a random barcode and call number, and the library fields that the
 * entity layer's test setup stores when they are set.
 */
public class TestCopy extends TestCopyBase {
    public String callNumber;
    public String copyNumber;
    public String description1;
    public String description2;
    public String description3;
    public String enumeration1;
    public String enumeration2;
    public String enumeration3;
    public String fundingSource;
    public String subLocation;
    public String vendor;

    private Long locationID;

    public TestCopy() {
        super(RandomHelper.getBarcodeCopy());
        callNumber = RandomHelper.getCallNumber();
    }

    /** A copy of the given title, in the given status. */
    public TestCopy(ITestBib bib, long status) {
        this();
        setBibID(bib.getBibID());
        setStatus(status);
    }

    public static TestCopy[] createArray(int count) {
        TestCopy[] copies = new TestCopy[count];
        for (int i = 0; i < count; i++) {
            copies[i] = new TestCopy();
        }
        return copies;
    }

    protected String callNumberToStore() {
        return callNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public Long getCircTypeID() {
        return circTypeID;
    }

    public void setCircTypeID(Long circTypeID) {
        this.circTypeID = circTypeID;
    }

    /** @return the parts of the copy's call number */
    public CallNumber getCallNumberInfo() {
        return new CallNumber(callNumber);
    }

    public Long getLocationID() {
        return locationID;
    }

    public void setLocationID(Long locationID) {
        this.locationID = locationID;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public void setEnumeration1(String enumeration1) {
        this.enumeration1 = enumeration1;
    }

    public void setEnumeration2(String enumeration2) {
        this.enumeration2 = enumeration2;
    }

    public void setEnumeration3(String enumeration3) {
        this.enumeration3 = enumeration3;
    }
}
