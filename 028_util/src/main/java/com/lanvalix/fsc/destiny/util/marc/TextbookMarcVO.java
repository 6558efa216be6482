package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The fields of a textbook record as a value object (see {@link TextbookMarc#TextbookMarc(TextbookMarcVO)} and {@link TextbookMarc#getVO()}). */
public class TextbookMarcVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private String responsibility;
    private String edition;
    private String copyright;
    private int materialType;
    private String gradeLevelFrom;
    private String gradeLevelTo;
    private String textType;
    private String publisherName;
    private String publisherCatalogNum;
    private String vendorName;
    private String vendorCatalogNum;
    private Long replacementPrice;
    private String note;
    private String textID;
    private String stateAdopted;
    private String districtAdopted;
    private String adoptionEnds;
    private String bookNumber;
    private String ean;
    private String additionalInfo;
    private String subject;
    private String stateProgram;
    private List<String> isbns = new ArrayList<String>();
    private List<SubfieldTag> resources = new ArrayList<SubfieldTag>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getResponsibility() {
        return responsibility;
    }

    public void setResponsibility(String responsibility) {
        this.responsibility = responsibility;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public String getGradeLevelFrom() {
        return gradeLevelFrom;
    }

    public void setGradeLevelFrom(String gradeLevelFrom) {
        this.gradeLevelFrom = gradeLevelFrom;
    }

    public String getGradeLevelTo() {
        return gradeLevelTo;
    }

    public void setGradeLevelTo(String gradeLevelTo) {
        this.gradeLevelTo = gradeLevelTo;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherCatalogNum() {
        return publisherCatalogNum;
    }

    public void setPublisherCatalogNum(String publisherCatalogNum) {
        this.publisherCatalogNum = publisherCatalogNum;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getVendorCatalogNum() {
        return vendorCatalogNum;
    }

    public void setVendorCatalogNum(String vendorCatalogNum) {
        this.vendorCatalogNum = vendorCatalogNum;
    }

    public Long getReplacementPrice() {
        return replacementPrice;
    }

    public void setReplacementPrice(Long replacementPrice) {
        this.replacementPrice = replacementPrice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTextID() {
        return textID;
    }

    public void setTextID(String textID) {
        this.textID = textID;
    }

    public String getStateAdopted() {
        return stateAdopted;
    }

    public void setStateAdopted(String stateAdopted) {
        this.stateAdopted = stateAdopted;
    }

    public String getDistrictAdopted() {
        return districtAdopted;
    }

    public void setDistrictAdopted(String districtAdopted) {
        this.districtAdopted = districtAdopted;
    }

    public String getAdoptionEnds() {
        return adoptionEnds;
    }

    public void setAdoptionEnds(String adoptionEnds) {
        this.adoptionEnds = adoptionEnds;
    }

    public String getBookNumber() {
        return bookNumber;
    }

    public void setBookNumber(String bookNumber) {
        this.bookNumber = bookNumber;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStateProgram() {
        return stateProgram;
    }

    public void setStateProgram(String stateProgram) {
        this.stateProgram = stateProgram;
    }

    /** Adds a valid ISBN that the list does not hold yet in any form (10 or 13 digits, hyphens); others are dropped. */
    public void addIsbn(String isbn) {
        com.lanvalix.fsc.commons.marc.stdnum.ISBN parsed = MarcHelper.parseISBN(isbn);
        if (parsed == null) {
            return;
        }
        for (String held : isbns) {
            com.lanvalix.fsc.commons.marc.stdnum.ISBN h = MarcHelper.parseISBN(held);
            if (h != null && h.getSortableExtended().equals(parsed.getSortableExtended())) {
                return;
            }
        }
        isbns.add(isbn);
    }

    /** Replaces the ISBNs with the valid ones given, without repeats (see {@link #addIsbn(String)}). */
    public void setIsbns(List<String> list) {
        isbns = new ArrayList<String>();
        if (list != null) {
            for (String isbn : list) {
                addIsbn(isbn);
            }
        }
    }

    public void setIsbns(String[] list) {
        setIsbns(list == null ? null : java.util.Arrays.asList(list));
    }

    public List<String> getIsbns() {
        return isbns;
    }

    /** @return the first ISBN, or null. */
    public String getFirstIsbn() {
        return isbns.isEmpty() ? null : isbns.get(0);
    }

    public List<SubfieldTag> getResources() {
        return resources;
    }

    public void setResources(List<SubfieldTag> resources) {
        this.resources = resources == null ? new ArrayList<SubfieldTag>() : resources;
    }
}
