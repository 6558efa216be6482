package com.lanvalix.fsc.destiny.util.filters;

/** Test data: a "Spectrum" barcode filter, a mask per scanned barcode length whose B positions are kept. */
public class TestBarcodeFilterSpectrum extends TestBarcodeFilterFile {

    public TestBarcodeFilterSpectrum(int type) {
        super(type);
        rules.setProperty(BarcodeFilter.KIND, BarcodeFilter.KIND_SPECTRUM);
    }

    public void setRemoveLeadingZeros(boolean remove) {
        rules.setProperty("removeLeadingZeros", Boolean.toString(remove));
    }

    public void setFilterString(int barcodeLength, String mask) {
        rules.setProperty(barcodeLength + ".filter", mask);
    }
}
