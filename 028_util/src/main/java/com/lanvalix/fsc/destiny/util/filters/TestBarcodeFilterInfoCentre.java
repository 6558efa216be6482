package com.lanvalix.fsc.destiny.util.filters;

/** Test data: an "InfoCentre" barcode filter, its rules keyed by the scanned barcode's length. */
public class TestBarcodeFilterInfoCentre extends TestBarcodeFilterFile {

    public TestBarcodeFilterInfoCentre(int type) {
        super(type);
    }

    public void setCharsToSkip(int barcodeLength, int chars) {
        rules.setProperty(barcodeLength + ".skip", Integer.toString(chars));
    }

    public void setCharsToUse(int barcodeLength, int chars) {
        rules.setProperty(barcodeLength + ".use", Integer.toString(chars));
    }

    public void setRemoveNonNumeric(int barcodeLength, boolean remove) {
        rules.setProperty(barcodeLength + ".removeNonNumeric", Boolean.toString(remove));
    }

    public void setRemoveLeadingZeros(int barcodeLength, boolean remove) {
        rules.setProperty(barcodeLength + ".removeLeadingZeros", Boolean.toString(remove));
    }

    /** The library's code, put in front of the filtered barcode. */
    public void setLibraryCodePrefix(int barcodeLength, String prefix) {
        rules.setProperty(barcodeLength + ".prefix", prefix);
    }
}
